/*
 * Keeps an in-memory list of the latest timestamped debug events and the current screen name, and
 * formats a one-line memory and device summary. setScreen updates screenName and logs the change,
 * and memorySnapshot adds that name to its summary.
 */
package app.ui

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

object DebugLog {
    @JvmField
    val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
    @JvmField
    val logEntries = CopyOnWriteArrayList<String>()

    @JvmField
    @Volatile
    var screenName = "?"

    @JvmStatic
    fun addLogEntry(event: String) {
        // SimpleDateFormat is not thread-safe, so formatting is serialized on the shared instance.
        val stamp = synchronized(timeFormat) { timeFormat.format(Date()) }
        logEntries.add("$stamp ${event}")
        // Appending and then trimming from the front keeps at most the newest 48 entries, oldest
        // first.
        while (logEntries.size > 48) {
            logEntries.removeAt(0)
        }
    }

    @JvmStatic
    fun setScreen(area: String, step: String) {
        screenName = "$area.${step}"
        addLogEntry("UI ${area} ${step}")
    }

    @JvmStatic
    fun memorySnapshot(context: Context): String {
        return try {
            val runtime = Runtime.getRuntime()
            // Heap figures are whole MiB by integer division. Any exception yields the "mem=?"
            // line with its message instead.
            val used = (runtime.totalMemory() - runtime.freeMemory()) / (1024L * 1024L)
            val max = runtime.maxMemory() / (1024L * 1024L)
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val info = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(info)
            val availMb = info.availMem / (1024L * 1024L)
            "heap=${used}/${max}Mo avail=${availMb}Mo lowMem=${info.lowMemory} sdk=${Build.VERSION.SDK_INT} model=${Build.MODEL} screen=${screenName}"
        } catch (e: Exception) {
            "mem=? (${e.message})"
        }
    }

    /** The timestamp format, under the names the Java listeners read. */
    @JvmField
    val DATE_FORMAT = timeFormat
    @JvmField
    val dateFormat = timeFormat

    /** Same as addLogEntry. */
    @JvmStatic
    fun log(event: String) = addLogEntry(event)
}
