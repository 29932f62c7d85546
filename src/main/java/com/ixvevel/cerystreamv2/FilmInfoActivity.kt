/*
 * Shows the title and thumbnail of a film or series given in the launching intent, then scrapes
 * its cast on a background thread behind a loader dialog that cannot be cancelled, and fills a
 * five-column grid with the actors. Holding OK for two seconds on a focused grid cell opens a menu
 * for that actor, and its favorite entry ends in toggleFavorite. dispatchKeyEvent arms a delayed
 * runnable on the first OK press and cancels it on release; the release that ends a completed long
 * press is consumed, so it is not passed on to the focused view. onDestroy removes any runnable
 * still pending.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AlertDialogBuilder
import app.cynovan.ActorResult
import app.shared.handleKeyIntercept
import app.ui.ActorDialogClickListener
import app.ui.ActorFavoritesManager
import app.ui.AmbientScreensaver
import app.ui.RemoteLogger as AppLogger
import app.ui.AppUtils
import app.ui.FilmInfoDismissListener
import app.text.StringTruncator

class FilmInfoActivity : AppCompatActivity()
{
    /**
     * Read from the intent in onCreate; it chooses the title bar text and is passed to the
     * scraper.
     */
    @JvmField var isSeries: Boolean = false

    /**
     * Public JVM fields like this one can be read and written from Java code as plain fields.
     */
    @JvmField var longPressStart = 0L
    private var longPressActive = false
    @JvmField var actorMenuShown = false
    /**
     * Holds the pending long-press action so a new press or a release can cancel it; the handler
     * runs it on the main thread.
     */
    private var longPressRunnable: Runnable? = null
    private val uiHandler = Handler(Looper.getMainLooper())

    lateinit var logger: AppLogger

    /**
     * Replaced by the scraped list when loading ends, and kept in step with the grid adapter's
     * list, so a focused cell's position indexes it directly.
     */
    private var cast: List<ActorResult> = emptyList()
    lateinit var castGrid: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        logger = AppLogger.get(this)
        setContentView(R.layout.activity_film_info)

        // Missing extras turn into empty strings, so the steps below never see null.
        val title = intent.getStringExtra("extra_film_info_title").orEmpty()
        val pageUrl = intent.getStringExtra("extra_film_info_page_url").orEmpty()
        val thumb = intent.getStringExtra("extra_film_info_thumb").orEmpty()
        isSeries = intent.getBooleanExtra("extra_film_info_is_series", false)

        // ✅ diff entre films et séries pour les logs/UI
        findViewById<TextView>(R.id.filmInfoTitleBar).text =
            if (isSeries) "INFOS SÉRIE" else "INFOS FILM"

        logger.log(
            "INFO", "FilmInfo",
            "Ouverture infos: title=$title series=$isSeries url=${StringTruncator.truncate(100, pageUrl)}",
            null
        )

        findViewById<TextView>(R.id.filmInfoTitle).text = title

        // With no thumbnail URL the image view is left as the layout defines it.
        if (thumb.isNotEmpty()) {
            val thumbView = findViewById<ImageView>(R.id.filmInfoThumb)
            Thread(app.ui.ActionRunnable(thumb, this, thumbView, 1)).start()
        }

        castGrid =
            findViewById<RecyclerView>(R.id.filmInfoCastGrid)
        castGrid.layoutManager = GridLayoutManager(this, 5)
        castGrid.isNestedScrollingEnabled = false
        // Lets the grid's children take focus, which the long-press check and the position lookup
        // depend on.
        castGrid.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS

        // Loader pendant la récupération des infos
        val loaderDialog = AlertDialogBuilder(this).setTitle("Chargement").setMessage("Récupération des informations…").setCancelable(false).create()
        // The keep-awake is taken before the dialog shows and released only by its dismiss
        // listener, so every path that ends the loading must dismiss the dialog.
        AppUtils.quaternaryInstance.acquireKeepAwake()
        loaderDialog.setOnDismissListener { AppUtils.quaternaryInstance.releaseKeepAwake() }
        loaderDialog.show()

        // The scrape runs off the main thread; the result is applied and the dialog dismissed
        // inside runOnUiThread, since views may only be touched on the UI thread.
        Thread {
            val scrapedCast = app.cynovan.UtilActorScraper.fetchCastInfo(
                this,
                title,
                pageUrl,
                thumb,
                findViewById(android.R.id.content),
                isSeries
            )

            runOnUiThread {
                cast = scrapedCast
                logger.log("INFO", "FilmInfo", "Loaded " + scrapedCast.size + " actors (isSeries=" + isSeries + ")", null)

                castGrid.adapter =
                    CastAdapter(
                        scrapedCast,
                        LinkedHashMap(),
                        activity = this,
                        onClick = { actor, _ -> this.showActorMenu(actor) }
                    )

                if (loaderDialog.isShowing) loaderDialog.dismiss()
            }
        }.start()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean
    {
        if (handleKeyIntercept(this, event))
            return true

        val code = event.keyCode

        // Appui long (2 s) sur OK dans la grille pour le menu acteur
        if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    // repeatCount 0 limits this to the first press event, so auto-repeat while OK
                    // is held does not restart the two-second timer.
                    if (event.repeatCount == 0 && castGrid.hasFocus() && !actorMenuShown) {
                        longPressRunnable?.let { uiHandler.removeCallbacks(it) }
                        longPressRunnable = null
                        longPressActive = true
                        longPressStart = System.currentTimeMillis()
                        val runnable = Runnable {
                            longPressActive = false
                            if (!isFinishing && !actorMenuShown) {
                                // Finds the grid cell that has focus when the timer fires; with no
                                // focused child, or a position past the end of cast, no menu
                                // opens.
                                val position = (castGrid.layoutManager as? GridLayoutManager)?.let { lm ->
                                    lm.focusedChild?.let { child -> lm.getPosition(child) }
                                }
                                val actor = position?.let { pos -> cast.getOrNull(pos) }
                                if (actor != null) {
                                    showActorMenu(actor)
                                }
                            }
                        }
                        longPressRunnable = runnable
                        uiHandler.postDelayed(runnable, 2000)
                    }
                }
                KeyEvent.ACTION_UP -> {
                    // The runnable never clears longPressRunnable, so it is still set after firing
                    // and a release after a completed long press still counts here.
                    val wasLongPress = longPressActive || longPressRunnable != null
                    val duration = System.currentTimeMillis() - longPressStart
                    longPressRunnable?.let { uiHandler.removeCallbacks(it) }
                    longPressRunnable = null
                    longPressActive = false
                    // Example: press at t, release at t+2300 ms: the menu has opened and the
                    // release is consumed. Release at t+500 ms: the timer is cancelled and the
                    // release goes on to the normal dispatch.
                    if (wasLongPress && duration >= 2000) {
                        return true
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        // Removes a pending timer so it cannot fire after the activity is destroyed.
        longPressRunnable?.let { uiHandler.removeCallbacks(it) }
        longPressRunnable = null
        longPressActive = false
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean
    {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                logger.log("INFO", "Navigation", "BACK pressed in FilmInfoActivity", null)
                finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        AmbientScreensaver.postDecorRedraw(this)
    }

    fun showActorMenu(actor: ActorResult) {
        // Opens at most one menu at a time; the flag stays set until something outside this method
        // clears it.
        if (actorMenuShown || isFinishing) return
        actorMenuShown = true
        logger.log("INFO", "FilmInfo", "Acteur OK long 2s: " + actor.name, null)
        val manager = ActorFavoritesManager.get(this)
        // The favorite state is read once here and passed to the click listener, so the label and
        // the later toggle agree even if the store changes meanwhile.
        val isFavorite = manager.isFavorite(actor.name)
        val favLabel = if (isFavorite) "Retirer des favoris" else "Ajouter aux favoris"
        val items = arrayOf(favLabel, "Partager", "Annuler")
        val dialogBuilder = AlertDialogBuilder(this).setTitle(actor.name)
        dialogBuilder.setItems(items, ActorDialogClickListener(this, actor, manager, isFavorite))
        dialogBuilder.setOnDismissListener(FilmInfoDismissListener(this))
        dialogBuilder.show()
    }

    /**
     * isFavoriteNow is the state captured when the menu opened: true removes the actor by name,
     * false adds the name and photo.
     */
    fun toggleFavorite(actor: ActorResult, manager: ActorFavoritesManager, isFavoriteNow: Boolean) {
        if (isFavoriteNow) {
            manager.removeFavorite(actor.name)
            logger.log("INFO", "FilmInfo", "Retiré des favoris: " + actor.name, null)
            Toast.makeText(this, "Retiré des favoris", Toast.LENGTH_SHORT).show()
        } else {
            manager.addFavorite(actor.name, actor.photo)
            logger.log("INFO", "FilmInfo", "Ajouté aux favoris: " + actor.name, null)
            Toast.makeText(this, "Ajouté aux favoris", Toast.LENGTH_SHORT).show()
        }
    }
}
