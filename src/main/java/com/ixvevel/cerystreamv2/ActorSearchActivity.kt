/*
 * Lets the user type or speak an actor name through an on-screen keyboard and a voice helper.
 * onCreate sets the title, wires the keyboard listener and the voice callbacks, then posts a job
 * to run once the keyboard has been laid out. Keys go to the keyboard first, then to the voice
 * helper, and only then does BACK close the screen. Voice results, microphone permission and
 * teardown are passed on to the voice helper.
 */
package com.ixvevel.cerystreamv2

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.activity.PostedJob
import androidx.appcompat.app.AppCompatActivity
import app.ui.ActorSearchTextCallback
import app.ui.RemoteLogger
import app.ui.KeyboardCallbacks as VoiceCommandTask
import app.ui.VoiceInput

class ActorSearchActivity : AppCompatActivity() {

    lateinit var logger: RemoteLogger

    lateinit var virtualKeyboard: VirtualKeyboardView
    lateinit var voiceHelper: VoiceInput

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.get(this)
        logger.log("INFO", "Lifecycle", "ActorSearchActivity.onCreate: START")
        setContentView(R.layout.activity_search)

        findViewById<TextView>(R.id.searchTitle).text = "RECHERCHER UN ACTEUR"

        virtualKeyboard = findViewById(R.id.virtualKeyboard)

        voiceHelper = VoiceInput(
            this,
            ActorSearchTextCallback(this, 0),
            ActorSearchTextCallback(this, 1),
            logger
        )
        // The partial listener is set after construction, apart from the two callbacks passed to
        // the constructor.
        voiceHelper.partialListener = ActorSearchTextCallback(this, 2)

        virtualKeyboard.setListener(VoiceCommandTask(this, 0))

        // Posting delays the job until the keyboard view has been attached and laid out.
        virtualKeyboard.post(PostedJob(6, this))

        logger.log("INFO", "Lifecycle", "ActorSearchActivity.onCreate: END")
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The keyboard sees every key first; a key it consumes never reaches voice handling or
        // BACK.
        if (event != null && virtualKeyboard.onHardwareKey(event.keyCode, event)) return true
        if (event != null && voiceHelper.handleKeyEvent(event)) return true
        // Only the BACK down closes the screen; the matching up falls through to the base class.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            logger.log("INFO", "Navigation", "BACK dispatched in ActorSearchActivity")
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onSearchRequested(): Boolean {
        logger.log("INFO", "Voice", "onSearchRequested in ActorSearchActivity")
        // The search key starts voice input instead of the system search.
        voiceHelper.start(false, false)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results the voice helper does not claim go on to the base class.
        if (!voiceHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        // Voice resources are released before the base teardown.
        voiceHelper.release()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for request code 4102 with a first result of PERMISSION_GRANTED reaches the
        // voice helper; denials and other codes are ignored.
        if (requestCode == 4102 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            voiceHelper.onMicPermissionGranted()
        }
    }
}
