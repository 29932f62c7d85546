/*
 * Shows the saved favorite actors as a paged grid, fetches missing photos in the background, and
 * turns a short center or enter press on an actor card into a combined film and series search.
 * loadFavorites runs from onCreate and again from every onResume; it reads the manager, sorts a
 * copy and hands it to the pagination controller, which decides what the grid shows. Each load
 * bumps requestId and passes it to every photo lookup it starts. searchActor shows a blocking
 * dialog, starts two searches that share one latch, and hands the latch, dialog and both result
 * holders to a background task.
 */
package com.ixvevel.cerystreamv2

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemComparator
import app.device.DeviceInfo
import app.dialog.AlertDialogBuilder
import app.cynovan.ActorResult
import app.shared.StreamHelpers
import app.ui.ActorFavoritesCallback
import app.ui.ActorFavoritesManager
import app.ui.ResultViewHolder7 as ActorViewHolder
import app.ui.ActorsAdapter
import app.ui.AppUtils
import app.ui.AsyncActionTask
import app.ui.DialogDismissListener
import app.ui.FavoriteResultCallback
import app.ui.FavoritesTask as FavoritesKeyHoldTask
import app.ui.ListResultCallback
import app.ui.LongClickActions
import app.ui.SourceSearchKt as MediaSearch
import app.ui.PaginationController
import app.ui.RemoteLogger
import app.ui.TextHelpers
import app.ui.TmdbSearchTask
import app.runtime.ResultHolder
import java.util.concurrent.CountDownLatch

class ActorFavoritesActivity : AppCompatActivity() {

    lateinit var favoritesManager: ActorFavoritesManager
    lateinit var logger: RemoteLogger

    lateinit var favoritesRecycler: RecyclerView
    lateinit var pagination: PaginationController
    lateinit var actorsAdapter: ActorsAdapter
    /**
     * Keeps the manager's load order, unlike the sorted list given to pagination, so photo lookup
     * indexes refer to this order.
     */
    val favoriteActors = ArrayList<ActorResult>()
    /**
     * Grid column count, measured once in onCreate and reused for D-pad paging; it stays 1 only
     * until then.
     */
    var spanCount = 1

    /**
     * Goes up by one on every load; on first launch onCreate gives 1 and the onResume that follows
     * gives 2.
     */
    var requestId = 0

    var lastPressTime = 0L
    /**
     * Set on the first ACTION_DOWN and cleared on ACTION_UP, so key auto-repeat downs do not
     * restart the timer or start a second hold task.
     */
    @JvmField var keyHeld = false
    @JvmField val longPressThresholdMs = 2000L
    @JvmField var dialogShowing = false
    /**
     * Limits the jump to the first card to the first non-empty load in this activity, so later
     * reloads keep the user's scroll position.
     */
    var initialScrollDone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.get(this)
        favoritesManager = ActorFavoritesManager.get(this)
        logger.log("INFO", "Lifecycle", "ActorFavoritesActivity.onCreate: START")
        setContentView(R.layout.activity_search_results)

        favoritesRecycler = findViewById(R.id.resultsRecycler)
        findViewById<TextView>(R.id.resultsTitle).text = "Acteurs favoris"
        findViewById<View>(R.id.resultsTitle).setOnLongClickListener(LongClickActions(this, 0))

        actorsAdapter = ActorsAdapter(
            this,
            ArrayList(),
            ActorFavoritesCallback(this, 0)
        )
        // The column count must be measured before the grid is built, because setupGrid and later
        // key paging both use it.
        spanCount = DeviceInfo.spanCount(favoritesRecycler)
        DeviceInfo.setupGrid(favoritesRecycler, actorsAdapter, spanCount)

        // Pagination must exist before loadFavorites runs, because loadFavorites calls setItems on
        // it.
        pagination = AppUtils.setupPagination(this, favoritesRecycler, logger, ActorFavoritesCallback(this, 1))

