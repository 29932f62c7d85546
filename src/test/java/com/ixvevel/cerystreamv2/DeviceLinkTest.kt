package com.ixvevel.cerystreamv2

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.device.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.hosts.AppServerHost
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class DeviceLinkTest {
    companion object {
        /** Started before the app's first https call, so its trust store is the one in use. */
        @BeforeClass @JvmStatic
        fun standIns() {
            StandIns.server
        }
    }


    @Test
    fun connectPollsUntilTheSiteCompletesTheLinkThenDisconnectClearsIt() {
        val server = StandIns.server.host(AppServerHost::class.java)
        val app = ApplicationProvider.getApplicationContext<Context>()
        val prefs = app.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)

        // As the splash's "Se connecter" opens it.
        val intent = Intent(app, SettingsActivity::class.java)
            .putExtra("openTab", "deviceid").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val controller = Robolectric.buildActivity(SettingsActivity::class.java, intent).create()
        val activity = controller.get()
        // Robolectric's Activity.getCurrentFocus() answers only what was set on its shadow; it is
        // kept to the window's focus here, as on a device.
        activity.window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener { _, now -> shadowOf(activity).setCurrentFocus(now) }
        controller.start().postCreate(null).resume().visible()
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
        val status = activity.findViewById<TextView>(R.id.tvAccountStatus)
        val userName = activity.findViewById<TextView>(R.id.tvAccountUsername)
        val connect = activity.findViewById<Button>(R.id.btnConnectAccount)
        assertEquals("Non connecté", status.text.toString())
        assertTrue(connect.isFocused)

        connect.performClick()
        // link.php start answers; the app keeps the token, opens the site page and polls.
        assertTrue(waitUntil { prefs.getString("app_link_token", "").orEmpty().isNotEmpty() })
        val token = prefs.getString("app_link_token", "")!!
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.endsWith("token=$token"))
        assertTrue(waitUntil { status.text.toString() == "En attente de création du compte sur le site…" })
        assertEquals("pending", server.latestLink(DeviceInfo.getDeviceId(app)).state)

        // The user signs in on the site; the next polls see it completed.
        assertNull(server.completeLink(token, "alice", "alice-pass-1"))
        assertTrue(waitUntil(stepMs = 500) { status.text.toString() == "Connecté" })
        assertEquals("alice", prefs.getString(DeviceInfo.KEY_SITE_USERNAME, null))
        assertEquals("alice-pass-1", prefs.getString("site_password", null))
        assertEquals("alice-" + DeviceInfo.getMachineName(app), prefs.getString(DeviceInfo.KEY_LINKED, null))
        assertEquals(View.VISIBLE, userName.visibility)
        assertTrue(userName.text.toString().startsWith("Pseudo site : alice"))
        // Every link request went over https, the first server's (the direct IP) too.
        val linkCalls = StandIns.server.requests().map { it["url"].toString() }.filter { "/app-share/link.php" in it }
        assertTrue(linkCalls.toString(), linkCalls.any { it.startsWith("https://203.0.113.10/") } && linkCalls.all { it.startsWith("https://") })
        // The claim went to the server.
        assertTrue(waitUntil { server.latestLink(DeviceInfo.getDeviceId(app)).state == "claimed" })

        activity.findViewById<Button>(R.id.btnDisconnectAccount).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs.contains(DeviceInfo.KEY_SITE_USERNAME))
        assertFalse(prefs.contains(DeviceInfo.KEY_LINKED))
        assertFalse(prefs.contains("app_link_token"))
        assertEquals("Non connecté", status.text.toString())
        assertEquals(View.GONE, userName.visibility)
        assertEquals("Se connecter", connect.text.toString())
    }
}
