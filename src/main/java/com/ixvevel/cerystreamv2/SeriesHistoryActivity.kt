/*
 * Shows the series history from HistoryStore as a paginated grid, with a clear button above it,
 * and restores focus to the last series opened. loadHistory runs from onCreate and again on every
 * onResume, and refresh lets other code reload the history after it is cleared. Each load hides
 * the clear button when the history is empty, resets pagination and updates the button's
 * down-focus target. It then focuses the last series or the first item and logs each series with
 * its sources. dispatchKeyEvent links the top grid row and the clear button for the D-pad before
 * pagination and back handling.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.support.v4.media.session.FilmMatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.ActionClickListener
import app.ui.RemoteLogger as AppLogger
import app.ui.HistoryStore as HistoryRepository
import app.ui.AppUtils as MediaNavigator
import app.ui.MultiTypeAdapter
import app.ui.PaginationController
import app.ui.SeriesHistoryCallback
import app.ui.ShareUi
import app.ui.TextTransformFunctions
import app.ui.scrollAndPost
import app.shared.StreamHelpers
import app.device.DeviceInfo

class SeriesHistoryActivity : AppCompatActivity() {

    lateinit var pagination: PaginationController

    private lateinit var historyRecycler: RecyclerView
    private lateinit var btnClearHistory: Button

    lateinit var logger: AppLogger
    lateinit var historyAdapter: MultiTypeAdapter
    /**
     * Grid column count, used to tell whether a focused item lies in the top row.
     */
    @JvmField var spanCount = 1

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Only applies while the page container is hidden. With spanCount 5, positions 0 to 4
            // are the top row and move up to the button.
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP && !pagination.isPageContainerVisible() ) {
                val focusedItem = historyRecycler.focusedChild
                if (focusedItem != null) {
                    // bindingAdapterPosition can be NO_POSITION while the adapter is updating, so
                    // that case is excluded below.
                    val pos = historyRecycler.getChildViewHolder(focusedItem).bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION && pos < spanCount) {
                        btnClearHistory.requestFocus()
                        logger.log("INFO", "SeriesHistory", "Focus UP -> btnClearHistory depuis grille pos=$pos")
                        return true
                    }
                }
            }
            // Down from the clear button goes to the first item only when no page container is
            // shown and the grid has items; otherwise the key falls through to pagination.
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && btnClearHistory.hasFocus()) {
                if (!pagination.isPageContainerVisible()) {
                    if (historyRecycler.adapter?.itemCount?.let { it > 0 } == true) {
                        historyRecycler.scrollAndPost(0)
                        logger.log("INFO", "SeriesHistory", "Focus DOWN -> première jaquette")
                        return true
                    }
                }
            }
        }
        // Keys not consumed by the focus links above go to pagination, then to the back-key
        // handler.
        if (pagination.handleKeyEvent(spanCount, event)) return true
        if (StreamHelpers.handleBackKey(this, logger, "SeriesHistoryActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger = AppLogger.getLogger(this)

        logger.log("INFO", "Lifecycle", "SeriesHistoryActivity.onCreate: START")

        //  LAYOUT
        setContentView(R.layout.activity_history)

        //  UI
        historyRecycler = findViewById(R.id.historyRecycler)
        findViewById<TextView>(R.id.historyTitle).text = "Historiques"

        //  BOUTON EFFACER
        btnClearHistory = findViewById(R.id.btnClearHistory)
        btnClearHistory.setOnClickListener(ActionClickListener(5, this))
        MediaNavigator.applyFocusZoom(btnClearHistory, 1.08f, true, null)

        historyAdapter = MultiTypeAdapter(this, mutableListOf(), SeriesHistoryCallback(this, 0))
        spanCount = DeviceInfo.computeSpanCount(historyRecycler)
        DeviceInfo.setupGrid(historyRecycler, historyAdapter, spanCount)
        pagination = MediaNavigator.setupPagination(this, historyRecycler, logger, SeriesHistoryCallback(this, 1))
        // Moving up out of pagination targets the clear button.
        pagination.setNextFocusUp(R.id.btnClearHistory)

        // onResume calls loadHistory again right after this.
        loadHistory()

        logger.log("INFO", "Lifecycle", "SeriesHistoryActivity.onCreate: END")

    }

    override fun onPause() {
        ShareUi.detachShareBadge(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ShareUi.attachShareBadge(this)
        loadHistory()
    }

    /** Reloads the history, as after clearing it. */
    fun refresh() = loadHistory()

    fun loadHistory() {
        val store = HistoryRepository.get(this)
        val history = store.readJson(store.seriesHistoryFile, false)

        // GONE hides the button and takes it out of the layout and out of focus search.
        btnClearHistory.visibility = if (history.isNotEmpty()) View.VISIBLE else View.GONE

        // Always resets, whatever the previous page, unlike the reset=false reloads in the
        // favourites screen.
        pagination.setItems(history, true)
        // Called after setItems so the down-focus target follows the page container visibility for
        // the new list.
        updateClearFocus()
        if (history.isNotEmpty()) {
            val lastTitle = StreamHelpers.getLastSeries(this)
            // Uses the same cleaned-title matching as the favourites screen, and a blank or null
            // stored title gives -1.
            val lastFocusIndex = lastTitle?.let { title ->
                history.indexOfFirst { !title.isBlank() && FilmMatcher.cleanTitle(title) == FilmMatcher.cleanTitle(it.title) }
            } ?: -1

            if (lastFocusIndex >= 0) {
                pagination.goToItem(lastFocusIndex)
                logger.log("INFO", "SeriesHistory", "Focus restauré sur série[$lastFocusIndex] $lastTitle")
            } else if ((historyRecycler.adapter?.itemCount ?: 0) != 0) {
                historyRecycler.scrollAndPost(0)
            }
        }

        logger.log("INFO", "SeriesHistory", "Displaying ${history.size} série(s)")
        // Logs one line per series, such as "série[0] T | 2 source(s): a, b", with entryLabel
        // labels joined by ", ".
        history.forEachIndexed { index, series ->
            val src = series.entries.size
            val srcNames = series.entries.joinToString(transform = TextTransformFunctions.entryLabel)
            logger.log("INFO", "SeriesHistory", "  série[$index] ${series.title} | $src source(s): $srcNames")
        }
    }

    fun updateClearFocus() {
        // Down goes to the next-page button while the page container is visible, otherwise into
        // the grid.
        btnClearHistory.nextFocusDownId = if (pagination.isPageContainerVisible()) R.id.btnPageNext else R.id.historyRecycler
    }
}
