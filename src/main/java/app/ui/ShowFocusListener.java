/*
 * Sets the initial focus when a dialog is shown. Mode 0 focuses the first child of the container.
 * Any other mode treats the container as an action row and focuses the share-watch button inside
 * its first child. If the child or button is missing, nothing is focused and no error is raised.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvevel.cerystreamv2.R;

import java.util.WeakHashMap;

public final class ShowFocusListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final LinearLayout container;

    public ShowFocusListener(LinearLayout container, int mode) {
        this.mode = mode;
        this.container = container;
    }

    public static final void focusShareWatchButton(LinearLayout actionRow, DialogInterface dialog) {
        WeakHashMap badgeViews = ShareUi.badgeViews;
        // Only the row's first child is searched, so a share-watch button in a later child is
        // never focused.
        View focused = actionRow.getChildAt(0);
        if (focused != null) {
            View button = (Button) focused.findViewById(R.id.btnShareWatch);
            if (button != null) {
                button.requestFocus();
            }
        }
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        switch (this.mode) {
            case 0: {
                View first = this.container.getChildAt(0);
                if (first != null) {
                    first.requestFocus();
                }
                return;
            }
            default:
                focusShareWatchButton(this.container, dialog);
                return;
        }
    }
}
