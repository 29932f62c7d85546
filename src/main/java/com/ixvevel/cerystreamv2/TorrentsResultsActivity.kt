/*
 * Shows the torrent search results passed in through the launching intent, under a title built
 * from the search query. onCreate must run first, because it fills the lateinit logger, recycler,
 * adapter and pagination fields that dispatchKeyEvent later uses. The results go to the pagination
 * controller, which also sees key events before back handling does.
 */
package com.ixvevel.cerystreamv2

import app.shared.StreamHelpers
import app.ui.RemoteLogger as AppLogger
import app.ui.AppUtils
import app.ui.MultiTypeAdapter
import app.ui.PaginationController
import app.ui.ShareUi
import app.ui.TextHelpers
import app.ui.TorrentResultHandler
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixvevel.cerystreamv2.sources.SearchResult
import app.device.DeviceInfo

class TorrentsResultsActivity : AppCompatActivity() {

    lateinit var resultsRecycler: RecyclerView
    lateinit var logger: AppLogger
    lateinit var resultsAdapter: MultiTypeAdapter
    lateinit var pagination: PaginationController

    /**
     * Read from the "query" intent extra; a missing extra leaves it empty, so the title reads just
     * "Torrents : ".
     */
    @JvmField var query: String = ""
    /**
     * Holds the column count from DeviceInfo.columnCount, and dispatchKeyEvent passes it to the
     * pagination controller.
     */
    var page: Int = 1

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)

        logger = AppLogger.getInstance(this)
        logger.log(level = "INFO", tag = "Lifecycle", message = "TorrentsResultsActivity.onCreate: START", throwable = null)

        setContentView(R.layout.activity_search_results)

        resultsRecycler = findViewById(R.id.resultsRecycler)

        // A missing extra, or one that is not an ArrayList, gives an empty list instead of a
        // crash, so the later steps run with zero results.
        val results = getIntent().getSerializableExtra("results") as? ArrayList<SearchResult> ?: ArrayList<SearchResult>()
        query = getIntent().getStringExtra("query") ?: ""

        val resultsTitle = findViewById<TextView>(R.id.resultsTitle)
        resultsTitle.setText("Torrents : " + query)

        // The adapter starts with an empty list, and the results are handed to the pagination
        // controller instead.
        resultsAdapter = MultiTypeAdapter(this, ArrayList(), TorrentResultHandler(this, 0))

        val rv = resultsRecycler
        page = DeviceInfo.columnCount(rv)

        // Layout generique via DeviceInfo
        DeviceInfo.setupLayout(rv, resultsAdapter, page)

        // Pagination via AppUtils
        pagination = AppUtils.setupPagination(
            activity = this,
            recycler = rv,
            logger = logger,
            actionHandler = TorrentResultHandler(this, 1)
        )
        pagination.setItems(results, true)

        // Scroll top au premier resultat
        if (results.isNotEmpty() && rv.adapter != null && rv.adapter!!.getItemCount() != 0) {
            TextHelpers.scrollAndPost(rv, 0, rv, 0, 2)
        }

        var i = 0
        // Logs each result with its index, so the first line reads "  liste[0]: " followed by its
        // title and url.
        for (item in results) {
            val last = "  liste[" + i + "]: " + item.title + " | " + item.url
            logger.log(level = "INFO", tag = "TorrentsResults", message = last, throwable = null)
            i = i + 1
        }
        logger.log(level = "INFO", tag = "TorrentsResults", message = "Displaying " + results.size + " results for query: " + query, throwable = null)

        logger.log(level = "INFO", tag = "Lifecycle", message = "TorrentsResultsActivity.onCreate: END", throwable = null)
    }

    override fun onResume() {
        super.onResume()
        ShareUi.attachShareBadge(this)
    }

    override fun onPause() {
        // Detaches before super.onPause, mirroring onResume, which attaches after super.onResume.
        ShareUi.detachShareBadge(this)
        super.onPause()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Pagination gets the first claim on each key, then back-key handling, and only keys that
        // neither consumes reach the default dispatch.
        if (pagination.handleKeyEvent(page, event)) return true
        if (StreamHelpers.handleBackKey(this, logger, "TorrentsResultsActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }
}
