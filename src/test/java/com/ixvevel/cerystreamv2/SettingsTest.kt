package com.ixvevel.cerystreamv2

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.device.DeviceInfo
import app.ui.AdminFragment
import app.ui.AmbientSettingsFragment
import app.ui.BackgroundRunner
import app.ui.CacheClearFragment
import app.ui.DebridersFragment
import app.ui.DeviceIdFragment
import app.ui.HomeMenuFragment
import app.ui.InfoFragment
import app.ui.KeyDismissDialog
import app.ui.LocationFragment
import app.ui.LocationSuggestionViewHolder
import app.ui.LogsSettingsFragment
import app.ui.PlayerSettingsFragment
import app.ui.RemoteLogger
import app.ui.SeniorModeFragment
import app.ui.SoundSettingsFragment
import app.ui.SourcesSettingsFragment
import app.ui.UpdateSettingsFragment
import app.ui.VpnStatusMonitor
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubs.server.hosts.AppLogHost
import stubs.server.hosts.IpCheckHost
import stubs.server.hosts.NominatimHost
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** The device's geocoder: names the place nearest to a position, from the places the stand-ins serve. */
@Implements(Geocoder::class)
class PlacesGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        val place = StandIns.server.host(NominatimHost::class.java).nearest(latitude, longitude)
        return listOf(Address(Locale.FRANCE).apply { locality = place.name; countryName = place.country; this.latitude = place.lat; this.longitude = place.lon })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class SettingsTest {
    companion object {
        /** Before the application starts, so its first https call already trusts the stand-in. */
        @BeforeClass @JvmStatic fun standIns() { StandIns.server }
    }

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val prefs get() = ctx.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)

    @Before
    fun freshApp() {
        // DeviceInfo keeps the preferences it opened first; an earlier test's threads may still
        // reopen its own, so this test's are set until they hold.
        val kept = DeviceInfo::class.java.getDeclaredField("preferences").apply { isAccessible = true }
        do { kept.set(null, null); DeviceInfo.getPreferences(ctx) } while (kept.get(null) !== prefs)
        prefs.edit().clear().commit()
        // A TV has no touch screen: its windows are not in touch mode, so D-pad focus goes as on the device.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        BackgroundRunner.instance = null
        // The logger is kept per process: a fresh one writes to this test's files.
        RemoteLogger::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }


    /** Settings opened on one section, as the app's callers open it (openTab), or as the home does (none). */
    private fun settings(tab: String?, opened: Intent = Intent(ctx, SettingsActivity::class.java)): SettingsActivity {
        val intent = opened.apply { if (tab != null) putExtra("openTab", tab) }
        val controller = Robolectric.buildActivity(SettingsActivity::class.java, intent).create()
        val s = controller.get()
        // Robolectric's getCurrentFocus() answers only what its shadow was told: kept to the
        // window's focus, as on a device, so the delayed focus restore leaves the section open.
        s.window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener { _, now -> shadowOf(s).setCurrentFocus(now) }
        controller.start().postCreate(null).resume().visible()
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS)
        return s
    }

    private fun text(s: SettingsActivity, id: Int) = s.findViewById<TextView>(id).text.toString()

    @Test
    fun eachSectionOpensItsFragmentAndAdminIsRefusedWhenTheBuildSetsNoPassword() {
        val sections = linkedMapOf(
            "info" to InfoFragment::class.java, "update" to UpdateSettingsFragment::class.java,
            "sound" to SoundSettingsFragment::class.java, "cache" to CacheClearFragment::class.java,
            "logs" to LogsSettingsFragment::class.java, "deviceid" to DeviceIdFragment::class.java,
            "seniormode" to SeniorModeFragment::class.java, "location" to LocationFragment::class.java,
            "homemenu" to HomeMenuFragment::class.java, "ambient" to AmbientSettingsFragment::class.java,
            "player" to PlayerSettingsFragment::class.java, "sources" to SourcesSettingsFragment::class.java,
            "debriders" to DebridersFragment::class.java,
        )
        // Home › Paramètres opens the Infos section; OK on each row of the menu opens its section.
        val s = settings(null)
        for ((tab, type) in sections) {
            menuRow(s, s.menuItems.indexOfFirst { it.key == tab }).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)
            val shown = s.supportFragmentManager.findFragmentById(R.id.settingsContentFrame)
            assertEquals(tab, type, shown?.javaClass)
            assertTrue(tab, shown!!.isResumed && shown.requireView().isShown)
            assertEquals(s.menuItems.first { it.key == tab }.title, text(s, R.id.settingsContentTitle))
        }

        // Admin asks for the password, which this build can't check: the section stays locked.
        assertEquals("", BuildConfig.ADMIN_PASSWORD)
        menuRow(s, s.menuItems.indexOfFirst { it.key == "admin" }).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        findEdit(dialog.window!!.decorView).setText("admin")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Configuration manquante", ShadowToast.getTextOfLatestToast())
        assertNull(s.supportFragmentManager.findFragmentById(R.id.settingsContentFrame))
        assertEquals("Admin protégé — appuyez OK / → puis mot de passe", text(s, R.id.settingsContentPlaceholder))
    }

    /** The label of a row of the menu, scrolled into view and focused, as the D-pad leaves it. */
    private fun menuRow(s: SettingsActivity, index: Int): View {
        s.settingsMenuRecycler.scrollToPosition(index)
        shadowOf(Looper.getMainLooper()).idle()
        val label = s.settingsMenuRecycler.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.settingsMenuLabel)
        label.requestFocus()
        shadowOf(Looper.getMainLooper()).idle()
        return label
    }

    /** Presses [keys] on the remote; a D-pad key that no view takes moves the focus, as the view root does. */
    private fun press(a: android.app.Activity, vararg keys: Int) = keys.forEach { key ->
        val root = a.window.decorView
        val down = KeyEvent(KeyEvent.ACTION_DOWN, key)
        val taken = root.dispatchKeyEvent(down)
        root.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP))
        val direction = mapOf(KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT)[key]
        if (!taken && direction != null) root.findFocus()?.focusSearch(direction)?.requestFocus(direction)
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)
    }

    @Test
    fun withTheRemoteSeConnecterFocusesItsButtonAndTheMenuOpensTheRowTheFocusRestsOn() {
        // The splash's "Se connecter" opens Identification, the focus on its button.
        val account = settings("deviceid")
        assertEquals("Identification", text(account, R.id.settingsContentTitle))
        assertEquals(R.id.btnConnectAccount, account.currentFocus?.id)

        // From the home, the focus is on the menu's selected row, Infos.
        val s = settings(null)
        assertEquals("Infos", (s.currentFocus as? TextView)?.text.toString())
        // DOWN through the menu, whose rows scroll and are reused, to "Lecteur": its section shows; RIGHT enters it.
        repeat(s.menuItems.indexOfFirst { it.key == "player" }) { press(s, KeyEvent.KEYCODE_DPAD_DOWN) }
        assertEquals("Lecteur", (s.currentFocus as TextView).text.toString())
        assertEquals("Lecteur", text(s, R.id.settingsContentTitle))
        press(s, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(R.id.swKeepAwake, s.currentFocus?.id)
        // LEFT goes back to that row, not to the first one on screen, and its section stays.
        press(s, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals("Lecteur", (s.currentFocus as? TextView)?.text.toString())
        assertEquals("Lecteur", text(s, R.id.settingsContentTitle))
    }

    @Test
    fun withTheRemoteOkOnASuggestionFillsThePlaceAndOkOnSaveWithNoPlaceAsksForOne() {
        val s = settings("location")
        val query = s.findViewById<EditText>(R.id.etLocationQuery)
        val list = s.findViewById<RecyclerView>(R.id.rvLocationSuggestions)
        query.requestFocus()
        query.setText("Bru")
        assertTrue(waitUntil(30, 250) { list.isShown && list.childCount > 0 })
        press(s, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("Bruxelles, Belgique", (list.findContainingViewHolder(s.currentFocus!!) as LocationSuggestionViewHolder).suggestionText.text.toString())
        press(s, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("Bruxelles, Belgique", query.text.toString())
        assertEquals(R.id.btnLocationSave, s.currentFocus?.id)
        assertEquals("Localisation", text(s, R.id.settingsContentTitle))

        // OK on "Enregistrer" with the field emptied.
        query.setText("")
        press(s, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("Saisissez une ville ou une adresse (ex. Paris, France)", ShadowToast.getTextOfLatestToast())
    }

    private fun findEdit(v: View): EditText {
        if (v is EditText) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) runCatching { return findEdit(v.getChildAt(i)) }
        throw AssertionError("no EditText")
    }

    @Test
    @Config(shadows = [PlacesGeocoder::class])
    fun locationSuggestsPlacesAsTypedSavesTheChosenOneAndNamesTheCityOfAGpsFix() {
        val s = settings("location")
        val query = s.findViewById<EditText>(R.id.etLocationQuery)
        val list = s.findViewById<RecyclerView>(R.id.rvLocationSuggestions)
        query.setText("lyo")
        assertTrue(waitUntil(30, 250) { list.visibility == View.VISIBLE && (list.adapter?.itemCount ?: 0) > 0 })
        val adapter = list.adapter!!
        val rows = (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) } as LocationSuggestionViewHolder
        }
        assertEquals(listOf("Lyon, Métropole de Lyon", "Lyons-la-Forêt, Eure"), rows.map { it.suggestionText.text.toString() })

        // Choosing a suggestion fills the field; "Enregistrer" saves it with its time zone.
        rows[0].itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Lyon, Métropole de Lyon", query.text.toString())
        s.findViewById<View>(R.id.btnLocationSave).performClick()
        assertTrue(prefs.all.toString(), waitUntil(30) { prefs.getString("location_timezone", "") != "" })
        assertEquals("45.7578137", prefs.getString("location_lat", null))
        assertEquals("4.8320114", prefs.getString("location_lon", null))
        assertEquals("Lyon", prefs.getString("location_city", null))
        assertEquals("Lyon, France", prefs.getString("location_label", null))
        assertEquals("Europe/Paris", prefs.getString("location_timezone", null))
        assertTrue(waitUntil(30) { text(s, R.id.tvLocationStatus) == "Lieu utilisé : Lyon, France" })

        // A place typed and saved without choosing a suggestion is looked up, then saved.
        query.setText("Genève")
        s.findViewById<View>(R.id.btnLocationSave).performClick()
        assertTrue(waitUntil(30) { text(s, R.id.tvLocationStatus) == "Lieu utilisé : Genève, Suisse" })
        assertEquals("Europe/Zurich", prefs.getString("location_timezone", null))

        // "Détecter ma position": one GPS fix, named after its city.
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = ctx.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        s.findViewById<View>(R.id.btnLocationDetect).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.30; longitude = 5.37; time = System.currentTimeMillis() })
        assertTrue(waitUntil(30) { prefs.getString("location_city", "") == "Marseille" })
        assertTrue(waitUntil(30) { text(s, R.id.tvLocationStatus) == "Lieu utilisé : Marseille, France" })
        assertEquals("Marseille, France", query.text.toString())
        assertEquals("43.3", prefs.getString("location_lat", null))
        assertEquals("Europe/Paris", prefs.getString("location_timezone", null))
    }

    @Test
    fun afterTheIdleDelaySetInSettingsAnyScreenShowsTheScreensaverWithClockAndWeatherOfTheSavedPlaceUntilAKey() {
        StandIns.server.host(stubs.server.hosts.UpdateHost::class.java).setOffer("both", 0L, null, null, null)
        // A linked account, and a place saved as Settings › Localisation saves it.
        prefs.edit().putString("site_username", "alice").putString("custom_device_id", "alice-BOX")
            .putString("location_lat", "45.5031824").putString("location_lon", "-73.5698065")
            .putString("location_city", "Montréal").putString("location_country", "Canada")
            .putString("location_label", "Montréal, Canada").putString("location_timezone", "America/Toronto")
            .putBoolean("location_enabled", true).commit()

        // Settings › Écran de veille: the delay down from 60 s to its 5 s floor.
        val settings = settings("ambient")
        repeat(12) { settings.findViewById<View>(R.id.btnTimeoutMinus).performClick() }
        assertEquals("5 s", text(settings, R.id.tvTimeoutValue))
        settings.finish()

        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(ctx, MainActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS)
        assertTrue(ShadowDialog.getLatestDialog() !is KeyDismissDialog)
        assertTrue(waitUntil(30, 200) { (ShadowDialog.getLatestDialog() as? KeyDismissDialog)?.isShowing == true })
        val saver = ShadowDialog.getLatestDialog() as KeyDismissDialog
        val clock = SimpleDateFormat("HH:mm", Locale.FRANCE).apply { timeZone = TimeZone.getTimeZone("America/Toronto") }
        val shown = saver.findViewById<TextView>(R.id.tvAmbientClock).text.toString()
        assertTrue(shown, shown == clock.format(Date()) || shown == clock.format(Date(System.currentTimeMillis() - 60_000)))
        val temperature = saver.findViewById<TextView>(R.id.tvAmbientTemperature)
        assertTrue(waitUntil(30) { temperature.text.isNotEmpty() })
        assertTrue(temperature.text.toString(), Regex("-?\\d+°C").matches(temperature.text))
        assertEquals("Montréal, Canada", saver.findViewById<TextView>(R.id.tvAmbientPlace).text.toString())

        // Any key closes it; the home is still there.
        saver.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!saver.isShowing && !home.isFinishing)
    }

    @Test
    fun logLinesReachTheEndpointRedactedLogsSendsTheFileAndACrashIsKeptThenReportedAtTheNextStart() {
        val endpoint = StandIns.server.host(AppLogHost::class.java)
        endpoint.clear()
        // A line an earlier run left in the log file, with a secret in it.
        val file = File(ctx.filesDir, "cerystreamv2_logs.txt")
        file.appendText("[2026-12-01 10:00:00.000] [INFO] [Link] status token=abc123secret\n")
        file.appendText("[2026-12-01 10:00:01.000] [WARN] [Hoster] page:\t<div>\n")

        val s = settings("logs")
        assertEquals("Fichier local : " + file.absolutePath, text(s, R.id.tvLogsStatus))
        // Each line goes out as it is logged.
        assertTrue(waitUntil(30) { endpoint.messages().any { it.contains("[INFO] [Lifecycle] SettingsActivity.onCreate: START") } })

        // "Envoyer les logs": the whole file, secrets redacted.
        s.findViewById<View>(R.id.btnSendLogs).performClick()
        assertEquals("Envoi en cours…", text(s, R.id.tvLogsStatus))
        assertEquals("Logs envoyés au serveur", ShadowToast.getTextOfLatestToast())
        // Lines logged while the file is on its way stay in it for the next send; the sent ones leave it.
        val logger = RemoteLogger.getInstance(ctx)
        var n = 0
        while (endpoint.received().none { it["batch"] == true } && n < 2000) {
            logger.log("INFO", "Test", "pendant l'envoi ${n++}")
            Thread.sleep(5)
        }
        assertTrue(waitUntil(30) { !file.readText().contains("abc123secret") })
        assertTrue(file.readText().contains("pendant l'envoi ${n - 1}\n"))
        assertTrue(waitUntil(30) { endpoint.received().any { it["batch"] == true && it["message"].toString().endsWith("[Link] status token=[REDACTED]") } })
        assertTrue(endpoint.received().any { it["batch"] == true && it["message"].toString().endsWith("[Hoster] page:\t<div>") })
        assertTrue(endpoint.received().any { it["batch"] == true && it["message"].toString().endsWith("Envoi manuel des logs depuis Paramètres") })
        assertTrue(endpoint.messages().none { it.contains("abc123secret") })
        assertTrue(waitUntil(30, 200) { text(s, R.id.tvLogsStatus) == "Logs envoyés au serveur" })

        // A crash on one of the app's threads: kept in last_java_crash.txt and sent as FATAL.
        val worker = Thread({ throw IllegalStateException("boom password=hunter2") }, "worker-1")
        worker.start()
        worker.join()
        val crash = File(ctx.filesDir, "last_java_crash.txt").readText()
        assertTrue(crash, crash.startsWith("=== CeryStream JAVA CRASH ===") && crash.contains("thread=worker-1") && crash.contains("ex=java.lang.IllegalStateException\nmsg=boom password=hunter2"))
        assertTrue(prefs.getBoolean("crash_store_pending", false))
        assertTrue(endpoint.received().any { it["level"] == "FATAL" && it["message"].toString().contains("Uncaught java.lang.IllegalStateException on thread=worker-1") })
        assertTrue(endpoint.messages().none { it.contains("hunter2") })

        // The system keeps a record of that exit; the next start of the application reads and reports it.
        val am = ctx.getSystemService(ActivityManager::class.java)
        shadowOf(am).addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder().setProcessName(ctx.packageName)
            .setPid(4242).setReason(ApplicationExitInfo.REASON_CRASH).setTimestamp(System.currentTimeMillis()).setDescription("crash").build())
        (ctx as CeryStreamApplication).onCreate()
        assertTrue(waitUntil(30) { endpoint.messages().any { it.contains("[ERROR] [ProcessExit] EXIT#0 reason=CRASH_JAVA(4)") && it.contains("pid=4242") } })
    }

    @Test
    fun everyScreenButPlayerSplashUpdateAndTransferShowsVpnPlaceAndIpFromIpCheck() {
        StandIns.server.host(IpCheckHost::class.java).setCountry("FR")
        val cm = ctx.getSystemService(ConnectivityManager::class.java)
        val vpn = ShadowNetworkCapabilities.newInstance()
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, vpn)
        prefs.edit().putString("site_username", "alice").putString("custom_device_id", "alice-BOX").commit()

        // The home has its own labels.
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(ctx, MainActivity::class.java)).setup().get()
        fun shown(a: android.app.Activity, vararg ids: Int) = ids.map { a.findViewById<TextView>(it).text.toString() }
        val expected = listOf("VPN ON · Paris (FR)", "Paris, France", "198.51.100.23")
        waitUntil(30, 100) { shown(home, R.id.tvInfoVpn, R.id.tvInfoLieu, R.id.tvInfoIp) == expected }
        assertEquals(expected, shown(home, R.id.tvInfoVpn, R.id.tvInfoLieu, R.id.tvInfoIp))

        // A screen without them gets the overlay.
        val films = Robolectric.buildActivity(FilmsActivity::class.java, Intent(ctx, FilmsActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(films.findViewById<View>(R.id.vpnStatusOverlayRoot).isShown)
        assertEquals(expected, shown(films, R.id.tvVpnStatusOverlayVpn, R.id.tvVpnStatusOverlayLieu, R.id.tvVpnStatusOverlayIp))

        // The splash has none.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(ctx, SplashActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(splash.findViewById(R.id.vpnStatusOverlayRoot))
    }

    @Test
    fun cacheIsEmptiedKeepAwakeIsHonouredWhilePlayingSourcesShowTheirStateAndSeniorModeSwitchesBehindItsPassword() {
        // Cache: what the app left in both cache dirs is cleared.
        File(ctx.cacheDir, "posters/p1.jpg").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(3000))
        File(ctx.externalCacheDir, "apk_install/old.apk").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(2000))
        val cache = settings("cache")
        assertEquals("Cache actuel : 4.9 Ko", text(cache, R.id.tvCacheInfo))
        cache.findViewById<View>(R.id.btnClearCache).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cache vidé · 5000 octets en "))
        assertEquals("Cache actuel : 0 o", text(cache, R.id.tvCacheInfo))
        assertTrue(ctx.cacheDir.list()!!.isEmpty() && ctx.externalCacheDir!!.list()!!.isEmpty())

        // Sources: each with its state.
        val rows = settings("sources").findViewById<LinearLayout>(R.id.sourcesListContainer)
        val sources = (0 until rows.childCount).map { i -> rows.getChildAt(i).let { r -> listOf(R.id.tvSourceName, R.id.tvSourceStatus).joinToString(" ") { r.findViewById<TextView>(it).text } } }
        assertEquals(listOf("French-Stream Actif", "CineStream Actif", "Movix Actif", "DuLourd Actif", "MediaFusion Actif", "Torrentio Off", "TV en direct Actif"), sources)

        // Player: the screen stays on while a film plays (the intent the hosters list builds)…
        val keepAwake = settings("player").findViewById<SwitchCompat>(R.id.swKeepAwake)
        assertTrue(keepAwake.isChecked)
        val url = "https://hoster.example/e/f05-2"
        val film = Intent(ctx, PlayerActivity::class.java).putExtra("extra_url", url).putExtra("extra_title", "Rire en Cascade")
            .putExtra("extra_lang", "VF").putExtra("extra_quality", "HD").putExtra("extra_hoster_name", "Uqload (VF)")
            .putExtra("extra_is_torrent", false).putExtra("extra_headers", android.os.Bundle().apply { putString("Referer", url) })
        val playing = Robolectric.buildActivity(PlayerActivity::class.java, film).setup().get()
        fun screenKeptOn() = playing.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        // (the clock moves on 10 ms a turn: the player's thread schedules its work by it)
        assertTrue(waitUntil(30, 10) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); playing.player?.playbackState == Player.STATE_READY && playing.player!!.playWhenReady && screenKeptOn() })
        // …and, once switched off in Settings › Lecteur, no longer when play is pressed again.
        keepAwake.performClick()
        assertEquals(false, prefs.getBoolean("keep_awake_during_playback", true))
        repeat(2) { playing.findViewById<View>(R.id.btnPlayPause).performClick() }
        assertTrue(playing.player!!.playWhenReady && !screenKeptOn())
        playing.finish()

        // Senior mode: switched on in its section, the home shows its easy panel.
        StandIns.server.host(stubs.server.hosts.UpdateHost::class.java).setOffer("both", 0L, null, null, null)
        prefs.edit().putString("site_username", "alice").putString("custom_device_id", "alice-BOX").commit()
        settings("seniormode").findViewById<SwitchCompat>(R.id.swSeniorMode).performClick()
        assertTrue(prefs.getBoolean("senior_mode_enabled", false))
        val homeScreen = Robolectric.buildActivity(MainActivity::class.java, Intent(ctx, MainActivity::class.java)).setup()
        val home = homeScreen.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.findViewById<View>(R.id.seniorPanel).isShown && !home.findViewById<View>(R.id.menuWheel).isShown)
        // Its settings button asks for the password; "0000" opens Settings, where it is switched off.
        home.findViewById<View>(R.id.btnSeniorSettings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val password = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(password.window!!.decorView).setText("0000")
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        homeScreen.pause().stop()
        val s = settings(null, shadowOf(home).nextStartedActivity)
        menuRow(s, s.menuItems.indexOfFirst { it.key == "seniormode" }).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)
        val senior = s.findViewById<SwitchCompat>(R.id.swSeniorMode)
        assertTrue(senior.isChecked)
        senior.performClick()
        assertEquals(false, prefs.getBoolean("senior_mode_enabled", true))
        // Back on the home: the wheel again.
        homeScreen.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.findViewById<View>(R.id.menuWheel).isShown && !home.findViewById<View>(R.id.seniorPanel).isShown)
    }

    @Test
    fun theApplicationLogsEachScreenKeepsACrashThroughBothHandlersAndItsVpnMonitorFollowsTheNetwork() {
        val endpoint = StandIns.server.host(AppLogHost::class.java)
        endpoint.clear()
        StandIns.server.host(IpCheckHost::class.java).setCountry("FR")
        prefs.edit().putString("site_username", "alice").putString("custom_device_id", "alice-BOX").commit()
        // The application starts in a fresh process (here an earlier test's application, in this same
        // JVM, left the monitor marked as installed; its poll went with that test's main looper).
        VpnStatusMonitor.installed.set(false)
        (ctx as CeryStreamApplication).onCreate()

        // Each screen's lifecycle reaches the log endpoint.
        val films = Robolectric.buildActivity(FilmsActivity::class.java, Intent(ctx, FilmsActivity::class.java)).setup().get()
        assertTrue(waitUntil(30) { endpoint.messages().any { it.contains("[INFO] [Lifecycle] FilmsActivity.onCreate saved=false") } })
        assertTrue(waitUntil(30) { endpoint.messages().any { it.contains("[INFO] [VPN] VpnStatusMonitor installé (poll 3s)") } })

        // The VPN monitor: a VPN coming up while the screen is shown reaches its overlay by itself.
        val vpnLabel = films.findViewById<TextView>(R.id.tvVpnStatusOverlayVpn)
        assertTrue(waitUntil(30, 100) { vpnLabel.text.startsWith("VPN OFF") })
        val cm = ctx.getSystemService(ConnectivityManager::class.java)
        val vpn = ShadowNetworkCapabilities.newInstance()
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, vpn)
        assertTrue(vpnLabel.text.toString(), waitUntil(30, 200) { vpnLabel.text.toString() == "VPN ON · Paris (FR)" })

        // A crash: kept in last_java_crash.txt by the crash store's handler, then sent by the
        // logger's own handler (its breadcrumb names the thread id), then handed on.
        val worker = Thread({ throw IllegalStateException("boom") }, "worker-2")
        worker.start()
        worker.join()
        assertTrue(File(ctx.filesDir, "last_java_crash.txt").readText().contains("thread=worker-2"))
        assertTrue(endpoint.received().any { it["level"] == "FATAL" && it["message"].toString().contains("UNCAUGHT thread=worker-2 id=${worker.id} IllegalStateException") })
    }
}