        loadFavorites()
        logger.log("INFO", "Lifecycle", "ActorFavoritesActivity.onCreate: END")
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the screen, so favorites changed elsewhere show up.
        loadFavorites()
    }

    /** Reloads the list, as after clearing the favorites. */
    fun refresh() = loadFavorites()

    fun loadFavorites() {
        requestId++
        val favoritesList = favoritesManager.loadFavorites()
        logger.log("INFO", "ActorFavorites", "Loading ${favoritesList.size} favorite actors (requestId=$requestId)")
        favoriteActors.clear()
        favoriteActors.addAll(favoritesList)

        // sortedWith returns a new list, leaving favoriteActors in load order.
        val displayList = favoriteActors.sortedWith(ItemComparator(1))

        logger.log("INFO", "ActorFavorites", "Displaying ${displayList.size} actors with photos")
        // The list is passed even when empty, so a cleared favorites list also empties the grid.
        pagination.setItems(displayList, true)
        if (displayList.isNotEmpty() && !initialScrollDone) {
            initialScrollDone = true
            val adapter = favoritesRecycler.adapter
            if (adapter != null && adapter.itemCount != 0) {
                // Runs only when the adapter already holds items after setItems, so it never
                // scrolls an empty grid.
                TextHelpers.scrollAndPost(favoritesRecycler, 0, favoritesRecycler, 0, 2)
            }
        }
        // With no favorites, the user is shown a hint and no photo lookups start.
        if (favoritesList.isEmpty()) {
            AppUtils.showToast(
                this,
                "Aucun acteur favori — utilisez Rechercher pour en ajouter"
            )
            return
        }

        // Copied into each callback at start time; any reload before a lookup finishes makes
        // requestId differ from this copy.
        val batchId = requestId
        // Look up a photo for every favorite that has none yet
        favoritesList.forEachIndexed { index, actor ->
            if (actor.photo.isBlank()) {
                val name = actor.name
                // index is the actor's position in favoritesList, not its place in the sorted
                // display list.
                val callback = FavoriteResultCallback(batchId, this, name, index, 0)
                // One thread per actor without a photo, so ten such actors start ten lookups at
                // once.
                Thread(TmdbSearchTask(name, callback, 2)).start()
            }
        }
    }

    fun searchActor(actorName: String) {
        logger.log("INFO", "ActorFavorites", "Searching films+series for actor: $actorName")

        val builder = AlertDialogBuilder(this)
            .setTitle("Recherche en cours")
        val params = builder.params
        params.message = "Recherche de « $actorName » dans toutes les sources…"
        // The dialog cannot be dismissed by the user, so it stays until other code closes it.
        params.cancelable = false
        val progressDialog = builder.create()
        // Keep-awake is acquired before the dialog is shown, and a dismiss listener is attached to
        // it.
        AppUtils.quaternaryInstance.acquireKeepAwake()
        progressDialog.setOnDismissListener(DialogDismissListener())
        progressDialog.show()

        // Counts two: one for the film search and one for the series search, each callback sharing
        // this latch.
        val latch = CountDownLatch(2)
        val resultsHolder = ResultHolder<List<Any?>>()
        // Both holders start as empty lists, so a search that returns nothing still leaves a list
        // rather than null.
        resultsHolder.value = emptyList()
        val seriesResultsHolder = ResultHolder<List<Any?>>()
        seriesResultsHolder.value = emptyList()

        MediaSearch.searchByActor(this, actorName, ListResultCallback(resultsHolder, latch, 0))
        MediaSearch.searchByActorSeries(this, actorName, ListResultCallback(seriesResultsHolder, latch, 1))

        // Runs off the main thread, with both holders, the dialog and the actor name.
        Thread(AsyncActionTask(latch, this, progressDialog, resultsHolder, seriesResultsHolder, actorName, 0)).start()
    }

    fun openResults(query: String, results: List<*>, isSeries: Boolean) {
        val intent = Intent(this, SearchResultsActivity::class.java).apply {
            putExtra("query", query)
            // Copying into an ArrayList picks the Serializable putExtra overload, so every result
            // must be serializable for the intent to be delivered.
            putExtra("films", ArrayList(results))
            // The mediaType extra is left out for films rather than set to another value.
            if (isSeries) putExtra("mediaType", "series")
        }
        startActivity(intent)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER) {
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    if (!keyHeld) {
                        lastPressTime = System.currentTimeMillis()
                        keyHeld = true
                        Thread(FavoritesKeyHoldTask(this, 0)).start()
                    }
                }
                KeyEvent.ACTION_UP -> {
                    keyHeld = false
                    // A short press opens the search for the focused actor
                    if (System.currentTimeMillis() - lastPressTime < longPressThresholdMs) {
                        val focusedChild = favoritesRecycler.focusedChild
                        if (focusedChild != null) {
                            val vh = favoritesRecycler.getChildViewHolder(focusedChild)
                            if (vh is ActorViewHolder) {
                                // adapterPosition is -1 when the holder is not bound to an adapter
                                // item, so such cards are skipped.
                                val pos = vh.adapterPosition
                                if (pos >= 0) {
                                    val actorsAdapter = favoritesRecycler.adapter as? ActorsAdapter
                                    if (actorsAdapter != null) {
                                        // getOrNull returns null when pos is past the end of the
                                        // adapter's list, so no search starts then.
                                        val actor = actorsAdapter.actors.getOrNull(pos)
                                        if (actor != null) {
                                            logger.log("INFO", "ActorFavorites", "Short press select actor: " + actor.name)
                                            // Example: pressed at 1000 ms and released at 2500 ms
                                            // gives 1500, under 2000, so the search starts;
                                            // released at 3200 ms gives 2200 and nothing happens.
                                            searchActor(actor.name)
                                        }
                                    }
                                }
                            }
                        }
                        return true
                    }
                    // Every center or enter release is consumed here, long or short; only
                    // ACTION_DOWN continues to paging and the base class.
                    return true
                }
            }
        }
        // Pagination sees keys first, then back handling, then the base class.
        if (pagination.handleKeyEvent(spanCount, event)) return true
        if (StreamHelpers.handleBackKey(this, logger, "ActorFavoritesActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }
}
