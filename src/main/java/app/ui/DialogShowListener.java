/*
 * Dialog show listener that acts on a view once the dialog appears. Mode 0 gives focus to the
 * btnResume button inside the view; any other mode makes the view visible, and that view must then
 * be a TextView.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvevel.cerystreamv2.PlayerActivity;
import com.ixvevel.cerystreamv2.R;

import java.util.WeakHashMap;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final View view;

    public DialogShowListener(View view, int i) {
        this.mode = i;
        this.view = view;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int i = this.mode;
        View view = this.view;
        switch (i) {
            case 0:
                ((Button) view.findViewById(R.id.btnResume)).requestFocus();
                return;
            default:
                WeakHashMap weakHashMap = ShareUi.badgeViews;
                ((TextView) view).setVisibility(View.VISIBLE);
                return;
        }
    }
}
