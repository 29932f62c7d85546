/*
 * Shows the actors section as a one-item menu wheel whose only entry is a search. onCreate sets
 * the title, fills the wheel with a selection callback, and posts a job to run once the wheel has
 * been laid out. The wheel takes focus each time the window gains focus, and BACK is left to the
 * shared handler.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.activity.PostedJob
import androidx.appcompat.app.AppCompatActivity
import app.shared.StreamHelpers
import app.ui.ActivityCallback
import app.ui.AmbientScreensaver as ActivityTracker
import app.ui.RemoteLogger

class ActorsActivity : AppCompatActivity() {

    lateinit var logger: RemoteLogger

    lateinit var menuWheel: WheelMenuView

    /**
     * The wheel shows exactly these entries, in this order, and selections are tied to their
     * positions.
     */
    val menuItems = listOf(
        "Rechercher"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.get(this)
        logger.log("INFO", "Lifecycle", "ActorsActivity.onCreate: START")
        setContentView(R.layout.activity_films)

        findViewById<TextView>(R.id.filmsTitle).text = "ACTEURS"
        menuWheel = findViewById(R.id.menuWheel)

        setupMenu()

        // Posting delays the job until the wheel has been attached and laid out.
        menuWheel.post(PostedJob(7, this))

        logger.log("INFO", "Lifecycle", "ActorsActivity.onCreate: END")
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.postDecorRedraw(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // The check keeps the call from throwing if focus arrives before onCreate has assigned
            // the wheel.
            if (::menuWheel.isInitialized) {
                menuWheel.requestFocus()
            }
        }
    }

    private fun setupMenu() {
        logger.log("INFO", "Actors", "setupMenu: wheel with " + menuItems.size + " items")
        WheelMenuView.setItems(menuWheel, menuItems, ActivityCallback(0, this))
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only BACK is handled here; all other keys go to the base class and the focused wheel.
        if (StreamHelpers.handleBackKey(this, logger, "ActorsActivity", event)) return true

        return super.dispatchKeyEvent(event)
    }
}
