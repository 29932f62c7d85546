/*
 * Lists saved manga favorites in a paged grid and reads them from MangaFavoritesStore each time
 * loadFavorites runs. onCreate sets up the adapter, the grid and pagination, then loads with
 * focusFirst so the list is scrolled to its first cell. Later resumes reload without that scroll.
 * skipNextRefresh stops the onResume that directly follows onCreate from loading the list a second
 * time.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import app.shared.StreamHelpers
import app.ui.RemoteLogger as AppLogger
import app.ui.MangaFavoritesCallback
import app.ui.MangaFavoritesStore
import app.ui.AppUtils as MediaNavigator
import app.ui.MultiTypeAdapter
import app.ui.PaginationController
import app.ui.ShareUi
import app.ui.TextHelpers

class MangaFavoritesActivity : AppCompatActivity() {

    private lateinit var favoritesRecycler: RecyclerView
    /**
     * Starts true so that only the first onResume is skipped; every later resume reloads from the
     * store.
     */
    private var skipNextRefresh = true
    lateinit var logger: AppLogger
    lateinit var favoritesAdapter: MultiTypeAdapter
    private lateinit var pagination: PaginationController
    private var spanCount = 1

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (pagination.handleKeyEvent(spanCount, event)) return true
        if (StreamHelpers.handleBackKey(this, logger, "MangaFavoritesActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = AppLogger.get(this)
        setContentView(R.layout.activity_favorites)

        favoritesRecycler = findViewById(R.id.favoritesRecycler)

        val title = findViewById<TextView>(R.id.favoritesTitle)
        title.text = "Mangas"

        // The adapter starts with an empty list, and items arrive only through pagination.setItems
        // in loadFavorites.
        favoritesAdapter = MultiTypeAdapter(this, ArrayList<Any>(), MangaFavoritesCallback(this, 0))
        val columns = DeviceInfo.columnCount(favoritesRecycler)
        // spanCount holds the column count, which handleKeyEvent receives.
        spanCount = columns
        DeviceInfo.setupGrid(favoritesRecycler, favoritesAdapter, columns)
        // Pagination gets its own MangaFavoritesCallback, built with 1, while the adapter's is
        // built with 0.
        pagination = MediaNavigator.setupPagination(
            this, favoritesRecycler, logger,
            actionHandler = MangaFavoritesCallback(this, 1),
        )

        loadFavorites(focusFirst = true)
    }

    override fun onResume() {
        super.onResume()
        ShareUi.attachShareBadge(this)

        when {
            skipNextRefresh -> skipNextRefresh = false  // skip the first time
            else -> loadFavorites()
        }
    }

    override fun onPause() { ShareUi.detachShareBadge(this); super.onPause() }

    /**
     * Called with no argument from onResume, so focusFirst is false there and no scroll is
     * requested.
     */
    fun loadFavorites(focusFirst: Boolean = false) {
        val favorites = MangaFavoritesStore.get(this).load()
        pagination.setItems(favorites, focusFirst)
        // All three checks must hold. With 12 favorites and focusFirst true, setItems runs, the
        // adapter then reports items and position 0 is scrolled to. An empty store or an empty
        // adapter posts nothing.
        if (favorites.isEmpty() == false && focusFirst && (favoritesRecycler.adapter?.itemCount ?: 0) > 0) {
            TextHelpers.scrollAndPost(favoritesRecycler, 0, favoritesRecycler, 0)
        }
    }
}
