/*
 * Shows a TV playlist as a grid of group tiles, and opens TvChannelsActivity with a group's
 * channels when a tile is chosen. onCreate checks the region, sets up the grid and resolves the
 * playlist from the "playlist_id" extra. It then shows a non-cancelable loading dialog and takes
 * channels either from PlaylistUtils.channelCache or from a background fetch posted back to the UI
 * thread. The onLoaded callback dismisses the dialog and hands the channels to DispatchTask along
 * with the dialog, this activity and the playlist. Key events go first to DeviceInfo for grid
 * navigation, then to back handling, and Centre or Enter clicks the focused tile.
 */
package com.ixvevel.cerystreamv2

import app.dialog.AlertDialogBuilder
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.RemoteLogger as AppLogger
import app.ui.AppUtils
import app.ui.Country
import app.ui.DialogDismissListener
import app.ui.ImageDownloader
import app.ui.MultiTypeAdapter
import app.device.DeviceInfo
import app.cynovan.LiveTvChannel
import app.cynovan.PlaylistUtils
import app.shared.StreamHelpers

class TvOkActivity : AppCompatActivity() {
    lateinit var channelsRecycler: RecyclerView
    lateinit var adapter: MultiTypeAdapter
    /**
     * Column count of the grid: it starts at 1, is replaced in onCreate by spanCountFor, and is
     * used by handleDpad to move focus across rows.
     */
    private var spanCount = 1
    lateinit var logger: AppLogger
    @Suppress("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // D-pad moves inside the grid are handled on key down only, and a consumed key reaches
            // no other handler.
            if (DeviceInfo.handleDpad(channelsRecycler, event.keyCode, spanCount)) return true
        }
        if (StreamHelpers.handleBackKey(this, logger, "TvOkActivity", event)) return true
        // Only the down event triggers the click, so the matching up event falls through to the
        // default dispatch.
        channelsRecycler.focusedChild?.let {
            if (event.action == KeyEvent.ACTION_DOWN &&
                (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER))
            {
                it.performClick()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * ImageDownloader.generation is incremented on every pause, before the superclass call.
     */
    override fun onPause() { ImageDownloader.generation.incrementAndGet(); super.onPause() }

    override fun onResume() { super.onResume() }

    /** Rebinds the tiles once the EPG is loaded, so each shows its current programme. */
    fun refreshEpg() {
        // runOnUiThread lets refreshEpg be called from any thread, since the adapter must be
        // notified on the main thread.
        runOnUiThread { adapter.notifyDataSetChanged() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = AppLogger.getInstance(this)
        // When checkRegion returns true, onCreate stops before any layout is set; only the logger
        // has been assigned.
        if (DeviceInfo.checkRegion(this, "TV", Country.FRANCE)) return
        logger.log("INFO", "Lifecycle", "TvOkActivity.onCreate: START", null)
        setContentView(R.layout.activity_tv_mosaic)
        channelsRecycler = findViewById(R.id.tvChannelsRecycler)
        // Group channels are copied into an ArrayList so they can travel as a Serializable extra,
        // which TvChannelsActivity casts back to ArrayList.
        adapter = MultiTypeAdapter(this) { label, groupChannels ->
            startActivity(
                Intent(this, TvChannelsActivity::class.java)
                    .putExtra("groupLabel", label)
                    .putExtra("channels", ArrayList(groupChannels))
            )
        }
        // The same span count feeds grid setup and later D-pad handling.
        spanCount = DeviceInfo.spanCountFor(channelsRecycler)
        DeviceInfo.setupGrid(channelsRecycler, adapter, spanCount)

        // A missing extra falls back to "fra", and an unknown key ends the activity with a toast.
        val playlistKey = intent.getStringExtra("playlist_id") ?: "fra"
        val playlist = PlaylistUtils.findPlaylist(playlistKey)
        if (playlist == null) {
            AppUtils.showToast(this, "Playlist TV inconnue"); finish(); return
        }

        val title = "TV"
        findViewById<TextView>(R.id.tvMosaicTitle).text = title
        val builder = AlertDialogBuilder(this).setTitle(title)
        val params = builder.params
        params.message = "Chargement ${playlist.hint}…"
        // Because the dialog is non-cancelable, only onLoaded can dismiss it.
        params.cancelable = false
        val loadingDialog: Dialog = builder.create()
        AppUtils.quaternaryInstance.acquireKeepAwake()
        loadingDialog.setOnDismissListener(DialogDismissListener())
        loadingDialog.show()
        val onProgress: (String) -> Unit = { message -> logger.log("INFO", "TV-OK", message, null) }
        // onLoaded runs on the UI thread in every path: directly on a cache hit or a missing
        // playlist, and through runOnUiThread after a fetch.
        val onLoaded: (List<LiveTvChannel>) -> Unit = { channels ->
            loadingDialog.dismiss()
            androidx.media3.exoplayer.source.DispatchTask(loadingDialog, channels, this, playlist, 15).run()
        }
        val playlistId = playlist.id
        val reportProgress: (String) -> Unit = { message -> onProgress(message) }
        // Use cached channels when available, otherwise load them off the main thread.
        val found = PlaylistUtils.findPlaylist(playlistId)
        // Even when the lookup by id fails, onLoaded runs with an empty list, so the dialog is
        // still dismissed.
        if (found == null) {
            onLoaded(emptyList())
        } else {
            val cached = PlaylistUtils.channelCache[playlistId]
            // A cache hit skips the background thread entirely.
            if (cached != null) {
                onLoaded(cached)
            } else {
                Thread {
                    // The fetch runs on a plain thread, so progress messages are logged from that
                    // thread rather than the UI thread.
                    val loaded = PlaylistUtils.fetchChannels(this, found, playlistId, reportProgress)
                    runOnUiThread { onLoaded(loaded) }
                }.start()
            }
        }
        logger.log("INFO", "Lifecycle", "TvOkActivity.onCreate: END", null)
    }
}
