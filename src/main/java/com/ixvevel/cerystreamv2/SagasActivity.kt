/*
 * Top saga menu that reuses the films layout, titles it "SAGAS" and fills a WheelMenuView with a
 * fixed "Rechercher" entry followed by one entry per saga from SuggestionCatalog.catalog. After
 * that first fill, a CallbackDispatcher built with 3 and this activity is invoked at once with an
 * empty list when the catalog is empty. Otherwise the dispatcher is passed with the catalog to a
 * DispatchTask run on a new thread. populateWheel stores the list in the public sagas field, and
 * focus returns to the wheel after each fill and whenever the window regains focus.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.shared.StreamHelpers
import app.ui.ActivityCallback
import app.ui.RemoteLogger as AppLogger
import app.ui.CallbackDispatcher
import app.ui.DispatchTask as SagaListLoader
import app.ui.SagaResult
import app.ui.ShareUi
import app.ui.SuggestionCatalog

class SagasActivity : AppCompatActivity() {

    private lateinit var menuWheel: WheelMenuView
    /**
     * Because "Rechercher" occupies wheel position 0, position i maps to sagas[i - 1]; for
     * example, position 3 is sagas[2].
     */
    @JvmField var sagas: List<SagaResult> = emptyList()
    lateinit var logger: AppLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = AppLogger.getInstance(this)
        logger.log("INFO", "Lifecycle", "SagasActivity.onCreate: START", null)
        setContentView(R.layout.activity_films)

        findViewById<TextView>(R.id.filmsTitle).text = "SAGAS"
        menuWheel = findViewById(R.id.menuWheel)

        val results = SuggestionCatalog.catalog
        populateWheel(results)
        logger.log("INFO", "Sagas", "Displaying ${results.size} sagas populaires", null)

        // An empty catalog skips the thread and calls the callback directly on the main thread.
        val callback = CallbackDispatcher(3, this)
        if (results.isEmpty()) {
            callback.invoke(emptyList<Any>())
        } else {
            Thread(SagaListLoader(results, callback)).start()
        }

        logger.log("INFO", "Lifecycle", "SagasActivity.onCreate: END", null)
    }

    override fun onResume() { super.onResume(); ShareUi.attachShareBadge(this) }
    override fun onPause() { ShareUi.detachShareBadge(this); super.onPause() }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (StreamHelpers.handleBackKey(this, logger, "SagasActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

    fun populateWheel(results: List<SagaResult>) {
        sagas = results
        val menuItems = (listOf("Rechercher") + results.map { it.name })
        WheelMenuView.setItems(menuWheel, menuItems, ActivityCallback(10, this))
        // Posted so focus is requested after the new items are applied.
        menuWheel.post { menuWheel.requestFocus() }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // menuWheel is lateinit, so the isInitialized check keeps this from throwing if focus
        // changes before onCreate assigns it.
        if (hasFocus && ::menuWheel.isInitialized) menuWheel.requestFocus()
    }
}
