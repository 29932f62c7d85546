package com.ixvevel.cerystreamv2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.device.DeviceInfo
import app.cynovan.XmltvEpgLoader
import app.ui.BackgroundRunner
import app.ui.MultiTypeAdapter
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.hosts.IpCheckHost
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TvTest {
    companion object {
        /** Before the application starts, so its first https call already trusts the stand-in. */
        @BeforeClass @JvmStatic fun standIns() { StandIns.server }
    }

    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun freshApp() {
        DeviceInfo::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        DeviceInfo.getPreferences(ctx).edit().clear().commit()
        BackgroundRunner.instance = null
    }

    /** A linked account, kept where DeviceInfo reads it, and the home wheel. */
    private fun startHome(): MainActivity {
        ctx.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit()
            .putString("site_username", "alice")
            .putString("custom_device_id", "alice-BOX")
            .commit()
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(ctx, MainActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return home
    }


    /** Moves the wheel [down] places and presses OK, as the remote does. */
    private fun pick(wheel: WheelMenuView, down: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        repeat(down) { wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)) }
        wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
    }

    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun tvInFranceShowsTheChannelMosaicWithTheGuideThenAGroupThenPlaysAChannelLive() {
        StandIns.server.host(IpCheckHost::class.java).setCountry("FR")
        val home = startHome()
        pick(home.menuWheel, 1)   // Streaming, TV, ...
        var next: Intent? = null
        waitUntil(20) { next = shadowOf(home).nextStartedActivity; next != null }
        val tv = open(next!!, TvOkActivity::class.java)

        // The playlist is downloaded and parsed; the guide is loaded after it.
        val grid = tv.findViewById<RecyclerView>(R.id.tvChannelsRecycler)
        waitUntil(20) { (grid.adapter?.itemCount ?: 0) > 0 && XmltvEpgLoader.loaded }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("TV", tv.findViewById<TextView>(R.id.tvMosaicTitle).text.toString())
        assertEquals("11 chaînes", tv.findViewById<TextView>(R.id.tvMosaicSubtitle).text.toString())
        val adapter = grid.adapter as MultiTypeAdapter
        val tiles = (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(grid, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
        }
        fun name(tile: View) = tile.findViewById<TextView>(R.id.tvChannelName).text.toString()
        fun programme(tile: View) = tile.findViewById<TextView>(R.id.tvChannelProgram).text.toString()
        // The main national channels lead, in the priority list's order, then the others.
        assertEquals(listOf("TF1", "France 2", "Arte", "Gulli"), tiles.take(4).map(::name))
        // Each tile shows what is on now from the XMLTV guide; a channel the guide lacks says "Direct".
        val tf1 = tiles.first { name(it) == "TF1" }
        assertEquals(XmltvEpgLoader.programsByChannel["tf1"], programme(tf1))
        assertTrue(programme(tf1) != "Direct")
        assertEquals("Direct", programme(tiles.first { name(it) == "Radio Cité TV" }))

        // A tile opens its group's channels.
        tf1.performClick()
        val channels = open(shadowOf(tv).nextStartedActivity, TvChannelsActivity::class.java)
        assertEquals("TV OK — Général", channels.findViewById<TextView>(R.id.seriesTitle).text.toString())
        assertEquals(listOf("TF1 (1080p)", "France 2 (720p)", "TV5Monde Info", "RTS 1"), channels.channels.map { it.name })

        // A channel plays live.
        pick(channels.menuWheel, 0)
        val play = shadowOf(channels).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component?.className)
        assertTrue(play.getBooleanExtra("extra_is_live", false))
        assertEquals("TF1 (1080p)", play.getStringExtra("extra_title"))
        assertEquals("http://tv-streams.example/live/tf1.mp4", play.getStringExtra("extra_url"))
        // The player takes the stream as a direct link and plays it, as live.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, play).setup().get()
        waitUntil(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); player.player?.playbackState == Player.STATE_READY }
        assertEquals(Player.STATE_READY, player.player?.playbackState)
        assertEquals("http://tv-streams.example/live/tf1.mp4", player.currentStreamUrl)
        assertEquals("Direct", player.findViewById<TextView>(R.id.tvPosition).text.toString())
    }

    /** Picks a wheel entry of the home with the ip-check answering [country]; the dialog it leads to. */
    private fun gate(country: String, down: Int): AlertDialog {
        StandIns.server.host(IpCheckHost::class.java).setCountry(country)
        val home = startHome()
        BackgroundRunner.instance = null
        val before = ShadowDialog.getLatestDialog()
        pick(home.menuWheel, down)
        var dialog: AlertDialog? = null
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            dialog = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== before && it.isShowing }
            if (dialog != null) return dialog!!
            Thread.sleep(50)
        }
        assertNull(shadowOf(home).nextStartedActivity)
        throw AssertionError("no dialog for $country")
    }

    private fun title(d: AlertDialog) = d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test
    fun streamingNeedsSpainTvNeedsFranceAndWithoutLocationAVpnIsAsked() {
        // Streaming from France, TV from Spain: refused with the country found.
        var d = gate("FR", 0)
        assertEquals("Pays non autorisé", title(d))
        assertTrue(message(d), message(d).startsWith("Streaming est réservé à : Espagne.\n\nPays détecté : Paris, France (FR)"))
        d = gate("ES", 1)
        assertEquals("Pays non autorisé", title(d))
        assertTrue(message(d), message(d).startsWith("TV est réservé à : France.\n\nPays détecté : Madrid"))

        // No location and no VPN: a VPN is asked for.
        d = gate("none", 1)
        assertEquals("VPN requis", title(d))
        assertTrue(message(d), message(d).startsWith("TV nécessite un VPN actif"))

        // The service unreachable while a VPN is on: the country can't be checked.
        val cm = ctx.getSystemService(ConnectivityManager::class.java)
        val vpn = ShadowNetworkCapabilities.newInstance()
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, vpn)
        d = gate("down", 0)
        assertEquals("Localisation indisponible", title(d))
        assertTrue(message(d), message(d).startsWith("Impossible de vérifier votre pays pour Streaming."))
    }
}
