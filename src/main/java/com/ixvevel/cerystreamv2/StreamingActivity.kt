/*
 * Shows the streaming categories on a wheel menu and keeps D-pad focus on it. onCreate first
 * checks whether the device is blocked for this screen, then inflates the layout, fills the wheel
 * and posts an initial focus task that runs after the first layout pass. Key events pass through
 * the shared Back handler first, and the wheel takes focus back whenever the window regains it.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.device.DeviceInfo
import app.shared.StreamHelpers
import app.ui.ActivityCallback
import app.ui.AmbientScreensaver as ActivityTracker
import app.ui.Country
import app.ui.RemoteLogger
import app.ui.ScreenFocusTask

/**
 * Écran de choix du type de streaming
 * Menu : Films, Séries, Mangas, Favoris
 */
class StreamingActivity : AppCompatActivity() {

    lateinit var menuWheel: WheelMenuView
    lateinit var logger: RemoteLogger

    /** Entrées de menu ; les null sont écartées via filterNotNull(). */
    private val menuItems = arrayOf(
        "Films",
        "Séries",
        null,
        "Mangas",
        "Favoris"
    ).filterNotNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.forContext(this)
        
        // When isBlockedFor returns true, onCreate stops here with no layout and no wheel, so
        // menuWheel stays uninitialised; the isInitialized guards further down cover that case.
        // The logger is already set, so it stays usable.
        if (DeviceInfo.isBlockedFor(this, "Streaming", Country.SPAIN)) return
        
        logger.log("INFO", "Lifecycle", "StreamingActivity.onCreate: START", null)
        
        setContentView(R.layout.activity_streaming)
        
        // Setup menu wheel
        menuWheel = findViewById(R.id.menuWheel)
        setupMenu()
        
        // Focus initial après le premier layout.
        menuWheel.post(ScreenFocusTask(this, 0))
        
        logger.log("INFO", "Lifecycle", "StreamingActivity.onCreate: END", null)
    }
    
    /** Configure la roue du menu. */
    private fun setupMenu() {
        logger.log("INFO", "Streaming", "setupMenu: wheel with ${menuItems.size} items", null)
        // The null entry has already been dropped, so the wheel gets four labels and positions
        // follow the filtered list: Mangas sits at 2, not 3.
        WheelMenuView.setItems(menuWheel, menuItems, ActivityCallback(14, this))
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        // Back handling is delegated first; only keys it does not consume reach the default
        // dispatch.
        if (StreamHelpers.handleBackKey(this, logger, "StreamingActivity", event)) {
            return true
        }

        return super.dispatchKeyEvent(event)
    }

    override fun finish() {
        super.finish()
    }
    
    /**
     * Quand la fenêtre reçoit le focus, on le redonne à la roue.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Without the guard, a screen that returned early from onCreate would throw here when it
        // gains focus.
        if (hasFocus && ::menuWheel.isInitialized) {
            menuWheel.requestFocus()
        }
    }

    override fun onDestroy() {
        isFinishing
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // The redraw is skipped for a screen that stopped early in onCreate and has no layout.
        if (::menuWheel.isInitialized) {
            ActivityTracker.postDecorRedraw(this)
        }
    }
}
