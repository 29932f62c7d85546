/*
 * Shows the genres, films or series according to the forSeries extra, in a wheel menu. onCreate
 * puts up a non-cancelable loading dialog and keeps the device awake. It then starts a GenreLoader
 * on a new background thread with a genre handler and a completion handler that is given the
 * dialog. The genres list is exposed as a plain JVM field, and focus goes to the wheel whenever
 * the window regains focus.
 */
package com.ixvevel.cerystreamv2

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.ui.RemoteLogger as AppLogger
import app.ui.AppUtils
import app.ui.DialogDismissListener
import app.ui.GenreSelectionHandler
import app.ui.ResultHandler2
import app.cynovan.CynoVanSource
import app.cynovan.GenreLoader
import app.shared.StreamHelpers

class GenresActivity : AppCompatActivity() {

    lateinit var logger: AppLogger

    @JvmField var genres: List<Any> = emptyList()
    @JvmField var forSeries = false

    private lateinit var menuWheel: WheelMenuView


    /** Global key hook: route unclaimed keys to the shared behaviour. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only back-key handling is shared here; every other key takes the default dispatch.
        if (StreamHelpers.handleBackKey(this, logger, "GenresActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger = AppLogger.getInstance(this)
        forSeries = intent.getBooleanExtra("forSeries", false)
        logger.log("INFO", "Lifecycle", "GenresActivity.onCreate: START forSeries=$forSeries")

        // Reuses the films layout, which provides the filmsTitle view and the menuWheel.
        setContentView(R.layout.activity_films)

        // Titre selon le contexte.
        findViewById<TextView>(R.id.filmsTitle).text =
            if (forSeries) "GENRES SÉRIES" else "GENRES"

        menuWheel = findViewById(R.id.menuWheel)
        val dialog: Dialog = AlertDialog.Builder(this)
            .setTitle("Chargement")
            .setMessage(
                if (forSeries) "Récupération des genres séries French-Stream…"
                else "Récupération des genres French-Stream…"
            )
            .setCancelable(false)
            .create()
        AppUtils.quaternaryInstance.acquireKeepAwake()
        dialog.setOnDismissListener(DialogDismissListener())
        dialog.show()

        // Chargement des genres en arrière-plan.
        val source = CynoVanSource()
        val onGenres = GenreSelectionHandler(this, 0)
        val onDone = ResultHandler2(this, 4, dialog)
        // Both branches pass the same three arguments and differ only in their order: the source
        // comes first for series, and the genre handler comes first for films.
        if (forSeries) {
            Thread(GenreLoader(source, onGenres, onDone)).start()
        } else {
            Thread(GenreLoader(onGenres, source, onDone)).start()
        }
        logger.log("INFO", "Lifecycle", "GenresActivity.onCreate: END")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The loading dialog takes window focus while it is shown, so this fires with hasFocus
        // true once the dialog closes and moves focus to the wheel. The isInitialized check covers
        // calls that arrive before onCreate sets menuWheel.
        if (hasFocus && ::menuWheel.isInitialized) menuWheel.requestFocus()
    }
}
