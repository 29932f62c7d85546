package com.ixvevel.cerystreamv2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.device.DeviceInfo
import app.ui.AppUtils
import app.ui.BackgroundRunner
import app.ui.EpisodeListAdapter
import app.ui.FavoritesStore
import app.ui.HistoryStore
import app.ui.HosterRow
import app.ui.Section
import app.ui.SourceSearchKt
import app.ui.WatchStatus
import com.ixvevel.cerystreamv2.sources.EpisodeResult
import com.ixvevel.cerystreamv2.sources.HosterResult
import com.ixvevel.cerystreamv2.sources.SeasonResult
import org.json.JSONObject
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
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowToast
import stubs.server.hosts.HosterHost
import stubs.server.hosts.IpCheckHost
import stubs.server.hosts.RealDebridHost
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/** The player: resume, episodes, track pickers, and torrents through Real-Debrid. */
@RunWith(RobolectricTestRunner::class)
class PlayerJobsTest {
    companion object {
        /** Before the application starts, so its first https call already trusts the stand-in. */
        @BeforeClass @JvmStatic fun standIns() { StandIns.server.host(IpCheckHost::class.java).setCountry("ES") }
    }

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val hosterHost get() = StandIns.server.host(HosterHost::class.java)

    @Before
    fun freshApp() {
        DeviceInfo::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        DeviceInfo.getPreferences(ctx).edit().clear().commit()
        ctx.getSharedPreferences("cerystreamv2", Context.MODE_PRIVATE).edit().clear().commit()
        HistoryStore.instance = null
        FavoritesStore.instance = null
        BackgroundRunner.instance = null
        MediaCodecUtil.clearDecoderInfoCache()
    }

    private fun started(from: Activity): Intent = waitFor("startActivity") { shadowOf(from).nextStartedActivity }

    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun item(recycler: RecyclerView, position: Int): View =
        waitFor("item $position") { recycler.findViewHolderForAdapterPosition(position)?.itemView }

    private fun key(screen: Activity, code: Int) {
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types [text] on the virtual keyboard and presses Done. */
    private fun typeAndDone(screen: Activity, text: String) {
        fun k(name: String) = screen.findViewById<View>(screen.resources.getIdentifier(name, "id", screen.packageName))
        for (c in text) k("key" + c.uppercaseChar()).performClick()
        k("keyDone").performClick()
        shadowOf(Looper.getMainLooper()).idle()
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

    /** HostersActivity as a film's result card opens it: the 4-site search, then the card's click. */
    private fun hostersFor(query: String): HostersActivity {
        val found = AtomicReference<List<*>>()
        SourceSearchKt.searchQuery(ctx, query) { films: Any? -> found.set(films as List<*>); kotlin.Unit }
        val films = waitFor("search") { found.get() }
        val intent = Intent(ctx, SearchResultsActivity::class.java).putExtra("query", query).putExtra("films", ArrayList(films))
        val grid = Robolectric.buildActivity(SearchResultsActivity::class.java, intent).setup().get()
        item(grid.findViewById(R.id.resultsRecycler), 0).performClick()
        return open(started(grid), HostersActivity::class.java)
    }

    /** Clicks the first row whose hoster's name starts with [name] and opens the player it starts. */
    private fun play(hosters: HostersActivity, name: String): PlayerActivity {
        val position = hosters.adapter!!.items.indexOfFirst { it is HosterRow && it.hoster.name.startsWith(name) }
        item(hosters.hostersRecycler, position).performClick()
        return open(started(hosters), PlayerActivity::class.java)
    }

    private fun ready(player: PlayerActivity, url: String? = null): ExoPlayer = waitFor("READY", clock = true) {
        player.player?.takeIf { it.playbackState == Player.STATE_READY && (url == null || player.currentStreamUrl == url) }
    }

    /** Presses pause once the resolved stream is handed to the player, before it is ready. */
    private fun pauseWhileLoading(player: PlayerActivity) {
        waitFor("prepare") { player.player?.takeIf { it.playWhenReady } }
        key(player, KeyEvent.KEYCODE_MEDIA_PAUSE)
    }

    /** The direct URL the stand-in's page for the hoster URL resolves to. */
    private fun direct(hosterUrl: String) = hosterHost.resolvesTo(hosterUrl.substringAfterLast('/'))

    private fun dialog(title: String): AlertDialog =
        waitFor(title) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && shadowOf(it).title == title } }

    private fun items(dialog: AlertDialog): List<String> =
        (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }

