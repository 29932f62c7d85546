/*
 * Shows the films of one saga, reading the saga id, name and genre tag from the intent extras in
 * onCreate. onCreate binds the title and hero views, sets up a span-counted grid recycler with a
 * PaginationController, adds a horizontal recycler for similar items, and then calls
 * loadSagaFilms. loadSagaFilms rejects a non-positive id, shows a non-cancelable progress dialog
 * and starts a thread that gets the id and a MultiActionFunction holding this activity and the
 * dialog. The hero and title views are exposed through read-only getters, and the recyclers,
 * adapter, pagination and genreTag are public. Key events go to pagination first, then to the
 * shared back-key handler.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AlertDialogBuilder
import app.device.DeviceInfo
import app.shared.StreamHelpers
import app.tasks.MenuDismissHandler
import app.ui.RemoteLogger as AppLogger
import app.ui.DialogDismissListener
import app.ui.AppUtils as MediaNavigator
import app.ui.MixedResultsAdapter
import app.ui.MultiActionFunction
import app.ui.PaginationController
import app.ui.SagaFilmsHandler
import app.ui.ShareUi

/**
 * Affiche les films d'une saga.
 * Reçoit sagaId, sagaName, sagaGenreTag via Intent extras.
 */
class SagaFilmsActivity : AppCompatActivity() {

    lateinit var logger: AppLogger
    private lateinit var title: TextView
    private lateinit var heroPoster: ImageView
    private lateinit var heroName: TextView
    private lateinit var heroOverview: TextView
    lateinit var sagaFilmsRecycler: RecyclerView
    lateinit var sagaSimilarRecycler: RecyclerView
    lateinit var filmsAdapter: MixedResultsAdapter
    /**
     * Defaults to 1 until onCreate computes it from the recycler. The same value is passed to
     * setupRecycler and to pagination.handleKeyEvent.
     */
    private var spanCount = 1

    /**
     * Stays 0 when the extra is missing, and loadSagaFilms treats 0 as invalid.
     */
    private var sagaId = 0
    var genreTag = ""
    lateinit var pagination: PaginationController
    val sagaFilmsTitle: TextView get() = title
    val tvHeroName: TextView get() = heroName
    val tvHeroOverview: TextView get() = heroOverview
    val ivHeroPoster: ImageView get() = heroPoster

    /**
     * Hands the page to a new SagaFilmsHandler built with this activity and 3, the same arguments
     * given to setupPagination in onCreate.
     */
    fun loadSagaFilmsIntoList(page: List<*>) {
        SagaFilmsHandler(this, 3).invoke(page)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = AppLogger.getInstance(this)
        logger.log("INFO", "Lifecycle", "SagaFilmsActivity.onCreate: START", null)
        // The try covers everything from inflating the layout through loadSagaFilms. Any exception
        // is logged, a toast is shown and the activity finishes; the early return skips the END
        // log.
        try {
        setContentView(R.layout.activity_saga_films)

        // Missing extras become 0 and empty strings rather than null.
        sagaId = intent.getIntExtra("sagaId", 0)
        val sagaName = intent.getStringExtra("sagaName").orEmpty()
        genreTag = intent.getStringExtra("sagaGenreTag").orEmpty()

        title = findViewById(R.id.sagaFilmsTitle)
        title.text = "Saga : $sagaName"

        heroPoster = findViewById(R.id.ivSagaHeroPoster)
        heroName = findViewById(R.id.tvSagaHeroName)
        heroOverview = findViewById(R.id.tvSagaHeroOverview)

        sagaFilmsRecycler = findViewById(R.id.sagaFilmsRecycler)
        sagaSimilarRecycler = findViewById(R.id.sagaSimilarRecycler)

        filmsAdapter = MixedResultsAdapter(this, mutableListOf(), SagaFilmsHandler(this, 2), 0)
        spanCount = DeviceInfo.computeSpanCount(sagaFilmsRecycler)
        DeviceInfo.setupRecycler(sagaFilmsRecycler, filmsAdapter, spanCount)
        pagination = MediaNavigator.setupPagination(this, sagaFilmsRecycler, logger, SagaFilmsHandler(this, 3))

        sagaSimilarRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Only the recycler view itself is made non-focusable; its item views are not changed
        // here.
        sagaSimilarRecycler.isFocusable = false

        loadSagaFilms()
        } catch (e: Exception) {
            logger.log("ERROR", "SagaFilms", "onCreate: ${e.javaClass.simpleName}: ${e.message}", null)
            MediaNavigator.showToast(this, "Erreur ouverture saga")
            finish()
            return
        }
        logger.log("INFO", "Lifecycle", "SagaFilmsActivity.onCreate: END", null)
    }

    override fun onResume() { super.onResume(); ShareUi.attachShareBadge(this) }
    override fun onPause() { ShareUi.detachShareBadge(this); super.onPause() }

    fun loadSagaFilms() {
        // A zero or negative id, including a missing extra, shows a toast and finishes before any
        // dialog, keep-awake call or thread is started.
        if (sagaId <= 0) {
            MediaNavigator.showToast(this, "Saga invalide")
            finish()
            return
        }
        // setCancelable(false) keeps the dialog up until code dismisses it. Its dismiss listener
        // is attached before show.
        val progressDialog = AlertDialogBuilder(this)
            .setTitle("Chargement")
            .setMessage("Récupération des films de la saga…")
            .setCancelable(false)
            .create()
        MediaNavigator.quaternaryInstance.acquireKeepAwake()
        progressDialog.setOnDismissListener(DialogDismissListener())
        progressDialog.show()
        // The id is copied into a local so the thread works with the value as it is at this
        // moment.
        val sid = sagaId
        Thread(MenuDismissHandler(sid, MultiActionFunction(this, 0, progressDialog))).start()
    }

    /**
     * Pagination sees each event first with the current spanCount. Only events it does not consume
     * reach the back-key helper, then the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (pagination.handleKeyEvent(spanCount, event)) return true
        if (StreamHelpers.handleBackKey(this, logger, "SagaFilmsActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

}
