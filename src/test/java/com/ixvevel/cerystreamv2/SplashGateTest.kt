package com.ixvevel.cerystreamv2

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.device.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.hosts.AppServerHost
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashGateTest {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    companion object {
        /** Before the application starts, so its first https connection already trusts the stand-in. */
        @JvmStatic @BeforeClass
        fun standIns() {
            // The build reports versionCode 0: offering the same version means no update here.
            StandIns.server.host(stubs.server.hosts.UpdateHost::class.java).setOffer("both", 0L, null, null, null)
        }
    }

    @Before
    fun freshApp() {
        // DeviceInfo keeps the preferences of the first application it saw, and they outlive a test.
        DeviceInfo::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        DeviceInfo.getPreferences(app).edit().clear().commit()
    }


    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun shown(a: android.app.Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun noAccountAsksToConnectOrQuit() {
        val quitting = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(text(quitting, R.id.statusText).startsWith("Un compte est requis"))
        assertTrue(shown(quitting, R.id.btnConnect) && shown(quitting, R.id.btnQuit))
        assertEquals("Se connecter", text(quitting, R.id.btnConnect))
        assertEquals("Quitter", text(quitting, R.id.btnQuit))
        quitting.findViewById<Button>(R.id.btnQuit).performClick()
        assertTrue(quitting.isFinishing)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<Button>(R.id.btnConnect).performClick()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, next.component!!.className)
        assertEquals("deviceid", next.getStringExtra("openTab"))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("Identification", text(settings, R.id.settingsContentTitle))
        assertNotNull(settings.findViewById(R.id.btnConnectAccount))
    }

    @Test
    fun accountNotBlockedOpensHomeWheelFollowingHomeMenuSwitches() {
        DeviceInfo.storeAccount(app, "alice", "alice-pass-1", "alice-BOX")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals("Vérification du compte…", text(splash, R.id.statusText))
        // The device check answers first (clock stopped): the splash waits for its minimum delay.
        waitUntil { splash.accountStatus != null }
        assertEquals(false, splash.accountStatus!!.blocked)
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val wheel = home.get().findViewById<WheelMenuView>(R.id.menuWheel)
        assertEquals(listOf("Streaming", "TV", "Youtube", "Navigateur", "Browser", "Paramètres"),
            wheel.items.map { it.toString() })

        // Paramètres (last on the wheel) › Menu accueil: TV switch off, then back to the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        val toSettings = shadowOf(home.get()).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, toSettings.component!!.className)
        // The Menu accueil section, opened the way the settings screen takes a section by name.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, toSettings.putExtra("openTab", "homemenu")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val swTv = settings.findViewById<SwitchCompat>(R.id.swHomeTv)
        assertTrue(swTv.isChecked)
        swTv.performClick()
        home.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Streaming", "Youtube", "Navigateur", "Browser", "Paramètres"),
            wheel.items.map { it.toString() })
    }

    @Test
    fun blockedAccountStaysOnBlockedMessageWithOnlyQuit() {
        DeviceInfo.storeAccount(app, "bob", "bob-pass-2", "bob-BOX")
        val deviceId = DeviceInfo.getDeviceId(app)
        val host = StandIns.server.host(AppServerHost::class.java)
        host.block(deviceId, "Appareil signalé volé.")
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Here the minimum delay passes first, then the server's answer arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            waitUntil { text(splash, R.id.statusText).startsWith("Accès bloqué.") }
            assertEquals("Accès bloqué.\nAppareil signalé volé.", text(splash, R.id.statusText))
            assertTrue(!shown(splash, R.id.btnConnect) && shown(splash, R.id.btnQuit))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertNull(shadowOf(splash).nextStartedActivity)
            assertTrue(!splash.isFinishing)
        } finally {
            host.unblock(deviceId)
        }
    }
}
