package com.ixvevel.cerystreamv2

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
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
import stubs.server.hosts.UpdateHost
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    companion object {
        /** Before the application starts, so its first https call already trusts the stand-in. */
        @BeforeClass @JvmStatic fun standIns() { StandIns.server }
    }

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val updates get() = StandIns.server.host(UpdateHost::class.java)

    @Before
    fun account() {
        ctx.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit()
            .putString("site_username", "alice")
            .putString("custom_device_id", "alice-BOX")
            .putBoolean("senior_mode_enabled", false)
            .commit()
        updates.setApkMode("ok")
    }


    private fun startHome(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent(ctx, MainActivity::class.java)).setup().get()

    private fun wheel(home: MainActivity) = home.findViewById<WheelMenuView>(R.id.menuWheel)

    @Test
    fun silentCheckShowsTheUpdateEntryOnlyForANewerVersion() {
        // Newer version (260 > the app's 0): the wheel ends with "Mise à jour 2.6.0", the easy-mode button shows.
        updates.setOffer("cerystream", 260L, "2.6.0", null, null)
        val home = startHome()
        assertTrue(waitUntil { wheel(home).items.lastOrNull()?.toString() == "Mise à jour 2.6.0" })
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btnSeniorUpdate).visibility)
        assertEquals("2.6.0", home.updateVersion)

        // downloads.example down: the direct IP, next in the list, is asked over https.
        updates.setDown(UpdateHost.DOWNLOADS, true)
        try {
            val viaIp = startHome()
            assertTrue(waitUntil { wheel(viaIp).items.lastOrNull()?.toString() == "Mise à jour 2.6.0" })
        } finally {
            updates.setDown(UpdateHost.DOWNLOADS, false)
        }
        assertTrue(StandIns.server.requests().any { it["url"].toString().startsWith("https://203.0.113.10/apks/CeryStream/version.json") })

        // The installed one (0): no entry, no button.
        updates.setOffer("cerystream", 0L, "0", null, null)
        val upToDate = startHome()
        waitUntil(3) { false }
        assertFalse(wheel(upToDate).items.any { it.startsWith("Mise à jour") })
        assertEquals(View.GONE, upToDate.findViewById<View>(R.id.btnSeniorUpdate).visibility)
    }

    /** Picks "Mise à jour <v>" on the home wheel with OK, as the user does, and opens the screen it starts. */
    private fun updateFromWheel(version: String, afterCreate: (UpdateProgressActivity) -> Unit = {}): UpdateProgressActivity {
        updates.setOffer("cerystream", 260L, version, listOf<Any>("Corrections"), null)
        shadowOf(ctx.packageManager).setCanRequestPackageInstalls(true)
        val home = startHome()
        val wheel = wheel(home)
        assertTrue(waitUntil { wheel.items.lastOrNull()?.toString() == "Mise à jour $version" })
        wheel.setSelectedIndex(wheel.items.size - 1)
        // The wheel ignores OK within 650 ms of its last one (from the clock's start): the user presses a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        val intent = shadowOf(home).nextStartedActivity!!
        assertEquals(UpdateProgressActivity::class.java.name, intent.component?.className)
        assertEquals("https://downloads.example/apks/CeryStream/CeryStreamV2-$version.apk", intent.getStringExtra("update_progress_url"))
        // Right after onCreate, before the main looper runs the download's first progress post.
        val app = ctx as android.app.Application
        val hook = object : android.app.Application.ActivityLifecycleCallbacks {
            override fun onActivityPostCreated(a: android.app.Activity, b: android.os.Bundle?) { if (a is UpdateProgressActivity) afterCreate(a) }
            override fun onActivityCreated(a: android.app.Activity, b: android.os.Bundle?) {}
            override fun onActivityStarted(a: android.app.Activity) {}
            override fun onActivityResumed(a: android.app.Activity) {}
            override fun onActivityPaused(a: android.app.Activity) {}
            override fun onActivityStopped(a: android.app.Activity) {}
            override fun onActivitySaveInstanceState(a: android.app.Activity, b: android.os.Bundle) {}
            override fun onActivityDestroyed(a: android.app.Activity) {}
        }
        app.registerActivityLifecycleCallbacks(hook)
        try {
            return Robolectric.buildActivity(UpdateProgressActivity::class.java, intent).setup().get()
        } finally {
            app.unregisterActivityLifecycleCallbacks(hook)
        }
    }

    @Test
    fun wheelUpdateDownloadsWithProgressThenOpensTheInstaller() {
        val seen = LinkedHashSet<String>()
        val screen = updateFromWheel("2.6.0") {
            it.findViewById<TextView>(R.id.updatePercentText).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) { seen += s.toString() }
            })
        }
        assertEquals("Mise à jour 2.6.0", screen.findViewById<TextView>(R.id.updateTitle).text.toString())
        var install: Intent? = null
        assertTrue(waitUntil(30) {
            install = shadowOf(screen).nextStartedActivity
            install != null
        })
        // The progress went through "N % · x Mo / 17.6 Mo" before the installer opened.
        assertTrue(seen.toString(), seen.any { it.matches(Regex("\\d+ % · .* Mo / 17[.,]6 Mo")) })
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertTrue(install!!.data.toString(), install!!.data.toString().endsWith("CeryStreamV2-2.6.0.apk"))
        assertEquals("Téléchargement terminé.\nOuverture de l'installateur…", screen.statusText.text.toString())
        assertTrue(screen.installButton.isShown)
    }

    @Test
    fun failedDownloadShowsItsError() {
        updates.setApkMode("missing")
        val screen = updateFromWheel("2.6.1")
        assertTrue(screen.statusText.text.toString(), waitUntil(20) { screen.statusText.text.toString() == "Erreur HTTP 404 au téléchargement." })
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
