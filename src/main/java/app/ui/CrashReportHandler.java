/*
 * Uncaught-exception handler that saves the crash through CrashReporter and adds a short entry to
 * DebugLog. It then sends a FATAL entry carrying the throwable to the remote logger and finally
 * calls the handler it replaced.
 */
package app.ui;

import android.content.Context;

import app.shared.StreamHelpers;

import java.text.SimpleDateFormat;

/**
 * Records every uncaught exception, then hands it to the previous handler.
 * Each step is isolated so that a failing step never stops the following ones.
 */
public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    public final Context context;
    /**
     * Handler that was installed before this one; when it is null, nothing runs after the
     * recording steps.
     */
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReportHandler(Context context,
                              java.lang.Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        StreamHelpers.checkParameterNotNull((Object) thread, "thread");
        StreamHelpers.checkParameterNotNull((Object) throwable, "error");

        // Catching Throwable and not just Exception keeps an Error raised while saving from
        // skipping the log and the hand-over steps.
        try {
            CrashReporter.saveUncaughtCrash(thread, throwable);
        } catch (Throwable t) {
            // ignored
        }
        try {
            RemoteLogger remoteLogger = RemoteLogger.companion.getInstance(this.context);
            SimpleDateFormat simpleDateFormat = DebugLog.timeFormat;
            DebugLog.addLogEntry("UNCAUGHT thread=" + thread.getName() + " " + throwable.getClass().getSimpleName());
            remoteLogger.log("FATAL", "Crash",
                    "Uncaught " + throwable.getClass().getName() + " on thread=" + thread.getName()
                            + " id=" + thread.getId() + " state=" + thread.getState() + ": "
                            + throwable.getMessage(), throwable);
        } catch (Throwable t) {
            // ignored
        }
        // Hand over to the previous handler, if any.
        try {
            // Runs last because the previous handler, often the platform default, may end the
            // process.
            java.lang.Thread.UncaughtExceptionHandler defaultHandler =
                    this.defaultHandler;
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        } catch (Throwable t) {
            // ignored
        }
    }
}
