package com.ixvevel.cerystreamv2

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.media.ToneGenerator
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.device.DeviceInfo
import app.ui.AlertSound
import app.ui.SiteJsBridge
import app.ui.VersionChecker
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToneGenerator
import stubs.server.hosts.UpdateHost
import java.io.File
import java.net.URL
import java.time.Duration

/** Home › Youtube, Navigateur and Browser; the update feed's other download path and its alert sound. */
@RunWith(RobolectricTestRunner::class)
class WebDownloadsTest {
    companion object {
        /** Before the application starts, so its first https call already trusts the stand-in. */
        @BeforeClass @JvmStatic fun standIns() { StandIns.server }
    }

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val updates get() = StandIns.server.host(UpdateHost::class.java)

    @Before
    fun freshApp() {
        DeviceInfo::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        DeviceInfo.getPreferences(ctx).edit().clear()
            .putString("site_username", "alice")
            .putString("custom_device_id", "alice-BOX")
            .commit()
        updates.setApkMode("ok")
        // The installed version (0): no update entry on the wheel and no alert, unless a test offers one.
        updates.setOffer("both", 0L, "0", null, null)
    }


    /** Home › [label]: the wheel goes to it and OK is pressed, as the remote does; returns the intent it starts. */
    private fun fromHome(label: String): Intent {
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(ctx, MainActivity::class.java)).setup().get()
        val wheel = home.findViewById<WheelMenuView>(R.id.menuWheel)
        wheel.setSelectedIndex(wheel.items.indexOfFirst { it.toString() == label })
        // The wheel ignores OK within 650 ms of its clock start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        return shadowOf(home).nextStartedActivity!!
    }

    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Lets the update-alert check that a started screen posts run to its end. */
    private fun alertCheckDone() {
        waitUntil { !VersionChecker.checkInProgress.get() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun youtubeOpensItsStartPageKeepsToItsDomainsAndShowsVideoFullScreen() {
        val screen = open(fromHome("Youtube"), YoutubeActivity::class.java)
        assertEquals("https://www.youtube.com/", shadowOf(screen.webView).lastLoadedUrl)

        val client = screen.webView.webViewClient
        assertFalse(client.shouldOverrideUrlLoading(screen.webView, request("https://m.youtube.com/watch?v=abc")))
        assertFalse(client.shouldOverrideUrlLoading(screen.webView, request("https://accounts.google.com/signin")))
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, request("https://example.com/ad")))
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, request("https://notyoutube.com/")))

        // The page asks for full screen: the video covers the screen; BACK leaves it.
        val video = View(screen)
        var hidden = false
        screen.webView.webChromeClient!!.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        assertEquals(View.VISIBLE, screen.fullScreenContainer.visibility)
        assertEquals(video, screen.fullScreenContainer.getChildAt(0))
        assertEquals(View.GONE, screen.webView.visibility)
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(hidden)
        assertEquals(View.GONE, screen.fullScreenContainer.visibility)
        assertEquals(0, screen.fullScreenContainer.childCount)
        assertEquals(View.VISIBLE, screen.webView.visibility)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun siteOpensItsPageAndAnApkLinkIsDownloadedAndHandedToTheInstaller() {
        // Installing other apps is allowed (the update test covers asking for it).
        shadowOf(ctx.packageManager).setCanRequestPackageInstalls(true)
        val intent = fromHome("Navigateur")
        assertFalse(intent.getBooleanExtra("fromUpdateMenu", true))
        val site = open(intent, CeryStreamSiteActivity::class.java)
        val page = site.webView
        assertEquals("https://downloads.example/index.php", shadowOf(page).lastLoadedUrl)
        assertEquals("Site CeryStream · downloads.example", site.findViewById<TextView>(R.id.siteTopBarTitle).text.toString())

        // Pages of the site load in place, others are not opened; an HTTP login is cancelled.
        val client = page.webViewClient
        assertFalse(client.shouldOverrideUrlLoading(page, request("https://downloads.example/index.php?p=telecharger&app=Player")))
        assertTrue(client.shouldOverrideUrlLoading(page, request("https://ads.example/")))
        var cancelled = false
        client.onReceivedHttpAuthRequest(page, object : HttpAuthHandler() { override fun cancel() { cancelled = true } }, "downloads.example", "admin")
        assertTrue(cancelled)
        assertNull(shadowOf(site).nextStartedActivity)

        // A row of the page calls the bridge with its relative link; a download of another kind is ignored.
        (shadowOf(page).getJavascriptInterface("CeryStreamApp") as SiteJsBridge).downloadApk("/apks/Player/CeryStreamPlayer-1.4.apk")
        shadowOf(Looper.getMainLooper()).idle()
        val apkUrl = "https://downloads.example/apks/Player/CeryStreamPlayer-1.4.apk"
        assertEquals(apkUrl, shadowOf(site).nextStartedActivity.getStringExtra("update_progress_url"))
        shadowOf(page).downloadListener.onDownloadStart("https://downloads.example/guide.pdf", "", "", "application/pdf", 10L)
        assertNull(shadowOf(site).nextStartedActivity)

        // A plain APK link to another app, smaller than the app's own (300 KB): downloaded from
        // the site with progress, then the installer opens.
        updates.setApkMode("small")
        assertTrue(client.shouldOverrideUrlLoading(page, request(apkUrl)))
        val next = shadowOf(site).nextStartedActivity
        assertTrue(next.getBooleanExtra("update_progress_foreign_app", false))
        val download = open(next, UpdateProgressActivity::class.java)
        var install: Intent? = null
        assertTrue(waitUntil(30) { install = shadowOf(download).nextStartedActivity; install != null })
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertTrue(install!!.data.toString(), install!!.data.toString().endsWith("CeryStreamPlayer-1.4.apk"))
    }

    @Test
    fun browserListsTheDownloadFolderSelectsApksAndDeletesThem() {
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        File(folder, "Films").mkdirs()
        File(folder, "TvApp.apk").writeBytes(ByteArray(2048))
        File(folder, "Player-1.4.apk").writeBytes(ByteArray(1024))
        File(folder, "notes.txt").writeText("notes")

        val browser = open(fromHome("Browser"), DownloadsBrowserActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        val status = browser.findViewById<TextView>(R.id.browserStatus)
        assertEquals("4 élément(s) · 1 dossier(s) · 2 APK · 1 autre(s) · Racine Téléchargements", status.text.toString())
        assertEquals(listOf("Films", "notes.txt", "Player-1.4.apk", "TvApp.apk"), browser.entries.map { it.displayName })
        val list = browser.findViewById<RecyclerView>(R.id.browserRecycler)
        fun row(name: String): View {
            val at = browser.entries.indexOfFirst { it.displayName == name }
            list.scrollToPosition(at)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            return list.findViewHolderForAdapterPosition(at)!!.itemView
        }

        // OK on an APK selects it; a text file can't be selected.
        row("Player-1.4.apk").performClick()
        row("notes.txt").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Seuls les fichiers APK peuvent être sélectionnés", ShadowToast.getTextOfLatestToast())
        assertEquals("✓", row("Player-1.4.apk").findViewById<TextView>(R.id.entryCheck).text.toString())
        val delete = browser.findViewById<TextView>(R.id.btnDeleteSelected)
        assertEquals("Supprimer la sélection (1)", delete.text.toString())
        delete.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1 fichier(s) supprimé(s)", ShadowToast.getTextOfLatestToast())
        assertFalse(File(folder, "Player-1.4.apk").exists())
        assertTrue(File(folder, "notes.txt").exists())
        assertEquals("3 élément(s) · 1 dossier(s) · 1 APK · 1 autre(s) · Racine Téléchargements", status.text.toString())

        // "Tout sélectionner" takes every APK of the list; deleting leaves the folder and the text file.
        browser.findViewById<View>(R.id.btnSelectAll).performClick()
        delete.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Films", "notes.txt"), folder.list()!!.sorted())
        assertEquals(View.GONE, browser.findViewById<View>(R.id.btnSelectAll).visibility)
        assertEquals(View.GONE, delete.visibility)
    }

    @Test
    fun settingsDownloadGoesThroughTheDownloadManagerThenToTheInstaller() {
        shadowOf(ctx.packageManager).setCanRequestPackageInstalls(true)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java,
            Intent(ctx, SettingsActivity::class.java).putExtra("openTab", "update")).setup().get()
        // The update was waiting for Android's unknown-sources permission (request 1001); the user
        // allows it and comes back.
        settings.updateChecker.pendingApkUrl = "https://downloads.example/apks/CeryStream/CeryStreamV2-2.6.0.apk"
        settings.startActivityForResult(Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES"), 1001)
        shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivity, Activity.RESULT_OK, null)

        val downloads = ctx.getSystemService(DownloadManager::class.java)
        val id = ctx.getSharedPreferences("apk_download_helper", Context.MODE_PRIVATE).getLong("download_id", -1L)
        val request = Shadow.extract<ShadowDownloadManager.ShadowRequest>(shadowOf(downloads).getRequest(id))
        assertEquals("https://downloads.example/apks/CeryStream/CeryStreamV2-2.6.0.apk?machine=${DeviceInfo.getMachineId(ctx)}&pseudo=alice-BOX",
            request.uri.toString())
        val apk = File(request.destination.path!!)
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CeryStreamV2-2.6.0.apk"), apk)

        // The system fetches it (from the stand-in), marks it done and broadcasts the end.
        URL(request.uri.toString()).openStream().use { input -> apk.outputStream().use { input.copyTo(it) } }
        request.status = DownloadManager.STATUS_SUCCESSFUL
        request.totalSize = apk.length()
        ctx.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))

        // The APK goes to Android's package installer in a session. Robolectric's installer answers
        // a commit at once and with no status, which the app reads as a failed install: it drops
        // the file and downloads it again.
        val installer = ctx.packageManager.packageInstaller
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "Nouvelle tentative de téléchargement…" })
        assertEquals(listOf(apk.length()), installer.allSessions.map { it.size })
        val again = ctx.getSharedPreferences("apk_download_helper", Context.MODE_PRIVATE).getLong("download_id", -1L)
        assertTrue(again > id)
        assertEquals(request.uri, Shadow.extract<ShadowDownloadManager.ShadowRequest>(shadowOf(downloads).getRequest(again)).uri)
        assertFalse(apk.exists())
    }

    @Test
    @Config(shadows = [ToneVolumes::class])
    fun aNewerVersionOnTheAppFeedPlaysTheChosenSoundOncePerVersion() {
        // No screen of an earlier test is counted as started.
        VersionChecker.checkCount = 0
        val screen = Robolectric.buildActivity(SettingsActivity::class.java,
            Intent(ctx, SettingsActivity::class.java).putExtra("openTab", "sound")).setup()
        val settings = screen.get()
        alertCheckDone()
        // The feed offers the installed version: no alert.
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty())

        // Settings › Son: the bell, volume 50 % → 40 %; picking it plays it once.
        settings.findViewById<View>(R.id.btnChooseUpdateSound).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, AlertSound.BELL.ordinal, 0L)
        settings.findViewById<View>(R.id.btnVolumeDown).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Son : Cloche", settings.findViewById<TextView>(R.id.tvUpdateSoundValue).text.toString())
        assertEquals(ToneGenerator.TONE_SUP_RINGTONE, ShadowToneGenerator.getPlayedTones().single().type())
        ShadowToneGenerator.reset()
        ToneVolumes.volumes.clear()

        // A newer version on the app feed: the app, brought back to the front, plays the sound once.
        updates.setOffer("app", 261L, "2.6.1", null, null)
        fun leaveAndComeBack() {
            screen.pause().stop()
            screen.restart().resume()
        }
        leaveAndComeBack()
        assertTrue(waitUntil { ShadowToneGenerator.getPlayedTones().isNotEmpty() })
        assertEquals(ToneGenerator.TONE_SUP_RINGTONE, ShadowToneGenerator.getPlayedTones().single().type())
        assertEquals(listOf(40), ToneVolumes.volumes)
        // The same version again: silent.
        leaveAndComeBack()
        alertCheckDone()
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)

        // Switched off in Settings › Son: a later version stays silent.
        settings.findViewById<SwitchCompat>(R.id.swUpdateSoundEnabled).performClick()
        updates.setOffer("app", 262L, "2.6.2", null, null)
        leaveAndComeBack()
        alertCheckDone()
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
    }
}

/** Keeps the volume each tone generator is made with (Robolectric's own shadow keeps the tones). */
@Implements(ToneGenerator::class)
class ToneVolumes : ShadowToneGenerator() {
    companion object { val volumes = mutableListOf<Int>() }

    @Implementation
    fun __constructor__(streamType: Int, volume: Int) { volumes += volume }
}
