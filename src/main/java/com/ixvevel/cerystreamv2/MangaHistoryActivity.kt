/*
 * Shows the manga reading history in a paged grid with a clear button above it. The list is read
 * from HistoryStore's manga history file in onCreate and again on every resume. dispatchKeyEvent
 * adds D-pad links between the grid's first row and the clear button before pagination and back
 * handling see the key. loadHistory hides the button when the history is empty, passes the items
 * to pagination, re-points the button's down focus and scrolls to the first item. The button's
 * click goes to an ActionClickListener bound to this activity.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import app.shared.StreamHelpers
import app.ui.ActionClickListener
import app.ui.RemoteLogger as AppLogger
import app.ui.HistoryStore
import app.ui.MangaHistoryHandler
import app.ui.AppUtils as MediaNavigator
import app.ui.MultiTypeAdapter
import app.ui.PaginationController
import app.ui.ShareUi
import app.ui.TextHelpers

class MangaHistoryActivity : AppCompatActivity() {
    private lateinit var historyRecycler: RecyclerView
    private lateinit var btnClearHistory: Button
    lateinit var logger: AppLogger
    lateinit var historyAdapter: MultiTypeAdapter
    lateinit var pagination: PaginationController
    /**
     * Set from the device's column count in onCreate; both the first-row check and
     * pagination.handleKeyEvent read it.
     */
    @JvmField var spanCount = 1
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Move focus between the first row of the grid and the clear button
        if (event.action == KeyEvent.ACTION_DOWN) {
            // spanCount is the column count, so pos < spanCount means the first row. With 4
            // columns, positions 0–3 jump up to the clear button. Any lower row keeps normal UP
            // navigation.
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP
                && !pagination.isPageContainerVisible()) {
                val focused = historyRecycler.focusedChild
                if (focused != null) {
                    val pos = historyRecycler.getChildViewHolder(focused).bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION && pos < spanCount) {
                        btnClearHistory.requestFocus()
                        return true
                    }
                }
            }
            // DOWN from the clear button is consumed whenever the grid has items and no page
            // container is shown, so focus does not take the view's default route. True is
            // returned even though only a scroll to position 0 is requested.
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && btnClearHistory.hasFocus()
                && !pagination.isPageContainerVisible()
                && (historyRecycler.adapter?.itemCount ?: 0) > 0
            ) {
                if ((historyRecycler.adapter?.itemCount ?: 0) > 0) TextHelpers.scrollAndPost(historyRecycler, 0, historyRecycler, 0)
                return true
            }
        }
        // Keys not consumed above, every key-up event included, go on to pagination with the
        // column count.
        if (pagination.handleKeyEvent(spanCount, event)) return true
        if (StreamHelpers.handleBackKey(this, logger, "MangaHistoryActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState); logger = AppLogger.get(this)
        logger.log("INFO", "Lifecycle", "MangaHistoryActivity.onCreate: START", null)
        setContentView(R.layout.activity_history)
        historyRecycler = findViewById(R.id.historyRecycler)
        val title = findViewById<TextView>(R.id.historyTitle)
        title.text = "Historiques"
        btnClearHistory = findViewById(R.id.btnClearHistory)
        // Clicks on the clear button go to an ActionClickListener built with 3 and this activity.
        btnClearHistory.setOnClickListener(ActionClickListener(3, this))
        MediaNavigator.applyFocusZoom(btnClearHistory, 1.08f, true, null)

        historyAdapter = MultiTypeAdapter(this, ArrayList<Any>(), MangaHistoryHandler(this, 0))
        val columns = DeviceInfo.columnCount(historyRecycler)
        spanCount = columns
        DeviceInfo.setupGrid(historyRecycler, historyAdapter, columns)

        // As in the other grids, the adapter's handler is built with 0 and the pagination handler
        // with 1.
        pagination = MediaNavigator.setupPagination(
            this, historyRecycler, logger,
            actionHandler = MangaHistoryHandler(this, 1),
        )
        // Pagination is given the clear button as its up-focus target, which pairs with the
        // button's down target set in updateClearButtonFocus.
        pagination.setNextFocusUp(R.id.btnClearHistory)
        // onResume also calls loadHistory and runs right after onCreate, so the file is read twice
        // when the screen opens.
        loadHistory()
        logger.log("INFO", "Lifecycle", "MangaHistoryActivity.onCreate: END", null)
    }

    /** Reloads the history, as after clearing it. */
    fun refresh() = loadHistory()

    fun loadHistory() {
        val store = HistoryStore.get(this)
        val history = store.readJson(store.mangaHistoryFile, false)
        // When the list is empty the button is GONE, so it cannot take focus and the DOWN handling
        // above never fires.
        btnClearHistory.visibility = if (history.isEmpty()) View.GONE else View.VISIBLE
        // setItems must come before updateClearButtonFocus, because that method reads the page
        // container's visibility as it stands after the new items are set.
        pagination.setItems(history, true)

        // Keep NEXT_FOCUS_DOWN valid after data load
        updateClearButtonFocus()

        if (!history.isEmpty()) {
            if ((historyRecycler.adapter?.itemCount ?: 0) > 0) TextHelpers.scrollAndPost(historyRecycler, 0, historyRecycler, 0)
        }
        // The count logged is the number of entries read from the file, not the number on the
        // current page.
        logger.log("INFO", "MangaHistory", "Displaying ${history.size} manga(s)", null)
    }

    /**
     * Update btnClearHistory NEXT_FOCUS_DOWN to target the visible element.
     * Points to btnPageNext when pages are visible, historyRecycler otherwise.
     */
    fun updateClearButtonFocus() {
        btnClearHistory.nextFocusDownId = if (pagination.isPageContainerVisible())
            R.id.btnPageNext
        else
            R.id.historyRecycler
    }

    override fun onResume() { super.onResume(); ShareUi.attachShareBadge(this); loadHistory() }
    override fun onPause() { ShareUi.detachShareBadge(this); super.onPause() }
}
