package androidx.emoji2.text

import android.app.Activity
import app.dialog.BackgroundTask
import app.ui.PlaybackDiagnostics
import app.ui.VersionChecker
import app.ui.VpnStatusMonitor

/**
 * The self-rescheduling tickers of three monitors, chosen by mode.
 */
class MonitorTicker(val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            // Playback diagnostics: one tick every 30 s while the player activity is alive.
            1 -> {
                val activity = PlaybackDiagnostics.activityRef.get() as Activity?
                if (activity == null || activity.isFinishing || activity.isDestroyed) {
                    PlaybackDiagnostics.stopDiagnostics(false)
                    return
                }
                PlaybackDiagnostics.logTick(activity)
                PlaybackDiagnostics.mainHandler.postDelayed(this, 30000L)
            }
            // Update alert: version.json is checked in the background while an activity is started.
            2 -> {
                val application = VersionChecker.application
                if (application != null && VersionChecker.checkInProgress.compareAndSet(false, true)) {
                    VersionChecker.backgroundExecutor.execute {
                        try {
                            BackgroundTask(application, 2).run()
                        } finally {
                            VersionChecker.checkInProgress.set(false)
                        }
                    }
                }
                if (VersionChecker.checkCount > 0) VersionChecker.mainHandler.postDelayed(this, 600000L)
            }
            // VPN status poll, every 3 s.
            3 -> {
                val context = VpnStatusMonitor.appContext
                if (context != null) VpnStatusMonitor.refreshStatus(context, false)
                VpnStatusMonitor.mainHandler.postDelayed(this, 3000L)
            }
        }
    }
}
