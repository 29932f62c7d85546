package androidx.activity

import app.ui.AmbientScreensaver
import app.ui.ScreensaverOverlay
import app.ui.HolderAction
import app.ui.LinkApi
import com.ixvevel.cerystreamv2.ActorSearchActivity
import com.ixvevel.cerystreamv2.ActorsActivity
import org.json.JSONObject

/**
 * Small posted jobs, chosen by mode; target is cast to the type that mode expects.
 */
class PostedJob(val mode: Int, val target: Any?) : Runnable {
    override fun run() {
        when (mode) {
            // Claims the link token once the account is stored; the answer is not needed.
            5 -> LinkApi.postLinkRequest((target as JSONObject).toString())
            6 -> (target as ActorSearchActivity).virtualKeyboard.requestKeyboardFocus()
            7 -> (target as ActorsActivity).menuWheel.requestFocus()
            // Slides the screensaver panel down from above into its place.
            8 -> (target as ScreensaverOverlay).panel.animate().translationY(0f).setDuration(600L).start()
            // The key was held 2 s: it counts as a long press, and the release must not click.
            11 -> {
                val holder = target as HolderAction
                holder.armed = true
                holder.onTap.invoke()
            }
            // Fresh shares arrived: the screensaver is closed so that the arrival flash is seen.
            20 -> {
                AmbientScreensaver.pendingCallback?.dismissDialog()
                AmbientScreensaver.pendingCallback = null
            }
        }
    }
}
