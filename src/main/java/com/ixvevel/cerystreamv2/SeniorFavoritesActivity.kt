/*
 * Shows favourite films and favourite series on one page as two grids, each with its own
 * PaginationController and page bar. loadFavorites fills both from their stores in onCreate and
 * again on every resume except the first. dispatchKeyEvent routes each key by where focus
 * currently is. The back key is tried first. In a grid, left or right at the edge jumps to the
 * same index in the other grid, and otherwise the key goes to that grid's pagination. On a page
 * bar, the key goes to pagination and then may jump to the opposite bar.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import app.shared.StreamHelpers
import app.ui.AppUtils
import app.ui.FavoritesStore
import app.ui.FilmAdapter
import app.ui.FilmSelectCallback
import app.ui.NavButtonClickListener
import app.ui.PaginationController
import app.ui.RemoteLogger
import app.ui.SeriesFavorites
import app.ui.ShareUi

/**
 * Favoris mode senior : Films et Séries sur une seule page, chaque section
 * avec sa propre grille et sa propre barre de pagination.
 */
class SeniorFavoritesActivity : AppCompatActivity() {

    lateinit var logger: RemoteLogger

    private lateinit var filmsRecycler:  RecyclerView
    private lateinit var seriesRecycler: RecyclerView
    /**
     * Both adapters start empty. Their content arrives only through the pagination controllers'
     * setItems in loadFavorites.
     */
    lateinit var filmsAdapter:   FilmAdapter
    lateinit var seriesAdapter:  FilmAdapter
    private lateinit var filmsPagination:  PaginationController
    private lateinit var seriesPagination: PaginationController

    // Colonnes de chaque grille (fixées à 3 dans onCreate).
    private var filmsPage  = 1
    private var seriesPage = 1

    // Le premier onResume suit onCreate, qui a déjà chargé les favoris.
    private var skipNextResume: Boolean = true

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (StreamHelpers.handleBackKey(this, logger, "SeniorFavoritesActivity", event)) return true

