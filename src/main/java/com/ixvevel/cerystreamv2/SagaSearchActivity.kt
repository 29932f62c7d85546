/*
 * Saga search screen that reuses the general search layout with its title replaced. Input comes
 * from an on-screen VirtualKeyboardView or from voice recognition. VoiceInput gets two
 * VoiceInputCallback instances plus a third for partial results, and the keyboard listener is a
 * KeyboardCallbacks built with 2. Permission and activity results are routed to voiceHelper. Key
 * events go to the keyboard, then to the voice helper, then to a local back handler, and
 * voiceHelper is destroyed in onDestroy.
 */
package com.ixvevel.cerystreamv2

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.RemoteLogger as AppLogger
import app.ui.KeyboardCallbacks as VoiceCommandTask
import app.ui.VoiceInput
import app.ui.VoiceInputCallback

class SagaSearchActivity : AppCompatActivity() {

    lateinit var virtualKeyboard: VirtualKeyboardView
    lateinit var voiceHelper: VoiceInput
    lateinit var logger: AppLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = AppLogger.getInstance(this)
        logger.log("INFO", "Lifecycle", "SagaSearchActivity.onCreate: START", null)

        setContentView(R.layout.activity_search)

        findViewById<TextView>(R.id.searchTitle).text = "RECHERCHER UNE SAGA"

        virtualKeyboard = findViewById(R.id.virtualKeyboard)

        voiceHelper = VoiceInput(
            this,
            VoiceInputCallback(this, 0),
            VoiceInputCallback(this, 1),
            logger
        )
        voiceHelper.onPartialResult = VoiceInputCallback(this, 2)

        virtualKeyboard.setListener(VoiceCommandTask(this, 2))

        // Deferred with post so the focus call runs after onCreate returns, once the keyboard view
        // has been laid out.
        virtualKeyboard.post { virtualKeyboard.focusFirstEnabledKey() }

        logger.log("INFO", "Lifecycle", "SagaSearchActivity.onCreate: END", null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 4102 with a non-empty result whose first entry is granted reaches the
        // voice helper. A denial is ignored here.
        if (requestCode == 4102 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            voiceHelper.onMicPermissionGranted()
        }
    }

    @Deprecated("Deprecated in onActivityResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The voice helper sees the result first, and super runs only when it returns false.
        @Suppress("DEPRECATION")
        if (!voiceHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Order matters: the keyboard gets the key first, then the voice helper. BACK finishes
        // only on ACTION_DOWN, so the matching ACTION_UP falls through to super.
        if (event != null && virtualKeyboard.onHardwareKey(event.keyCode, event)) return true
        if (event != null && voiceHelper.handleKeyEvent(event)) return true
        if (event?.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            logger.log("INFO", "Navigation", "BACK pressed in SagaSearchActivity", null)
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        // Released before super.onDestroy, while the activity is still valid.
        voiceHelper.destroy()
        super.onDestroy()
    }

    override fun onSearchRequested(): Boolean {
        logger.log("INFO", "Voice", "onSearchRequested in SagaSearchActivity", null)
        // The search key starts voice input with both flags false and reports the request as
        // handled.
        voiceHelper.startVoiceInput(false, false)
        return true
    }
}
