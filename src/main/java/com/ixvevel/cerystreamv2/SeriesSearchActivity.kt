package com.ixvevel.cerystreamv2

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.KeyboardCallbacks
import app.ui.RemoteLogger
import app.ui.VoiceInput
import app.ui.VoiceInputCallback2

/**
 * Series search by title, typed on the virtual keyboard or spoken. Done searches every source
 * (KeyboardCallbacks 4) and opens the results as series.
 */
class SeriesSearchActivity : AppCompatActivity() {

    lateinit var virtualKeyboard: VirtualKeyboardView
    lateinit var voiceHelper: VoiceInput
    lateinit var logger: RemoteLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.getInstance(this)
        logger.log("INFO", "Lifecycle", "SeriesSearchActivity.onCreate: START", null)

        setContentView(R.layout.activity_search)
        findViewById<TextView>(R.id.searchTitle).text = "RECHERCHER UNE SÉRIE"
        virtualKeyboard = findViewById(R.id.virtualKeyboard)

        voiceHelper = VoiceInput(
            this,
            VoiceInputCallback2(this, 0),
            VoiceInputCallback2(this, 1),
            logger
        )
        voiceHelper.partialListener = VoiceInputCallback2(this, 2)

        virtualKeyboard.setListener(KeyboardCallbacks(this, 4))

        // Posted by the keyboard, so the keys exist after layout before focus is moved.
        virtualKeyboard.requestKeyboardFocus()

        logger.log("INFO", "Lifecycle", "SeriesSearchActivity.onCreate: END", null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 4102 is the code of the microphone permission request.
        if (requestCode == 4102 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            voiceHelper.onMicPermissionGranted()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!voiceHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The virtual keyboard, then voice, get each key before back handling.
        if (virtualKeyboard.onHardwareKey(event.keyCode, event)) return true
        if (voiceHelper.handleKeyEvent(event)) return true
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            logger.log("INFO", "Navigation", "BACK pressed in SeriesSearchActivity", null)
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        voiceHelper.release()
        super.onDestroy()
    }

    override fun onSearchRequested(): Boolean {
        logger.log("INFO", "Voice", "onSearchRequested in SeriesSearchActivity", null)
        voiceHelper.start(false, false)
        return true
    }
}
