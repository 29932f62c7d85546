package app.ui

import android.app.ActivityManager
import android.app.ApplicationExitInfo

/** Reads the exit records the system kept for this app's processes (API 30+). */
object ExitHistory {
    fun getProcessExitReasons(activityManager: ActivityManager, packageName: String): List<ApplicationExitInfo> =
        activityManager.getHistoricalProcessExitReasons(packageName, 0, 0)
}
