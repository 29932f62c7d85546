/*
 * Shows the titles of one genre, films or series according to the forSeries extra, in a grid with
 * a sort bar above it and client-side pagination below. onCreate reads the genre extras and then
 * builds the adapter, the grid, the PaginationController and the SortController in that order.
 * showLoadingDialog then posts the genre task onto the recycler. SortController sends sorted lists
 * into pagination.setItems and counts into updateTitle, and the loading state and dialog
 * references are plain JVM fields that code outside this class can reach. dispatchKeyEvent offers
 * each key to the sort bar first, then to pagination, then to the shared back-key handling.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.RemoteLogger as AppLogger
import app.ui.AppUtils
import app.ui.GenreFilmsCallback
import app.ui.MultiTypeAdapter
import app.ui.PaginationController
import app.ui.PosterImageLoader
import app.ui.ShareUi as ProgressDialogs
import app.ui.SortController
import app.ui.SortMode
import app.ui.TextHelpers
import app.device.DeviceInfo
import app.shared.StreamHelpers

class GenreFilmsActivity : AppCompatActivity() {

    // ─── Core UI + managers ───────────────────────────────────────────────────
    lateinit var resultsRecycler:    RecyclerView
    private lateinit var genreFilmsTitle:    TextView
    lateinit var filmsAdapter:       MultiTypeAdapter
    lateinit var logger:             AppLogger
    lateinit var pagination:         PaginationController
    /**
     * Assigned late in onCreate, so code that may run before that checks
     * ::sortBarHelper.isInitialized first.
     */
    lateinit var sortBarHelper:      SortController
    private lateinit var sortBarContainer:   LinearLayout

    /** Résultats transmis à la barre de tri. */
    @JvmField var raw: List<Any> = emptyList()

    // ─── État du chargement ───────────────────────────────────────────────────
    @JvmField var pendingFlag = false
    /**
     * Reset to 0, together with pendingFlag and raw, after the genre task's run() returns in
     * showLoadingDialog.
     */
    @JvmField var pendingCount = 0

    // ─── Contexte ─────────────────────────────────────────────────────────────
    @JvmField var genreUrl  = ""
    /**
     * Both default to an empty string when the extra is missing, and a blank genreUrl makes
     * showLoadingDialog finish the activity instead of loading.
     */
    @JvmField var genreName = ""
    @JvmField var forSeries = false

    // ─── Loading ──────────────────────────────────────────────────────────────
    @JvmField var loadingDialog: AlertDialog? = null
    /**
     * Set together with loadingDialog in showLoadingDialog and cleared together in
     * dismissLoadingDialog, so null means there is no counter to update.
     */
    @JvmField var loadingCount:  TextView?    = null

    /**
     * Columns per grid row. It stays 1 until onCreate computes it, and the Up and pagination
     * handling use it to tell which positions form the first row.
     */
    private var spanCount = 1

    // ─────────────────────────────────────────────────────────────────────────
    // dispatchKeyEvent : barre de tri (validation, Haut, Bas, Gauche/Droite),
    // puis pagination, puis gestion commune des écrans grille.
    // ─────────────────────────────────────────────────────────────────────────
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Sort-bar handling runs only on key-down and only once sortBarHelper is assigned, because
        // reading an unassigned lateinit property throws. Key-up events go straight to pagination.
        if (::sortBarHelper.isInitialized && event.action == KeyEvent.ACTION_DOWN) {
            val helper = sortBarHelper
            val current = currentFocus
            if (current != null) {
                val keyCode = event.keyCode
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                    keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                ) {
                    // Validation : applique le mode de tri de l'option ciblée.
                    val hoveredMode = helper.optionViews.entries.firstOrNull { it.value === current }?.key
                    if (hoveredMode != null) {
                        helper.setSortMode(hoveredMode)
                        return true
                    }
                } else {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            // Gauche/Droite : cycle circulaire (pas de saut).
                            if (helper.isOptionView(current)) {
                                val goRight = event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                                val modes = SortMode.entries
                                val focusedMode = helper.optionViews
                                    .entries.firstOrNull { it.value.hasFocus() }
                                    ?.key ?: helper.sortMode
                                // If the focused mode is not found in SortMode.entries, indexOf
                                // returns -1 and the cycle starts from the first mode.
                                val index = modes.indexOf(focusedMode).takeIf { it >= 0 } ?: ZERO_INDEX
                                // Wraps both ways: Right from the last index goes to 0, and Left
                                // from index 0 computes (size − 1) % size, which is the last mode.
                                // Adding size first keeps the dividend non-negative.
                                val targetMode = if (goRight) modes[(index + 1) % modes.size]
                                else                 modes[(modes.size + (index - 1)) % modes.size]
                                // This only requests focus; this handler applies a mode only in
                                // the Enter branch above.
                                helper.optionViews[targetMode]?.requestFocus()
                                return true
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            val currentView = resultsRecycler.focusedChild
                            if (currentView != null) {
                                val pos = resultsRecycler.getChildViewHolder(currentView).bindingAdapterPosition
                                // bindingAdapterPosition is -1 while the holder has no adapter
                                // position. Positions below spanCount form the first row, for
                                // example 0–3 with four columns.
                                if (pos != -1 && pos < spanCount) {
                                    // Première rangée : sous-ligne visible → on y va ; sinon retour à l'option active.
                                    if (helper.header?.visibility == View.VISIBLE) helper.focusSubRow?.invoke()
                                    else helper.optionViews[helper.sortMode]?.requestFocus()
                                    return true
                                }
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            // Down is taken over only when focus is on a sort option; from
                            // anywhere else it falls through.
                            if (helper.isOptionView(current)) {
                                if (helper.header?.visibility == View.VISIBLE) {
                                    helper.focusSubRow?.invoke()
                                    return true
                                }
                                // Sous-ligne absente : descendre de l'option vers le contenu.
                                val itemCount = resultsRecycler.adapter?.itemCount ?: 0
                                // With an empty grid nothing is scrolled, yet the key is still
                                // consumed below, so focus stays on the sort bar.
                                if (itemCount > ZERO_INDEX) {
                                    TextHelpers.scrollAndPost(resultsRecycler, ZERO_INDEX, resultsRecycler, 0, 2)
                                }
                                return true
                            }
                        }
                    }
                }
            }
        }
        // Pagination.
        if (::pagination.isInitialized && pagination.handleKeyEvent(spanCount, event)) return true

        // Gestion commune des touches des écrans grille.
        if (StreamHelpers.handleBackKey(this, logger, "GenreFilmsActivity", event)) return true

        // Reached only when the sort bar, pagination and back-key handling all decline the event.
        return super.dispatchKeyEvent(event)
    }

    /**
     * forSeries is read before the try so that the START log can include it. Any failure inside
     * the try is logged and then rethrown, so the exception still propagates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger = AppLogger.getInstance(this)
        forSeries = intent.getBooleanExtra("forSeries", false)
        logger.log("INFO", "Lifecycle", "GenreFilmsActivity.onCreate: START forSeries=$forSeries")

        try {
            setContentView(R.layout.activity_genre_films)

            genreName = intent.getStringExtra("genreName") ?: ""
            genreUrl  = intent.getStringExtra("genreUrl")  ?: ""

            resultsRecycler  = findViewById(R.id.resultsRecycler)
            sortBarContainer = findViewById(R.id.sortBarContainer)
            genreFilmsTitle  = findViewById(R.id.genreFilmsTitle)

            // Provisional title without a count; updateTitle replaces it once counting starts.
            genreFilmsTitle.text = if (forSeries) "Genre séries : $genreName" else "Genre : $genreName"

            filmsAdapter = MultiTypeAdapter(this, mutableListOf(), GenreFilmsCallback(this, 4))
            // The span count is measured from the recycler before setupGrid lays out the grid with
            // it.
            spanCount = DeviceInfo.computeSpanCount(resultsRecycler)
            DeviceInfo.setupGrid(resultsRecycler, filmsAdapter, spanCount)

            // Pagination client.
            pagination = AppUtils.setupPagination(this, resultsRecycler, logger, GenreFilmsCallback(this, 5))
            // Up from the pagination controls targets the alphabetical sort button.
            pagination.setNextFocusUp(R.id.sortBtnAlphabetical)

            // Barre de tri au-dessus de la grille.
            val sortHeader = AppUtils.createSortHeader(this)
            // Built after pagination because its sorted-list callback forwards to
            // pagination.setItems. Count updates go to updateTitle together with their live flag.
            sortBarHelper = SortController(
                this,
                sortBarContainer,
                resultsRecycler,
                logger,
                sortHeader,
                { list, scroll -> pagination.setItems(list, scroll) },
                { count, live -> updateTitle(count, live) },
            )

            // Runs last because it reads genreUrl and forSeries and posts work onto
            // resultsRecycler, all of which are set above.
            showLoadingDialog()

            logger.log("INFO", "Lifecycle", "GenreFilmsActivity.onCreate: END")
        } catch (e: Exception) {
            logger.log("ERROR", "GenreFilms", "onCreate: ${e.javaClass.simpleName}: ${e.message}")
            throw e
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // LIFECYCLE
    // ─────────────────────────────────────────────────────────────────────────
    override fun onDestroy() {
        // Invalide les callbacks du sélecteur de tri encore en vol.
        if (::sortBarHelper.isInitialized) sortBarHelper.sortGeneration++
        // Invalide les requêtes de posters en cours.
        PosterImageLoader.generation.incrementAndGet()
        // Dismissing here, before super.onDestroy, keeps a still-open dialog from outliving the
        // activity's window.
        dismissLoadingDialog()
        super.onDestroy()
    }

    override fun onPause() {
        // Paired with attachShareBadge in onResume, so within this class the badge is attached
        // only between resume and pause.
        ProgressDialogs.detachShareBadge(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ProgressDialogs.attachShareBadge(this)
    }

    // ─────────────────────────────────────────────────────────────────────────
    // LOADING DIALOG
    // ─────────────────────────────────────────────────────────────────────────

    /** Closes the loading dialog (the load task's cancel step). */
    fun cancelLoading() = dismissLoadingDialog()

    /**
     * Works with no dialog or a hidden one. dismiss is attempted only while the dialog is showing,
     * any exception it throws is swallowed, and both references are cleared afterwards in every
     * case.
     */
    fun dismissLoadingDialog() {
        try {
            if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
        } catch (_: Exception) {}
        loadingDialog = null
        loadingCount  = null
    }

    /**
     * Prépare le loading dialog puis lance le chargement du genre.
     * Le compteur affiché = nombre de films trouvés.
     */
    fun showLoadingDialog() {
        // A blank URL ends the activity with a toast instead of loading, and onCreate still
        // returns normally afterwards.
        if (genreUrl.isBlank()) {
            AppUtils.showToast(this, "Genre invalide")
            finish(); return
        }

        val dialogView = layoutInflater.inflate(R.layout.dialog_loading_posters, null)
        val titleView  = dialogView.findViewById<TextView>(R.id.loadingTitle)
        val countView  = dialogView.findViewById<TextView>(R.id.loadingCount)

        titleView.text = if (forSeries) {
            "Genre séries « $genreName »"
        } else {
            "Genre « $genreName »"
        }
        // The counter starts at "0 film trouvé" before any result arrives.
        setFilmCountText(countView, 0)
        loadingCount = countView

        // Non-cancelable, so Back cannot close it. It is kept in loadingDialog and closed through
        // dismissLoadingDialog or cancelLoading.
        loadingDialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        // post queues the block on the main thread, so the genre task starts after onCreate has
        // returned. The title then shows the non-live count of 0, and the shared state is reset
        // once run() returns.
        resultsRecycler.post {
            app.ui.GenreFilmsTask(this, 0).run()
            updateTitle(0, false)
            pendingFlag = false
            raw          = mutableListOf()
            pendingCount = 0
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // HELPERS
    // ─────────────────────────────────────────────────────────────────────────

    /** Transmet les résultats à la barre de tri. */
    fun refreshSort() {
        // raw must be filled first, because SortController receives whatever list raw currently
        // holds.
        sortBarHelper.setResults(raw)
    }

    /** Updates the title with the film count; an ellipsis is appended unless [live]. */
    fun updateTitle(count: Int, live: Boolean) {
        // Example: count 12 with live false gives "Genre : <name> · 12…", and live true gives the
        // same text without the ellipsis. Series use "Genre séries" as the label instead.
        val label = if (forSeries) "Genre séries" else "Genre"
        genreFilmsTitle.text = if (live) {
            "$label : $genreName · $count"
        } else {
            "$label : $genreName · $count…"
        }
    }

    companion object {

        /** The loading dialog's counter, as the Java update task names it. */
        @JvmStatic
        fun showLoadingCount(view: TextView?, count: Int) = setFilmCountText(view, count)

        private const val ZERO_INDEX = 0

        /**
         * Met à jour le compteur affiché.
         * 0 ou 1 film → singulier.
         */
        fun setFilmCountText(view: TextView?, count: Int) {
            // Any count up to 1, including 0, takes the singular, so 0 gives "0 film trouvé" and 2
            // gives "2 films trouvés". A null view is ignored.
            view?.text = if (count <= 1) {
                "$count film trouvé"
            } else {
                "$count films trouvés"
            }
        }
    }
}
