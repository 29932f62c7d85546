package com.ixvevel.cerystreamv2

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

// Helpers the screen tests share.

/**
 * Idles the main looper (its clock moved on by [stepMs] ms a turn) until [done] gives a value,
 * for up to [seconds] s of the app's own threads; null when it never does.
 */
fun <T> waitOrNull(seconds: Int = 10, stepMs: Long = 0, done: () -> T?): T? {
    repeat(seconds * 20) {
        shadowOf(Looper.getMainLooper()).idleFor(stepMs, TimeUnit.MILLISECONDS)
        done()?.let { return it }
        Thread.sleep(50)
    }
    return done()
}

/** Whether [done] comes true while waitOrNull waits. */
fun waitUntil(seconds: Int = 10, stepMs: Long = 0, done: () -> Boolean): Boolean =
    waitOrNull(seconds, stepMs) { done().takeIf { it } } != null

/**
 * Waits as waitOrNull does until [done] gives a value, and fails when it never does; with [clock],
 * the looper clock moves 10 ms a turn (the player's thread works by that clock).
 */
fun <T> waitFor(what: String, seconds: Int = 10, clock: Boolean = false, done: () -> T?): T =
    waitOrNull(seconds, if (clock) 10 else 0, done) ?: throw AssertionError("timed out waiting for $what")

/** Long-presses a title's card and picks [label] in its actions dialog. */
fun longPressAndPick(card: View, label: String) {
    assertTrue(card.performLongClick())
    shadowOf(Looper.getMainLooper()).idle()
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    val list = dialog.findViewById<LinearLayout>(R.id.dialogFilmActions)!!
    val buttons = (0 until list.childCount).map { list.getChildAt(it) as Button }.associateBy { it.text.toString() }
    buttons.getValue(label).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The message text of [dialog]. */
fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

/** Presses the positive button of the latest dialog. */
fun confirm() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
