/*
 * Opens the series section as a wheel menu of four labels, where each selected index starts a
 * different activity. Index 2 adds a catalogType extra and index 3 opens GenresActivity with
 * forSeries set. Focus is put on the wheel after the first layout and again whenever the window
 * regains focus. The back key goes first to the shared handler.
 */
package com.ixvevel.cerystreamv2

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.shared.StreamHelpers
import app.ui.RemoteLogger

class SeriesActivity : AppCompatActivity() {

    lateinit var menuWheel: WheelMenuView
    lateinit var logger:    RemoteLogger

    /**
     * The order of these labels must match the indexes handled in the selection callback. An index
     * outside 0 to 3 does nothing.
     */
    val menuItems = listOf("Rechercher", "Historiques", "Derniers ajouts", "Genres")

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return StreamHelpers.handleBackKey(this, logger, "SeriesActivity", event) || super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.getInstance(this)
        logger.log("INFO", "Lifecycle", "SeriesActivity.onCreate: START", null)
        setContentView(R.layout.activity_series)
        menuWheel = findViewById(R.id.menuWheel)

        logger.log("INFO", "Series", "setupMenu: wheel with ${menuItems.size} items", null)
        menuWheel.setItems(menuItems) { _, index ->
            logger.log("INFO", "Series", "onItemSelected: index=$index, label=${menuItems.getOrNull(index)}", null)
            when (index) {
                0 -> {
                    logger.log("INFO", "Series", "onItemSelected: navigating to SearchLandingActivity", null)
                    startActivity(Intent(this, SeriesSearchActivity::class.java))
                }
                1 -> {
                    logger.log("INFO", "Series", "onItemSelected: navigating to SeriesHistoryActivity", null)
                    startActivity(Intent(this, SeriesHistoryActivity::class.java))
                }
                2 -> {
                    logger.log("INFO", "Series", "onItemSelected: navigating to SeriesCatalogActivity (lastAdd)", null)
                    startActivity(Intent(this, SeriesLastAddedActivity::class.java).apply { putExtra("catalogType", "lastAdd") })
                }
                3 -> {
                    logger.log("INFO", "Series", "onItemSelected: navigating to SeriesCatalogActivity (byGenre)", null)
                    startActivity(Intent(this, GenresActivity::class.java).apply { putExtra("forSeries", true) })
                }
            }
        }

        // Focus initial sur la molette après le premier layout.
        menuWheel.post {
            menuWheel.requestFocus()
            logger.log("INFO", "Series", "menuWheel.post: requestFocus on initial index=$INITIAL_INDEX", null)
        }

        logger.log("INFO", "Lifecycle", "SeriesActivity.onCreate: END", null)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The isInitialized check avoids an UninitializedPropertyAccessException if window focus
        // arrives before onCreate has assigned the wheel.
        if (hasFocus && ::menuWheel.isInitialized) {
            menuWheel.requestFocus()
        }
    }

    companion object {
        /** Index initial de la molette (`menuItems[0]`). */
        const val INITIAL_INDEX        = 0
    }
}
