package com.ixvevel.cerystreamv2

import android.app.Activity
import android.content.Context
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

/** Actor favourites, title info, the series/manga/actor favourite folders and the senior favourites. */
@RunWith(RobolectricTestRunner::class)
class FavoritesFoldersTest {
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
        ActorFavoritesManager.instance = null
        SeriesFavorites.instance = null
        MangaFavoritesStore.instance = null
        BackgroundRunner.instance = null
        StandIns.server.host(IpCheckHost::class.java).setCountry("ES")
        DeviceInfo.storeAccount(ctx, "alice", "alice-pass-1", "alice-BOX")
    }

    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component?.className)
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun <T : Activity> next(from: Activity, type: Class<T>): T = open(waitFor("a screen from ${from.javaClass.simpleName}") { shadowOf(from).nextStartedActivity }, type)

    private fun layOut(grid: RecyclerView): RecyclerView {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1920, 1080)
        return grid
    }

    private fun card(grid: RecyclerView, position: Int): View =
        waitFor("card $position") { layOut(grid).findViewHolderForAdapterPosition(position)?.itemView }

    private fun key(screen: Activity, action: Int) = screen.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER))

    /** Focuses [cell] and holds OK on it until the screen's menu shows; returns the menu. */
    private fun holdOk(screen: Activity, cell: View): AlertDialog {
        assertTrue(cell.requestFocus())
        // Robolectric's getCurrentFocus() answers only what its shadow was told.
        shadowOf(screen).setCurrentFocus(cell)
        val before = ShadowDialog.getLatestDialog()
        key(screen, KeyEvent.ACTION_DOWN)
        val menu = waitFor("actor menu") {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== before && it.isShowing && it.listView != null }
        }
        key(screen, KeyEvent.ACTION_UP)
        return menu
    }

    private fun items(menu: AlertDialog) = (0 until menu.listView.adapter.count).map { menu.listView.adapter.getItem(it).toString() }

    private fun pickItem(menu: AlertDialog, label: String) {
        shadowOf(menu.listView).performItemClick(items(menu).indexOf(label))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun storedActors(): List<String> {
        val array = JSONArray(File(ctx.filesDir, "actor_favorites_v4.json").readText())
        return (0 until array.length()).map { array.getJSONObject(it).getString("name") }
    }

    private fun favoritesMenu(): FavoritesMenuActivity {
        BackgroundRunner.instance = null
        val streaming = open(Intent(ctx, StreamingActivity::class.java), StreamingActivity::class.java)
        val wheel = streaming.findViewById<WheelMenuView>(R.id.menuWheel)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        wheel.setSelectedIndex(wheel.items.indexOfFirst { it.toString() == "Favoris" })
        wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        return next(streaming, FavoritesMenuActivity::class.java)
    }

    private fun type(search: Activity, text: String) {
        for (c in text) search.findViewById<View>(search.resources.getIdentifier("key" + c.uppercaseChar(), "id", search.packageName)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        search.findViewById<View>(search.resources.getIdentifier("keyDone", "id", search.packageName)).performClick()
    }

    @Test
    fun holdingOkOnAnActorAddsItAndTheActorsFolderListsOpensAndRemoves() {
        // An older favourites file is dropped; the v4 file's older entry shapes (a bare name, title/thumb) still read.
        File(ctx.filesDir, "actor_favorites_v3.json").writeText("""["Omar Sy"]""")
        File(ctx.filesDir, "actor_favorites_v4.json").writeText("""["Claire Vasseur", {"title": "Paul Lemaire", "thumb": ""}]""")

        // Acteurs › Rechercher "marc" › hold OK on Marc Delorme › Ajouter aux favoris.
        val search = open(Intent(ctx, ActorSearchActivity::class.java), ActorSearchActivity::class.java)
        type(search, "marc")
        val results = next(search, ActorResultsActivity::class.java)
        val menu = holdOk(results, card(results.resultsRecycler, 0))
        assertEquals("Marc Delorme", (menu.findViewById<TextView>(androidx.appcompat.R.id.alertTitle))!!.text.toString())
        assertEquals(listOf("Ajouter aux favoris", "Partager", "Annuler"), items(menu))
        pickItem(menu, "Ajouter aux favoris")
        assertFalse(File(ctx.filesDir, "actor_favorites_v3.json").exists())
        assertEquals(setOf("Claire Vasseur", "Paul Lemaire", "Marc Delorme"), storedActors().toSet())

        // Favoris › Acteurs lists them.
        val folders = favoritesMenu()
        assertEquals("3", folders.findViewById<View>(R.id.folderActors).findViewById<TextView>(R.id.folderCount).text.toString())
        folders.findViewById<View>(R.id.folderActors).performClick()
        val actors = next(folders, ActorFavoritesActivity::class.java)
        // The screen's first focus is posted to the grid's first cell: let it land.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        fun shown() = actors.actorsAdapter.actors.map { it.name }
        assertEquals(setOf("Claire Vasseur", "Paul Lemaire", "Marc Delorme"), shown().toSet())
        val marc = shown().indexOf("Marc Delorme")

        // A short OK on an actor searches its films and series.
        assertTrue(card(actors.favoritesRecycler, marc).requestFocus())
        key(actors, KeyEvent.ACTION_DOWN)
        key(actors, KeyEvent.ACTION_UP)
        val chooser = waitFor("films/series chooser") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.listView != null } }
        assertEquals(listOf("Films (4)", "Séries (1)"), items(chooser))
        pickItem(chooser, "Films (4)")
        val grid = next(actors, SearchResultsActivity::class.java)
        assertEquals("Marc Delorme", grid.intent.getStringExtra("query"))

        // Holding OK offers to remove it.
        val remove = holdOk(actors, card(actors.favoritesRecycler, marc))
        assertEquals(listOf("Retirer des favoris", "Partager", "Annuler"), items(remove))
        pickItem(remove, "Retirer des favoris")
        assertEquals(setOf("Claire Vasseur", "Paul Lemaire"), storedActors().toSet())
        assertEquals(setOf("Claire Vasseur", "Paul Lemaire"), shown().toSet())

        // Long-press on the title empties the folder after a confirmation.
        assertTrue(actors.findViewById<View>(R.id.resultsTitle).performLongClick())
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), storedActors())
        assertTrue(shown().isEmpty())
    }

    @Test
    fun titleInfoShowsTheCastFromTheFilmPageAndHoldingOkOnAnActorAddsIt() {
        // Films › Rechercher finds the film; long-press › Infos.
        val results = Intent(ctx, SearchResultsActivity::class.java).putExtra("query", "Le Dernier Phare")
            .putExtra("films", ArrayList(found("Le Dernier Phare")))
        val grid = open(results, SearchResultsActivity::class.java)
        longPressAndPick(card(grid.findViewById(R.id.resultsRecycler), 0), "Infos")
        val info = next(grid, FilmInfoActivity::class.java)
        assertEquals("INFOS FILM", info.findViewById<TextView>(R.id.filmInfoTitleBar).text.toString())
        assertEquals("Le Dernier Phare", info.findViewById<TextView>(R.id.filmInfoTitle).text.toString())

        // TMDB does not know the film: the cast comes from its page on the site.
        val cast = waitFor("cast", 30) { info.castGrid.adapter?.takeIf { it.itemCount > 0 } }
        val names = (0 until cast.itemCount).map { card(info.castGrid, it).findViewById<TextView>(R.id.resultTitle).text.toString() }
        assertEquals(listOf("Claire Vasseur", "Marc Delorme"), names)

        // Holding OK on an actor for 2 s: the actor menu; Ajouter aux favoris.
        val menu = holdOk(info, card(info.castGrid, 1))
        assertEquals(listOf("Ajouter aux favoris", "Partager", "Annuler"), items(menu))
        pickItem(menu, "Ajouter aux favoris")
        assertEquals(listOf("Marc Delorme"), storedActors())
        assertEquals(listOf("Retirer des favoris", "Partager", "Annuler"), items(holdOk(info, card(info.castGrid, 1))))
    }

    /** Films, series and mangas as the site search finds them. */
    private fun found(query: String, search: (Context, String, (Any?) -> Unit) -> Unit = SourceSearchKt::searchQuery): List<HistoryFilm> {
        val result = AtomicReference<List<*>>()
        search(ctx, query) { films: Any? -> result.set(films as List<*>); kotlin.Unit }
        return waitFor("search $query", 30) { result.get() }.map { it as HistoryFilm }
    }

    private fun titles(name: String): List<String> {
        val array = JSONArray(File(ctx.filesDir, name).readText())
        return (0 until array.length()).map { array.getJSONObject(it).optString("title") }
    }

    @Test
    fun seriesAndMangaFoldersListOpenAndRemove() {
        // Added as the series and manga searches find them.
        for (q in listOf("Les Gardiens de Brume", "Station Orion")) SeriesFavorites.get(ctx).add(found(q, SourceSearchKt::searchTitle).first(), false)
        MangaFavoritesStore.get(ctx).add(found("Kaze no Ken", SourceSearchKt::searchRequest).first())
        val folders = favoritesMenu()
        fun count(folder: Int) = folders.findViewById<View>(folder).findViewById<TextView>(R.id.folderCount).text.toString()
        assertEquals(listOf("0", "2", "1", "0"), listOf(R.id.folderFilms, R.id.folderSeries, R.id.folderMangas, R.id.folderActors).map { count(it) })

        // Séries: the list, a pick opens the series' seasons, long-press removes one.
        folders.findViewById<View>(R.id.folderSeries).performClick()
        val series = next(folders, SeriesFavoritesActivity::class.java)
        val seriesGrid = series.findViewById<RecyclerView>(R.id.favoritesRecycler)
        fun seriesShown() = series.adapter.items.map { (it as HistoryFilm).title }
        assertEquals(listOf("Station Orion", "Les Gardiens de Brume"), seriesShown())
        card(seriesGrid, 0).performClick()
        val seasons = waitFor("seasons", 60) { shadowOf(series).nextStartedActivity }
        assertEquals(SeriesSeasonsActivity::class.java.name, seasons.component?.className)
        assertEquals("Station Orion", seasons.getStringExtra("title"))
        longPressAndPick(card(seriesGrid, 0), "Retirer des favoris")
        assertEquals(listOf("Les Gardiens de Brume"), titles("series_favorites.json"))
        assertEquals(listOf("Les Gardiens de Brume"), seriesShown())

        // Mangas: the same, the seasons as mangas.
        folders.findViewById<View>(R.id.folderMangas).performClick()
        val mangas = next(folders, MangaFavoritesActivity::class.java)
        val mangaGrid = mangas.findViewById<RecyclerView>(R.id.favoritesRecycler)
        assertEquals(listOf("Kaze no Ken"), mangas.favoritesAdapter.items.map { (it as HistoryFilm).title })
        card(mangaGrid, 0).performClick()
        val manga = waitFor("manga seasons", 60) { shadowOf(mangas).nextStartedActivity }
        assertEquals(SeriesSeasonsActivity::class.java.name, manga.component?.className)
        assertEquals("Kaze no Ken" to "manga", manga.getStringExtra("title") to manga.getStringExtra("mediaType"))
        longPressAndPick(card(mangaGrid, 0), "Retirer des favoris")
        assertEquals(emptyList<String>(), titles("manga_favorites.json"))
        assertTrue(mangas.favoritesAdapter.items.isEmpty())
    }

    @Test
    fun seniorFavoritesShowFilmsAndSeriesWithTheirOwnPagersAndATitleOpensItsSearch() {
        for (i in 1..11) FavoritesStore.get(ctx).addFilm(HistoryFilm("Film d'archive $i", "", listOf(HistorySourceEntry("https://french-stream.one/archive-$i.html", "French-Stream"))), false)
        FavoritesStore.get(ctx).addFilm(found("Orbite Zéro").first(), false)
        for (q in listOf("Les Gardiens de Brume", "Station Orion")) SeriesFavorites.get(ctx).add(found(q, SourceSearchKt::searchTitle).first(), false)

        // The senior home, as Settings › Mode senior leaves it.
        DeviceInfo.getPreferences(ctx).edit().putBoolean("senior_mode_enabled", true).commit()
        val home = open(Intent(ctx, MainActivity::class.java), MainActivity::class.java)
        home.findViewById<View>(R.id.btnSeniorFavorites).performClick()
        val senior = next(home, SeniorFavoritesActivity::class.java)
        fun label(id: Int) = senior.findViewById<TextView>(id).text.toString()
        fun films() = senior.filmsAdapter.allResults.map { it.title }
        fun series() = senior.seriesAdapter.allResults.map { it.title }
        assertEquals("Page 1 / 2 · 12 jaquette(s)", label(R.id.seniorFilmsTvPageInfo))
        assertEquals(listOf("Orbite Zéro") + (11 downTo 3).map { "Film d'archive $it" }, films())
        assertEquals("Page 1 / 1 · 2 jaquette(s)", label(R.id.seniorSeriesTvPageInfo))
        assertEquals(View.GONE, senior.findViewById<View>(R.id.seniorSeriesPageBar).visibility)
        assertEquals(listOf("Station Orion", "Les Gardiens de Brume"), series())

        // A film opens its search on the sites, a series its seasons.
        val filmsGrid = senior.findViewById<RecyclerView>(R.id.seniorFilmsRecycler)
        card(filmsGrid, 0).performClick()
        val sources = waitFor("film sources", 60) { shadowOf(senior).nextStartedActivity }
        assertEquals(HostersActivity::class.java.name, sources.component?.className)
        assertEquals("Orbite Zéro", sources.getStringExtra("title"))
        val seriesGrid = senior.findViewById<RecyclerView>(R.id.seniorSeriesRecycler)
        card(seriesGrid, 1).performClick()
        val seasons = waitFor("seasons", 60) { shadowOf(senior).nextStartedActivity }
        assertEquals(SeriesSeasonsActivity::class.java.name, seasons.component?.className)
        assertEquals("Les Gardiens de Brume", seasons.getStringExtra("title"))

        // Long-press on a series: it is known as a favourite series, offered for removal.
        longPressAndPick(card(seriesGrid, 1), "Retirer des favoris")
        assertEquals(listOf("Station Orion"), titles("series_favorites.json"))

        // The films' pager turns the films only.
        senior.findViewById<View>(R.id.seniorFilmsBtnPageNext).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Page 2 / 2 · 12 jaquette(s)", label(R.id.seniorFilmsTvPageInfo))
        assertEquals(listOf("Film d'archive 2", "Film d'archive 1"), films())
        assertEquals(listOf("Station Orion"), series())
    }
}
