/*
 * On dialog dismissal, calls resumeAfterShare on the held activity when resumeOnDismiss is true,
 * and does nothing otherwise.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvevel.cerystreamv2.PlayerActivity;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final boolean resumeOnDismiss;
    public final AppCompatActivity activity;

    public ActivityDismissListener(boolean resumeOnDismiss, AppCompatActivity appCompatActivity) {
        this.resumeOnDismiss = resumeOnDismiss;
        this.activity = appCompatActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        AppCompatActivity activity2 = this.activity;
        app.shared.StreamHelpers.checkParameterNotNull(activity2, "$activity");
        // When resumeOnDismiss is true the activity must be a PlayerActivity, or the cast below
        // throws ClassCastException.
        if (this.resumeOnDismiss) {
            ((PlayerActivity) activity2).resumeAfterShare();
        }
    }
}
