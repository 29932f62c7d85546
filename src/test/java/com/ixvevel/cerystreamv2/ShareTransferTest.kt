package com.ixvevel.cerystreamv2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.device.DeviceInfo
import app.ui.ActorFavoritesManager
import app.ui.AppUtils
import app.ui.DeviceBackupClient
import app.ui.ShareInboxManager
import app.ui.SourceSearchKt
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
import org.robolectric.shadows.ShadowToast
import stubs.server.hosts.DeviceBackupHost
import stubs.server.hosts.ShareHost
import stubs.server.hosts.UpdateHost
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class ShareTransferTest {
    companion object {
        /** Before the application starts, so its first https call already trusts the stand-in; no newer version on offer. */
        @BeforeClass @JvmStatic fun standIns() {
            StandIns.server.host(UpdateHost::class.java).setOffer("both", 0L, null, null, null)
        }
    }

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val prefs get() = ctx.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)

    @Before
    fun freshApp() {
        DeviceInfo::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        DeviceInfo.getPreferences(ctx).edit().clear().commit()
        app.ui.HistoryStore.instance = null
        app.ui.FavoritesStore.instance = null
        ShareInboxManager.instance = null
        ActorFavoritesManager.instance = null
        StandIns.server.host(ShareHost::class.java).clearShares()
    }

    /** This box is [deviceId], linked to the site account [user] (pseudo as the site builds it: user-machine). */
    private fun beDevice(deviceId: String, user: String) {
        prefs.edit().clear().putString("device_id", deviceId).commit()
        DeviceInfo.storeAccount(ctx, user, "", "$user-" + DeviceInfo.getMachineName(ctx))
    }

    private fun started(from: Activity): Intent = waitFor("startActivity") { shadowOf(from).nextStartedActivity }

    private fun rows(inbox: AlertDialog): List<View> =
        inbox.findViewById<LinearLayout>(R.id.shareInboxList)!!.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun click(view: View) {
        assertTrue(view.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The share dialog shown: lists the other users' devices from share.php; Bob's, picked, is marked; Envoyer pushes to him. */
    private fun sendToBob(title: String) {
        val share = latestDialog()
        assertEquals(title, share.findViewById<TextView>(R.id.tvShareTargetTitle)!!.text.toString())
        val list = share.findViewById<LinearLayout>(R.id.shareDeviceList)!!
        waitFor("device list") { list.takeIf { it.childCount > 0 } }
        val devices = (0 until list.childCount).map { list.getChildAt(it) as Button }
        assertEquals(setOf("bob-SALON  ·  bob", "carole-CHAMBRE  ·  carole"), devices.map { it.text.toString() }.toSet())
        val bob = devices.first { it.text.startsWith("bob") }
        click(bob)
        assertEquals(ContextCompat.getColor(ctx, R.color.gold), bob.currentTextColor)
        ShadowToast.reset()
        click(share.findViewById<Button>(R.id.btnShareSend)!!)
        waitFor("sent") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Partage envoyé à bob" } }
        assertFalse(share.isShowing)
    }

    /** Bob's box starts: the badge shows a share, the arrival flash tells of it, and its OK opens the inbox. */
    private fun bobsHome(arrival: String): Pair<MainActivity, AlertDialog> {
        beDevice("b0b5a10000000001", "bob")
        ShareInboxManager.instance = null
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(ctx, MainActivity::class.java)).setup().get()
        val count = home.findViewById<View>(R.id.shareInboxBadgeRoot).findViewById<TextView>(R.id.tvShareBadgeCount)
        waitFor("badge") { count.takeIf { it.visibility == View.VISIBLE } }
        val flash = waitFor("flash") { home.findViewById<View>(R.id.shareArrivalFlashRoot) }
        assertEquals(arrival, flash.findViewById<TextView>(R.id.tvShareArrivalMessage).text.toString())
        click(flash.findViewById(R.id.btnShareArrivalOk))
        assertNull(home.findViewById<View>(R.id.shareArrivalFlashRoot))
        return home to latestDialog()
    }

    @Test
    fun aSharedTitleAndActorReachTheOtherDevicesInbox() {
        val title = "La Vallée des Loups"
        beDevice("a11ce00000000001", "alice")
        val alice = DeviceInfo.getPseudo(ctx)

        // Alice's box: a result's long-press menu › Partager › Bob.
        val found = AtomicReference<List<*>>()
        SourceSearchKt.searchQuery(ctx, title) { films: Any? -> found.set(films as List<*>); kotlin.Unit }
        val intent = Intent(ctx, SearchResultsActivity::class.java).putExtra("query", title).putExtra("films", ArrayList(waitFor("search") { found.get() }))
        val grid = Robolectric.buildActivity(SearchResultsActivity::class.java, intent).setup().get()
        val card = waitFor("card") { grid.findViewById<RecyclerView>(R.id.resultsRecycler).findViewHolderForAdapterPosition(0)?.itemView }
        assertTrue(card.performLongClick())
        shadowOf(Looper.getMainLooper()).idle()
        val actions = latestDialog().findViewById<LinearLayout>(R.id.dialogFilmActions)!!
        click((0 until actions.childCount).map { actions.getChildAt(it) as Button }.first { it.text == "Partager" })
        sendToBob("Partager : $title")

        // Then a favourite actor: holding OK on it › Partager › Bob.
        ActorFavoritesManager.get(ctx).addFavorite("Marc Delorme", "")
        val actors = Robolectric.buildActivity(ActorFavoritesActivity::class.java).setup().get()
        val cell = waitFor("actor") { actors.favoritesRecycler.apply { measure(exactly(1920), exactly(1080)); layout(0, 0, 1920, 1080) }.findViewHolderForAdapterPosition(0)?.itemView }
        assertTrue(cell.requestFocus())
        actors.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        val menu = waitFor("actor menu") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.listView != null }
        }
        actors.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        shadowOf(menu.listView).performItemClick(1)
        shadowOf(Looper.getMainLooper()).idle()
        sendToBob("Partager : Acteur : Marc Delorme")

        // Bob's box: the home's badge counts both, the arrival flash tells of them, its OK opens the inbox.
        val (home, inbox0) = bobsHome("Vous avez reçu 2 nouveaux favoris")
        val badge = home.findViewById<View>(R.id.shareInboxBadgeRoot)
        val count = badge.findViewById<TextView>(R.id.tvShareBadgeCount)
        assertEquals("2", count.text.toString())
        var rows = rows(inbox0)
        assertEquals(listOf(title, "Acteur · Marc Delorme"), rows.map { it.findViewById<TextView>(R.id.tvShareFilmTitle).text.toString() })
        assertEquals("De : $alice", rows[0].findViewById<TextView>(R.id.tvShareFromPseudo).text.toString())

        // Visionner opens the film on its sources.
        click(rows[0].findViewById(R.id.btnShareWatch))
        val hosters = started(home)
        assertEquals(HostersActivity::class.java.name, hosters.component?.className)
        assertEquals(title, hosters.getStringExtra("title"))

        // Films searches the actor's films and series on every source.
        click(badge)
        val actorFilms = rows(latestDialog())[1].findViewById<Button>(R.id.btnShareWatch)
        assertEquals("Films", actorFilms.text.toString())
        click(actorFilms)
        val chooser = waitFor("films/series chooser") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.listView != null } }
        assertEquals(listOf("Films (4)", "Séries (1)"), (0 until chooser.listView.adapter.count).map { chooser.listView.adapter.getItem(it).toString() })
        shadowOf(chooser.listView).performItemClick(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Marc Delorme", started(home).getStringExtra("query"))

        // Deleting a share takes it off the list, the badge and the server; the last one closes the inbox.
        click(badge)
        val inbox = latestDialog()
        click(rows(inbox)[0].findViewById(R.id.btnShareDelete))
        waitFor("deleted") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Partage supprimé" } }
        rows = rows(inbox)
        assertEquals(listOf("Acteur · Marc Delorme"), rows.map { it.findViewById<TextView>(R.id.tvShareFilmTitle).text.toString() })
        waitFor("badge at 1") { count.takeIf { it.text == "1" } }
        ShadowToast.reset()
        click(rows[0].findViewById(R.id.btnShareDelete))
        waitFor("deleted") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Partage supprimé" } }
        assertFalse(inbox.isShowing)
        assertTrue(StandIns.server.host(ShareHost::class.java).inbox("", "b0b5a10000000001").isEmpty())
        waitFor("badge emptied") { count.takeIf { it.visibility == View.GONE } }
        // No arrival flash for an emptied inbox.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertNull(home.findViewById<View>(R.id.shareArrivalFlashRoot))
    }

    /** The files and settings this box moves, as the app keeps them. */
    private val lists = mapOf(
        "history.json" to """[{"title":"La Vallée des Loups","thumb":"","year":2021,"entries":[]}]""",
        "favorites.json" to """[{"title":"Rire en Cascade","thumb":"","year":2019,"entries":[]}]""",
    )

    @Test
    fun aPendingTransferMovesHistoriesFavouritesAndSettings() {
        val backup = StandIns.server.host(DeviceBackupHost::class.java)
        // The new box first, to know its transfer key; then the old one, with its lists, a setting and a log.
        beDevice("ne0b0x0000000002", "alice")
        val target = DeviceInfo.transferKey(ctx)
        beDevice("01db0x0000000001", "alice")
        val source = DeviceInfo.transferKey(ctx)
        lists.forEach { (name, text) -> File(ctx.filesDir, name).writeText(text) }
        File(ctx.filesDir, "cerystreamv2_logs.txt").writeText("old box log")
        prefs.edit().putBoolean("home_menu_youtube_enabled", false).commit()
        val app = ctx as Application
        var home = Robolectric.buildActivity(MainActivity::class.java, Intent(ctx, MainActivity::class.java)).setup()
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertNull(shadowOf(app).nextStartedActivity)

        // The user asks on the site to move the old box to the new one: the home's next 5 s check
        // sees the pending export and opens the transfer screen, which sends the data.
        backup.startTransfer(source, target)
        var intent = waitFor("transfer screen") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == TransferProgressActivity::class.java.name }
        }
        assertEquals("source", intent.getStringExtra("role"))
        var screen = Robolectric.buildActivity(TransferProgressActivity::class.java, intent).setup()
        val sent = screen.get()
        waitFor("sent") { sent.statusText.text.toString().takeIf { it == "Données envoyées à l'autre appareil" } }
        assertEquals("100 %", sent.percentText.text.toString())
        assertEquals(View.VISIBLE, sent.btnDone.visibility)
        assertEquals("pending_restore", backup.transfers().last()["status"])
        click(sent.btnDone)
        assertTrue(sent.isFinishing)
        screen.destroy()
        home.pause().stop().destroy()

        // The new box, empty, polls every 5 s from its home: the pending restore brings the same screen, which receives.
        ctx.filesDir.listFiles()!!.forEach { it.delete() }
        beDevice("ne0b0x0000000002", "alice")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // the prompt guard is freed 3 s after the screen opened
        home = Robolectric.buildActivity(MainActivity::class.java, Intent(ctx, MainActivity::class.java)).setup()
        intent = waitFor("transfer screen") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == TransferProgressActivity::class.java.name }
        }
        assertEquals("target", intent.getStringExtra("role"))
        screen = Robolectric.buildActivity(TransferProgressActivity::class.java, intent).setup()
        val received = screen.get()
        waitFor("restored") { received.statusText.text.toString().takeIf { it == "Données restaurées sur cet appareil" } }
        assertEquals("100 %", received.percentText.text.toString())
        lists.forEach { (name, text) -> assertEquals(text, File(ctx.filesDir, name).readText()) }
        assertFalse(File(ctx.filesDir, "cerystreamv2_logs.txt").let { it.exists() && "old box log" in it.readText() })
        assertFalse(prefs.getBoolean("home_menu_youtube_enabled", true))
        assertEquals("ne0b0x0000000002", DeviceInfo.getDeviceId(ctx))
        assertEquals("done", backup.transfers().last()["status"])
        screen.destroy()
        home.pause().stop().destroy()

        // Nothing left to receive: the screen ends on the service's message.
        val again = Robolectric.buildActivity(TransferProgressActivity::class.java, AppUtils.buildTransferIntent(ctx, "target")).setup().get()
        waitFor("error") { again.statusText.text.toString().takeIf { it == "Aucun transfert à recevoir pour cet appareil" } }
        assertEquals("\u2014", again.percentText.text.toString())
        assertEquals("Fermer", again.btnDone.text.toString())
    }
}
