/*
 * Shows a paged grid of actors passed in through an intent, titled with the search query. onCreate
 * reads the "query" and "actors" extras, builds the grid and pagination, and loads all results
 * into the pagination controller at once. Center and enter presses are timed so that a long-press
 * release is consumed while a short one passes on to the focused card. openCoverResults opens the
 * cover grid for an actor's cached results, marking series results.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import app.shared.StreamHelpers
import app.ui.ActorResultsAdapter
import app.ui.ActorResultsCallback
import app.ui.ActorResultsTask
import app.ui.AppUtils
import app.ui.PaginationController
import app.ui.RemoteLogger
import app.ui.TextHelpers

class ActorResultsActivity : AppCompatActivity() {

    lateinit var logger: RemoteLogger

    lateinit var resultsRecycler: RecyclerView
    lateinit var pagination: PaginationController
    lateinit var actorsAdapter: ActorResultsAdapter
    /**
     * Empty until onCreate reads it, and stays empty if the intent has no query extra.
     */
    var query: String = ""
    var spanCount = 1

    var lastPressTime = 0L
    @JvmField
    var keyHeld = false
    @JvmField
    val longPressThresholdMs = 2000L
    @JvmField var scrolledToTop = false

    companion object {

        @JvmStatic
        fun openCoverResults(activity: ActorResultsActivity, actorName: String, cachedResults: List<*>,
                             isSeries: Boolean) {
            activity.logger.log("INFO", "ActorResults", "Ouverture résultats jaquettes: $actorName (${cachedResults.size}) series=$isSeries")
            // Passes "series" for series results and null for films.
            DeviceInfo.openCoverGrid(activity, actorName, cachedResults, if (isSeries) "series" else null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.get(this)
        logger.log("INFO", "Lifecycle", "ActorResultsActivity.onCreate: START")
        setContentView(R.layout.activity_search_results)

        resultsRecycler = findViewById(R.id.resultsRecycler)

        query = intent.getStringExtra("query") ?: ""
        // Anything other than an ArrayList, including a missing extra, gives an empty list.
        val results = intent.getSerializableExtra("actors") as? ArrayList<*> ?: arrayListOf<Any?>()

        findViewById<TextView>(R.id.resultsTitle).text = "Acteurs : " + "$query"

        actorsAdapter = ActorResultsAdapter(
            this,
            ArrayList(),
            ActorResultsCallback(this, 0)
        )
        // Measured before the grid is built, and reused for D-pad paging.
        spanCount = DeviceInfo.spanCount(resultsRecycler)
        DeviceInfo.setupGrid(resultsRecycler, actorsAdapter, spanCount)

        // Pagination is built after the grid and filled right away, since no later load happens.
        pagination = AppUtils.setupPagination(this, resultsRecycler, logger, ActorResultsCallback(this, 1))
        pagination.setItems(results, true)

        // Moves to the first card only when there are results and the adapter holds items after
        // setItems.
        if (results.isNotEmpty()) {
            val adapter = resultsRecycler.adapter
            if (adapter != null && adapter.itemCount != 0) {
                TextHelpers.scrollAndPost(resultsRecycler, 0, resultsRecycler, 0, 2)
            }
        }

        logger.log("INFO", "ActorResults", "Displaying ${results.size} actors for query: $query")
        logger.log("INFO", "Lifecycle", "ActorResultsActivity.onCreate: END")
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER) {
            when (event.action) {
                // ACTION_DOWN is not consumed here; it goes on to pagination and the base class
                // below.
                KeyEvent.ACTION_DOWN -> {
                    if (!keyHeld) {
                        lastPressTime = System.currentTimeMillis()
                        keyHeld = true
                        Thread(ActorResultsTask(this, 0)).start()
                    }
                }
                KeyEvent.ACTION_UP -> {
                    keyHeld = false
                    // A release after 2000 ms or more is consumed. A short-press release goes on
                    // to the focused card, whose click opens the actor.
                    if (System.currentTimeMillis() - lastPressTime >= longPressThresholdMs) return true
                }
            }
        }
        // Key order is pagination, then back handling, then the base class; a short-press release
        // reaches this point too.
        if (pagination.handleKeyEvent(spanCount, event)) return true
        if (StreamHelpers.handleBackKey(this, logger, "ActorResultsActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }
}
