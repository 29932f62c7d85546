/*
 * Reports each process exit record once. It reads this package's historical exit list and skips
 * every entry whose timestamp is not newer than the stored process_exit_last_ts. Each new entry
 * produces a detailed line in the remote logger and a short line in DebugLog. After the loop the
 * highest timestamp seen is saved, so the next call reports only later exits. Abnormal reasons log
 * at ERROR and the others at INFO; a flush is scheduled at the end.
 */
package app.ui

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import app.ui.RemoteLogger as AppLogger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Lit [ActivityManager.getHistoricalProcessExitReasons] (API 30+) et écrit dans le fichier
 * de log global CeryStream (AppLogger + EXIT# dans le journal UI) : fermeture volontaire, mémoire, crash natif, ANR, etc.
 */
object ProcessExitLogger {
    /**
     * Formats in the device's default locale and time zone, so ts= can differ between devices;
     * epochMs= carries the raw value.
     */
    val timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

    fun logProcessExits(context: Context) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val reasons = ExitHistory.getProcessExitReasons(am, context.packageName)
        // An empty list returns before the watermark is read, so nothing is stored and no flush is
        // scheduled.
        if (reasons.isEmpty()) {
            AppLogger.getInstance(context).log(
                "INFO",
                "ProcessExit",
                "Aucune sortie process récente (historique vide)",
                null
            )
            return
        }

        val prefs = context.applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
        val lastTs = prefs.getLong("process_exit_last_ts", 0)
        val log = AppLogger.getInstance(context)
        // Starts at the stored watermark, so it can only move forward. With stored 1000 and
        // entries at 900, 1500 and 1200, the 900 entry is skipped and 1500 is saved.
        var newMax = lastTs

        for ((index, info) in reasons.withIndex()) {
            val ts = info.timestamp
            if (ts <= lastTs) {
                continue
            }
            if (ts > newMax) {
                newMax = ts
            }

            val reason: Int = info.reason
            // Codes missing from this table are labelled UNKNOWN, but the raw number still appears
            // in parentheses in the line.
            val reasonName: String = when (reason) {
                1 -> "EXIT_SELF"
                2 -> "SIGNALED"
                3 -> "LOW_MEMORY"
                4 -> "CRASH_JAVA"
                5 -> "CRASH_NATIVE"
                6 -> "ANR"
                7 -> "INIT_FAILURE"
                8 -> "PERMISSION_CHANGE"
                9 -> "EXCESSIVE_RESOURCE"
                10 -> "USER_REQUESTED"
                13 -> "OTHER"
                14 -> "FREEZER"
                15 -> "PACKAGE_STATE"
                16 -> "PACKAGE_UPDATED"
                else -> "UNKNOWN"
            }
            // The level is decided by the raw code, not by the label chosen above.
            val level = if (reason in IMPORTANT_EXIT_REASONS) "ERROR" else "INFO"
            val desc = info.description?.take(300) ?: "-"

            val importance = info.importance
            // Values that match none of these are kept numeric, in the form imp(n).
            val importanceLabel = when (importance) {
                100 -> "FOREGROUND"
                125 -> "FG_SERVICE"
                200 -> "VISIBLE"
                300 -> "SERVICE"
                400 -> "CACHED"
                1000 -> "GONE"
                else -> "imp($importance)"
            }

            // Any failure while reading the trace, even a non-Exception Throwable, becomes
            // traceErr=<class>, so one bad entry does not stop the loop.
            val traceSnippet: String = if (Build.VERSION.SDK_INT >= 31) {
                try {
                    val traceStream = info.traceInputStream
                    if (traceStream == null) {
                        "trace=none"
                    } else {
                        BufferedReader(InputStreamReader(traceStream)).use { r ->
                            val sb = StringBuilder()
                            var line: String? = null
                            var n = 0
                            // Reads at most 40 lines and joins them with " | ". The text is then
                            // cut to 900 characters, and a trace of only blank lines gives
                            // trace=empty.
                            while (n < 40 && r.readLine()
                                    .also { line = it } != null
                            ) {
                                sb.append(line).append(" | ")
                                n++
                            }
                            val snippet = sb.toString().replace('\n', ' ')
                            val t = snippet.take(900)
                            if (t.isBlank()) "trace=empty" else "trace=$t"
                        }
                    }
                } catch (e: Throwable) {
                    "traceErr=${e::class.java.simpleName}"
                }
            } else {
                "trace=n/a"
            }

            // The index is the position in the full returned list, skipped entries included, so
            // the EXIT# numbers can have gaps.
            val line = "EXIT#$index reason=$reasonName($reason) ts=${timestampFormat.format(Date(ts))}" +
                " epochMs=$ts pid=${info.pid} status=${info.status} importance=$importanceLabel" +
                " pssKb=${info.pss} rssKb=${info.rss} desc=$desc $traceSnippet"

            DebugLog.addLogEntry("EXIT $reasonName pid=${info.pid}")
            log.log(level, "ProcessExit", line, null)
        }

        // Written only when a newer entry was seen, which avoids an edit on calls that report
        // nothing.
        if (newMax > lastTs) {
            prefs.edit().putLong("process_exit_last_ts", newMax).apply()
        }
        log.scheduleFlush()
    }

    /** Raisons considérées comme anormales (niveau ERROR). */
    private val IMPORTANT_EXIT_REASONS: List<Int> = listOf(
        ApplicationExitInfo.REASON_SIGNALED,
        ApplicationExitInfo.REASON_LOW_MEMORY,
        ApplicationExitInfo.REASON_CRASH,
        ApplicationExitInfo.REASON_CRASH_NATIVE,
        ApplicationExitInfo.REASON_ANR,
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE
    )
}
