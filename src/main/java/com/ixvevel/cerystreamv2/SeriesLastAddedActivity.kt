package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.cynovan.CynoVanSource
import app.device.DeviceInfo
import app.dialog.AlertDialogBuilder
import app.shared.StreamHelpers
import app.ui.ActivityCallback
import app.ui.AppUtils
import app.ui.DialogDismissListener
import app.ui.MultiTypeAdapter
import app.ui.PaginationController
import app.ui.RemoteLogger
import app.ui.ResultHandler2
import app.ui.SeriesSearchCallback
import app.ui.ShareUi

/**
 * Latest series of French-Stream in a paged grid. Picking one searches its title in every source
 * (SeriesSearchCallback 0) and opens the results as series.
 */
class SeriesLastAddedActivity : AppCompatActivity() {
    lateinit var resultsRecycler: RecyclerView
    lateinit var logger: RemoteLogger
    lateinit var resultsAdapter: MultiTypeAdapter
    lateinit var pagination: PaginationController
    /** Grid column count, handed to the pagination key handling. */
    private var spanCount = 1

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (pagination.handleKeyEvent(spanCount, event)) return true
        if (StreamHelpers.handleBackKey(this, logger, "SeriesLastAddedActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.get(this)
        logger.log("INFO", "Lifecycle", "SeriesLastAddedActivity.onCreate: START", null)
        setContentView(R.layout.activity_last_added)
        resultsRecycler = findViewById(R.id.resultsRecycler)
        findViewById<TextView>(R.id.lastAddedTitle).text = "Derniers ajouts séries · French-Stream"

        resultsAdapter = MultiTypeAdapter(this, ArrayList<Any>(), SeriesSearchCallback(this, 0))
        spanCount = DeviceInfo.columnCount(resultsRecycler)
        DeviceInfo.setupGrid(resultsRecycler, resultsAdapter, spanCount)
        pagination = AppUtils.setupPagination(this, resultsRecycler, logger, SeriesSearchCallback(this, 1))
        loadLatestSeries()
        logger.log("INFO", "Lifecycle", "SeriesLastAddedActivity.onCreate: END", null)
    }

    private fun loadLatestSeries() {
        logger.log("INFO", "SeriesLastAdded", "loadLatestSeries() called", null)
        val builder = AlertDialogBuilder(this).setTitle("Chargement")
        builder.params.message = "Récupération des dernières séries (plusieurs pages)…"
        builder.params.cancelable = false
        val dialog = builder.create()
        AppUtils.quaternaryInstance.acquireKeepAwake()
        dialog.setOnDismissListener(DialogDismissListener())
        dialog.show()

        val source = CynoVanSource()
        source.fetchMultiPage(
            "${source.resolveBaseUrl()}series/",
            "series",
            "dernières séries",
            true,
            30,
            false,
            ActivityCallback(12, this),
            ResultHandler2(this, 8, dialog),
        )
    }

    fun showToast(message: String) {
        AppUtils.showToast(this, message)
    }

    override fun onResume() {
        super.onResume()
        ShareUi.attachShareBadge(this)
    }

    override fun onPause() {
        ShareUi.detachShareBadge(this)
        super.onPause()
    }
}
