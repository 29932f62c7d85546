/*
 * Shows the favorites home screen as four folder tiles arranged in a 2x2 D-pad grid, each labeled
 * with its category and its number of saved entries, and opens the matching favorites list when a
 * tile is chosen. onCreate wires the tiles, and updateCounts reads each store at creation and
 * again on every resume, so counts pick up edits made in the lists. dispatchKeyEvent handles back
 * first, drops OK keys for a short window after creation, then turns an OK release on a focused
 * tile into that tile's click.
 */
package com.ixvevel.cerystreamv2

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.shared.handleBackKey
import app.ui.ActorFavoritesManager
import app.ui.AmbientScreensaver
import app.ui.RemoteLogger as AppLogger
import app.ui.AppUtils
import app.ui.FavoritesStore
import app.ui.MangaFavoritesStore
import app.ui.SeriesFavorites
import app.device.DeviceInfo

/**
 * Menu Favoris : choisir un dossier (Films, Séries, Mangas, Acteurs).
 */
class FavoritesMenuActivity : AppCompatActivity() {

    /**
     * Each folder is an included tile layout; the title and count views below are looked up inside
     * it because all four tiles reuse the same child IDs.
     */
    private lateinit var folderFilms: View
    private lateinit var folderSeries: View
    private lateinit var folderMangas: View
    private lateinit var folderActors: View

    private lateinit var tvFilmsTitle: TextView
    private lateinit var tvSeriesTitle: TextView
    private lateinit var tvMangasTitle: TextView
    private lateinit var tvActorsTitle: TextView

    private lateinit var tvFilmsCount: TextView
    private lateinit var tvSeriesCount: TextView
    private lateinit var tvMangasCount: TextView
    private lateinit var tvActorsCount: TextView

    // Les touches OK sont ignorées jusqu'à cet instant (uptimeMillis)
    private var lastKeyTime = 0L
    /**
     * Assigned first in onCreate; updateCounts and dispatchKeyEvent rely on it being set.
     */
    private lateinit var logger: AppLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = AppLogger.get(this)
        logger.log("INFO", "Lifecycle", "FavoritesMenuActivity.onCreate: START", null)
        setContentView(R.layout.activity_favorites_menu)

        folderFilms = findViewById(R.id.folderFilms)
        folderSeries = findViewById(R.id.folderSeries)
        folderMangas = findViewById(R.id.folderMangas)
        folderActors = findViewById(R.id.folderActors)

        // Scoped lookups are required: an activity-wide findViewById(R.id.folderTitle) would
        // return the same child for every folder.
        tvFilmsTitle = folderFilms.findViewById(R.id.folderTitle)
        tvSeriesTitle = folderSeries.findViewById(R.id.folderTitle)
        tvMangasTitle = folderMangas.findViewById(R.id.folderTitle)
        tvActorsTitle = folderActors.findViewById(R.id.folderTitle)

        tvFilmsCount = folderFilms.findViewById(R.id.folderCount)
        tvSeriesCount = folderSeries.findViewById(R.id.folderCount)
        tvMangasCount = folderMangas.findViewById(R.id.folderCount)
        tvActorsCount = folderActors.findViewById(R.id.folderCount)

        tvFilmsTitle.text = "Films"
        tvSeriesTitle.text = "Séries"
        tvMangasTitle.text = "Mangas"
        tvActorsTitle.text = "Acteurs"

        // Forcer la grille D-Pad
        // Grille 2x2 : Films → Séries (droite) → Acteurs (bas)
        //              Mangas (bas gauche) → Acteurs (droite)
        folderFilms.nextFocusRightId = R.id.folderSeries
        folderFilms.nextFocusDownId = R.id.folderMangas
        folderSeries.nextFocusLeftId = R.id.folderFilms
        folderSeries.nextFocusDownId = R.id.folderActors
        folderMangas.nextFocusUpId = R.id.folderFilms
        folderMangas.nextFocusRightId = R.id.folderActors
        folderActors.nextFocusUpId = R.id.folderSeries
        folderActors.nextFocusLeftId = R.id.folderMangas

