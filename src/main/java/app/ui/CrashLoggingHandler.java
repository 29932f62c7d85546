/*
 * Uncaught-exception handler that writes a short line to DebugLog and a FATAL report with the
 * throwable to the remote logger, then passes the same exception to the handler given at
 * construction.
 */
package app.ui;

import java.text.SimpleDateFormat;

import app.shared.StreamHelpers;

public final class CrashLoggingHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final RemoteLogger logger;

    /**
     * The previous handler may be null, in which case nothing runs after logging.
     */
    public CrashLoggingHandler(RemoteLogger remoteLogger, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.logger = remoteLogger;
        this.defaultHandler = uncaughtExceptionHandler;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable th) {
        StreamHelpers.checkParameterNotNull(this.logger, "this$0");
        // Only Exception is caught, so a failed log still lets the previous handler run, but an
        // Error thrown here skips it.
        try {
            SimpleDateFormat simpleDateFormat = DebugLog.timeFormat;
            StringBuilder sb = new StringBuilder("UNCAUGHT thread=");
            sb.append(thread.getName());
            sb.append(" id=");
            sb.append(thread.getId());
            sb.append(" ");
            sb.append(th.getClass().getSimpleName());
            DebugLog.addLogEntry(sb.toString());
            RemoteLogger remoteLogger = this.logger;
            String name = th.getClass().getName();
            String name2 = thread.getName();
            long id = thread.getId();
            Thread.State state = thread.getState();
            String message = th.getMessage();
            // The remote line carries the full class name, the thread state, the message and the
            // throwable itself, unlike the shorter local entry.
            remoteLogger.log("FATAL", "Crash", "Uncaught " + name + " on thread=" + name2 + " id=" + id + " state=" + state + ": " + message, th);
        } catch (Exception unused) {
        }
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
        if (uncaughtExceptionHandler != null) {
            try {
                // Runs after logging, so the report is written before the previous handler acts;
                // any exception it throws is swallowed.
                uncaughtExceptionHandler.uncaughtException(thread, th);
            } catch (Exception unused2) {
            }
        }
    }
}
