/*
 * Click handler for the exit confirmation dialog. Its four actions differ only in the logged
 * message and in whether they confirm. Confirming disconnects the VPN, schedules a log flush,
 * finishes MainActivity and then kills the process; cancelling only dismisses the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Process;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.MainActivity;

public final class ExitDialogListener implements DialogInterface.OnClickListener {

    public final int action; // 0=confirm after BACK, 1=cancel after BACK, 2=confirm, other=cancel
    public final MainActivity activity;

    public ExitDialogListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (action) {

            case 0:
            {
                final MainActivity activity = this.activity;
                activity.logger.log("INFO", "Navigation", "Exit confirmed from BACK", null);
                // The VPN disconnect and the flush request come before finish and killProcess,
                // because nothing in this app runs after the process is killed.
                StreamHelpers.disconnectVpn(activity);
                activity.logger.scheduleFlush();
                activity.finish();
                Process.killProcess(Process.myPid());
                return;
            }

            case 1:
            {
                final MainActivity activity = this.activity;
                activity.logger.log("INFO", "Navigation", "Exit cancelled from BACK", null);
                // Cancelling only closes the dialog and leaves the activity as it was.
                dialog.dismiss();
                return;
            }

            case 2:
            {
                final MainActivity activity = this.activity;
                activity.logger.log("INFO", "Navigation", "Exit confirmed", null);
                StreamHelpers.disconnectVpn(activity);
                activity.logger.scheduleFlush();
                activity.finish();
                Process.killProcess(Process.myPid());
                return;
            }

            default:
            {
                final MainActivity activity = this.activity;
                activity.logger.log("INFO", "Navigation", "Exit cancelled", null);
                dialog.dismiss();
                return;
            }

        }

    }
}
