package com.ixvevel.cerystreamv2

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.device.DeviceInfo
import app.ui.HosterRow
import app.ui.SourceSearchKt
import com.ixvevel.cerystreamv2.sources.HosterResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.hosts.HosterHost
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    companion object {
        /** Before the application starts, so its first https call already trusts the stand-in. */
        @BeforeClass @JvmStatic fun standIns() { StandIns.server }
    }

    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun freshApp() {
        DeviceInfo::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        DeviceInfo.getPreferences(ctx).edit().clear().commit()
        ctx.getSharedPreferences("cerystreamv2", Context.MODE_PRIVATE).edit().clear().commit()
    }

    private fun started(from: Activity): Intent = waitFor("startActivity") { shadowOf(from).nextStartedActivity }

    private fun row(hosters: HostersActivity, position: Int) =
        waitFor("row $position") { hosters.hostersRecycler.findViewHolderForAdapterPosition(position)?.itemView }

    /** HostersActivity as a film's result card opens it: the 4-site search, then the card's click. */
    private fun hostersFor(query: String): HostersActivity {
        val found = AtomicReference<List<*>>()
        SourceSearchKt.searchQuery(ctx, query) { films: Any? -> found.set(films as List<*>); kotlin.Unit }
        val films = waitFor("search") { found.get() }
        val intent = Intent(ctx, SearchResultsActivity::class.java).putExtra("query", query).putExtra("films", ArrayList(films))
        val grid = Robolectric.buildActivity(SearchResultsActivity::class.java, intent).setup().get()
        waitFor("card") { grid.findViewById<RecyclerView>(R.id.resultsRecycler).findViewHolderForAdapterPosition(0)?.itemView }.performClick()
        val next = started(grid)
        assertEquals(HostersActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(HostersActivity::class.java, next).setup().get()
    }

    private fun player(intent: Intent): PlayerActivity {
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
    }

    @Test
    fun aChosenSourceIsResolvedAndPlayedOrShowsTheResolveError() {
        val hosters = hostersFor("Rire en Cascade")
        val rows = hosters.adapter!!.items
        val uqload = rows.indexOfFirst { it is HosterRow && it.hoster.url.endsWith("/f05-2") }
        val deleted = rows.indexOfFirst { it is HosterRow && it.hoster.url.endsWith("/f05-1") }

        // Uqload: its packed page is unpacked to the media URL, played with the page's cookie and Referer.
        row(hosters, uqload).performClick()
        val playing = player(started(hosters))
        val exo = waitFor("READY") { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); playing.player?.takeIf { it.playbackState == Player.STATE_READY } }
        val direct = StandIns.server.host(HosterHost::class.java).resolvesTo("f05-2")
        assertEquals(direct, playing.currentStreamUrl)
        assertEquals(direct, exo.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals(10_000L, exo.duration)
        val headers = playing.lastStreamHeaders!!
        assertEquals("https://hoster.example/e/f05-2", headers["Referer"])
        assertTrue(headers["Cookie"].orEmpty().contains("hsid="))
        assertEquals("Rire en Cascade", playing.findViewById<TextView>(R.id.tvTitle).text.toString())
        val info = playing.findViewById<TextView>(R.id.tvSourceInfo).text.toString()
        assertEquals("Uqload (VF) · VF · HD · hoster.example · French-Stream", info)
        playing.finish()

        // Netu f05-1: a deleted file, no video in the page → the resolve error, and no player left.
        row(hosters, deleted).performClick()
        val failing = player(started(hosters))
        val error = waitFor("resolve error") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && shadowOf(it).title == "Lecture impossible" } }
        assertEquals("Le lien de Netu (VF) n'a pas pu être lu. Essayez un autre lecteur.", message(error))
        assertNull(failing.player)
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(failing.isFinishing)
    }

    @Test
    fun torrentsNeedRealDebridSwitchedOnInSettings() {
        val title = "Rire en Cascade"
        val magnet = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=Rire.en.Cascade.2021.FRENCH.1080p.WEB.mp4"
        val torrent = HosterResult(magnet, "Torrentio", "Rire.en.Cascade.2021.FRENCH.1080p.WEB", "VF", "1080p", "", "Torrentio")
        // The intent FilmActionTask builds for a torrent search result.
        val intent = Intent(ctx, HostersActivity::class.java).putExtra("title", title)
            .putExtra("hosters", arrayListOf(torrent)).putExtra("isTorrent", true)

        // Real-Debrid off: the screen says so, and the source is not played.
        val off = Robolectric.buildActivity(HostersActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Torrents : $title (Real-Debrid requis)", off.findViewById<TextView>(R.id.hostersTitle).text.toString())
        val required = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(required.isShowing)
        assertEquals("Real-Debrid requis", shadowOf(required).title.toString())
        row(off, 1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(off).nextStartedActivity)

        // Paramètres › Débrideurs: switch Real-Debrid on.
        required.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val settingsIntent = started(off)
        assertEquals(SettingsActivity::class.java.name, settingsIntent.component?.className)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, settingsIntent).setup().get()
        val menu = settings.findViewById<RecyclerView>(R.id.settingsMenuRecycler)
        val entry = (0 until menu.adapter!!.itemCount).firstNotNullOf { i ->
            menu.scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idle()
            menu.findViewHolderForAdapterPosition(i)?.itemView?.let { labels(it) }?.firstOrNull { it.text.toString() == "Débrideurs" }
        }
        shadowOf(Looper.getMainLooper()).idle()
        // On the remote: focus the row (which shows its section), then OK.
        entry.requestFocus()
        entry.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val switch = waitFor("switch") { settings.findViewById<SwitchCompat>(R.id.swRealDebridPremium) }
        assertFalse(switch.isChecked)
        switch.performClick()
        assertTrue(ctx.getSharedPreferences("cerystreamv2", Context.MODE_PRIVATE).getBoolean("hoster_realdebrid_premium", false))
        assertEquals("Statut : Real-Debrid actif (torrents)", settings.findViewById<TextView>(R.id.tvRealDebridStatus).text.toString())
        shadowOf(Looper.getMainLooper()).idle()

        // The torrent source now goes to the player, as a torrent.
        val on = Robolectric.buildActivity(HostersActivity::class.java, intent).setup().get()
        assertEquals("Torrents (Real-Debrid) : $title", on.findViewById<TextView>(R.id.hostersTitle).text.toString())
        row(on, 1).performClick()
        val play = started(on)
        assertEquals(PlayerActivity::class.java.name, play.component?.className)
        assertEquals(magnet, play.getStringExtra("extra_url"))
        assertTrue(play.getBooleanExtra("extra_is_torrent", false))
    }

    private fun labels(v: android.view.View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { labels(v.getChildAt(it)) }
        else -> emptyList()
    }
}
