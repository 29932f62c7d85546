/*
 * Dialog button listener that cancels its dialog on any click; the mode stored at construction
 * picks a switch branch, but every mode runs the same cancel.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvevel.cerystreamv2.MainActivity;
import com.ixvevel.cerystreamv2.SettingsActivity;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Branch selector for onClick, fixed at construction; no value changes the outcome.
     */
    public final int mode;

    public CancelDialogClickListener(int i) {
        this.mode = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (this.mode) {
            case 0:
                dialog.cancel();
                return;
            default:
                dialog.cancel();
                return;
        }
    }
}
