package com.ixvevel.cerystreamv2

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.device.DeviceInfo
import app.ui.ActorFavoritesManager
import app.ui.BackgroundRunner
import app.ui.FavoritesStore
import app.ui.HistoryStore
import app.ui.MangaFavoritesStore
import app.ui.SeriesFavorites
import app.ui.SourceSearchKt
import org.json.JSONArray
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
import org.robolectric.shadows.ShadowDialog
import stubs.server.hosts.IpCheckHost
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/** Streaming › Films › Historiques and Streaming › Favoris, seeded through the app's own stores. */
@RunWith(RobolectricTestRunner::class)
class HistoryFavoritesTest {
    companion object {
        @BeforeClass @JvmStatic fun standIns() { StandIns.server.host(IpCheckHost::class.java).setCountry("ES") }
    }

    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun freshApp() {
        DeviceInfo::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        DeviceInfo.getPreferences(ctx).edit().clear().commit()
        // The stores are shared instances made on first use: each test has its own filesDir.
        HistoryStore.instance = null
        FavoritesStore.instance = null
        // Streaming is for Spain: the ip-check answers ES, and no earlier answer is cached.
        StandIns.server.host(IpCheckHost::class.java).setCountry("ES")
        BackgroundRunner.instance = null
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

    private fun streaming(): StreamingActivity {
        // No ip-check answer given before the country was set is kept.
        BackgroundRunner.instance = null
        return open(Intent(ctx, StreamingActivity::class.java), StreamingActivity::class.java)
    }

    /** A film as the search finds it on the film sites. */
    private fun found(query: String): HistoryFilm {
        val result = AtomicReference<List<*>>()
        SourceSearchKt.searchQuery(ctx, query) { films: Any? -> result.set(films as List<*>); kotlin.Unit }
        return waitFor("search $query") { result.get() }.first() as HistoryFilm
    }

    private fun titles(name: String): List<String> {
        val file = File(ctx.filesDir, name)
        if (!file.exists()) return emptyList()
        val array = JSONArray(file.readText())
        return (0 until array.length()).map { array.getJSONObject(it).optString("title") }
    }

    private fun card(recycler: RecyclerView, position: Int): View =
        waitFor("card $position") { recycler.findViewHolderForAdapterPosition(position)?.itemView }

    @Test
    fun historyListsNewestFirstByPageReopensRemovesAndClears() {
        val store = HistoryStore.get(ctx)
        for (i in 1..30) {
            store.addFilm(HistoryFilm("Film d'archive $i", "", listOf(HistorySourceEntry("https://french-stream.example/films/archive-$i.html", "French-Stream"))), false)
        }
        store.addFilm(found("La Vallée des Loups"), false)
        store.addFilm(found("Le Dernier Phare"), false)

        val films = streaming()
        pick(films.findViewById(R.id.menuWheel), 0)
        val menu = open(shadowOf(films).nextStartedActivity, FilmsActivity::class.java)
        pick(menu.findViewById(R.id.menuWheel), 1)
        val history = open(shadowOf(menu).nextStartedActivity, HistoryActivity::class.java)
        val recycler = history.findViewById<RecyclerView>(R.id.historyRecycler)
        val pageInfo = history.findViewById<TextView>(R.id.tvPageInfo)

        // Newest first, 30 to a page.
        fun shown() = history.historyAdapter.items.map { (it as HistoryFilm).title }
        assertEquals("Page 1 / 2 · 32 jaquette(s)", pageInfo.text.toString())
        assertEquals(30, shown().size)
        assertEquals(listOf("Le Dernier Phare", "La Vallée des Loups", "Film d'archive 30"), shown().take(3))
        history.findViewById<View>(R.id.btnPageNext).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Page 2 / 2 · 32 jaquette(s)", pageInfo.text.toString())
        assertEquals(listOf("Film d'archive 2", "Film d'archive 1"), shown())
        history.findViewById<View>(R.id.btnPagePrev).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // A title reopens its sources on the sites it was found on.
        card(recycler, 0).performClick()
        val hosters = waitFor("hosters") { shadowOf(history).nextStartedActivity }
        assertEquals(HostersActivity::class.java.name, hosters.component?.className)
        assertEquals("Le Dernier Phare", hosters.getStringExtra("title"))

        // Long-press › Supprimer de l'historique removes that one film.
        longPressAndPick(card(recycler, 1), "Supprimer de l'historique")
        confirm()
        assertFalse(titles("history.json").contains("La Vallée des Loups"))
        assertEquals(31, titles("history.json").size)
        assertEquals(listOf("Le Dernier Phare", "Film d'archive 30"), shown().take(2))

        // Clear-all empties it.
        history.findViewById<View>(R.id.btnClearHistory).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        confirm()
        assertEquals(emptyList<String>(), titles("history.json"))
        assertTrue(shown().isEmpty())
        assertEquals(View.GONE, history.findViewById<View>(R.id.btnClearHistory).visibility)
    }

    @Test
    fun favoritesMenuCountsFoldersAndFilmsFolderListsOpensAndRemoves() {
        FavoritesStore.get(ctx).addFilm(found("Orbite Zéro"), false)
        FavoritesStore.get(ctx).addFilm(found("Le Dernier Phare"), false)
        SeriesFavorites.get(ctx).add(HistoryFilm("Les Gardiens - Saison 1", "", listOf(HistorySourceEntry("https://french-stream.example/series/les-gardiens-saison-1.html", "French-Stream"))), false)
        MangaFavoritesStore.get(ctx).add(HistoryFilm("Kaze no Ken", "", listOf(HistorySourceEntry("https://anime-sama.example/catalogue/kaze-no-ken/", "Anime-Sama"))))
        ActorFavoritesManager.get(ctx).addFavorite("Claire Vasseur", "")
        ActorFavoritesManager.get(ctx).addFavorite("Marc Delorme", "")

        val streaming = streaming()
        pick(streaming.findViewById(R.id.menuWheel), 3)
        val menuIntent = shadowOf(streaming).nextStartedActivity
        assertEquals(FavoritesMenuActivity::class.java.name, menuIntent.component?.className)
        val menuScreen = Robolectric.buildActivity(FavoritesMenuActivity::class.java, menuIntent).setup()
        val menu = menuScreen.get()
        fun count(folder: Int) = menu.findViewById<View>(folder).findViewById<TextView>(R.id.folderCount).text.toString()
        assertEquals(listOf("2", "1", "1", "2"), listOf(R.id.folderFilms, R.id.folderSeries, R.id.folderMangas, R.id.folderActors).map { count(it) })

        menu.findViewById<View>(R.id.folderFilms).performClick()
        val favorites = open(shadowOf(menu).nextStartedActivity, FavoritesActivity::class.java)
        val recycler = favorites.findViewById<RecyclerView>(R.id.favoritesRecycler)
        assertEquals(listOf("Le Dernier Phare", "Orbite Zéro"), favorites.adapter.items.map { (it as HistoryFilm).title })

        // A pick searches the title on the sites again and opens its sources.
        card(recycler, 1).performClick()
        val next = waitFor("sources") { shadowOf(favorites).nextStartedActivity }
        assertEquals(HostersActivity::class.java.name, next.component?.className)
        assertEquals("Orbite Zéro", next.getStringExtra("title"))

        // Long-press › Retirer des favoris.
        longPressAndPick(card(recycler, 0), "Retirer des favoris")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Orbite Zéro"), titles("favorites.json"))
        assertEquals(listOf("Orbite Zéro"), favorites.adapter.items.map { (it as HistoryFilm).title })

        // Back on the menu, the count follows.
        menuScreen.pause().resume()
        assertEquals("1", count(R.id.folderFilms))
    }
}
