/*
 * Shows the viewing history as a paged grid, one poster per film, with a clear-history button
 * above it. onCreate builds the grid and the PaginationController, then loadHistory reads the
 * history store, hands the list to pagination and scrolls to the first poster. While the
 * pagination bar is hidden, dispatchKeyEvent links the button and the grid's first row through Up
 * and Down. updatePaginationFocus points the button's Down at the next-page button when the bar is
 * shown. pagination must be assigned before any key event or loadHistory call, because neither of
 * them checks it.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.ActionClickListener
import app.ui.RemoteLogger as AppLogger
import app.ui.AppUtils
import app.ui.HistoryCallback
import app.ui.HistoryStore as HistoryRepository
import app.ui.MultiTypeAdapter
import app.ui.PaginationController
import app.ui.ShareUi as ProgressDialogs
import app.ui.TextHelpers
import app.device.DeviceInfo
import app.shared.StreamHelpers

class HistoryActivity : AppCompatActivity() {

    // ─── Core UI + managers ───────────────────────────────────────────────────
    private lateinit var historyRecycler: RecyclerView
    /**
     * Hidden when the history is empty; its Down target is set in updatePaginationFocus.
     */
    private lateinit var btnClearHistory: Button
    lateinit var pagination: PaginationController

    // ─── Adapter ──────────────────────────────────────────────────────────────
    lateinit var historyAdapter: MultiTypeAdapter
    lateinit var logger: AppLogger

    // ─── Layout ───────────────────────────────────────────────────────────────
    @JvmField var spanCount = 1


    // ─────────────────────────────────────────────────────────────────────────
    // dispatchKeyEvent : Up intelligent (spanCount) + Down → première jaquette + pagination.
    // ─────────────────────────────────────────────────────────────────────────
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Up is redirected only while the pagination bar is hidden; otherwise it goes on to
            // pagination.handleKeyEvent.
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP && !pagination.isPageContainerVisible()) {
                // Cursor on first row only (position < spanCount) → move focus to the header button.
                val currentView = historyRecycler.focusedChild
                if (currentView != null) {
                    val pos = historyRecycler.getChildViewHolder(currentView).bindingAdapterPosition
                    // -1 means the holder has no adapter position. With spanCount 3, positions 0–2
                    // form the first row and jump to the clear button.
                    if (pos != -1 && pos < spanCount) {
                        btnClearHistory.requestFocus()
                        val msg = "Focus UP -> btnClearHistory depuis grille pos=$pos"
                        logger.log("INFO", "History", msg)
                        return true
                    }
                }
            }
            // DOWN depuis btnClearHistory → première jaquette.
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && btnClearHistory.hasFocus() && !pagination.isPageContainerVisible()) {
                // Down from the button goes to the first poster only when the grid has items. With
                // an empty grid the key falls through to pagination and the default handling.
                val count = historyRecycler.adapter?.itemCount ?: 0
                if (count > ZERO_INDEX) {
                    TextHelpers.scrollAndPost(historyRecycler, ZERO_INDEX, historyRecycler, 0, 2)
                    logger.log("INFO", "History", "Focus DOWN -> première jaquette")
                    return true
                }
            }
        }
        // Pagination.
        if (pagination.handleKeyEvent(spanCount, event)) return true

        // Gestion commune des touches des écrans grille.
        if (StreamHelpers.handleBackKey(this, logger, "HistoryActivity", event)) return true

        // Reached when none of the focus rules, pagination or back-key handling consume the event.
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger = AppLogger.getInstance(this)
        logger.log("INFO", "Lifecycle", "HistoryActivity.onCreate: START")

        setContentView(R.layout.activity_history)

        historyRecycler = findViewById(R.id.historyRecycler)
        findViewById<TextView>(R.id.historyTitle).text = "Historique"
        btnClearHistory = findViewById(R.id.btnClearHistory)
        btnClearHistory.setOnClickListener(ActionClickListener(2, this))
        // Zoom au focus du bouton.
        AppUtils.applyFocusZoom(btnClearHistory, 1.08f, true, null, 20)

        historyAdapter = MultiTypeAdapter(this, mutableListOf(), HistoryCallback(this, 0))
        // The span count is measured from the recycler before setupGrid lays out the grid with it.
        spanCount = DeviceInfo.computeSpanCount(historyRecycler)
        DeviceInfo.setupGrid(historyRecycler, historyAdapter, spanCount)

        // Pagination client.
        pagination = AppUtils.setupPagination(this, historyRecycler, logger, HistoryCallback(this, 1))
        // Up from the pagination controls targets the clear button.
        pagination.setNextFocusUp(R.id.btnClearHistory)

        // Called last, after pagination exists, because it feeds pagination.setItems.
        loadHistory()

        logger.log("INFO", "Lifecycle", "HistoryActivity.onCreate: END")
    }

    // ─────────────────────────────────────────────────────────────────────────
    // LIFECYCLE
    // ─────────────────────────────────────────────────────────────────────────
    override fun onPause() {
        ProgressDialogs.detachShareBadge(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ProgressDialogs.attachShareBadge(this)
    }

    // ─────────────────────────────────────────────────────────────────────────
    // HISTORY DATA — une jaquette par film
    // ─────────────────────────────────────────────────────────────────────────
    /** Reloads the history, as after clearing it. */
    fun refresh() = loadHistory()

    fun loadHistory() {
        // Historique regroupé par film.
        val repository = HistoryRepository.get(this)
        // Reads the history file from the shared store and converts it to a list, one item per
        // film, each carrying a title and its source entries.
        val filmsList = DeviceInfo.toArrayList(repository.readJson(repository.historyFile, true))

        // An empty history leaves nothing to clear, so the button is removed from the layout.
        btnClearHistory.visibility = if (filmsList.isNotEmpty()) View.VISIBLE else View.GONE

        pagination.setItems(filmsList, true)
        // Called after setItems so the button's Down target follows the pagination state for the
        // new list.
        updatePaginationFocus()
        if (filmsList.isNotEmpty()) {
            val adapter = historyRecycler.adapter
            // Even when there are films, the scroll runs only if the adapter actually reports
            // items.
            if (adapter != null && adapter.itemCount != 0) {
                TextHelpers.scrollAndPost(historyRecycler, ZERO_INDEX, historyRecycler, 0, 2)
            }
        }

        logger.log("INFO", "History", "Displaying ${filmsList.size} films (1 jaquette/film)")
        // Logs each film with the source names of its entries, joined with commas.
        filmsList.forEachIndexed { i, item ->
            logger.log(
                "INFO", "History",
                "  film[$i] ${item.title} | ${item.entries.size} source(s): " +
                item.entries.joinToString { it.source }
            )
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // FOCUS — cible du Bas depuis le bouton selon la pagination
    // ─────────────────────────────────────────────────────────────────────────
    fun updatePaginationFocus() {
        // When the pagination bar is shown, Down from the button goes to the next-page button;
        // otherwise it goes to the grid, a move that dispatchKeyEvent also handles directly.
        val totalVisible = pagination.isPageContainerVisible()
        btnClearHistory.nextFocusDownId =
            if (totalVisible) R.id.btnPageNext else R.id.historyRecycler
    }

    companion object {
        private const val ZERO_INDEX = 0
    }
}
