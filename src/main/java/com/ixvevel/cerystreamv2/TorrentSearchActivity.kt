/*
 * Collects a torrent search query from an on-screen keyboard or from voice input. onCreate wires
 * VoiceInput to three text callbacks, sets the keyboard listener, posts the initial focus task and
 * logs when Real-Debrid is not marked premium. Keys go to the keyboard first, then to voice input,
 * then to Back, which closes the screen. Activity results and the microphone permission grant are
 * passed on to VoiceInput, and it is released in onDestroy.
 */
package com.ixvevel.cerystreamv2

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.ui.ScreenFocusTask
import app.ui.TorrentSearchTextCallback
import app.ui.KeyboardCallbacks as VoiceCommandTask
import app.ui.VoiceInput
import app.ui.RemoteLogger

/**
 * Recherche de torrents : clavier virtuel et saisie vocale.
 */
class TorrentSearchActivity : AppCompatActivity() {

    lateinit var virtualKeyboard: VirtualKeyboardView
    lateinit var logger: RemoteLogger
    lateinit var voiceHelper: VoiceInput

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.forContext(this)
        logger.log("INFO", "Lifecycle", "TorrentSearchActivity.onCreate: START", null)

        setContentView(R.layout.activity_torrent_search)
        virtualKeyboard = findViewById(R.id.virtualKeyboard)

        // Initialisation de la saisie vocale.
        voiceHelper = VoiceInput(
            this,
            TorrentSearchTextCallback(this, 0),
            TorrentSearchTextCallback(this, 1),
            logger
        )
        // The partial-results listener is set as a property rather than through the constructor.
        voiceHelper.partialListener = TorrentSearchTextCallback(this, 2)

        virtualKeyboard.listener = VoiceCommandTask(this, 5)

        // Focus initial après le premier layout.
        virtualKeyboard.post(ScreenFocusTask(this, 1))

        // Alerte si Real-Debrid n'est pas connecté
        val rdPrefs = getSharedPreferences("cerystreamv2", MODE_PRIVATE)
        // The flag defaults to false, so a missing key counts as not connected. Only a log line
        // follows; the screen still opens either way.
        val rdPremium = rdPrefs.getBoolean("hoster_realdebrid_premium", false)
        if (!rdPremium) {
            logger.log("INFO", "Torrents", "Real-Debrid non connecté — lecture torrent limitée", null)
        }

        logger.log("INFO", "Lifecycle", "TorrentSearchActivity.onCreate: END", null)
    }

    /**
     * Recherche demandée : lance la saisie vocale.
     */
    override fun onSearchRequested(): Boolean {
        logger.log("INFO", "Voice", "onSearchRequested in TorrentSearchActivity", null)
        // The search key starts voice input, and returning true reports the request as handled.
        voiceHelper.start(false, false)
        return true
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event != null) {
            // Priorité 1 : clavier virtuel
            if (virtualKeyboard.onHardwareKey(event.keyCode, event)) return true
            // Priorité 2 : saisie vocale
            if (voiceHelper.handleKeyEvent(event)) return true
            // Priorité 3 : BACK
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                logger.log("INFO", "Navigation", "BACK pressed in TorrentSearchActivity", null)
                // Back on key-down closes the screen directly, but only after the keyboard and
                // voice input have both declined the key.
                finish()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // VoiceInput sees every result first; only the results it does not claim reach the
        // superclass.
        if (!voiceHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code must be 4102 and the first result must be a grant. An empty array, as
        // from a cancelled request, is ignored.
        if (requestCode == 4102 &&
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            voiceHelper.onMicPermissionGranted()
        }
    }

    override fun onDestroy() {
        // Voice resources are released before super.onDestroy.
        voiceHelper.release()
        super.onDestroy()
    }
}
