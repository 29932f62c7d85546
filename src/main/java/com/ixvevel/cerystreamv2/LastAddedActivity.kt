/*
 * Shows a grid of the latest French-Stream film additions, fetched over several pages while a
 * loading dialog that the user cannot cancel is on screen. onCreate builds an empty adapter and a
 * grid sized to the device's column count, hands the recycler to a PaginationController, then
 * starts loadLatest. The fetch reports to an ActivityCallback bound to this activity and to a
 * ResultHandler2 that receives the dialog. Key events reach pagination first, then the shared
 * back-key helper. The share badge is attached on each resume and detached on each pause.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import app.dialog.AlertDialogBuilder
import app.shared.StreamHelpers
import app.cynovan.CynoVanSource as FrenchStreamSource
import app.ui.ActivityCallback
import app.ui.RemoteLogger as AppLogger
import app.ui.DialogDismissListener
import app.ui.LastAddedHandler
import app.ui.AppUtils as MediaNavigator
import app.ui.MultiTypeAdapter
import app.ui.PaginationController
import app.ui.ResultHandler2
import app.ui.ShareUi

class LastAddedActivity : AppCompatActivity() {
    private lateinit var resultsRecycler: RecyclerView
    lateinit var logger: AppLogger
    lateinit var resultsAdapter: MultiTypeAdapter
    lateinit var pagination: PaginationController
    private var spanCount = 1
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Pagination sees every key before back handling. spanCount holds the grid column count
        // set in onCreate, not a page number.
        if (pagination.handleKeyEvent(spanCount, event)) return true
        // Reached only when pagination did not consume the event; if the back helper also returns
        // false, the framework handles the key.
        if (StreamHelpers.handleBackKey(this, logger, "LastAddedActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = AppLogger.get(this)
        logger.log("INFO", "Lifecycle", "LastAddedActivity.onCreate: START", null)
        setContentView(R.layout.activity_last_added)
        resultsRecycler = findViewById(R.id.resultsRecycler)

        val title = findViewById<TextView>(R.id.lastAddedTitle)
        title.text = "Derniers ajouts · French-Stream"

        // The adapter and the pagination action handler each get their own LastAddedHandler, built
        // with 0 and 1 as the second argument.
        resultsAdapter = MultiTypeAdapter(this, ArrayList(), LastAddedHandler(this, 0))
        val columns = DeviceInfo.columnCount(resultsRecycler)
        // With 5 columns, spanCount becomes 5 and handleKeyEvent receives 5.
        spanCount = columns
        // The grid gets its adapter and column count here, before pagination is attached to the
        // same recycler.
        DeviceInfo.setupGrid(resultsRecycler, resultsAdapter, columns)
        pagination = MediaNavigator.setupPagination(
            this, resultsRecycler, logger,
            actionHandler = LastAddedHandler(this, 1),
        )
        // The fetch runs only from onCreate, so onResume never reloads the list.
        loadLatest()
        logger.log("INFO", "Lifecycle", "LastAddedActivity.onCreate: END", null)
    }

    private fun loadLatest() {
        logger.log("INFO", "LastAdded", "loadLatest() called", null)
        val builder = AlertDialogBuilder(this).setTitle("Chargement")
        builder.params.message = "Récupération des derniers ajouts (plusieurs pages)…"
        // Because the dialog is not cancelable, it stays up until code dismisses it; the dialog
        // reference is passed to ResultHandler2 below.
        builder.params.cancelable = false

        val dialog = builder.create()
        // The keep-awake hold is taken before the dialog is shown and before the fetch starts.
        MediaNavigator.quaternaryInstance.acquireKeepAwake()
        dialog.setOnDismissListener(DialogDismissListener())
        dialog.show()

        val source = FrenchStreamSource()
        // "films/" is appended directly to the resolved base URL, so that URL must end with a
        // slash.
        source.fetchMultiPage(
            "${source.resolveBaseUrl()}films/",
            "films",
            "derniers ajouts",
            true,
            30,
            false,
            ActivityCallback(6, this),
            ResultHandler2(this, 6, dialog),
        )
    }

    override fun onResume() {
        super.onResume()
        ShareUi.attachShareBadge(this)
    }

    override fun onPause() {
        // Detaching happens before super.onPause, the reverse of onResume, where attaching follows
        // super.onResume.
        ShareUi.detachShareBadge(this)
        super.onPause()
    }
}