    private fun choose(dialog: AlertDialog, label: String) {
        dialog.listView.performItemClick(null, items(dialog).indexOf(label), 0L)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun stoppingSavesThePositionAndTheSameTitleOffersToResumeThere() {
        val hosters = hostersFor("Le Dernier Phare")
        val vidzy = hosters.adapter!!.items.filterIsInstance<HosterRow>().first { it.hoster.name.startsWith("Vidzy") }.hoster.url
        // A film long enough to keep a resume point (none in its first 10 s or its last minute).
        assertNull(hosterHost.setMediaSeconds(vidzy.substringAfterLast('/'), 150))
        // Pause while it loads (under Robolectric a playing player runs through its buffer at once).
        val first = play(hosters, "Vidzy")
        pauseWhileLoading(first)
        assertEquals(150_000L, ready(first).duration)

        // Right three times (10 s each), then Back stops the film.
        repeat(3) { key(first, KeyEvent.KEYCODE_DPAD_RIGHT) }
        key(first, KeyEvent.KEYCODE_BACK)
        assertTrue(first.isFinishing)
        val saved = JSONObject(File(ctx.filesDir, "resume.json").readText())
        assertEquals(30L, saved.getLong(first.resumeKey) / 1000)
        assertEquals(first.intent.getStringExtra("extra_page_url"), first.resumeKey)

        // The same film again, from its sources: the player offers to resume at 00:30.
        val second = play(hosters, "Vidzy")
        val offer = dialog("Le Dernier Phare")
        val resume = offer.findViewById<Button>(R.id.btnResume)!!
        assertEquals("Reprendre à 00:30", resume.text.toString())
        assertNull(second.player)
        resume.performClick()
        pauseWhileLoading(second)
        val exo = waitFor("seek to 00:30", clock = true) { second.player?.takeIf { it.playbackState == Player.STATE_READY && it.currentPosition >= 30_000L } }
        assertEquals(30L, exo.currentPosition / 1000)
        assertEquals(direct(vidzy), second.currentStreamUrl)
    }

    @Test
    fun nextPreviousAndTheEndOfAnEpisodePlayItsNeighbours() {
        // Séries › Rechercher "brume" › the series › Saison 1 › Épisode 2 › its source.
        val search = open(Intent(ctx, SeriesSearchActivity::class.java), SeriesSearchActivity::class.java)
        typeAndDone(search, "brume")
        val results = open(started(search), SearchResultsActivity::class.java)
        item(results.findViewById(R.id.resultsRecycler), 0).performClick()
        val seasons = open(started(results), SeriesSeasonsActivity::class.java)
        // French-Stream's section (the sites' sections come in the order they answer).
        val seasonList = seasons.findViewById<RecyclerView>(R.id.episodesRecycler)
        val fs = (seasonList.adapter as EpisodeListAdapter).items.indexOfFirst { (it as? Section)?.label?.startsWith("French-Stream") == true }
        seasonList.scrollToPosition(fs + 1)
        item(seasonList, fs + 1).performClick()
        val episodes = open(started(seasons), SeriesEpisodesActivity::class.java)
        item(episodes.episodesRecycler, 2).performClick()
        val hosters = open(started(episodes), HostersActivity::class.java)
        val player = play(hosters, "Filemoon")
        val season = player.intent.getSerializableExtra("extra_season") as SeasonResult
        @Suppress("UNCHECKED_CAST") val list = player.intent.getSerializableExtra("extra_episodes") as List<EpisodeResult>
        assertEquals(1, player.episodeIndex)
        ready(player, direct(player.sourceUrl))
        val title = player.findViewById<TextView>(R.id.tvTitle)
        fun playing(label: String) = waitFor(label, clock = true) {
            player.takeIf { title.text.toString() == "Les Gardiens de Brume · Saison 1 · $label" && it.currentStreamUrl == direct(it.streamUrl) }
        }

        // Previous, then next: the neighbouring episode's source is looked up and played.
        player.findViewById<View>(R.id.btnEpisodePrev).performClick()
        playing("Ép. 1 — Le commencement")
        assertEquals(0, player.episodeIndex)
        assertFalse(player.findViewById<View>(R.id.btnEpisodePrev).isEnabled)
        player.findViewById<View>(R.id.btnEpisodeNext).performClick()
        playing("Ép. 2 — Premiers pas")
        ready(player, direct(player.streamUrl))

        // Near the end the player offers the next episode; "stay", then skip to the end:
        // the episode is marked watched and the next one starts by itself.
        waitFor("credits prompt", clock = true) { player.findViewById<View>(R.id.creditsNextPanel).takeIf { it.visibility == View.VISIBLE } }
        player.findViewById<View>(R.id.btnCreditsStay).performClick()
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT)
        playing("Ép. 3 — Épisode 3")
        assertEquals(2, player.episodeIndex)
        assertEquals(WatchStatus.WATCHED, AppUtils.getEpisodeStatus(ctx, season, list[1]))
        ready(player, direct(player.streamUrl))
    }

