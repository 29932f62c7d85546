/*
 * Hosts the manga search screen: an on-screen keyboard that takes text from hardware keys and from
 * speech recognition through VoiceInput. Key events go first to the keyboard, then to the voice
 * helper, and BACK on key-down finishes the activity. Final speech results are inserted into the
 * keyboard and partial results are shown as they arrive. The activity forwards activity results,
 * the permission result with request code 4102 and the search key to the voice helper, and
 * releases the helper in onDestroy. After layout, a muted microphone triggers an unmute request.
 */
package com.ixvevel.cerystreamv2

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.ui.RemoteLogger as AppLogger
import app.ui.VoiceInput
import app.ui.KeyboardListener

class MangaSearchActivity : AppCompatActivity() {

    lateinit var logger: AppLogger
    lateinit var virtualKeyboard: VirtualKeyboardView
    lateinit var voiceHelper: VoiceInput

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The keyboard sees each hardware key first; only keys it declines reach the voice helper
        // and the BACK check.
        if (event != null && virtualKeyboard.onHardwareKey(event.keyCode, event)) return true
        if (event != null && voiceHelper.handleKeyEvent(event)) return true
        // Only key-down finishes the activity, so the matching key-up falls through to
        // super.dispatchKeyEvent.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            logger.log("INFO", "Navigation", "BACK dispatched in MangaSearchActivity", null)
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = AppLogger.get(this)
        logger.log("INFO", "Lifecycle", "MangaSearchActivity.onCreate: START", null)
        setContentView(R.layout.activity_manga_search)
        virtualKeyboard = findViewById(R.id.virtualKeyboard)

        // The result callback acts only on String results and ignores any other type. The second
        // callback only logs whether a new listening session started or the state was reset.
        voiceHelper = VoiceInput(this,
            { result ->
                when (result) {
                    is String -> { logger.log("INFO", "Voice", "onResult Success: $result", null); virtualKeyboard.insertRecognized(result) }
                }
            },
            { listening -> logger.log("INFO", "Voice", if (listening == true) "onListening: new session" else "onListening: reset", null) },
            logger,
        )
        // Partial text goes straight into the keyboard's partial display, cast to String.
        voiceHelper.partialListener = { text ->
            logger.log("DEBUG", "Voice", "onPartialResult: '$text'", null)
            virtualKeyboard.setVoicePartial(text as String)
        }

        virtualKeyboard.setListener(object : KeyboardListener {
            override fun toggle() {
                logger.log("INFO", "Voice", "onSpeechToText callback invoked", null)
                // Starts recognition with both flags false, the same call that onSearchRequested
                // makes.
                voiceHelper.start(false, false)
            }
            override fun finishListening() = voiceHelper.finishListening()
            fun onSearchCustom(query: String) {
                // Blank or whitespace-only queries are only logged. Any other query opens
                // SearchResultsActivity with the query under the "query" extra.
                if (query.isNotBlank()) {
                    logger.log("INFO", "Search", "Launching MangaSearchResultsActivity for query='$query'", null)
                    startActivity(Intent(this@MangaSearchActivity, SearchResultsActivity::class.java).apply {
                        putExtra("query", query)
                    })
                } else logger.log("DEBUG", "Search", "onSearchCustom skipped: blank query:'$query'", null)
            }
        })
        // The keyboard's Done and Cancel read their listener as KeyboardCallbacks (kind 1: the manga search).
        virtualKeyboard.setListener(app.ui.KeyboardCallbacks(this, 1))

        // post defers the mute check until the keyboard view has been laid out, after onCreate has
        // returned.
        virtualKeyboard.post {
            if (voiceHelper.getAudioManager()?.isMicrophoneMute == true) {
                logger.log("INFO", "Voice", "MIC is muted at startup, requesting unmute...", null)
                voiceHelper.ensureMicUnmuted()
            }
        }
        logger.log("INFO", "Lifecycle", "MangaSearchActivity.onCreate: END", null)
    }

    @Deprecated("Deprecated in framework")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the voice helper consumes the result, super is not called.
        if (voiceHelper.handleActivityResult(requestCode, resultCode, data)) return
        @Suppress("DEPRECATION") super.onActivityResult(requestCode, resultCode, data)
    }

    @Deprecated("Deprecated in framework")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a matching request code with a non-empty result whose first entry is granted
        // counts; a denial or an empty result array does nothing.
        if (requestCode == 4102 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            voiceHelper.onMicPermissionGranted()
        }
    }

    /**
     * Returning true reports the search request as handled.
     */
    override fun onSearchRequested(): Boolean {
        logger.log("INFO", "Voice", "onSearchRequested in MangaSearchActivity", null)
        voiceHelper.start(false, false)
        return true
    }

    /**
     * The voice helper is released before super.onDestroy runs.
     */
    override fun onDestroy() { voiceHelper.release(); super.onDestroy() }
}
