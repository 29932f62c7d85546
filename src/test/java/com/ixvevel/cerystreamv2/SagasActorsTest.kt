package com.ixvevel.cerystreamv2

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cynovan.ActorResult
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import app.device.DeviceInfo
import app.ui.MixedResultsAdapter
import app.ui.SagaResult
import app.ui.SuggestionCatalog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Streaming › Films › Sagas and › Acteurs, answered by the TMDB stand-in (stubs/server/data/tmdb.json). */
@RunWith(RobolectricTestRunner::class)
class SagasActorsTest {
    companion object {
        /** Before the application starts, so its first https call already trusts the stand-in. */
        @BeforeClass @JvmStatic fun standIns() { StandIns.server }
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun account() {
        // DeviceInfo keeps the preferences of the first application it saw, and they outlive a test.
        DeviceInfo::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        DeviceInfo.getPreferences(app).edit().clear().commit()
        DeviceInfo.storeAccount(app, "alice", "alice-pass-1", "alice-BOX")
    }


    /** Turns the wheel to [label] and presses OK, as the remote does. */
    private fun pick(wheel: WheelMenuView, label: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        wheel.setSelectedIndex(wheel.items.indexOfFirst { it.toString() == label })
        wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
    }

    private inline fun <reified A : Activity> next(from: Activity): A {
        val intent = waitOrNull { shadowOf(from).nextStartedActivity }
        assertNotNull("nothing opened from " + from.javaClass.simpleName, intent)
        assertEquals(A::class.java.name, intent!!.component!!.className)
        val a = Robolectric.buildActivity(A::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return a
    }

    private fun type(search: Activity, text: String) {
        for (c in text) search.findViewById<View>(search.resources.getIdentifier("key" + c.uppercaseChar(), "id", search.packageName)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        search.findViewById<View>(search.resources.getIdentifier("keyDone", "id", search.packageName)).performClick()
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun sagasListFilmsAndSimilarThenSearchByName() {
        val films = Robolectric.buildActivity(FilmsActivity::class.java, Intent(app, FilmsActivity::class.java)).setup().get()
        pick(films.findViewById(R.id.menuWheel), "Sagas")
        val sagas = next<SagasActivity>(films)
        val wheel = sagas.findViewById<WheelMenuView>(R.id.menuWheel)
        assertEquals("Rechercher", wheel.items[0].toString())
        assertTrue(wheel.items.map { it.toString() }.containsAll(listOf("Star Wars", "Harry Potter", "Matrix")))

        // The loader then names each saga as TMDB does (one call per saga, ~130): the stand-in knows Matrix, not Twilight.
        assertNotNull(waitOrNull(60) { wheel.items.find { it.toString() == "Matrix - Saga" } })
        assertTrue(wheel.items.any { it.toString() == "Twilight" })
        pick(wheel, "Matrix - Saga")
        val saga = next<SagaFilmsActivity>(sagas)
        assertEquals("Saga : Matrix - Saga", saga.sagaFilmsTitle.text.toString())
        waitOrNull { saga.filmsAdapter.items.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Matrix", "Matrix Reloaded", "Matrix Revolutions"), saga.filmsAdapter.items.map { (it as HistoryFilm).title })
        val similar = waitOrNull { (saga.sagaSimilarRecycler.adapter as MixedResultsAdapter?)?.items?.takeIf { it.isNotEmpty() } }
        assertNotNull("no similar sagas", similar)
        // Similar sagas: others of the same genre in the catalogue.
        val sciFi = SuggestionCatalog.catalog.filter { it.genreTag == "sci-fi" && it.sagaId != 2344 }.map { it.name }
        assertTrue(similar!!.map { (it as SagaResult).name }.all { it in sciFi })
        // On the TV screen the films' grid has room below the saga's title, and OK on a film searches for it.
        val shown = waitOrNull(10, 100) { saga.sagaFilmsRecycler.getChildAt(0)?.takeIf { saga.sagaFilmsRecycler.height > 0 } }
        assertNotNull("no film on screen", shown)
        assertTrue(shown!!.requestFocus())
        saga.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        saga.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Recherche de « Matrix » dans toutes les sources…", message(ShadowDialog.getLatestDialog() as AlertDialog))

        pick(wheel, "Rechercher")
        val search = next<SagaSearchActivity>(sagas)
        type(search, "potter")
        val results = next<SagaResultsActivity>(search)
        assertEquals(listOf("Harry Potter - Saga"), results.adapter.items.map { (it as SagaResult).name })
    }

    @Test
    fun actorSearchListsPeopleThenTheirFilmsAndSeries() {
        val films = Robolectric.buildActivity(FilmsActivity::class.java, Intent(app, FilmsActivity::class.java)).setup().get()
        pick(films.findViewById(R.id.menuWheel), "Acteurs")
        val actors = next<ActorsActivity>(films)
        pick(actors.findViewById(R.id.menuWheel), "Rechercher")
        val search = next<ActorSearchActivity>(actors)
        type(search, "marc")
        val results = next<ActorResultsActivity>(search)
        assertEquals("Acteurs : marc", results.findViewById<TextView>(R.id.resultsTitle).text.toString())
        assertEquals(listOf("Marc Delorme"), results.actorsAdapter.actors.map { (it as ActorResult).name })

        // A row rebound to an actor without a photo while the earlier photo still loads keeps the default picture.
        val photo = (results.actorsAdapter.actors[0] as ActorResult).photo
        @Suppress("UNCHECKED_CAST") (results.actorsAdapter.actors as MutableList<Any>).add(ActorResult("Sans Photo", ""))
        val row = results.resultsRecycler.getChildViewHolder(layOut(results.resultsRecycler).getChildAt(0))
        val served = StandIns.server.requests().count { it["url"] == photo }
        results.actorsAdapter.onBindViewHolder(row, 0)
        results.actorsAdapter.onBindViewHolder(row, 1)
        assertTrue(waitUntil { StandIns.server.requests().count { it["url"] == photo } > served })
        waitUntil(2) { false }
        assertTrue(row.itemView.findViewById<ImageView>(R.id.resultThumb).drawable !is BitmapDrawable)
        results.actorsAdapter.actors.removeAt(1)
        results.actorsAdapter.onBindViewHolder(row, 0)

        // OK on the actor: French-Stream's actor pages, then TMDB's TV credits, and a films/series chooser.
        // A short OK on the focused card clicks it.
        assertTrue(layOut(results.resultsRecycler).getChildAt(0).requestFocus())
        results.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        results.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        val chooser = waitOrNull { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.listView != null && it.isShowing } }
        assertNotNull("no films/series chooser", chooser)
        val list = chooser!!.listView
        assertEquals(listOf("Films (4)", "Séries (1)"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        shadowOf(list).performItemClick(0)
        val grid = next<SearchResultsActivity>(results)
        assertEquals("Marc Delorme", grid.intent.getStringExtra("query"))
        val shown = (0 until layOut(grid.findViewById(R.id.resultsRecycler)).childCount).map {
            grid.findViewById<RecyclerView>(R.id.resultsRecycler).getChildAt(it).findViewById<TextView>(R.id.resultTitle).text.toString()
        }
        assertEquals(setOf("Le Dernier Phare", "Les Voleurs de Minuit", "Mission Atlas", "Course Contre la Montre"), shown.toSet())
    }

    private fun layOut(grid: RecyclerView): RecyclerView {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1920, 1080)
        return grid
    }
}
