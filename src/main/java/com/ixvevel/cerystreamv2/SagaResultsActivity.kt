/*
 * Lists saga search results passed in through the intent: the "query" extra labels the title, and
 * the "sagas" serializable extra becomes the item list. The list goes to a PaginationController
 * built over a span-counted recycler, not to the adapter directly. Focus moves to the first item
 * only when the list is non-empty. Key events go to pagination, then to the shared back-key
 * handler, then to the default dispatch. Resume and pause attach and detach the share badge.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import app.shared.StreamHelpers
import app.ui.RemoteLogger as AppLogger
import app.ui.AppUtils as MediaNavigator
import app.ui.MultiTypeAdapter
import app.ui.PaginationController
import app.ui.SagaResultsHandler
import app.ui.ShareUi

/**
 * Affiche les résultats d'une recherche de saga.
 * Reçoit la liste et la requête via Intent extras.
 */
class SagaResultsActivity : AppCompatActivity() {

    lateinit var logger: AppLogger
    lateinit var adapter: MultiTypeAdapter
    private lateinit var resultsRecycler: RecyclerView
    private lateinit var pagination: PaginationController
    private var spanCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = AppLogger.getInstance(this)
        logger.log("INFO", "Lifecycle", "SagaResultsActivity.onCreate: START", null)

        setContentView(R.layout.activity_saga_results)
        resultsRecycler = findViewById(R.id.resultsRecycler)

        val query = intent.getStringExtra("query").orEmpty()
        // A missing extra, or one that is not an ArrayList, yields an empty list instead of a
        // crash. Element types are not checked here.
        @Suppress("DEPRECATION")
        val sagas = intent.getSerializableExtra("sagas") as? ArrayList<*>
            ?: arrayListOf<Any>()

        val title = findViewById<TextView>(R.id.resultsTitle)
        title.text = "Sagas : $query"

        // The adapter starts with an empty list, and the sagas are handed to pagination below
        // rather than to the adapter.
        adapter = MultiTypeAdapter(this, mutableListOf(), SagaResultsHandler(this, 0))
        // The span count is kept in spanCount and passed to setupRecycler and to
        // pagination.handleKeyEvent, so both use one value.
        spanCount = DeviceInfo.computeSpanCount(resultsRecycler)
        DeviceInfo.setupRecycler(resultsRecycler, adapter, spanCount)
        pagination = MediaNavigator.setupPagination(this, resultsRecycler, logger, SagaResultsHandler(this, 1))
        pagination.setItems(sagas, true)

        // On an empty list no focus request is made, so nothing tries to focus a missing first
        // item.
        if (sagas.isNotEmpty()) DeviceInfo.requestFirstItemFocus(resultsRecycler)
        logger.log("INFO", "Lifecycle", "SagaResultsActivity.onCreate: END", null)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (pagination.handleKeyEvent(spanCount, event)) return true
        if (StreamHelpers.handleBackKey(this, logger, "SagaResultsActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onResume() { super.onResume(); ShareUi.attachShareBadge(this) }
    override fun onPause() { ShareUi.detachShareBadge(this); super.onPause() }
}
