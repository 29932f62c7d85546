/*
 * Detects and repairs a screen left with no visible focused view after an activity resumes, a
 * state it logs as a suspected black screen. A task in mode 0 checks focus, logs a warning to the
 * optional remote logger and to DebugLog, asks AmbientScreensaver to restore focus, then posts a
 * second instance in mode 1 on the window's decor view. That second run, 350 ms later, only
 * reports whether the repair worked. Both runs stop silently once the activity is finishing or
 * destroyed.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import app.shared.StreamHelpers;

import java.text.SimpleDateFormat;

public final class FocusRestoreTask implements Runnable {
    /**
     * 0 runs the check-and-repair pass; any other value runs the follow-up report.
     */
    public final int mode;
    public final AppCompatActivity activity;
    public final RemoteLogger logger;

    public FocusRestoreTask(AppCompatActivity appCompatActivity, RemoteLogger remoteLogger, int mode) {
        this.mode = mode;
        this.activity = appCompatActivity;
        this.logger = remoteLogger;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        RemoteLogger remoteLogger = this.logger;
        AppCompatActivity appCompatActivity = this.activity;
        switch (mode) {
            case 0:
                StreamHelpers.checkParameterNotNull(appCompatActivity, "$activity");
                // The activity may have closed between posting and running, and then there is no
                // screen left to repair, so the task stops.
                if (appCompatActivity.isFinishing() || appCompatActivity.isDestroyed()) {
                    return;
                }
                View currentFocus = appCompatActivity.getCurrentFocus();
                // A focused view that is actually shown means the screen is fine, so nothing is
                // logged or changed.
                if (currentFocus != null && currentFocus.isShown()) {
                    return;
                }
                String strDescribeFocus = StreamHelpers.describeFocus(appCompatActivity);
                if (remoteLogger != null) {
                    String str = "BLACK_SCREEN_SUSPECT " + appCompatActivity.getClass().getSimpleName() + " après resume — " + strDescribeFocus + " — restore focus…";
                    AppUtils companion = RemoteLogger.companion;
                    remoteLogger.log("WARN", "Navigation", str, null);
                }
                SimpleDateFormat dateFormat = DebugLog.timeFormat;
                DebugLog.addLogEntry("BLACK_SCREEN_SUSPECT " + appCompatActivity.getClass().getSimpleName());
                Handler handler = AmbientScreensaver.handler;
                AmbientScreensaver.restoreFocus(appCompatActivity);
                Window window = appCompatActivity.getWindow();
                View decorView = window != null ? window.getDecorView() : null;
                // Without a window or decor view there is nothing to post the follow-up on, so the
                // report step is skipped.
                if (decorView == null) {
                    return;
                }
                // Check again once the focus had time to settle
                decorView.postDelayed(new FocusRestoreTask(appCompatActivity, remoteLogger, 1), 350L);
                return;
            default:
                StreamHelpers.checkParameterNotNull(appCompatActivity, "$activity");
                if (appCompatActivity.isFinishing() || appCompatActivity.isDestroyed()) {
                    return;
                }
                String strDescribeFocus2 = StreamHelpers.describeFocus(appCompatActivity);
                View currentFocus2 = appCompatActivity.getCurrentFocus();
                // True only when some view holds focus and is shown; it picks INFO over ERROR for
                // the remote log.
                boolean z = false;
                if (currentFocus2 != null) {
                    StreamHelpers.checkNotNull(currentFocus2);
                    if (currentFocus2.isShown()) {
                        z = true;
                    }
                }
                if (remoteLogger != null) {
                    String level = z ? "INFO" : "ERROR";
                    String str2 = "BLACK_SCREEN_RESTORE " + appCompatActivity.getClass().getSimpleName() + " ok=" + z + " | " + strDescribeFocus2;
                    AppUtils companion = RemoteLogger.companion;
                    remoteLogger.log(level, "Navigation", str2, null);
                }
                SimpleDateFormat dateFormat2 = DebugLog.timeFormat;
                DebugLog.addLogEntry("BLACK_SCREEN_RESTORE ok=" + z + " " + appCompatActivity.getClass().getSimpleName());
                return;
        }
    }
}
