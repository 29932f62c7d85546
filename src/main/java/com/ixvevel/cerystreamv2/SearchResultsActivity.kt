/*
 * Shows search results as a paged grid, and onCreate picks one of three modes from the launching
 * Intent: sources reopened from history, a film, series or manga catalogue, or plain results. Each
 * mode builds a fresh ResultsAdapter, sizes the grid through DeviceInfo and hands the items to a
 * PaginationController. onCreate creates only one of the two controllers, and dispatchKeyEvent
 * offers each key to it, with the grid's column count, before the back-key handler. The share
 * badge is attached on resume and detached on pause.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import app.shared.StreamHelpers
import app.ui.AppUtils
import app.ui.PaginationController
import app.ui.RemoteLogger
import app.ui.ResultsAdapter
import app.ui.SearchResultsCallback
import app.ui.ShareUi

class SearchResultsActivity : AppCompatActivity() {

    /**
     * Only one of these two adapters is ever set: filmsAdapter in the catalogue mode and
     * resultsAdapter through showResults. The other stays null.
     */
    @JvmField var filmsAdapter:        ResultsAdapter? = null
    @JvmField var resultsAdapter:      ResultsAdapter? = null
    private var  filmsPagination:      PaginationController? = null
    private var  resultsPagination:   PaginationController? = null
    private lateinit var resultsRecycler: RecyclerView
    lateinit var logger: RemoteLogger
    /**
     * Both flags come from the same mediaType extra, so at most one of them is true, and neither
     * is true for a missing or unknown type.
     */
    @JvmField var isSeries      = false
    @JvmField var isManga       = false
    @JvmField var fromHistory   = false
    /**
     * Vrai si l'entrée est déjà dans l'Historique ; vaut `fromHistory` par
     * défaut quand l'extra est absent.
     */
    @JvmField var skipHistoryWrite = false
    /**
     * Film de l'Historique d'origine. NULL si la page ne vient pas de
     * l'Historique.
     */
    @JvmField var historyFilm: HistoryFilm? = null
    @JvmField var historyFilmTitle = ""
    private var query         = ""

    override fun onPause() {
        ShareUi.detachShareBadge(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ShareUi.attachShareBadge(this)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The controller for the mode that was not chosen is null, so `== true` counts it as not
        // handled. Keys reach the catalogue controller first.
        val handledFilms   = filmsPagination?.handleKeyEvent(spanCount, event)   == true
        if (handledFilms) return true
        val handledResults = resultsPagination?.handleKeyEvent(spanCount, event) == true
        if (handledResults) return true
        // Keys that neither controller consumes go to the shared back-key handler and then to the
        // default dispatch.
        return StreamHelpers.handleBackKey(this, logger, "SearchResultsActivity", event) || super.dispatchKeyEvent(event)
    }

    // Nombre de colonnes de la grille affichée
    private var spanCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.getInstance(this)
        logger.log("INFO", "Lifecycle", "SearchResultsActivity.onCreate: START", null)
        setContentView(R.layout.activity_search_results)
        resultsRecycler = findViewById(R.id.resultsRecycler)

        // A missing query becomes an empty string, so the title still renders with nothing after
        // the colon.
        query          = intent.getStringExtra("query") ?: ""
        isSeries       = intent.getStringExtra("mediaType") == "series"
        isManga        = intent.getStringExtra("mediaType") == "manga"
        fromHistory    = intent.getBooleanExtra("fromHistory", false)
        skipHistoryWrite = intent.getBooleanExtra("skipHistoryWrite", fromHistory)
        // Without an explicit title, the query is used for the history sources heading.
        historyFilmTitle = intent.getStringExtra("historyFilmTitle") ?: query
        historyFilm    = intent.getSerializableExtra("historyFilm") as? HistoryFilm

        // Catalogue transmis par DeviceInfo plutôt que par le Bundle : il n'est
        // consommé (puis vidé) que si le jeton correspond à celui envoyé.
        val filmsPassToken = intent.getLongExtra("filmsPassToken", 0L)
        val initialFilms = if (filmsPassToken != 0L) {
            if (filmsPassToken == DeviceInfo.catalogueToken) {
                val consumed = DeviceInfo.catalogueResult
                DeviceInfo.catalogueResult = null
                DeviceInfo.catalogueToken = 0L
                consumed
            } else {
                // Jeton différent → ignorer sans rien vider.
                null
            }
        } else {
            // With no token, the catalogue is read directly from the films extra. A missing extra,
            // or one of another type, yields null.
            intent.getSerializableExtra("films") as? ArrayList<HashMap<String, Any>>
        }
        @Suppress("UNCHECKED_CAST")
        val results    = intent.getSerializableExtra("results") as? ArrayList<HashMap<String, Any>>
            ?: arrayListOf()

        // The branches are tried in order. For example, fromHistory with empty results but a
        // catalogue falls to mode 2, and fromHistory with both empty falls to mode 3, which shows
        // an empty grid.
        when {
            // MODE 1 — sources ouvertes depuis l'Historique.
            fromHistory && results.isNotEmpty() -> {
                findViewById<TextView>(R.id.resultsTitle).text = "Sources · $historyFilmTitle"
                showResults(results)
                logger.log("INFO", "SearchResults", "Displaying ${results.size} sources for $historyFilmTitle", null)
            }
            // MODE 2 — catalogue de recherche : grille + pagination.
            initialFilms != null && initialFilms.isNotEmpty() -> {
                findViewById<TextView>(R.id.resultsTitle).text = (when { isManga -> "Mangas"; isSeries -> "Séries"; else -> "Résultats" }) + " : $query"
                filmsAdapter = ResultsAdapter(this, arrayListOf(), SearchResultsCallback(this, 0), 0)
                // The measured column count is kept in spanCount so dispatchKeyEvent can pass it
                // to the pagination controller.
                spanCount = DeviceInfo.spanCountFor(resultsRecycler).also { DeviceInfo.setupGrid(resultsRecycler, filmsAdapter!!, it) }
                filmsPagination = AppUtils.setupPagination(this, resultsRecycler, logger, SearchResultsCallback(this, 3)).also { it.setItems(initialFilms, true) }
                if (initialFilms.isNotEmpty()) DeviceInfo.focusFirstItem(resultsRecycler)
                logger.log("INFO", "SearchResults", "Displaying ${initialFilms.size} ${if (isManga) "mangas" else if (isSeries) "series" else "films"} for query: $query", null)
            }
            // MODE 3 — résultats hors Historique.
            else -> {
                findViewById<TextView>(R.id.resultsTitle).text = "Résultats : $query"
                showResults(results)
                logger.log("INFO", "SearchResults", "Displaying ${results.size} results for query: $query", null)
            }
        }
        logger.log("INFO", "Lifecycle", "SearchResultsActivity.onCreate: END", null)
    }

    /**
     * Grille + pagination des résultats ; mémorise spanCount pour handleKeyEvent.
     */
    private fun showResults(items: ArrayList<HashMap<String, Any>>) {
        resultsAdapter = ResultsAdapter(this, arrayListOf(), SearchResultsCallback(this, 2), 1)
        spanCount      = DeviceInfo.spanCountFor(resultsRecycler).also { DeviceInfo.setupGrid(resultsRecycler, resultsAdapter!!, it) }
        resultsPagination = AppUtils.setupPagination(this, resultsRecycler, logger, SearchResultsCallback(this, 1)).also { it.setItems(items, true) }
        // The first cell is focused only when there is one to focus.
        if (items.isNotEmpty()) DeviceInfo.focusFirstItem(resultsRecycler)
    }
}
