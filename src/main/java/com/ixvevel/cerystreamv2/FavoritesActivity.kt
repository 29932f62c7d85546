package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import app.shared.StreamHelpers
import app.ui.AppUtils
import app.ui.FavoritesLambda
import app.ui.FavoritesStore
import app.ui.MultiTypeAdapter
import app.ui.PaginationController
import app.ui.RemoteLogger
import app.ui.ShareUi

/**
 * Film favourites in a paged grid. Picking one searches its title again (FavoritesLambda 0).
 */
class FavoritesActivity : AppCompatActivity() {

    private lateinit var favoritesRecycler: RecyclerView
    lateinit var logger: RemoteLogger
    lateinit var adapter: MultiTypeAdapter
    private lateinit var pagination: PaginationController
    /** Grid column count, handed to the pagination key handling. */
    private var spanCount = 1
    /** onCreate has just loaded the list, so the first onResume does not load it again. */
    private var skipNextResume = true

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (pagination.handleKeyEvent(spanCount, event)) return true
        if (StreamHelpers.handleBackKey(this, logger, "FavoritesActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.getLogger(this)
        logger.log("INFO", "Lifecycle", "FavoritesActivity.onCreate: START", null)
        setContentView(R.layout.activity_favorites)

        favoritesRecycler = findViewById(R.id.favoritesRecycler)
        findViewById<TextView>(R.id.favoritesTitle).text = "Films"

        adapter = MultiTypeAdapter(this, ArrayList<Any>(), FavoritesLambda(this, 0))
        spanCount = DeviceInfo.columnCount(favoritesRecycler)
        DeviceInfo.setupGrid(favoritesRecycler, adapter, spanCount)
        pagination = AppUtils.setupPagination(this, favoritesRecycler, logger, FavoritesLambda(this, 1))

        loadFavorites(true)
        logger.log("INFO", "Lifecycle", "FavoritesActivity.onCreate: END", null)
    }

    override fun onResume() {
        super.onResume()
        ShareUi.attachShareBadge(this)
        if (skipNextResume) { skipNextResume = false; return }
        loadFavorites(false)
    }

    override fun onPause() {
        ShareUi.detachShareBadge(this)
        super.onPause()
    }

    /** reset goes back to the first page and scrolls to the first film; a refresh keeps the page. */
    @JvmOverloads
    fun loadFavorites(reset: Boolean = false) {
        val favorites = FavoritesStore.get(this).loadFavorites()
        pagination.setItems(favorites, reset)
        if (reset && favorites.isNotEmpty() && (favoritesRecycler.adapter?.itemCount ?: 0) > 0) {
            favoritesRecycler.scrollToPosition(0)
        }
        logger.log("INFO", "Favorites", "Displaying ${favorites.size} films", null)
    }
}