    @Test
    fun audioSubtitleAndQualityPickersListTheTracksAndSelectOne() {
        // An H.264 decoder on the device (Robolectric has none), so the file's two picture tracks can play.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.device.avc.decoder").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply { profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline; level = MediaCodecInfo.CodecProfileLevel.AVCLevel4 }))
                .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
        val player = play(hostersFor("Le Dernier Phare"), "Vidzy")
        val exo = ready(player)
        val badges = player.findViewById<TextView>(R.id.tvBadges)

        player.findViewById<View>(R.id.btnAudio).performClick()
        val audio = dialog("Piste audio")
        assertEquals(listOf("Français mono", "Anglais mono"), items(audio))
        choose(audio, "Français mono")
        waitFor("French audio") { badges.takeIf { it.text.toString() == "720p 2.5 Mb/s · Français mono" } }
        assertEquals("fr", exo.currentTracks.groups.first { it.type == C.TRACK_TYPE_AUDIO && it.isSelected }.getTrackFormat(0).language)

        player.findViewById<View>(R.id.btnSubtitles).performClick()
        val subtitles = dialog("Sous-titres")
        assertEquals(listOf("Désactivés", "Français"), items(subtitles))
        choose(subtitles, "Français")
        waitFor("subtitles") { badges.takeIf { it.text.toString() == "720p 2.5 Mb/s · Français mono · ST Français" } }

        player.findViewById<View>(R.id.btnVideo).performClick()
        val quality = dialog("Qualité vidéo")
        assertEquals(listOf("Auto", "720p 2.5 Mb/s", "480p 1.0 Mb/s"), items(quality))
        choose(quality, "480p 1.0 Mb/s")
        waitFor("480p") { badges.takeIf { it.text.toString() == "480p 1.0 Mb/s · Français mono · ST Français" } }
    }

    @Test
    fun torrentsSearchHistoryAndRealDebridPlayback() {
        // TorrentsActivity as the Streaming wheel's "Torrents" opens it (its slot is left empty there);
        // "Rechercher" then a title. Torrents are off in this version: the search asks no site and
        // answers at once that nothing was found.
        val torrents = open(Intent(ctx, TorrentsActivity::class.java), TorrentsActivity::class.java)
        pick(torrents.menuWheel, 0)
        val search = open(started(torrents), TorrentSearchActivity::class.java)
        typeAndDone(search, "cascade")
        waitFor("no torrent") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Aucun torrent trouvé" } }
        assertNull(shadowOf(search).nextStartedActivity)

        // A torrent source with Real-Debrid on: addMagnet, selectFiles, then the unrestricted file plays.
        ctx.getSharedPreferences("cerystreamv2", Context.MODE_PRIVATE).edit().putBoolean("hoster_realdebrid_premium", true).commit()
        val hash = "0123456789abcdef0123456789abcdef01234567"
        val magnet = "magnet:?xt=urn:btih:$hash&dn=Rire.en.Cascade.2021.FRENCH.1080p.WEB.mp4"
        val torrent = HosterResult(magnet, "Torrentio", "Rire.en.Cascade.2021.FRENCH.1080p.WEB", "VF", "1080p", "", "Torrentio")
        val hosters = open(Intent(ctx, HostersActivity::class.java).putExtra("title", "Rire en Cascade")
            .putExtra("hosters", arrayListOf(torrent)).putExtra("isTorrent", true), HostersActivity::class.java)
        val player = play(hosters, "Rire.en.Cascade")
        assertEquals("Real-Debrid", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).title.toString())
        ready(player)
        assertTrue(player.currentStreamUrl!!, player.currentStreamUrl!!.startsWith("https://" + RealDebridHost.DOWNLOADS + "/d/"))
        val added = StandIns.server.host(RealDebridHost::class.java).torrents().first { it["hash"] == hash }
        assertEquals("downloaded", added["status"])
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // "Historiques" lists torrent_history.json (nothing in this version writes it); a tap says torrents are off.
        HistoryStore.writeJson(HistoryStore.get(ctx).torrentHistoryFile, listOf(HistoryFilm("Rire en Cascade", "", listOf(HistorySourceEntry(magnet, "Torrentio")))))
        pick(torrents.menuWheel, 1)
        val history = open(started(torrents), TorrentHistoryActivity::class.java)
        val card = item(history.findViewById(R.id.historyRecycler), 0)
        assertTrue(texts(card).contains("Rire en Cascade"))
        card.performClick()
        assertEquals("Torrents désactivés", ShadowToast.getTextOfLatestToast())
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
