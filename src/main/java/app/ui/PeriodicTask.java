/*
 * A self-rescheduling Runnable driven by MainActivity's handler, with the task chosen by kind.
 * Kind 0 submits a BackgroundTask to DeviceBackupClient.executor while the activity is not
 * finishing, then posts itself again after 5 seconds. Any other kind runs an update check with the
 * activity's listener and reposts every 15 seconds, stopping once the activity is finishing.
 */
package app.ui;

import android.content.Context;

import com.ixvevel.cerystreamv2.MainActivity;

import app.dialog.BackgroundTask;
import app.shared.StreamHelpers;

public final class PeriodicTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public PeriodicTask(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                if (!mainActivity.isFinishing()) {
                    Context applicationContext = mainActivity.getApplicationContext();
                    // The application context is passed, not the activity, so the background work
                    // does not hold a reference to the activity.
                    DeviceBackupClient.executor.execute(new BackgroundTask(applicationContext, 1));
                }
                // This repost happens whether or not the activity is finishing, unlike the
                // 15-second branch.
                mainActivity.handler.postDelayed(this, 5000L);
                break;
            default:
                MainActivity mainActivity2 = this.activity;
                // The check is skipped until updateChecker has been assigned. The loop still
                // reposts, so a checker assigned later is picked up on a later tick.
                if (mainActivity2.updateChecker != null && !mainActivity2.isFinishing()) {
                    UpdateChecker updateChecker = mainActivity2.updateChecker;
                    if (updateChecker == null) {
                        StreamHelpers.throwUninitialized("updateChecker");
                        throw null;
                    }
                    // Passing false as the first argument separates these periodic checks from
                    // calls that pass true.
                    updateChecker.checkForUpdate(false, mainActivity2.updateListener);
                }
                if (!mainActivity2.isFinishing()) {
                    // Skipping the repost once the activity is finishing ends this 15-second loop.
                    mainActivity2.handler.postDelayed(this, 15000L);
                }
                break;
        }
    }
}
