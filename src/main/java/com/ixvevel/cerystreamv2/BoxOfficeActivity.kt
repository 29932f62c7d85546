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
import app.ui.BoxOfficeSearchHandler
import app.ui.DialogDismissListener
import app.ui.MultiTypeAdapter
import app.ui.PaginationController
import app.ui.RemoteLogger
import app.ui.ResultHandler2
import app.ui.ShareUi

/**
 * Box-office films of French-Stream in a paged grid. Picking one runs the multi-source search of
 * its title (BoxOfficeSearchHandler 0).
 */
class BoxOfficeActivity : AppCompatActivity() {
    lateinit var resultsRecycler: RecyclerView
    lateinit var logger: RemoteLogger
    lateinit var resultsAdapter: MultiTypeAdapter
    lateinit var pagination: PaginationController
    /** Grid column count, handed to the pagination key handling. */
    private var spanCount = 1

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (pagination.handleKeyEvent(spanCount, event)) return true
        if (StreamHelpers.handleBackKey(this, logger, "BoxOfficeActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.get(this)
        logger.log("INFO", "Lifecycle", "BoxOfficeActivity.onCreate: START", null)
        // Same grid screen as the latest additions.
        setContentView(R.layout.activity_last_added)
        resultsRecycler = findViewById(R.id.resultsRecycler)
        findViewById<TextView>(R.id.lastAddedTitle).text = "Box Office · French-Stream"

        resultsAdapter = MultiTypeAdapter(this, ArrayList<Any>(), BoxOfficeSearchHandler(this, 0))
        spanCount = DeviceInfo.columnCount(resultsRecycler)
        DeviceInfo.setupGrid(resultsRecycler, resultsAdapter, spanCount)
        pagination = AppUtils.setupPagination(this, resultsRecycler, logger, BoxOfficeSearchHandler(this, 1))
        loadBoxOffice()
        logger.log("INFO", "Lifecycle", "BoxOfficeActivity.onCreate: END", null)
    }

    private fun loadBoxOffice() {
        logger.log("INFO", "BoxOffice", "loadBoxOffice() called", null)
        val builder = AlertDialogBuilder(this).setTitle("Chargement")
        builder.params.message = "Récupération du box-office…"
        builder.params.cancelable = false
        val dialog = builder.create()
        AppUtils.quaternaryInstance.acquireKeepAwake()
        dialog.setOnDismissListener(DialogDismissListener())
        dialog.show()

        val source = CynoVanSource()
        // An empty box-office listing falls back to the films of the home page.
        source.fetchMultiPage(
            "${source.resolveBaseUrl()}box-office/",
            "films",
            "box office",
            true,
            3,
            true,
            ActivityCallback(1, this),
            ResultHandler2(this, 2, dialog),
        )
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
