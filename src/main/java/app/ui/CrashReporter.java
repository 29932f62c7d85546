/*
 * Records crash and diagnostic reports as text files in the app's private files directory.
 * appContext must be set first; while it is null, both writers return without output.
 * reportNonFatal and writeDiagSnapshot overwrite a single snapshot file. saveUncaughtCrash builds
 * a larger report with device, memory, breadcrumb and thread details, writes it through
 * writeCrashFile to the file given by getCrashFile, and flags it as pending in preferences.
 * Failures after the context check are caught inside both writers, so writing errors do not reach
 * their caller.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Debug;

import kotlin.Result;
import app.shared.StreamHelpers;

import app.iterables.CollectionSizes;

import kotlin.text.Charsets;
import app.text.StringTruncator;

import app.collections.CollectionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CrashReporter {
    /**
     * Declared volatile so a context set on one thread is seen by the thread that reports; null
     * disables both writers.
     */
    public static volatile Context appContext;

    /**
     * SimpleDateFormat is not thread-safe, so formatNow locks on this instance before each
     * millisecond-precision format.
     */
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * The same format under the name the player listeners read.
     */
    public static final SimpleDateFormat DATE_FORMAT = timestampFormat;

    /**
     * A caught error that does not end the app: its stack goes into the diagnostic snapshot file,
     * not into the crash file that is reported at the next start.
     */
    public static void reportNonFatal(Thread thread, Throwable th) {
        StringWriter stringWriter = new StringWriter();
        th.printStackTrace(new PrintWriter(stringWriter));
        // The label is NON_FATAL plus the exception's simple name; the detail is a thread= line
        // followed by the full stack.
        writeDiagSnapshot("NON_FATAL " + th.getClass().getSimpleName(), "thread=" + thread.getName() + "\n" + stringWriter);
    }

    private static String formatNow() {
        synchronized (timestampFormat) {
            return timestampFormat.format(new Date());
        }
    }

    /**
     * Resolved against the application context, so any Context yields the same path for the writer
     * and the log line.
     */
    public static File getCrashFile(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), "last_java_crash.txt");
    }

    public static void writeDiagSnapshot(String str, String str2) {
        StreamHelpers.checkParameterNotNull(str, "label");
        StreamHelpers.checkParameterNotNull(str2, "detail");
        Context context = appContext;
        if (context == null) {
            return;
        }
        try {
            Object vpn;
            try {
                vpn = "ext";
            } catch (Throwable th) {
                vpn = new Result.Failure(th);
            }
            // Heap sizes are bytes divided by 1024 with integer division; for example 1,536,000
            // bytes gives nativeHeapAllocKb=1500.
            String str3 = "=== DIAG SNAPSHOT " + str + " ===\nwall=" + formatNow() + '\n' + str2 + '\n' + DebugLog.memorySnapshot(context) + "\nnativeHeapAllocKb=" + (Debug.getNativeHeapAllocatedSize() / 1024) + "\nvpn=" + String.valueOf(vpn instanceof Result.Failure ? "?" : vpn) + '\n';
            StreamHelpers.checkNotNullExpression(str3, "toString(...)");
            // Opened without append, so each snapshot replaces the previous one.
            File file = new File(context.getFilesDir(), "last_play_diag.txt");
            FileOutputStream stream = new FileOutputStream(file);
            try {
                byte[] bytes = str3.getBytes(Charsets.UTF_8);
                StreamHelpers.checkNotNullExpression(bytes, "getBytes(...)");
                stream.write(bytes);
                stream.flush();
                // flush followed by sync pushes the bytes to storage before the stream is closed.
                stream.getFD().sync();
            } catch (Throwable th) {
                // On a write failure, the stream is closed with that error attached and the error
                // is rethrown, then swallowed by the outer catch.
                StreamHelpers.closeFinally(stream, th);
                throw th;
            }
            StreamHelpers.closeFinally(stream, null);
        } catch (Throwable unused) {
        }
    }

    /**
     * Any failure inside the try is logged under the CrashStore tag instead of propagating.
     */
    public static void saveUncaughtCrash(Thread thread, Throwable th) {
        StreamHelpers.checkParameterNotNull(thread, "thread");
        StreamHelpers.checkParameterNotNull(th, "error");
        Context context = appContext;
        if (context == null) {
            return;
        }
        try {
            StringWriter stringWriter = new StringWriter();
            th.printStackTrace(new PrintWriter(stringWriter));
            StringBuilder builder = new StringBuilder("=== CeryStream JAVA CRASH ===\nwall=");
            builder.append(formatNow());
            builder.append('\n');
            builder.append("sdk=" + Build.VERSION.SDK_INT + " model=" + Build.MODEL + " brand=" + Build.BRAND);
            builder.append('\n');
            // The version stays "?" when the package lookup throws or versionName is null.
            String str = "?";
            try {
                String str2 = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                if (str2 != null) {
                    str = str2;
                }
            } catch (Throwable unused) {
            }
            builder.append("version=".concat(str));
            builder.append('\n');
            builder.append("pid=" + android.os.Process.myPid() + " tid=" + thread.getId() + " thread=" + thread.getName() + " state=" + thread.getState());
            builder.append('\n');
            builder.append("ex=".concat(th.getClass().getName()));
            builder.append('\n');
            builder.append("msg=" + th.getMessage());
            builder.append('\n');
            builder.append("nativeHeapAllocKb=" + (Debug.getNativeHeapAllocatedSize() / 1024));
            builder.append('\n');
            builder.append("nativeHeapFreeKb=" + (Debug.getNativeHeapFreeSize() / 1024));
            builder.append('\n');
            builder.append("nativeHeapSizeKb=" + (Debug.getNativeHeapSize() / 1024));
            builder.append('\n');
            builder.append(DebugLog.memorySnapshot(context));
            builder.append('\n');
            Object vpn;
            try {
                vpn = "ext";
            } catch (Throwable th3) {
                vpn = new Result.Failure(th3);
            }
            builder.append("vpn=" + String.valueOf(vpn instanceof Result.Failure ? "?" : vpn));
            builder.append('\n');
            Object locks;
            try {
                // A failing wake-lock query is recorded as "?" instead of aborting the report.
                locks = StreamHelpers.getWakeLockState();
            } catch (Throwable th3) {
                locks = new Result.Failure(th3);
            }
            builder.append("locks=" + String.valueOf(locks instanceof Result.Failure ? "?" : locks));
            builder.append('\n');
            builder.append("screen=" + DebugLog.screenName);
            builder.append("\n--- stack ---\n");
            builder.append(stringWriter.toString());
            builder.append("\n--- breadcrumbs ---\n");
            CopyOnWriteArrayList copyOnWriteArrayList = DebugLog.logEntries;
            // DebugLog breadcrumbs are joined one per line with a two-space indent, or replaced by
            // a placeholder when there are none.
            builder.append(copyOnWriteArrayList.isEmpty() ? "(aucun breadcrumb)" : CollectionUtils.joinToString(copyOnWriteArrayList, "\n  ", null, null, null, 62));
            builder.append("\n--- threads (top) ---\n");
            builder.append(dumpThreads());
            builder.append('\n');
            String sb = builder.toString();
            StreamHelpers.checkNotNullExpression(sb, "toString(...)");
            // The file is written before the preference flag, so if the write throws, the flag is
            // never set.
            writeCrashFile(context, sb);
            SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit();
            edit.putBoolean("crash_store_pending", true);
            edit.putString("crash_store_preview", StringTruncator.truncate(1500, sb));
            // commit writes synchronously, unlike apply, so the pending flag and the
            // 1500-character preview are stored by the time this returns.
            edit.commit();
            android.util.Log.e("CrashStore", "Crash sauvé localement: " + getCrashFile(context).getAbsolutePath());
        } catch (Throwable th2) {
            android.util.Log.e("CrashStore", "saveUncaught failed", th2);
        }
    }

    /**
     * Lists at most 24 threads in the map's iteration order, each with its full stack, then the
     * total count; with 30 threads it prints #0 to #23 and threadCount=30. Any error yields
     * threadDumpErr= followed by the message.
     */
    public static String dumpThreads() {
        try {
            Map allStackTraces = Thread.getAllStackTraces();
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (Object item : allStackTraces.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                Thread thread = (Thread) entry.getKey();
                StackTraceElement[] stackTraceElementArr = (StackTraceElement[]) entry.getValue();
                if (i >= 24) {
                    break;
                }
                sb.append("#" + i + " " + thread.getName() + " id=" + thread.getId() + " state=" + thread.getState() + "\n");
                StreamHelpers.checkNotNull(stackTraceElementArr);
                Iterator it = CollectionSizes.asList(stackTraceElementArr).iterator();
                while (it.hasNext()) {
                    sb.append("  at " + ((StackTraceElement) it.next()) + "\n");
                }
                i++;
            }
            sb.append("threadCount=" + allStackTraces.size());
            String sb2 = sb.toString();
            StreamHelpers.checkNotNull(sb2);
            return sb2;
        } catch (Throwable th) {
            return TextHelpers.concatTwo("threadDumpErr=", th.getMessage());
        }
    }

    /**
     * Replaces the file rather than appending and syncs it; unlike the other writers, it lets
     * IOException and other errors reach the caller.
     */
    public static void writeCrashFile(Context context, String str) throws IOException {
        File crashFile = getCrashFile(context);
        FileOutputStream stream = new FileOutputStream(crashFile, false);
        try {
            byte[] bytes = str.getBytes(Charsets.UTF_8);
            StreamHelpers.checkNotNullExpression(bytes, "getBytes(...)");
            stream.write(bytes);
            stream.flush();
            stream.getFD().sync();
        } catch (Throwable th) {
            StreamHelpers.closeFinally(stream, th);
            throw th;
        }
        StreamHelpers.closeFinally(stream, null);
    }
}
