/*
 * Shows the torrent section's two-entry wheel menu, Rechercher and Historiques, and keeps D-pad
 * focus on it. onCreate inflates the layout, fills the wheel and posts an initial focus task that
 * runs after the first layout. Back keys go through the shared helper, and the wheel takes focus
 * back whenever the window regains it.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.shared.StreamHelpers
import app.ui.ActivityCallback
import app.ui.RemoteLogger
import app.ui.ScreenFocusTask

/**
 * Écran des torrents.
 *
 * Affiche une roue avec : Rechercher, Historiques.
 *
 * Utilise WheelMenuView (même composant que StreamingActivity).
 */
class TorrentsActivity : AppCompatActivity() {

    lateinit var menuWheel: WheelMenuView
    lateinit var logger: RemoteLogger

    /** Entrées du menu. */
    private val menuItems = listOf(
        "Rechercher",
        "Historiques"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.forContext(this)
        logger.log("INFO", "Lifecycle", "TorrentsActivity.onCreate: START", null)

        setContentView(R.layout.activity_torrents)

        // Setup menu wheel
        menuWheel = findViewById(R.id.menuWheel)
        setupMenu()

        // Focus initial après le premier layout.
        menuWheel.post(ScreenFocusTask(this, 2))

        logger.log("INFO", "Lifecycle", "TorrentsActivity.onCreate: END", null)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Keys the Back helper does not consume go to the default dispatch.
        if (StreamHelpers.handleBackKey(this, logger, "TorrentsActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

    /** Configure la roue du menu. */
    private fun setupMenu() {
        logger.log("INFO", "Torrents", "setupMenu: wheel with ${menuItems.size} items", null)
        // The wheel gets the labels in list order: Rechercher at position 0, Historiques at 1.
        WheelMenuView.setItems(menuWheel, menuItems, ActivityCallback(15, this))
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus returns to the wheel each time the window regains it, for example after another
        // activity in front of it closes.
        if (hasFocus && ::menuWheel.isInitialized) {
            menuWheel.requestFocus()
        }
    }
}
