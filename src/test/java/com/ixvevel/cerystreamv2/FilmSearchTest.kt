package com.ixvevel.cerystreamv2

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.device.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast

/** Streaming › Films › Rechercher: the search screen, its virtual keyboard and voice input, then the results grid. */
@RunWith(RobolectricTestRunner::class)
class FilmSearchTest {
    companion object {
        /** Before the application starts, so its first https call already trusts the stand-in. */
        @BeforeClass @JvmStatic fun standIns() { StandIns.server }
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun account() {
        // DeviceInfo keeps the preferences of the first application it saw, and they outlive a test.
        DeviceInfo::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        DeviceInfo.getPreferences(app).edit().clear().commit()
        DeviceInfo.storeAccount(app, "alice", "alice-pass-1", "alice-BOX")
    }

    /** The screen the Films menu's "Rechercher" opens (ActivityCallback: new Intent(films, SearchActivity)). */
    private fun openSearch(): SearchActivity {
        val search = Robolectric.buildActivity(SearchActivity::class.java, Intent(app, SearchActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return search
    }

    private fun key(search: Activity, name: String): View =
        search.findViewById(search.resources.getIdentifier(name, "id", search.packageName))

    /** Presses the keyboard's letter keys one by one. */
    private fun type(search: Activity, text: String) {
        for (c in text) key(search, "key" + c.uppercaseChar()).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun display(search: SearchActivity) = search.virtualKeyboard.keyboardDisplay.text.toString().replace("▌", "")


    /** The results grid: each shown card's title and its sources badge. */
    private fun cards(results: SearchResultsActivity): Map<String, String> {
        val grid = results.findViewById<RecyclerView>(R.id.resultsRecycler)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1920, 1080)
        return (0 until grid.childCount).associate { i ->
            val card = grid.getChildAt(i)
            card.findViewById<TextView>(R.id.resultTitle).text.toString() to card.findViewById<TextView>(R.id.badgeNatif).text.toString()
        }
    }

    /** Done on the keyboard, then the results screen the search opens. */
    private fun doneAndOpenResults(search: SearchActivity): SearchResultsActivity {
        key(search, "keyDone").performClick()
        val progress = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(progress.isShowing)
        val next = waitOrNull { shadowOf(search).nextStartedActivity }
        assertNotNull("no results screen opened", next)
        assertFalse(progress.isShowing)
        assertEquals(SearchResultsActivity::class.java.name, next!!.component!!.className)
        return Robolectric.buildActivity(SearchResultsActivity::class.java, next).setup().get()
    }

    @Test
    fun typedTitleShowsItsFilmsGroupedPerSourceAndNothingFoundSaysSo() {
        val search = openSearch()
        type(search, "rouge")
        assertEquals("rouge", display(search))

        val results = doneAndOpenResults(search)
        assertEquals("Résultats : rouge", results.findViewById<TextView>(R.id.resultsTitle).text.toString())
        // "Code Rouge" is on all four sites, "Dune Rouge" on three (not CineStream): one card each.
        assertEquals(mapOf("Code Rouge" to "4 SRC", "Dune Rouge" to "3 SRC"), cards(results))

        // Back on the keyboard: shift capitalises one letter and the accent mode accents it.
        repeat(5) { key(search, "keyBackspace").performClick() }
        key(search, "keyShift").performClick()
        type(search, "x")
        key(search, "keyAccent").performClick()
        type(search, "e")
        assertEquals("Xé", display(search))
        key(search, "keyAccent").performClick()
        repeat(2) { key(search, "keyBackspace").performClick() }

        // A title no site has.
        type(search, "xylophage")
        key(search, "keyDone").performClick()
        val toast = waitOrNull { ShadowToast.getTextOfLatestToast() }
        assertEquals("Aucun résultat trouvé", toast)
        assertFalse((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        assertNull(shadowOf(search).nextStartedActivity)
    }

    @Test
    fun spokenTitleFillsTheQueryAndSearches() {
        // A speech service on the device, and the microphone allowed.
        val service = ComponentName("com.example.speech", "com.example.speech.Recognizer")
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)

        val search = openSearch()
        key(search, "keyboardMic").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(search.virtualKeyboard.listening)
        val microphone = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        microphone.triggerOnPartialResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("orbite")) })
        microphone.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("orbite zéro")) })
        shadowOf(Looper.getMainLooper()).idle()

        // OK on the remote confirms the dictation: the text fills the query.
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(search.virtualKeyboard.listening)
        assertEquals("Orbite Zéro", display(search))

        val results = doneAndOpenResults(search)
        assertEquals("Résultats : Orbite Zéro", results.findViewById<TextView>(R.id.resultsTitle).text.toString())
        assertEquals(mapOf("Orbite Zéro" to "4 SRC"), cards(results))
    }
}
