/*
 * Shows a two-entry wheel menu, Rechercher and Historiques, whose selections go to an
 * ActivityCallback bound to this activity. onCreate fills the wheel and requests focus on it once
 * layout has run. Focus is requested again each time the window regains focus, and BACK goes to
 * the shared helper.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.shared.StreamHelpers
import app.ui.ActivityCallback
import app.ui.RemoteLogger as AppLogger

class MangasActivity : AppCompatActivity() {
    private val menuItems = listOf("Rechercher", "Historiques")
    private lateinit var menuWheel: WheelMenuView
    lateinit var logger: AppLogger
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (StreamHelpers.handleBackKey(this, logger, "MangasActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }
    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState); logger = AppLogger.get(this); logger.log("INFO", "Lifecycle", "MangasActivity.onCreate: START", null); setContentView(R.layout.activity_mangas); menuWheel = findViewById(R.id.menuWheel); logger.log("INFO", "Mangas", "setupMenu: wheel with ${menuItems.size} items", null); WheelMenuView.setItems(menuWheel, menuItems, ActivityCallback(9, this)); menuWheel.post { menuWheel.requestFocus() }; logger.log("INFO", "Lifecycle", "MangasActivity.onCreate: END", null) }
    /**
     * The isInitialized check covers a focus change that arrives before onCreate has assigned
     * menuWheel.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) { super.onWindowFocusChanged(hasFocus); if (hasFocus && ::menuWheel.isInitialized) menuWheel.requestFocus() }
}
