package app.shared

import android.app.Activity
import android.content.pm.PackageInfo
import android.view.KeyEvent
import android.view.View
import app.ui.RemoteLogger

/** Version code of a package as a long, on every API level (same as StreamHelpers.getVersionCodeLong). */
@JvmName("versionCodeLongOf")
fun PackageInfo.getVersionCodeLong(): Long = StreamHelpers.getVersionCodeLong(this)

fun getVersionCodeLong(packageInfo: PackageInfo): Long = StreamHelpers.getVersionCodeLong(packageInfo)

/**
 * Runs before a screen's own key handling: when no view holds the focus (for example after a
 * dialog closed), the first D-pad or OK press only puts the focus back on the screen and is
 * consumed, so it cannot act on an invisible target. Any other key passes through.
 */
fun handleKeyIntercept(activity: Activity, event: KeyEvent): Boolean {
    if (event.action != KeyEvent.ACTION_DOWN || activity.currentFocus != null) return false
    when (event.keyCode) {
        KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT,
        KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
            val decor = activity.window?.decorView ?: return false
            return decor.requestFocus(View.FOCUS_DOWN)
        }
    }
    return false
}

/** Same as StreamHelpers.handleBackKey, for the screens that import it as a function. */
fun handleBackKey(activity: Activity, logger: RemoteLogger, screen: String, event: KeyEvent): Boolean =
    StreamHelpers.handleBackKey(activity, logger, screen, event)
