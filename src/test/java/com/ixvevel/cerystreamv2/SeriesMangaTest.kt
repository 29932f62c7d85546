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
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.device.DeviceInfo
import app.ui.BackgroundRunner
import app.ui.EpisodeListAdapter
import app.ui.FavoritesStore
import app.ui.HistoryStore
import app.ui.HosterRow
import app.ui.MangaFavoritesStore
import app.ui.SectionKey
import app.ui.WatchStatusRow
import org.json.JSONArray
import org.json.JSONObject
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

/** Streaming › Séries and Streaming › Mangas: search, seasons, episodes, latest, watch status and histories. */
@RunWith(RobolectricTestRunner::class)
class SeriesMangaTest {
    companion object {
        @BeforeClass @JvmStatic fun standIns() { StandIns.server.host(IpCheckHost::class.java).setCountry("ES") }
    }

    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun freshApp() {
        DeviceInfo::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        DeviceInfo.getPreferences(ctx).edit().clear().commit()
        HistoryStore.instance = null
        FavoritesStore.instance = null
        MangaFavoritesStore.instance = null
        BackgroundRunner.instance = null
        StandIns.server.host(IpCheckHost::class.java).setCountry("ES")
    }

    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component?.className)
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun started(from: Activity): Intent = waitFor("startActivity") { shadowOf(from).nextStartedActivity }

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

    /** Streaming › [entry] of its wheel (Films 0, Séries 1, Mangas 2 …) › [step] of that menu's wheel. */
    private fun <T : Activity> fromStreaming(entry: Int, step: Int, type: Class<T>): T {
        val streaming = open(Intent(ctx, StreamingActivity::class.java), StreamingActivity::class.java)
        pick(streaming.findViewById(R.id.menuWheel), entry)
        val menu = Robolectric.buildActivity(Class.forName(shadowOf(streaming).peekNextStartedActivity().component!!.className) as Class<Activity>, shadowOf(streaming).nextStartedActivity).setup().get()
        pick(menu.findViewById(R.id.menuWheel), step)
        return open(started(menu), type)
    }

    /** Types [text] on the virtual keyboard and presses Done. */
    private fun typeAndDone(screen: Activity, text: String) {
        fun k(name: String) = screen.findViewById<View>(screen.resources.getIdentifier(name, "id", screen.packageName))
        for (c in text) k("key" + c.uppercaseChar()).performClick()
        k("keyDone").performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun item(recycler: RecyclerView, position: Int): View =
        waitFor("item $position") { recycler.findViewHolderForAdapterPosition(position)?.itemView }

    /** What a seasons or episodes screen shows: headers as they are, rows as "label · status". */
    private fun rows(screen: Activity): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.episodesRecycler)
        // Tall enough for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1920, 5000)
        return (0 until list.adapter!!.itemCount).map { i ->
            val texts = texts(item(list, i))
            if (texts.size == 1) texts[0] else texts.first() + " · " + texts.last()
        }
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dialog(title: String): AlertDialog =
        waitFor(title) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && shadowOf(it).title == title } }

    private fun items(dialog: AlertDialog): List<String> =
        (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }

    private fun choose(dialog: AlertDialog, label: String) {
        dialog.listView.performItemClick(null, items(dialog).indexOf(label), 0L)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun titles(name: String): List<String> {
        val file = File(ctx.filesDir, name)
        if (!file.exists()) return emptyList()
        val array = JSONArray(file.readText())
        return (0 until array.length()).map { array.getJSONObject(it).optString("title") }
    }

    /** Séries › Rechercher [query] › the first result › its seasons screen. */
    private fun seasonsOf(query: String): SeriesSeasonsActivity {
        val search = fromStreaming(1, 0, SeriesSearchActivity::class.java)
        typeAndDone(search, query)
        val results = open(started(search), SearchResultsActivity::class.java)
        item(results.findViewById(R.id.resultsRecycler), 0).performClick()
        return open(started(results), SeriesSeasonsActivity::class.java)
    }

    @Test
    fun seriesSearchListsSeasonsThenEpisodesThenTheEpisodeSources() {
        val search = fromStreaming(1, 0, SeriesSearchActivity::class.java)
        typeAndDone(search, "les")
        val next = started(search)
        assertEquals("series", next.getStringExtra("mediaType"))
        val results = open(next, SearchResultsActivity::class.java)
        assertEquals("Séries : les", results.findViewById<TextView>(R.id.resultsTitle).text.toString())
        // Series only (the films "Les Enfants du Vent" … are left out), one card per series: French-Stream and
        // CineStream name it without a year, Movix and DuLourd with 2022.
        assertEquals(listOf("Les Chroniques d'Aldaran", "Les Gardiens de Brume"), results.filmsAdapter!!.items.map { (it as HistoryFilm).title })

        item(results.findViewById(R.id.resultsRecycler), 1).performClick()
        val seasons = open(started(results), SeriesSeasonsActivity::class.java)
        assertEquals("Saisons : Les Gardiens de Brume", seasons.findViewById<TextView>(R.id.episodesTitle).text.toString())
        // The seasons of each site of the card, a section per site in the order they answer (CineStream lists none).
        val seasonRows = rows(seasons)
        assertEquals(listOf("DuLourd (2)", "French-Stream (2)", "Movix (2)"), seasonRows.filterNot { it.startsWith("Saison") }.sorted())
        val fs = seasonRows.indexOf("French-Stream (2)")
        assertEquals(listOf("Saison 1 · Non lu", "Saison 2 · Non lu"), seasonRows.subList(fs + 1, fs + 3))
        // The series opened is kept in the series history.
        assertEquals(listOf("Les Gardiens de Brume"), titles("series_history.json"))

        item(seasons.findViewById(R.id.episodesRecycler), fs + 2).performClick()
        val episodes = open(started(seasons), SeriesEpisodesActivity::class.java)
        assertEquals("Épisodes : Les Gardiens de Brume · Saison 2", episodes.findViewById<TextView>(R.id.episodesTitle).text.toString())
        assertEquals(listOf("French-Stream (3)", "Épisode 1 — Le commencement · Non lu", "Épisode 2 — Premiers pas · Non lu", "Épisode 3 — Épisode 3 · Non lu"), rows(episodes))

        item(episodes.episodesRecycler, 3).performClick()
        val hosters = open(started(episodes), HostersActivity::class.java)
        assertEquals("Lecteurs : Les Gardiens de Brume · Saison 2 · Ép. 3", hosters.findViewById<TextView>(R.id.hostersTitle).text.toString())
        // French versions of that episode only (its VOSTFR player is left out).
        val rows = hosters.adapter!!.items
        assertEquals(listOf("French-Stream (1)"), rows.filterIsInstance<SectionKey>().map { it.sourceName })
        assertEquals(listOf("https://hoster.example/e/s01-s2e3-vf"), rows.filterIsInstance<HosterRow>().map { it.hoster.url })
    }

    @Test
    fun latestSeriesListsBothPagesOfTheSiteAndAPickSearchesIt() {
        val latest = fromStreaming(1, 2, SeriesLastAddedActivity::class.java)
        assertEquals("Derniers ajouts séries · French-Stream", latest.findViewById<TextView>(R.id.lastAddedTitle).text.toString())
        waitFor("latest") { latest.resultsAdapter.items.takeIf { it.isNotEmpty() } }
        // French-Stream lists each season on its own, latest first: both pages of series/ (18 + 2).
        val shown = latest.resultsAdapter.items.map { (it as com.ixvevel.cerystreamv2.sources.SearchResult).title }
        assertEquals(20, shown.size)
        assertEquals(listOf("Les Gardiens de Brume - Saison 2", "Brigade Nord - Saison 3", "Les Gardiens de Brume - Saison 1"), shown.take(3))
        assertEquals(listOf("Les Chroniques d'Aldaran - Saison 2", "Les Chroniques d'Aldaran - Saison 1"), shown.takeLast(2))
        assertTrue(StandIns.server.requests().any { it["url"].toString().endsWith("french-stream.one/series/page/2/") })
        assertEquals("Page 1 / 1 · 20 jaquette(s)", latest.findViewById<TextView>(R.id.tvPageInfo).text.toString())

        // Picking "Brigade Nord - Saison 3" searches every source and shows the series found.
        item(latest.resultsRecycler, 1).performClick()
        val next = started(latest)
        assertEquals("series", next.getStringExtra("mediaType"))
        val results = open(next, SearchResultsActivity::class.java)
        assertEquals("Séries : Brigade Nord - Saison 3", results.findViewById<TextView>(R.id.resultsTitle).text.toString())
        assertEquals(listOf("Brigade Nord"), results.filmsAdapter!!.items.map { (it as HistoryFilm).title })
    }

    private fun watchStatus(): JSONObject = JSONObject(File(ctx.filesDir, "watch_status.json").readText())

    @Test
    fun watchStatusPerSeasonAndEpisodeFromTheDialogAndFromPlayingIsKept() {
        val seasons = seasonsOf("brigade")
        val seasonList = seasons.findViewById<RecyclerView>(R.id.episodesRecycler)
        // French-Stream's section (the sites answer in any order).
        val fs = rows(seasons).indexOf("French-Stream (3)")
        assertEquals(listOf("Saison 1 · Non lu", "Saison 2 · Non lu", "Saison 3 · Non lu"), rows(seasons).subList(fs + 1, fs + 4))

        // Long-press on a season: its status dialog offers the other statuses.
        assertTrue(item(seasonList, fs + 1).performLongClick())
        val seasonDialog = dialog("Statut — Saison 1")
        assertEquals(listOf("Fini", "En cours"), items(seasonDialog))
        choose(seasonDialog, "Fini")
        assertEquals("watched", watchStatus().getString("brigade nord|S1"))
        assertEquals("Saison 1 · Fini", rows(seasons)[fs + 1])

        // Its episodes are all finished; one is set back to "Non lu", the others stay finished.
        item(seasonList, fs + 1).performClick()
        val episodes = open(started(seasons), SeriesEpisodesActivity::class.java)
        assertEquals(List(5) { "Fini" }, rows(episodes).drop(1).map { it.substringAfterLast(" · ") })
        assertTrue(item(episodes.episodesRecycler, 2).performLongClick())
        val episodeDialog = dialog("Statut — Ép. 2")
        assertEquals(listOf("En cours", "Non lu"), items(episodeDialog))
        choose(episodeDialog, "Non lu")
        assertEquals(listOf("Fini", "Non lu", "Fini", "Fini", "Fini"), rows(episodes).drop(1).map { it.substringAfterLast(" · ") })

        // Playing episode 2 to its end: it is finished, and the next one starts; shown finished
        // through its season, it stays finished.
        item(episodes.episodesRecycler, 2).performClick()
        val hosters = open(started(episodes), HostersActivity::class.java)
        item(hosters.hostersRecycler, 1).performClick()
        val player = open(started(hosters), PlayerActivity::class.java)
        val exo = waitFor("READY", 30) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); player.player?.takeIf { it.playbackState == Player.STATE_READY } }
        exo.seekTo(exo.duration)
        waitFor("episode 3 playing", 30) { player.resumeKey.takeIf { it == "ep:brigade nord|S1|E3" } }
        assertEquals("watched", watchStatus().getString("brigade nord|S1|E2"))
        assertFalse(watchStatus().has("brigade nord|S1|E3"))
        player.finish()
        shadowOf(Looper.getMainLooper()).idle()

        // Kept across restarts: the screens opened again read the same statuses.
        val seasonsAgain = open(seasons.intent, SeriesSeasonsActivity::class.java)
        assertEquals(listOf("French-Stream (3)", "Saison 1 · Fini", "Saison 2 · Non lu", "Saison 3 · Non lu"), rows(seasonsAgain).subList(fs, fs + 4))
        val episodesAgain = open(episodes.intent, SeriesEpisodesActivity::class.java)
        assertEquals(List(5) { "Fini" }, rows(episodesAgain).drop(1).map { it.substringAfterLast(" · ") })
    }

    @Test
    fun seriesHistoryListsReopensRemovesAndClears() {
        // Two series opened from the search, the latest first.
        seasonsOf("brume")
        seasonsOf("station")
        assertEquals(listOf("Station Orion", "Les Gardiens de Brume"), titles("series_history.json"))

        val history = fromStreaming(1, 1, SeriesHistoryActivity::class.java)
        val grid = history.findViewById<RecyclerView>(R.id.historyRecycler)
        fun shown() = history.historyAdapter.items.map { (it as HistoryFilm).title }
        assertEquals(listOf("Station Orion", "Les Gardiens de Brume"), shown())

        // A title reopens its seasons.
        item(grid, 1).performClick()
        val seasons = open(started(history), SeriesSeasonsActivity::class.java)
        assertEquals("Saisons : Les Gardiens de Brume", seasons.findViewById<TextView>(R.id.episodesTitle).text.toString())

        // Long-press › remove takes that one out; clear-all empties the rest.
        longPressAndPick(item(grid, 0), "Supprimer de l'historique")
        confirm()
        assertEquals(listOf("Les Gardiens de Brume"), titles("series_history.json"))
        assertEquals(listOf("Les Gardiens de Brume"), shown())
        history.findViewById<View>(R.id.btnClearHistory).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        confirm()
        assertEquals(emptyList<String>(), titles("series_history.json"))
        assertTrue(shown().isEmpty())
    }

    @Test
    fun mangaSearchScrapesSeasonsAndEpisodesAndKeepsHistoryAndFavourites() {
        val search = fromStreaming(2, 0, MangaSearchActivity::class.java)
        typeAndDone(search, "sakura")
        val next = started(search)
        assertEquals("manga", next.getStringExtra("mediaType"))
        val results = open(next, SearchResultsActivity::class.java)
        assertEquals("Mangas : sakura", results.findViewById<TextView>(R.id.resultsTitle).text.toString())
        val manga = results.filmsAdapter!!.items.single() as HistoryFilm
        assertEquals("Sakura Academy (2023)", manga.title)
        assertTrue(manga.entries.single().url.startsWith("cerystream://manga-series/"))

        // The manga site's seasons, then a season's episodes, then an episode's sources.
        item(results.findViewById(R.id.resultsRecycler), 0).performClick()
        val seasonsIntent = started(results)
        assertEquals("manga", seasonsIntent.getStringExtra("mediaType"))
        val seasons = open(seasonsIntent, SeriesSeasonsActivity::class.java)
        assertEquals(listOf("DuLourd (1)", "Saison 1 · Non lu"), rows(seasons))
        item(seasons.findViewById(R.id.episodesRecycler), 1).performClick()
        val episodes = open(started(seasons), SeriesEpisodesActivity::class.java)
        assertTrue(episodes.isManga)
        val episodeRows = (episodes.episodesRecycler.adapter as EpisodeListAdapter).items.filterIsInstance<WatchStatusRow>()
        assertEquals((1..5).map { "Épisode $it — Épisode $it" }, episodeRows.map { it.label })
        item(episodes.episodesRecycler, 1).performClick()
        val hosters = open(started(episodes), HostersActivity::class.java)
        assertEquals(listOf("https://hoster.example/e/s05-s1e1-vf"), hosters.adapter!!.items.filterIsInstance<HosterRow>().map { it.hoster.url })

        // Manga history lists it; long-press › favourite adds it to the manga favourites.
        assertEquals(listOf("Sakura Academy (2023)"), titles("manga_history.json"))
        val history = fromStreaming(2, 1, MangaHistoryActivity::class.java)
        val grid = history.findViewById<RecyclerView>(R.id.historyRecycler)
        assertEquals(listOf("Sakura Academy (2023)"), texts(item(grid, 0)).filter { it.startsWith("Sakura") })
        longPressAndPick(item(grid, 0), "Mettre en favoris")
        assertEquals(listOf("Sakura Academy (2023)"), titles("manga_favorites.json"))
        val favourites = open(Intent(ctx, MangaFavoritesActivity::class.java), MangaFavoritesActivity::class.java)
        assertEquals(listOf("Sakura Academy (2023)"), texts(item(favourites.findViewById(R.id.favoritesRecycler), 0)).filter { it.startsWith("Sakura") })
    }
}
