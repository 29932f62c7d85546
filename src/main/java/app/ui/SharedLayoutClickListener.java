/*
 * Closes a flash view when its layout is tapped by passing the stored activity, anchor, flag and
 * root to ShareUi.removeFlashView, with a final argument of true. onClick goes through the static
 * closeFlashView, which checks the activity and root for null but passes the anchor on without a
 * check.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.shared.StreamHelpers;

public final class SharedLayoutClickListener implements View.OnClickListener {
    public final AppCompatActivity activity;
    public final View anchor;
    public final boolean flag;
    public final ViewGroup root;

    static void closeFlashView(AppCompatActivity activity, ViewGroup view, View anchor, boolean flag) {
        StreamHelpers.checkParameterNotNull(activity, "$activity");
        StreamHelpers.checkParameterNotNull(view, "$root");
        ShareUi.removeFlashView(activity, anchor, flag, view, true);
    }

    @Override
    public final void onClick(View v) {
        SharedLayoutClickListener.closeFlashView(activity, root, anchor, flag);
    }

    public SharedLayoutClickListener(AppCompatActivity appCompatActivity, View view, boolean z, ViewGroup viewGroup) {
        this.activity = appCompatActivity;
        this.anchor = view;
        this.flag = z;
        this.root = viewGroup;
    }
}
