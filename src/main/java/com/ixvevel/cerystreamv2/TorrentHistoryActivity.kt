/*
 * Shows the stored torrent history as a paginated grid of covers, with a Clear button above it.
 * onCreate builds the adapter, sizes the grid from the recycler and creates the pagination
 * controller; refreshHistory then rereads the history file into that controller on creation and on
 * every resume. It also shows or hides the Clear button and sets where focus goes from it.
 * dispatchKeyEvent links the Clear button and the grid's first row for D-pad up and down, then
 * gives the key to pagination and the Back handler. spanCount is shared by grid setup and key
 * handling to locate that first row.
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
import app.ui.AppUtils
import app.ui.HistoryStore
import app.ui.MultiTypeAdapter
import app.ui.PaginationController
import app.ui.RemoteLogger
import app.ui.ShareUi
import app.ui.TorrentHistoryCallback
import app.ui.scrollAndPost

/**
 * Historique des torrents, affiché en grille paginée de jaquettes.
 */
class TorrentHistoryActivity : AppCompatActivity() {

    private lateinit var historyRecycler: RecyclerView
    private lateinit var btnClearHistory: Button
    lateinit var logger: RemoteLogger

    lateinit var historyAdapter: MultiTypeAdapter

    /** Nombre de colonnes — mis à jour par computeSpanCount(). */
    @JvmField var spanCount = 1

    /** Pagination. */
    lateinit var pagination: PaginationController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.forContext(this)
        logger.log("INFO", "Lifecycle", "TorrentHistoryActivity.onCreate: START", null)

        setContentView(R.layout.activity_history)

        historyRecycler = findViewById(R.id.historyRecycler)
        findViewById<TextView>(R.id.historyTitle).text = "Historiques"
        btnClearHistory = findViewById(R.id.btnClearHistory)

        btnClearHistory.setOnClickListener(ActionClickListener(7, this))
        AppUtils.applyFocusZoom(btnClearHistory, 1.08f, true, null, 20)

        historyAdapter = MultiTypeAdapter(this, ArrayList(), TorrentHistoryCallback(this, 0))

        // The column count is kept because dispatchKeyEvent and pagination.handleKeyEvent reuse
        // it; positions below it form the grid's first row.
        spanCount = DeviceInfo.computeSpanCount(historyRecycler)
        DeviceInfo.setupGrid(historyRecycler, historyAdapter, spanCount)

        // Pagination
        pagination = AppUtils.setupPagination(
            activity = this,
            recycler = historyRecycler,
            logger = logger,
            actionHandler = TorrentHistoryCallback(this, 1)
        )
        // Focus flèche haut → btnClearHistory
        pagination.setNextFocusUp(R.id.btnClearHistory)

        // The pagination controller must exist before this call, because refreshHistory pushes the
        // items into it.
        refreshHistory()

        logger.log("INFO", "Lifecycle", "TorrentHistoryActivity.onCreate: END", null)
    }

    override fun onResume() {
        super.onResume()
        ShareUi.attachShareBadge(this)
        // The file is reread on every resume, so the grid shows its current contents each time the
        // screen returns.
        refreshHistory()
    }

    override fun onPause() {
        // The badge is detached before super.onPause, which mirrors the attach in onResume.
        ShareUi.detachShareBadge(this)
        super.onPause()
    }

    /** Reloads the history, as after clearing it. */
    fun refresh() = refreshHistory()

    /** Recharge l'historique depuis le fichier et rafraîchit la page courante. */
    private fun refreshHistory() {
        val historyStore = HistoryStore.get(this)
        // Each item has a title and a list of entries, each with a source, as the log loop below
        // reads them.
        val items = historyStore.readJson(historyStore.torrentHistoryFile, false)
        // The Clear button is shown only when there is at least one entry to clear.
        btnClearHistory.visibility = if (items.isNotEmpty()) View.VISIBLE else View.GONE
        pagination.setItems(items, true)
        // This must run after setItems, since it reads the page container visibility that
        // pagination has just updated.
        updateClearButtonFocus()
        // Focus sur la première jaquette quand la liste a du contenu.
        if (items.isNotEmpty()) {
            // The list can be non-empty while the adapter is missing or still empty, so the count
            // is checked again before targeting position 0.
            val adapter = historyRecycler.adapter
            if (adapter != null && adapter.itemCount != 0) {
                scrollAndPost(historyRecycler, 0, historyRecycler, 0, 2)
            }
        }
        logger.log("INFO", "TorrentHistory", "Displaying ${items.size} torrent(s)", null)
        // Détail par entrée (titre + sources)
        items.forEachIndexed { i, item ->
            logger.log("INFO", "TorrentHistory",
                "  torrent[$i] ${item.title} | ${item.entries.size} source(s): ${item.entries.joinToString { it.source }}", null)
        }
    }

    /** Cible du focus vers le bas depuis le bouton Effacer. */
    fun updateClearButtonFocus() {
        val hasCards = !pagination.isPageContainerVisible
        // Down from Clear goes to the grid while the page container is hidden, and to the
        // next-page button otherwise.
        btnClearHistory.nextFocusDownId = if (hasCards) R.id.historyRecycler else R.id.btnPageNext
    }

    // -------------------------------------------------------------------------
    // Navigation D-pad dans l'historique torrents
    // -------------------------------------------------------------------------

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // DPAD_UP depuis la première ligne de la grille → btnClearHistory
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // The shortcut to Clear applies only while the page container is hidden.
                if (!pagination.isPageContainerVisible) {
                    val focused = historyRecycler.focusedChild
                    if (focused != null) {
                        val pos = historyRecycler.getChildViewHolder(focused).bindingAdapterPosition
                        // A position below spanCount means a first-row card. With 4 columns,
                        // positions 0 to 3 jump to Clear and position 4 does not. NO_POSITION
                        // marks a view that is not bound, and it is ignored.
                        if (pos != RecyclerView.NO_POSITION && pos < spanCount) {
                            btnClearHistory.requestFocus()
                            logger.log("INFO", "TorrentHistory", "Focus UP -> btnClearHistory depuis grille pos=$pos", null)
                            return true
                        }
                    }
                }
            }
            // DPAD_DOWN depuis btnClearHistory → première jaquette
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (btnClearHistory.hasFocus()) {
                    if (!pagination.isPageContainerVisible) {
                        val count = historyRecycler.adapter?.itemCount ?: 0
                        // With no items the key is not consumed here and falls through to
                        // pagination and default handling.
                        if (count > 0) {
                            val adapter = historyRecycler.adapter
                            if (adapter != null && adapter.itemCount != 0) {
                                scrollAndPost(historyRecycler, 0, historyRecycler, 0, 2)
                            }
                            logger.log("INFO", "TorrentHistory", "Focus DOWN -> première jaquette", null)
                            return true
                        }
                    }
                }
            }
        }

        // Priorité à la pagination
        if (pagination.handleKeyEvent(spanCount, event)) return true

        // Pagination sees the key before Back handling, and only keys neither of them consumes
        // reach the default dispatch.
        if (StreamHelpers.handleBackKey(this, logger, "TorrentHistoryActivity", event)) {
            return true
        }

        return super.dispatchKeyEvent(event)
    }
}
