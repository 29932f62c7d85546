package androidx.activity

import app.ui.ShareInboxManager
import com.ixvevel.cerystreamv2.UpdateProgressActivity
import com.ixvevel.cerystreamv2.VirtualKeyboardView

/**
 * Self-rescheduling and delayed jobs, chosen by mode; target is cast to the type that mode expects.
 */
class DelayedJob(val mode: Int, val target: Any?) : Runnable {
    override fun run() {
        when (mode) {
            // Inbox refresh cycle, every 15 s; it ends, and clears its flag, once no screen with the
            // share badge is attached any more.
            7 -> {
                val manager = target as ShareInboxManager
                if (manager.listeners.isEmpty() && manager.pendingCallbacks.isEmpty()) {
                    manager.isRefreshing = false
                    return
                }
                manager.refreshInbox()
                manager.mainHandler.postDelayed(this, 15000L)
            }
            // The installer did not take over the screen: the install button is offered.
            8 -> {
                val activity = target as UpdateProgressActivity
                if (!activity.isFinishing) activity.showInstallButton()
            }
            9 -> (target as VirtualKeyboardView).blinkCursor()
        }
    }
}
