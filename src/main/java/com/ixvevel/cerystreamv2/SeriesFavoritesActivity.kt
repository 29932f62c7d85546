/*
 * Displays favourite series in a paginated grid and returns focus to the last series opened.
 * onCreate builds the adapter, takes the span count from the recycler, sets up the grid and the
 * PaginationController, then loads with reset=true. Every later onResume reloads with reset=false;
 * the first one is skipped because it directly follows onCreate. loadFavorites compares cleaned
 * titles to find the last series, and the paginator jumps to it; otherwise it scrolls to the first
 * item. The share badge is attached while the activity is resumed and detached on pause.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.support.v4.media.session.FilmMatcher
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.RemoteLogger as AppLogger
import app.ui.MultiTypeAdapter
import app.ui.PaginationController
import app.ui.SeriesFavorites
import app.ui.SeriesFavoritesCallback
import app.ui.ShareUi
import app.ui.AppUtils as MediaNavigator
import app.ui.scrollAndPost
import app.shared.StreamHelpers
import app.device.DeviceInfo

class SeriesFavoritesActivity : AppCompatActivity() {

    private lateinit var favoritesRecycler: RecyclerView
    lateinit var logger: AppLogger
    lateinit var adapter: MultiTypeAdapter
    /**
     * Stays 1 until onCreate computes it from the recycler.
     */
    private var spanCount = 1
    /**
     * True at first, so the onResume that follows onCreate does not load the list a second time.
     */
    private var skipNextResume = true
    private lateinit var pagination: PaginationController

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Pagination sees keys before the back handler, with the span count set in onCreate.
        if (pagination.handleKeyEvent(spanCount, event)) return true
        // Only reached when pagination did not consume the key.
        if (StreamHelpers.handleBackKey(this, logger, "SeriesFavoritesActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger = AppLogger.getLogger(this)

        logger.log("INFO", "Lifecycle", "SeriesFavoritesActivity.onCreate: START")

        //  LAYOUT
        setContentView(R.layout.activity_favorites)

        //  TITLE
        favoritesRecycler = findViewById(R.id.favoritesRecycler)
        findViewById<TextView>(R.id.favoritesTitle).text = "Séries"

        //  RECYCLER
        adapter = MultiTypeAdapter(this, ArrayList<Any>(), SeriesFavoritesCallback(this, 0))
        // Computed before setupGrid and reused by dispatchKeyEvent for pagination key handling.
        spanCount = DeviceInfo.computeSpanCount(favoritesRecycler)
        DeviceInfo.setupGrid(favoritesRecycler, adapter, spanCount)
        pagination = MediaNavigator.setupPagination(this, favoritesRecycler, logger, SeriesFavoritesCallback(this, 1))

        //  LOAD DATA
        loadFavorites(true)

        logger.log("INFO", "Lifecycle", "SeriesFavoritesActivity.onCreate: END")

    }

    override fun onPause() {
        // Detached before super.onPause, mirroring the attach that follows super.onResume.
        ShareUi.detachShareBadge(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ShareUi.attachShareBadge(this)
        if (skipNextResume) { skipNextResume = false; return }
        // Later resumes reload with reset=false, unlike the reset=true load in onCreate.
        loadFavorites(false)
    }

    fun loadFavorites(reset: Boolean) {
        val favorites = SeriesFavorites.getInstance(this).getAll()
        pagination.setItems(favorites, reset)

        if (favorites.isNotEmpty()) {
            val lastTitle = StreamHelpers.getLastSeries(this)
            // A blank stored title never matches because each comparison checks it; a null title
            // gives -1.
            val lastFocusIndex = lastTitle?.let { title ->
                favorites.indexOfFirst { !title.isBlank() && FilmMatcher.cleanTitle(title) == FilmMatcher.cleanTitle(it.title) }
            } ?: -1

            if (lastFocusIndex >= 0) {
                pagination.goToItem(lastFocusIndex)
                logger.log("INFO", "SeriesFavorites", "Focus restauré sur série[$lastFocusIndex] $lastTitle")
            } else if ((favoritesRecycler.adapter?.itemCount ?: 0) != 0) {
                favoritesRecycler.scrollAndPost(0)
            }
        }
        logger.log("INFO", "SeriesFavorites", "Displaying ${favorites.size} series")
    }
}
