package com.ixvevel.cerystreamv2

import android.os.Looper
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WheelMenuViewTest {
    private fun key(wheel: WheelMenuView, code: Int) =
        wheel.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))

    @Test
    fun upWrapsToTheLastItemAndOkPicksItOncePerDebounce() {
        val wheel = WheelMenuView(ApplicationProvider.getApplicationContext())
        val picked = mutableListOf<Pair<CharSequence, Int>>()
        wheel.setItems(listOf("Streaming", "TV", "Paramètres")) { item, i -> picked += item to i }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)

        key(wheel, KeyEvent.KEYCODE_DPAD_UP)
        key(wheel, KeyEvent.KEYCODE_DPAD_CENTER)
        key(wheel, KeyEvent.KEYCODE_DPAD_CENTER)   // within 650 ms: ignored
        assertEquals(listOf<Pair<CharSequence, Int>>("Paramètres" to 2), picked)

        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        key(wheel, KeyEvent.KEYCODE_DPAD_DOWN)
        key(wheel, KeyEvent.KEYCODE_ENTER)
        assertEquals("Streaming" to 0, picked.last())
    }
}
