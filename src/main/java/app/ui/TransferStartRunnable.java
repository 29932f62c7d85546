/*
 * A runnable with two unrelated jobs chosen by mode. Mode 0 takes a keep-awake hold and opens the
 * transfer progress screen for the given role as a new task, releasing the hold if that fails.
 * Whatever happens, it posts an AmbientScreensaverTask on the main looper three seconds later:
 * code 2 after a successful start, 3 after a caught exception, and 4 when a throwable escapes that
 * handling. Any other mode plays the configured update alert sound and logs the outcome, using the
 * string field only as text in the log message.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.TransferProgressActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TransferStartRunnable implements Runnable {
    public final int mode;

    public final Context context;

    /**
     * The transfer role in mode 0. In the other mode it is only appended to the log line.
     */
    public final String role;

    public TransferStartRunnable(Context context, int i, String str) {
        this.mode = i;
        this.context = context;
        this.role = str;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AppUtils mediaNavigator = AppUtils.quaternaryInstance;
                Context context = this.context;
                StreamHelpers.checkParameterNotNull(context, "$appContext");
                String str = this.role;
                StreamHelpers.checkParameterNotNull(str, "$role");
                boolean started;
                try {
                    try {
                        mediaNavigator.acquireKeepAwake();
                        AtomicBoolean transferActive = TransferProgressActivity.transferActive;
                        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity;
                        // startActivity from such a context without it throws.
                        Intent addFlags = AppUtils.buildTransferIntent(context, str).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        StreamHelpers.checkNotNullExpression(addFlags, "addFlags(...)");
                        context.startActivity(addFlags);
                        started = true;
                    } catch (Exception unused) {
                        // Releasing here keeps the hold from outliving a transfer screen that
                        // never opened.
                        mediaNavigator.releaseKeepAwake();
                        started = false;
                    }
                } catch (Throwable th) {
                    // Code 4 is posted before the rethrow, so the follow-up still runs while the
                    // failure propagates to the caller.
                    new Handler(Looper.getMainLooper()).postDelayed(new AmbientScreensaverTask(4), 3000L);
                    throw th;
                }
                // Every outcome schedules its own delayed follow-up task.
                if (started) {
                    new Handler(Looper.getMainLooper()).postDelayed(new AmbientScreensaverTask(2), 3000L);
                    return;
                }
                new Handler(Looper.getMainLooper()).postDelayed(new AmbientScreensaverTask(3), 3000L);
                return;
            default:
                ExecutorService executorService = VersionChecker.backgroundExecutor;
                Context context2 = this.context;
                StreamHelpers.checkParameterNotNull(context2, "$context");
                String str2 = this.role;
                try {
                    // An Exception from the sound or from the first log call is caught and logged
                    // at ERROR with the exception attached, so it does not leave run.
                    AppUtils.defaultInstance.playSound(context2, AlertPrefs.getUpdateAlertSound(context2));
                    RemoteLogger.companion.getLogger(context2).log("INFO", "Update", "Son MAJ (global) : " + str2, null);
                    return;
                } catch (Exception e) {
                    RemoteLogger.companion.getLogger(context2).log("ERROR", "Update", TextHelpers.concatTwo("Son MAJ global échec : ", e.getMessage()), e);
                    return;
                }
        }
    }
}
