/*
 * Handles a dialog button on the hosters screen. The result depends on the mode and the flag: mode
 * 0 opens SettingsActivity only when the flag is set. Any other mode finishes the activity when
 * the flag is set and opens SettingsActivity otherwise.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.HostersActivity;
import com.ixvevel.cerystreamv2.SettingsActivity;

public final class HostersDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * Its effect depends on mode: in mode 0 false means the click does nothing, while in other
     * modes it chooses between closing the screen and opening settings.
     */
    public final boolean finishOnConfirm;
    public final HostersActivity activity;

    public HostersDialogClickListener(boolean finishOnConfirm, HostersActivity activity, int mode) {
        this.mode = mode;
        this.finishOnConfirm = finishOnConfirm;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i3) {
        boolean z2 = this.finishOnConfirm;
        HostersActivity activity = this.activity;
        switch (mode) {
            case 0:
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                if (z2) {
                    // With the flag false, the mode 0 button just lets the dialog close.
                    activity.startActivity(new Intent(activity, SettingsActivity.class));
                }
                break;
            default:
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                if (z2) {
                    activity.finish();
                } else {
                    activity.startActivity(new Intent(activity, SettingsActivity.class));
                }
                break;
        }
    }
}
