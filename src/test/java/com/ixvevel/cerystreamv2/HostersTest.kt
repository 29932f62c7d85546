package com.ixvevel.cerystreamv2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.cynovan.HosterFilter
import app.cynovan.PackerDecoder
import app.device.DeviceInfo
import app.ui.HosterRow
import app.ui.SectionKey
import app.ui.SourceSearchKt
import com.ixvevel.cerystreamv2.sources.HosterResult
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class HostersTest {
    companion object {
        /** Before the application starts, so its first https call already trusts the stand-in. */
        @BeforeClass @JvmStatic fun standIns() { StandIns.server }
    }

    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun freshApp() {
        DeviceInfo::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        DeviceInfo.getPreferences(ctx).edit().clear().commit()
        // The stores keep the files of the first application they saw (each test has its own filesDir).
        app.ui.HistoryStore.instance = null
        app.ui.FavoritesStore.instance = null
    }

    /** The results grid as the search opens it: SourceSearchKt.searchQuery, then DispatchTask case 11's intent. */
    private fun searchResults(query: String): SearchResultsActivity {
        val found = AtomicReference<List<*>>()
        SourceSearchKt.searchQuery(ctx, query) { films: Any? -> found.set(films as List<*>); kotlin.Unit }
        val films = waitFor("search") { found.get() }
        val intent = Intent(ctx, SearchResultsActivity::class.java)
        intent.putExtra("query", query)
        intent.putExtra("films", ArrayList(films))
        val grid = Robolectric.buildActivity(SearchResultsActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return grid
    }

    private fun card(grid: SearchResultsActivity, position: Int) =
        waitFor("card $position") { grid.findViewById<RecyclerView>(R.id.resultsRecycler).findViewHolderForAdapterPosition(position)?.itemView }

    private fun started(from: Activity): Intent = waitFor("startActivity") { shadowOf(from).nextStartedActivity }

    private fun historyTitles(name: String): List<String> {
        val file = File(ctx.filesDir, name)
        if (!file.exists()) return emptyList()
        val array = JSONArray(file.readText())
        return (0 until array.length()).map { array.getJSONObject(it).optString("title") }
    }

    @Test
    fun openingAResultListsFrenchSourcesPerSiteAndWritesHistory() {
        val grid = searchResults("La Vallée des Loups")
        val film = grid.filmsAdapter!!.items[0] as HistoryFilm
        assertEquals("La Vallée des Loups", film.title)

        card(grid, 0).performClick()
        val next = started(grid)
        assertEquals(HostersActivity::class.java.name, next.component?.className)
        val hosters = Robolectric.buildActivity(HostersActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // Every site that carries the film was asked: the raw list holds each site's players, VOSTFR and VO too.
        @Suppress("UNCHECKED_CAST")
        val raw = next.getSerializableExtra("hosters") as ArrayList<HosterResult>
        assertEquals(setOf("French-Stream", "Movix", "DuLourd"), raw.map { it.source }.toSet())
        assertTrue(raw.any { it.lang == "VOSTFR" } && raw.any { it.lang == "VO" })

        // The screen: one header per site, then its players; French only; a link served by several
        // sites is shown once, under the site ranked first (French-Stream before Movix and DuLourd),
        // and each site's own links under that site.
        assertEquals("Lecteurs : La Vallée des Loups", hosters.findViewById<TextView>(R.id.hostersTitle).text.toString())
        val rows = hosters.adapter!!.items
        assertTrue(rows[0] is SectionKey)
        val sections = rows.filterIsInstance<SectionKey>().map { it.sourceName }
        val links = rows.filterIsInstance<HosterRow>().map { it.hoster }
        assertEquals(listOf("French-Stream (2)", "Movix (1)", "DuLourd (1)"), sections)
        assertEquals(listOf("f04-1", "f04-2", "f04-mx", "f04-dl").map { "https://hoster.example/e/$it" }, links.map { it.url })
        assertEquals(listOf("French-Stream", "French-Stream", "Movix", "DuLourd"), links.map { it.source })
        assertTrue(links.all { it.lang == "VF" })

        assertTrue(historyTitles("history.json").contains("La Vallée des Loups"))
    }

    /** Long-presses [card] and returns the film menu's dialog and its buttons by label. */
    private fun longPress(card: View): Pair<AlertDialog, Map<String, Button>> {
        assertTrue(card.performLongClick())
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val list = dialog.findViewById<LinearLayout>(R.id.dialogFilmActions)!!
        val buttons = (0 until list.childCount).map { list.getChildAt(it) as Button }.associateBy { it.text.toString() }
        return dialog to buttons
    }

    private fun press(menu: Pair<AlertDialog, Map<String, Button>>, label: String) {
        menu.second.getValue(label).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun watchStatus(): JSONObject =
        File(ctx.filesDir, "watch_status.json").let { if (it.exists()) JSONObject(it.readText()) else JSONObject() }

    @Test
    fun longPressMenuActsOnTheFilm() {
        DeviceInfo.storeAccount(ctx, "alice", "alice-pass-1", "alice-BOX")
        // A status change recreates the grid (ResultsAction kind 2): follow the screen shown.
        var shown: SearchResultsActivity? = null
        (ctx as android.app.Application).registerActivityLifecycleCallbacks(object : android.app.Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, b: android.os.Bundle?) { if (a is SearchResultsActivity) shown = a }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: android.os.Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
        searchResults("La Vallée des Loups")
        val grid = { shown!! }
        val title = "La Vallée des Loups"
        val statusKey = "la vallée des loups|FILM"

        // The results grid offers no history removal (no callback there): favourite, share, infos, status.
        var menu = longPress(card(grid(), 0))
        assertEquals(title, menu.first.findViewById<TextView>(R.id.dialogFilmTitle)!!.text.toString())
        assertEquals(listOf("Mettre en favoris", "Partager", "Infos", "Fini", "En cours"), menu.second.keys.toList())

        press(menu, "Mettre en favoris")
        assertTrue(historyTitles("favorites.json").contains(title))
        menu = longPress(card(grid(), 0))
        assertEquals(listOf("Retirer des favoris", "Partager", "Infos", "Fini", "En cours"), menu.second.keys.toList())
        menu.first.dismiss()

        // Status: stored in watch_status.json under the film's key; "Non lu" is the key's absence.
        val before = grid()
        press(longPress(card(grid(), 0)), "Fini")
        assertEquals("watched", watchStatus().optString(statusKey))
        assertTrue(before.isDestroyed && grid() !== before)
        menu = longPress(card(grid(), 0))
        assertEquals(listOf("Retirer des favoris", "Partager", "Infos", "En cours", "Non lu"), menu.second.keys.toList())
        press(menu, "En cours")
        assertEquals("in_progress", watchStatus().optString(statusKey))
        press(longPress(card(grid(), 0)), "Non lu")
        assertFalse(watchStatus().has(statusKey))

        // Infos opens the film's page.
        press(longPress(card(grid(), 0)), "Infos")
        val info = started(grid())
        assertEquals(FilmInfoActivity::class.java.name, info.component?.className)
        assertEquals(title, info.getStringExtra("extra_film_info_title"))
        val infoScreen = Robolectric.buildActivity(FilmInfoActivity::class.java, info).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(infoScreen.isFinishing)

        // Partager opens the device list and asks the share service for it.
        press(longPress(card(grid(), 0)), "Partager")
        val share = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Partager : $title", share.findViewById<TextView>(R.id.tvShareTargetTitle)!!.text.toString())
        waitFor("share.php") { StandIns.server.requests().firstOrNull { "/app-share/share.php" in it["url"].toString() } }
        share.dismiss()

        // Remove from history: offered on the History screen's cards, after a confirmation.
        // (after a touch long-press the card ignores taps until it is bound again; OK on the remote opens it)
        val okKey = card(grid(), 0)
        assertTrue(okKey.requestFocus())
        okKey.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER))
        okKey.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_CENTER))
        started(grid())
        assertTrue(historyTitles("history.json").contains(title))
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val historyCard = waitFor("history card") { history.findViewById<RecyclerView>(R.id.historyRecycler).findViewHolderForAdapterPosition(0)?.itemView }
        press(longPress(historyCard), "Supprimer de l'historique")
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Retirer « $title » de l'historique ?", message(confirm))
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(historyTitles("history.json").contains(title))
    }

    @Test
    fun sourceNamesAndPackedPagesAreReadWordForWord() {
        // Cinema-copy markers count as whole words: "Scream" and "Camping" are films, not SCR or CAM copies.
        val names = listOf("Scream FRENCH 1080p", "Camping 3 FRENCH 720p", "Film CAM FRENCH", "Film HDTS FRENCH")
        val kept = HosterFilter.filterFrench(names.map { HosterResult("https://hoster.example/e/1", "hoster.example", it, "VF", "") })
        assertEquals(names.take(2), kept.map { it.name })

        // A script packed in the packer's common radix 62: the words from 36 on are numbered with capitals.
        val words = List(40) { "w$it" }
        val packed = "eval(function(p,a,c,k,e,d){while(c--)if(k[c])p=p.replace(c.toString(a),k[c]);return p}('" +
            "0123456789abcdefghijklmnopqrstuvwxyzABCD".toList().joinToString(" ") + "',62,40,'" + words.joinToString("|") + "'.split('|'),0,{}))"
        assertEquals(words.joinToString(" "), PackerDecoder.replaceWords(packed))
    }
}
