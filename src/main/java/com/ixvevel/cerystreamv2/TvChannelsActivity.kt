/*
 * Shows the channels of one group as a wheel menu and starts PlayerActivity for the one the user
 * picks. onCreate reads a title, a group label and a serialized channel list from the launching
 * intent. If the list is empty it finishes at once with a toast; otherwise the wheel is filled
 * with channel names whose positions map back into the channels list. Back-key handling is
 * delegated to StreamHelpers, and focus returns to the wheel after layout and whenever the window
 * regains focus.
 */
package com.ixvevel.cerystreamv2

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.RemoteLogger as AppLogger
import app.ui.AppUtils
import app.cynovan.LiveTvChannel
import app.shared.StreamHelpers

class TvChannelsActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate, which is why onWindowFocusChanged checks isInitialized before touching
     * it.
     */
    lateinit var menuWheel: WheelMenuView
    lateinit var logger: AppLogger
    /**
     * The wheel reports positions in this list, so wheel items and this list must keep the same
     * order.
     */
    @JvmField var channels: List<LiveTvChannel> = emptyList()

    @Suppress("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back-key events claimed by StreamHelpers stop here, and every other key goes to the
        // default dispatch.
        if (StreamHelpers.handleBackKey(this, logger, "TvChannelsActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = AppLogger.getInstance(this)
        logger.log("INFO", "Lifecycle", "TvChannelsActivity.onCreate: START", null)
        setContentView(R.layout.activity_series)

        val playlistTitle = intent.getStringExtra("playlistTitle") ?: "TV OK"
        val groupLabel = intent.getStringExtra("groupLabel") ?: "Chaînes"
        // A missing extra, or one of another type, yields an empty list, which the check below
        // turns into a toast and finish.
        channels = intent.getSerializableExtra("channels") as? ArrayList<LiveTvChannel> ?: emptyList()

        findViewById<TextView>(R.id.seriesTitle).text = "$playlistTitle — $groupLabel"
        menuWheel = findViewById(R.id.menuWheel)

        if (channels.isEmpty()) {
            AppUtils.showToast(this, "Aucune chaîne dans ce groupe")
            finish()
        } else {
            val channelNames = channels.map { it.name }
            logger.log("INFO", "TV-OK", "Affichage ${channels.size} chaîne(s)", null)
            menuWheel.setItems(channelNames) { _, idx -> playChannel(idx) }
            // Posting defers the focus request until the wheel has been attached and laid out.
            menuWheel.post { menuWheel.requestFocus() }
        }
        logger.log("INFO", "Lifecycle", "TvChannelsActivity.onCreate: END", null)
    }

    private fun playChannel(index: Int) {
        // The index comes from the wheel callback and equals the position in channelNames, so
        // tapping the third name plays channels[2].
        val channel = channels[index]
        // The stream URL is passed both as the playable URL and as the page URL, and extra_is_live
        // marks the stream as live for the player.
        startActivity(Intent(this, PlayerActivity::class.java)
            .putExtra("extra_url", channel.streamUrl).putExtra("extra_title", channel.name)
            .putExtra("extra_page_url", channel.streamUrl).putExtra("extra_hoster_name", "TV Live")
            .putExtra("extra_lang", "Direct").putExtra("extra_quality", "Live").putExtra("extra_is_live", true))
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The wheel only exists once onCreate has reached setContentView.
        if (hasFocus && ::menuWheel.isInitialized) menuWheel.requestFocus()
    }
}
