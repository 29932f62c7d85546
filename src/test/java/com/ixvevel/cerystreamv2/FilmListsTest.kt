package com.ixvevel.cerystreamv2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.cynovan.GenreResult
import app.device.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Films › Derniers ajouts / Box Office / Genres, listed from the French-Stream stand-in (stubs/server/data/film-sites.json). */
@RunWith(RobolectricTestRunner::class)
class FilmListsTest {
    companion object {
        @BeforeClass @JvmStatic fun standIns() { StandIns.server }
    }

    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun freshApp() {
        DeviceInfo::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        DeviceInfo.getPreferences(ctx).edit().clear().commit()
    }


    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component?.className)
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    /** Turns the wheel [steps] entries down and presses OK, as the remote does. */
    private fun pick(wheel: WheelMenuView, steps: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        repeat(steps) {
            wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
            shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS)
        }
        wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun films(): FilmsActivity = open(Intent(ctx, FilmsActivity::class.java), FilmsActivity::class.java)

    /** The titles of the cards the grid shows. */
    private fun cardTitles(recycler: RecyclerView): List<String> {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1920, 20000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.resultTitle).text.toString() }
    }

    @Test
    fun lastAddedAndBoxOfficeListTheSiteAndAPickSearchesIt() {
        val menu = films()

        // Derniers ajouts: both pages of films/ (18 + 3), latest first.
        pick(menu.findViewById(R.id.menuWheel), 3)
        val latest = open(shadowOf(menu).nextStartedActivity, LastAddedActivity::class.java)
        assertEquals("Derniers ajouts · French-Stream", latest.findViewById<TextView>(R.id.lastAddedTitle).text.toString())
        val grid = latest.findViewById<RecyclerView>(R.id.resultsRecycler)
        assertTrue(waitUntil { (grid.adapter?.itemCount ?: 0) > 0 })
        val shown = cardTitles(grid)
        assertEquals(21, shown.size)
        assertEquals(listOf("Le Dernier Phare", "Orbite Zéro", "Les Voleurs de Minuit"), shown.take(3))
        assertEquals("Le Grand Détour", shown.last())

        // Picking "Orbite Zéro" searches every source and shows the grouped results.
        grid.getChildAt(1).performClick()
        assertTrue(waitUntil(20) { shadowOf(latest).peekNextStartedActivity() != null })
        val results = open(shadowOf(latest).nextStartedActivity, SearchResultsActivity::class.java)
        assertEquals("Résultats : Orbite Zéro", results.findViewById<TextView>(R.id.resultsTitle).text.toString())
        assertTrue(cardTitles(results.findViewById(R.id.resultsRecycler)).contains("Orbite Zéro"))

        // Back on the menu, one step down from "Derniers ajouts": Box Office, the ranked films in rank order.
        pick(menu.findViewById(R.id.menuWheel), 1)
        val boxOffice = open(shadowOf(menu).nextStartedActivity, BoxOfficeActivity::class.java)
        assertEquals("Box Office · French-Stream", boxOffice.findViewById<TextView>(R.id.lastAddedTitle).text.toString())
        val ranked = boxOffice.findViewById<RecyclerView>(R.id.resultsRecycler)
        assertTrue(waitUntil { (ranked.adapter?.itemCount ?: 0) > 0 })
        assertEquals(
            listOf("Le Dernier Phare", "Les Voleurs de Minuit", "Rire en Cascade", "Orbite Zéro", "Mission Atlas", "Code Rouge"),
            cardTitles(ranked),
        )
        ranked.getChildAt(2).performClick()
        assertTrue(waitUntil(20) { shadowOf(boxOffice).peekNextStartedActivity() != null })
        val found = open(shadowOf(boxOffice).nextStartedActivity, SearchResultsActivity::class.java)
        assertEquals("Résultats : Rire en Cascade", found.findViewById<TextView>(R.id.resultsTitle).text.toString())
    }

    @Test
    fun genreListsItsTitlesAndTheSortBarReordersThem() {
        val menu = films()
        pick(menu.findViewById(R.id.menuWheel), 5)
        val genres = open(shadowOf(menu).nextStartedActivity, GenresActivity::class.java)
        assertEquals("GENRES", genres.findViewById<TextView>(R.id.filmsTitle).text.toString())
        assertTrue(waitUntil { genres.genres.isNotEmpty() })
        pick(genres.findViewById(R.id.menuWheel), genres.genres.map { (it as GenreResult).name }.indexOf("Action"))
        val action = open(shadowOf(genres).nextStartedActivity, GenreFilmsActivity::class.java)
        val title = action.findViewById<TextView>(R.id.genreFilmsTitle)
        assertTrue(waitUntil { title.text.toString() == "Genre : Action · 5" })
        val grid = action.findViewById<RecyclerView>(R.id.resultsRecycler)
        // A → Z first.
        assertEquals(listOf("Code Rouge", "Course Contre la Montre", "Les Voleurs de Minuit", "Mission Atlas", "Orbite Zéro"), cardTitles(grid))
        // PosterImageLoader puts each card's poster (a plain image on img.example) in place of the placeholder.
        val poster = grid.getChildAt(0).findViewById<ImageView>(R.id.resultThumb)
        assertTrue(waitUntil { poster.drawable is BitmapDrawable })
        // Année: newest first.
        action.findViewById<View>(R.id.sortBtnYear).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val byYear = cardTitles(grid)
        assertEquals(setOf("Mission Atlas", "Orbite Zéro"), byYear.take(2).toSet())
        assertEquals(listOf("Code Rouge", "Les Voleurs de Minuit", "Course Contre la Montre"), byYear.drop(2))
        action.findViewById<View>(R.id.sortBtnAlphabetical).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Code Rouge", cardTitles(grid).first())

        // Series: the same screens with forSeries, as the Séries menu opens them.
        val series = open(Intent(ctx, SeriesActivity::class.java), SeriesActivity::class.java)
        pick(series.findViewById(R.id.menuWheel), 3)
        val seriesGenres = open(shadowOf(series).nextStartedActivity, GenresActivity::class.java)
        assertEquals("GENRES SÉRIES", seriesGenres.findViewById<TextView>(R.id.filmsTitle).text.toString())
        assertTrue(waitUntil { seriesGenres.genres.isNotEmpty() })
        pick(seriesGenres.findViewById(R.id.menuWheel), seriesGenres.genres.map { (it as GenreResult).name }.indexOf("Policier"))
        val policier = open(shadowOf(seriesGenres).nextStartedActivity, GenreFilmsActivity::class.java)
        assertTrue(policier.forSeries)
        // French-Stream lists each season of "Brigade Nord" (the one police series) as its own card.
        assertTrue(waitUntil { policier.findViewById<TextView>(R.id.genreFilmsTitle).text.toString() == "Genre séries : Policier · 3" })
        assertFalse(policier.isFinishing)
        assertEquals((1..3).map { "Brigade Nord - Saison $it" }, cardTitles(policier.findViewById(R.id.resultsRecycler)))
    }
}
