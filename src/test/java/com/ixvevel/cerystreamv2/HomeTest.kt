package com.ixvevel.cerystreamv2

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    companion object {
        /** Before the application starts, so its first https call already trusts the stand-in. */
        @BeforeClass @JvmStatic fun standIns() {
            // The build reports versionCode 0: offering the same version means no update here.
            StandIns.server.host(stubs.server.hosts.UpdateHost::class.java).setOffer("both", 0L, null, null, null)
        }
    }

    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /** A linked account, kept where DeviceInfo reads it; senior mode as Settings › Mode senior saves it. */
    private fun startHome(senior: Boolean): MainActivity {
        ctx.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit()
            .putString("site_username", "alice")
            .putString("custom_device_id", "alice-BOX")
            .putBoolean("senior_mode_enabled", senior)
            .commit()
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(ctx, MainActivity::class.java)).setup().get()
        settle()
        return home
    }

    /** The main looper, and the app's own threads for up to [seconds]. */
    private fun settle(seconds: Int = 2) {
        repeat(seconds * 20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun next(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component?.className)
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.isFinishing)
        return screen
    }

    /** The app builds its dialogs with AppCompat's AlertDialog, which ShadowAlertDialog does not track. */
    private fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** Types into the password field of the dialog and presses "Valider". */
    private fun submitPassword(home: MainActivity, password: String) {
        home.findViewById<View>(R.id.btnSeniorSettings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Saisissez le mot de passe pour accéder aux paramètres.", message(dialog))
        findEditText(dialog.window!!.decorView).setText(password)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun findEditText(view: View): EditText {
        if (view is EditText) return view
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) {
                runCatching { return findEditText(view.getChildAt(i)) }
            }
        }
        throw AssertionError("no EditText in the dialog")
    }

    @Test
    fun seniorHomeShowsItsPanelAndEachButtonOpensItsScreen() {
        val home = startHome(senior = true)

        assertEquals(View.GONE, home.findViewById<View>(R.id.menuWheel).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.seniorPanel).visibility)
        assertEquals("Mes acteurs favoris — aucun acteur", home.findViewById<TextView>(R.id.seniorActorsTitle).text.toString())
        for (id in intArrayOf(R.id.btnSeniorSearchActor, R.id.btnSeniorFavorites, R.id.btnSeniorSettings)) {
            assertTrue(home.findViewById<View>(id).isShown)
        }
        // No newer version is offered (see standIns): the silent check leaves the update button
        // hidden.
        assertEquals(View.GONE, home.findViewById<View>(R.id.btnSeniorUpdate).visibility)

        home.findViewById<View>(R.id.btnSeniorSearchActor).performClick()
        open(next(home)!!, ActorSearchActivity::class.java)

        home.findViewById<View>(R.id.btnSeniorFavorites).performClick()
        open(next(home)!!, SeniorFavoritesActivity::class.java)

        // Settings: a wrong password is refused, the one the hint gives opens them.
        submitPassword(home, "1234")
        assertNull(next(home))
        assertEquals("Mot de passe incorrect", ShadowToast.getTextOfLatestToast())
        submitPassword(home, "0000")
        open(next(home)!!, SettingsActivity::class.java)

        // The update button: MainActivity.startUpdate with no version known opens the site's update page.
        home.findViewById<View>(R.id.btnSeniorUpdate).performClick()
        val site = next(home)!!
        assertTrue(site.getBooleanExtra("fromUpdateMenu", false))
        open(site, CeryStreamSiteActivity::class.java)
    }

    @Test
    fun backOrOffAsksToConfirmAndYesEndsTheApp() {
        val home = startHome(senior = false)

        // BACK: asks; "Non" keeps the home.
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        var dialog = latestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Voulez-vous vraiment quitter CeryStream ?", message(dialog))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(home.isFinishing)

        // The off button: asks; "Oui" ends the app.
        home.findViewById<View>(R.id.btnOff).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        dialog = latestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Voulez-vous vraiment quitter CeryStream ?", message(dialog))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.isFinishing)
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