        // A key with no focused view skips all custom routing and goes straight to the default
        // dispatch.
        val focused = currentFocus
        if (focused != null) {
            // The grid hop is tried before pagination, so an edge left or right press switches
            // grids instead of reaching the pagination handler.
            if (isDescendantOf(focused, filmsRecycler)) {
                if (handleGridKey(event, focused, filmsRecycler, seriesRecycler)) return true
                if (filmsPagination.handleKeyEvent(filmsPage, event)) return true
            } else if (isDescendantOf(focused, seriesRecycler)) {
                if (handleGridKey(event, focused, seriesRecycler, filmsRecycler)) return true
                if (seriesPagination.handleKeyEvent(seriesPage, event)) return true
            } else {
                when {
                    // Focus that is in neither grid nor either page bar gets no custom handling
                    // and falls through to the default dispatch.
                    isDescendantOf(focused, findViewById<View>(R.id.seniorFilmsPageBar)) -> {
                        if (filmsPagination.handleKeyEvent(filmsPage, event)) return true
                        if (moveFocusToPageBar(event, focused, R.id.seniorFilmsPageBar, R.id.seniorSeriesPageBar)) return true
                    }
                    isDescendantOf(focused, findViewById<View>(R.id.seniorSeriesPageBar)) -> {
                        if (seriesPagination.handleKeyEvent(seriesPage, event)) return true
                        if (moveFocusToPageBar(event, focused, R.id.seniorSeriesPageBar, R.id.seniorFilmsPageBar)) return true
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger = RemoteLogger.getInstance(this)
        logger.log("INFO", "Lifecycle", "SeniorFavoritesActivity.onCreate: START", null)

        setContentView(R.layout.activity_senior_favorites)
        filmsRecycler  = findViewById(R.id.seniorFilmsRecycler)
        seriesRecycler = findViewById(R.id.seniorSeriesRecycler)

        filmsAdapter  = FilmAdapter(this, arrayListOf(), isSeries = false, FilmSelectCallback(this, 0))
        seriesAdapter = FilmAdapter(this, arrayListOf(), isSeries = true,  FilmSelectCallback(this, 1))

        // 3 colonnes par grille.
        filmsPage  = 3
        seriesPage = 3
        DeviceInfo.setupGrid(filmsRecycler, filmsAdapter, filmsPage)
        DeviceInfo.setupGrid(seriesRecycler, seriesAdapter, seriesPage)

        // Both sections use the same builder and differ only in their view ids and callback. The
        // controllers must exist before loadFavorites, which calls setItems on them.
        filmsPagination = createPagination(
            recycler  = filmsRecycler,
            barId     = R.id.seniorFilmsPageBar,
            prevBtnId = R.id.seniorFilmsBtnPagePrev,
            nextBtnId = R.id.seniorFilmsBtnPageNext,
            infoId    = R.id.seniorFilmsTvPageInfo,
            callback  = FilmSelectCallback(this, 2),
        )
        seriesPagination = createPagination(
            recycler  = seriesRecycler,
            barId     = R.id.seniorSeriesPageBar,
            prevBtnId = R.id.seniorSeriesBtnPagePrev,
            nextBtnId = R.id.seniorSeriesBtnPageNext,
            infoId    = R.id.seniorSeriesTvPageInfo,
            callback  = FilmSelectCallback(this, 3),
        )

        loadFavorites()
        logger.log("INFO", "Lifecycle", "SeniorFavoritesActivity.onCreate: END", null)
    }

    override fun onPause() {
        ShareUi.detachShareBadge(this)
        super.onPause()
    }

    /**
     * Recharge les favoris à chaque retour, sauf au premier passage qui suit
     * directement onCreate.
     */
    override fun onResume() {
        super.onResume()
        ShareUi.attachShareBadge(this)
        // The share badge is attached before the skip check, so it is shown even on the first
        // resume.
        if (skipNextResume) {
            skipNextResume = false
            return
        }
        loadFavorites()
    }

    private fun createPagination(
        recycler:  RecyclerView,
        barId:     Int,
        prevBtnId: Int,
        nextBtnId: Int,
        infoId:    Int,
        callback:  FilmSelectCallback,
    ): PaginationController {
        // The bar and all three views must exist in the layout. findViewById returns null for a
        // missing id, and these are passed on without a check.
        val pagLayout = findViewById<View>(barId)
        val btnPrev   = findViewById<TextView>(prevBtnId)
        val btnNext   = findViewById<TextView>(nextBtnId)
        val tvInfo    = findViewById<TextView>(infoId)

        val controller = PaginationController(
            this,
            pagLayout,
            btnPrev,
            btnNext,
            tvInfo,
            recycler,
            logger,
            callback,
            10,
        )
        btnPrev.setOnClickListener(NavButtonClickListener(controller, btnPrev, 2))
        btnNext.setOnClickListener(NavButtonClickListener(controller, btnNext, 3))

        AppUtils.applyFocusZoom(btnPrev, focusedScale = 1.08f, elevateOnFocus = true)
        AppUtils.applyFocusZoom(btnNext, focusedScale = 1.08f, elevateOnFocus = true)

        // The two buttons point at each other, so left and right move directly between them.
        btnPrev.nextFocusRightId = nextBtnId
        btnNext.nextFocusLeftId  = prevBtnId

        return controller
    }

    /**
     * True si `child` est lui-même ou un descendant de `parent` dans la
     * hiérarchie view tree.
     */
    private fun isDescendantOf(child: View, parent: View): Boolean {
        // Walks up the parent chain comparing by identity. The loop stops when the parent is no
        // longer a View, as at the root of the hierarchy.
        var current: View? = child
        while (current != null) {
            if (current === parent) return true
            current = (current.parent as? View)
        }
        return false
    }

    /**
     * Gauche/droite depuis une barre de pagination : si la recherche de focus
     * sort des deux barres, le focus passe sur la barre opposée.
     */
    private fun moveFocusToPageBar(
        event: KeyEvent, focused: View, currentBarId: Int, oppositeBarId: Int,
    ): Boolean {
        // Only key-down events are handled, so the matching key-up still goes through the default
        // dispatch.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        val direction = when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT  -> View.FOCUS_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            else                          -> return false
        }
        val nextFocus = focused.focusSearch(direction)
        val currentBar  = findViewById<View>(currentBarId)
        val oppositeBar = findViewById<View>(oppositeBarId)
        if (nextFocus != null) {
            // If the normal focus search stays inside either bar, the move is left to the default
            // dispatch.
            if (isDescendantOf(nextFocus, currentBar))  return false
            if (isDescendantOf(nextFocus, oppositeBar)) return false
        }
        // In any other case, including no focus candidate at all, focus jumps to the opposite bar
        // when that bar is focusable. Otherwise the key is not consumed.
        if (oppositeBar != null && oppositeBar.isFocusable) {
            oppositeBar.requestFocus()
            return true
        }
        return false
    }

    fun loadFavorites() {
        // Films are copied into a new ArrayList before being handed over, while the series list is
        // passed as returned by getAll.
        val films  = ArrayList(FavoritesStore.getInstance(this).getAll())
        val series = SeriesFavorites.getInstance(this).getAll()

        filmsPagination.setItems(
            films,
            true,
        )
        seriesPagination.setItems(
            series,
            true,
        )

        logger.log("INFO", "SeniorFavorites", "Films=${films.size} Séries=${series.size}", null)

        // Focus sur la première case Films une fois la grille disposée.
        filmsRecycler.post { DeviceInfo.focusFirstItem(filmsRecycler) }
    }

    companion object {

        /**
         * Gauche/droite au bord de la grille : le focus passe sur la case de
         * même index dans l'autre grille (ou sur l'autre grille si elle est vide).
         */
        private fun handleGridKey(
            event:     KeyEvent,
            focused:   View,
            recycler:  RecyclerView,
            otherGrid: RecyclerView,
        ): Boolean {
            if (event.action != KeyEvent.ACTION_DOWN) return false
            val direction = when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT  -> View.FOCUS_LEFT
                KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
                else                          -> return false
            }

            // Only keys on a view that belongs to an item with a valid adapter position are
            // handled. Any other focus is left to pagination or the default dispatch.
            val container = recycler.findContainingItemView(focused)
            val holder    = if (container == null) null else recycler.getChildViewHolder(container)
            if (holder == null) return false
            val focusedIdx = holder.bindingAdapterPosition
            if (focusedIdx == RecyclerView.NO_POSITION) return false

            // If the layout manager is not a GridLayoutManager, three columns are assumed.
            val spanCount = (recycler.layoutManager as? GridLayoutManager)?.spanCount ?: 3
            when (direction) {
                // With 3 columns, index 3 is at the left edge (3 % 3 == 0) and hops, while index 4
                // returns false and moves normally.
                View.FOCUS_LEFT  -> if (focusedIdx % spanCount != 0) return false
                View.FOCUS_RIGHT -> {
                    val nextIdx = focusedIdx + 1
                    // Right hops from the last column or the last item. With 3 columns and 8
                    // items, index 5 hops because 6 % 3 == 0, index 7 hops because 8 is not less
                    // than 8, and index 4 does not hop.
                    if (nextIdx < (recycler.adapter?.itemCount ?: 0) && nextIdx % spanCount != 0) return false
                }
                else             -> return false
            }

            val itemCount = otherGrid.adapter?.itemCount ?: 0
            // If the other grid is empty, focus goes to the grid itself when it is focusable. The
            // key is consumed either way.
            if (itemCount == 0) {
                if (otherGrid.isFocusable) otherGrid.requestFocus()
            } else {
                // The index is clamped to the other grid's size. For example, index 5 maps to
                // index 3 when the other grid has 4 items.
                val targetIdx = focusedIdx.coerceIn(0, itemCount - 1)
                otherGrid.scrollToPosition(targetIdx)
                // The target row may not be laid out until the scroll completes, so the view is
                // looked up in a posted task.
                otherGrid.post { otherGrid.layoutManager?.findViewByPosition(targetIdx)?.requestFocus() }
            }
            return true
        }
    }
}