        // Applied to every tile so the focused tile stands out during D-pad navigation.
        AppUtils.applyFocusHighlight(folderFilms)
        AppUtils.applyFocusHighlight(folderSeries)
        AppUtils.applyFocusHighlight(folderMangas)
        AppUtils.applyFocusHighlight(folderActors)

        // Each tile opens its own list activity; this menu stays on the back stack, so returning
        // to it triggers onResume.
        folderFilms.setOnClickListener { startActivity(Intent(this, FavoritesActivity::class.java)) }
        folderSeries.setOnClickListener { startActivity(Intent(this, SeriesFavoritesActivity::class.java)) }
        folderMangas.setOnClickListener { startActivity(Intent(this, MangaFavoritesActivity::class.java)) }
        folderActors.setOnClickListener { startActivity(Intent(this, ActorFavoritesActivity::class.java)) }

        // Fills the counts once here, so they show before the first resume.
        updateCounts()
        // Sets a 450 ms guard, so an OK press still held or repeating from the previous screen
        // does not open a folder at once.
        lastKeyTime = SystemClock.uptimeMillis() + 450L
        // Posted so focus is requested after the layout pass, putting the starting focus on Films.
        folderFilms.post { folderFilms.requestFocus() }

        logger.log("INFO", "Lifecycle", "FavoritesMenuActivity.onCreate: END", null)
    }

    /**
     * Recounting here shows changes made while a favorites list was open in front of this screen.
     */
    override fun onResume() {
        super.onResume()
        updateCounts()
        AmbientScreensaver.postDecorRedraw(this)
    }

    /**
     * Each count is the size of the list its store loads, so an empty store shows 0.
     */
    private fun updateCounts() {
        val filmsCount = DeviceInfo.snapshot(FavoritesStore.get(this).loadFavorites()).size
        val seriesCount = SeriesFavorites.get(this).load().size
        val mangasCount = MangaFavoritesStore.get(this).load().size
        // The map keeps one name per entry, so the size equals the number of saved actors.
        val actorsCount = ActorFavoritesManager.get(this).loadFavorites().map { it.name }.size

        tvFilmsCount.text = filmsCount.toString()
        tvSeriesCount.text = seriesCount.toString()
        tvMangasCount.text = mangasCount.toString()
        tvActorsCount.text = actorsCount.toString()

        logger.log("INFO", "FavoritesMenu", "Compteurs: Films=$filmsCount Séries=$seriesCount Mangas=$mangasCount Acteurs=$actorsCount", null)
    }

    /**
     * Order matters: back is handled first, then the OK guard, then tile clicks; anything not
     * consumed reaches the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (handleBackKey(this, logger, "FavoritesMenuActivity", event)) {
            return true
        }

        val code = event.keyCode
        // Treats center, enter, numpad enter and gamepad A alike as OK.
        val isOk = code == KeyEvent.KEYCODE_DPAD_CENTER ||
                code == KeyEvent.KEYCODE_ENTER ||
                code == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                code == KeyEvent.KEYCODE_BUTTON_A

        if (isOk) {
            val now = SystemClock.uptimeMillis()
            // Swallows both press and release, so an OK released 200 ms after onCreate does
            // nothing; one released at 500 ms is handled.
            if (now < lastKeyTime) return true
        }

        val focus = currentFocus
        // The click is fired on the release, not the press, and only when some view has focus.
        if (focus != null && event.action == KeyEvent.ACTION_UP) {
            val isOkDown = event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    event.keyCode == KeyEvent.KEYCODE_ENTER ||
                    event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                    event.keyCode == KeyEvent.KEYCODE_BUTTON_A

            if (isOkDown) {
                // A focused view that is not one of the four tiles falls through to the default
                // dispatch.
                when (focus.id) {
                    R.id.folderFilms -> { folderFilms.performClick(); return true }
                    R.id.folderSeries -> { folderSeries.performClick(); return true }
                    R.id.folderMangas -> { folderMangas.performClick(); return true }
                    R.id.folderActors -> { folderActors.performClick(); return true }
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }
}
