package androidx.core.app

import android.app.Activity

/**
 * Posted on an activity's decor view; mode 1 redraws the whole window (after the screensaver left it).
 */
class DecorRedraw(val activity: Activity, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            1 -> {
                val decor = activity.window?.decorView ?: return
                decor.requestLayout()
                decor.invalidate()
            }
        }
    }
}
