/*
 * General search screen built like the saga search: an on-screen VirtualKeyboardView plus a
 * VoiceInput helper. VoiceInput gets two VoiceKeyboardCallback instances and a third set as
 * partialListener, and the keyboard listener is a KeyboardCallbacks built with 3. Microphone
 * permission results and activity results go to voiceHelper. Key events go to the keyboard first,
 * then to the voice helper, and BACK on ACTION_DOWN finishes the activity. voiceHelper is released
 * in onDestroy.
 */
package com.ixvevel.cerystreamv2

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.ui.RemoteLogger as AppLogger
import app.ui.KeyboardCallbacks as VoiceCommandTask
import app.ui.VoiceInput
import app.ui.VoiceKeyboardCallback

class SearchActivity : AppCompatActivity() {

    lateinit var virtualKeyboard: VirtualKeyboardView
    lateinit var voiceHelper: VoiceInput
    lateinit var logger: AppLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = AppLogger.getInstance(this)
        logger.log("INFO", "Lifecycle", "SearchActivity.onCreate: START", null)

        setContentView(R.layout.activity_search)
        virtualKeyboard = findViewById(R.id.virtualKeyboard)

        voiceHelper = VoiceInput(
            this,
            VoiceKeyboardCallback(this, 0),
            VoiceKeyboardCallback(this, 1),
            logger
        )

        voiceHelper.partialListener = VoiceKeyboardCallback(this, 2)

        virtualKeyboard.setListener(VoiceCommandTask(this, 3))

        // Posted so the first enabled key is focused after onCreate, once the keyboard has been
        // laid out.
        virtualKeyboard.post {
            virtualKeyboard.focusFirstEnabledKey()
        }
        logger.log("INFO", "Lifecycle", "SearchActivity.onCreate: END", null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 4102 with a non-empty, granted first result notifies the voice helper.
        // Denials are ignored.
        if (requestCode == 4102 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            voiceHelper.onMicPermissionGranted()
        }
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in onActivityResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super handles the result only when the voice helper does not claim it.
        if (!voiceHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSearchRequested(): Boolean {
        logger.log("INFO", "Voice", "onSearchRequested in SearchActivity", null)
        // The search key starts voice input with both flags false and always returns true.
        voiceHelper.start(false, false)
        return true
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The keyboard gets each key first, then the voice helper. Unconsumed BACK presses finish
        // on ACTION_DOWN, and the matching ACTION_UP reaches super.
        if (event != null && virtualKeyboard.onHardwareKey(event.keyCode, event)) return true
        if (event != null && voiceHelper.handleKeyEvent(event)) return true
        if (event?.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            logger.log("INFO", "Navigation", "BACK dispatched in SearchActivity", null)
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        // The helper is released before super.onDestroy.
        voiceHelper.release()
        super.onDestroy()
    }
}
