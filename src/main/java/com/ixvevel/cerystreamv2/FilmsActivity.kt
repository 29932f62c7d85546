/*
 * Shows the films section as a wheel menu of seven entries and hands the chosen index and title to
 * an ActivityCallback. Index 0 is selected once the wheel is laid out, back is handled by
 * handleBackKey, and the wheel takes focus again whenever the window regains it.
 */
package com.ixvevel.cerystreamv2

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.shared.handleBackKey
import app.ui.ActivityCallback
import app.ui.AmbientScreensaver
import app.ui.RemoteLogger as AppLogger

class FilmsActivity : AppCompatActivity() {

    private lateinit var menuWheel: WheelMenuView
    lateinit var logger: AppLogger

    /**
     * Item order is significant: the position in this list is the index passed on by
     * onMenuItemClick.
     */
    private val menuItems = listOf(
        "Rechercher",
        "Historiques",
        "Sagas",
        "Derniers ajouts",
        "Box Office",
        "Genres",
        "Acteurs"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger = AppLogger.get(this)
        logger.log("INFO", "Lifecycle", "FilmsActivity.onCreate: START", null)

        setContentView(R.layout.activity_films)

        menuWheel =
            findViewById(R.id.menuWheel)

        setupMenu()

        // Forcer la sélection de l'item par défaut après le layout
        menuWheel.post {
            menuWheel.setSelectedIndex(0)
            logger.log("INFO", "Films", "Default selection set to index 0", null)
        }

        logger.log("INFO", "Lifecycle", "FilmsActivity.onCreate: END", null)
    }

    override fun onResume() {
        super.onResume()
        AmbientScreensaver.postDecorRedraw(this)
    }

    private fun setupMenu() {
        logger.log("INFO", "Films", "setupMenu: wheel with ${menuItems.size} items", null)

        menuWheel.setItems(menuItems) { _, index ->
            onMenuItemClick(index)
        }
    }

    private fun onMenuItemClick(index: Int) {
        // An index outside the list is still passed on, logged with the title "?".
        val title = menuItems.getOrElse(index) { "?" }
        logger.log("INFO", "Films", "onMenuItemClick: index=$index title=\"$title\"", null)

        // A new callback is built for each activation, with this activity and the clicked index
        // and title.
        ActivityCallback(3, this).onItemActivated(index, title)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (handleBackKey(this, logger, "FilmsActivity", event)) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Gives focus back to the wheel after a dialog or another activity returns focus to this
        // window; the isInitialized check avoids an exception if it runs before onCreate assigns
        // the wheel.
        if (hasFocus && ::menuWheel.isInitialized) menuWheel.requestFocus()
    }
}
