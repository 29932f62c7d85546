package com.ixvevel.cerystreamv2

import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.ui.PlayerView
import app.shared.StreamHelpers
import app.ui.AppUtils
import app.ui.CancelLogListener
import app.ui.ClickDispatcher
import app.ui.DebugLog
import app.ui.DialogShowListener
import app.ui.DirectorLookupTask
import app.ui.FocusRequester
import app.ui.FocusScaleListener3
import app.ui.FocusStyleListener
import app.ui.MultiActionLambda
import app.ui.PlaybackDiagnostics
import app.ui.PlayerControlButtons
import app.ui.PlayerControlListener
import app.ui.PlayerDismissListener
import app.ui.PlayerEventListener
import app.ui.PlayerTask
import app.ui.PlayerTimeoutRunnable
import app.ui.RemoteLogger
import app.ui.ResumeCancelListener
import app.ui.ResumeClickListener
import app.ui.ResumeStore
import app.ui.SearchResultCallback
import app.ui.SourceSearchKt
import app.ui.StreamResolverTask
import app.ui.TrackChoiceListener
import app.ui.WatchStatus
import com.ixvevel.cerystreamv2.sources.EpisodeResult
import com.ixvevel.cerystreamv2.sources.SeasonResult
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * ExoPlayer screen. A hoster URL is resolved off the main thread (StreamResolverTask), then
 * PlaybackStarter prepares the player; PlayerEventListener follows the session. Series carry their
 * episode list so the next episode can be chained.
 */
class PlayerActivity : AppCompatActivity() {

    lateinit var logger: RemoteLogger
    @JvmField var player: ExoPlayer? = null
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    lateinit var resumeManager: ResumeStore

    private lateinit var playerView: PlayerView
    lateinit var progressBar: ProgressBar
    lateinit var statusText: TextView
    lateinit var tvTitle: TextView
    private lateinit var tvSourceInfo: TextView
    private lateinit var tvDirector: TextView
    private lateinit var tvBadges: TextView
    private lateinit var tvPosition: TextView
    private lateinit var tvSeekPopup: TextView
    private lateinit var tvAutoNext: TextView
    private lateinit var playbackProgress: ProgressBar
    private lateinit var controlsOverlay: View
    private lateinit var creditsNextPanel: View
    private lateinit var creditsNextButton: Button

    lateinit var episodePrevButton: ImageButton
    lateinit var playPauseButton: ImageButton
    lateinit var episodeNextButton: ImageButton
    lateinit var stopButton: ImageButton
    lateinit var subtitlesButton: ImageButton
    lateinit var videoButton: ImageButton
    lateinit var audioButton: ImageButton
    lateinit var bookmarkButton: ImageButton
    lateinit var settingsButton: ImageButton
    lateinit var closeButton: ImageButton

    @Suppress("UNCHECKED_CAST")
    private val controlButtons: List<ImageButton> by lazy { PlayerControlButtons(this, 0).invoke() as List<ImageButton> }

    /** Title from the intent; [displayTitle] is what the overlay shows (episode switches change it). */
    @JvmField var title: String = ""
    @JvmField var displayTitle: String = ""
    @JvmField var director: String? = null
    private var pageUrl: String = ""
    private var isTorrent = false
    @JvmField var isLiveChannel = false

    /** The hoster URL the intent opened; [streamUrl] is the hoster URL playing now. */
    @JvmField var sourceUrl: String = ""
    @JvmField var streamUrl: String = ""
    @JvmField var currentUrl: String = ""
    /** URL and headers of the last startPlayback call. */
    @JvmField var lastKey: String? = null
    @JvmField var headers: Map<String, String>? = null
    /** Headers the intent brought (extra_headers). */
    @JvmField var cachedHeaders: Map<String, String>? = null
    /** Resolved stream, as PlaybackStarter handed it to ExoPlayer. */
    @JvmField var currentStreamUrl: String? = null
    @JvmField var lastStreamUrl: String? = null
    @JvmField var lastStreamHeaders: Map<String, String>? = null

    @JvmField var currentHosterName: String = ""
    @JvmField var currentHost: String = ""
    @JvmField var preferredHost: String = ""
    @JvmField var currentLang: String = ""
    @JvmField var currentQuality: String = ""
    @JvmField var currentSource: String = ""

    /** Resume positions are stored under resumeKey, with streamUrl as the older key. */
    @JvmField var resumeKey: String = ""
    @JvmField var resumeDialog: AlertDialog? = null
    @JvmField var resumeDialogShown = false
    @JvmField var debridDialog: AlertDialog? = null

    private var season: SeasonResult? = null
    private var episodes: List<EpisodeResult> = emptyList()
    @JvmField var episodeIndex = -1

    @JvmField var sessionId = 0
    @JvmField var sessionStart = 0L
    @JvmField var stallCount = 0
    @JvmField var startPosition = 0L
    @JvmField var maxDuration = C.TIME_UNSET
    @JvmField var reportedDuration = C.TIME_UNSET
    @JvmField var bufferEvents = 0
    @JvmField var bufferingSeen = false
    /** Set once READY has been reached in the session. */
    @JvmField var errorShown = false
    @JvmField var firstFrame = false
    @JvmField var prepareStarted = false
    @JvmField var retryPending = false
    @JvmField var softwareDecoder = false
    @JvmField var autoNextPending = false
    @JvmField var nextDismissed = false
    @JvmField var controlsVisible = false
    @JvmField var optionsOpen = false

    /** Rewind scan: nonzero while running; each step goes back 500 ms times speeds[speedIndex]. */
    @JvmField var scanDirection = 0
    @JvmField val speeds: List<Float> = listOf(1f, 2f, 4f, 8f)
    @JvmField var speedIndex = 0

    private val heartbeatTask = PlayerTask(this, 0)
    private val positionSaverTask = PlayerTask(this, 1)
    private val progressTask = PlayerTask(this, 2)
    private val scanTask = PlayerTask(this, 3)
    private val autoNextHideTask = PlayerTimeoutRunnable(this, 0)
    private val controlsHideTask = PlayerTimeoutRunnable(this, 1)
    private val seekPopupHideTask = PlayerTimeoutRunnable(this, 2)

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.getLogger(this)
        logger.log("INFO", "Lifecycle", "PlayerActivity.onCreate: START", null)
        setContentView(R.layout.activity_player)
        playerView = findViewById(R.id.playerView)
        progressBar = findViewById(R.id.playerProgress)
        statusText = findViewById(R.id.tvStatus)
        tvTitle = findViewById(R.id.tvTitle)
        tvSourceInfo = findViewById(R.id.tvSourceInfo)
        tvDirector = findViewById(R.id.tvDirector)
        tvBadges = findViewById(R.id.tvBadges)
        tvPosition = findViewById(R.id.tvPosition)
        tvSeekPopup = findViewById(R.id.tvSeekPopup)
        tvAutoNext = findViewById(R.id.tvAutoNext)
        playbackProgress = findViewById(R.id.playbackProgress)
        controlsOverlay = findViewById(R.id.playerControls)
        creditsNextPanel = findViewById(R.id.creditsNextPanel)
        creditsNextButton = findViewById(R.id.btnCreditsNext)
        episodePrevButton = findViewById(R.id.btnEpisodePrev)
        playPauseButton = findViewById(R.id.btnPlayPause)
        episodeNextButton = findViewById(R.id.btnEpisodeNext)
        stopButton = findViewById(R.id.btnStop)
        subtitlesButton = findViewById(R.id.btnSubtitles)
        videoButton = findViewById(R.id.btnVideo)
        audioButton = findViewById(R.id.btnAudio)
        bookmarkButton = findViewById(R.id.btnBookmark)
        settingsButton = findViewById(R.id.btnSettings)
        closeButton = findViewById(R.id.btnClose)
        resumeManager = ResumeStore(this)

        sourceUrl = intent.getStringExtra("extra_url") ?: ""
        streamUrl = sourceUrl
        currentUrl = sourceUrl
        title = intent.getStringExtra("extra_title") ?: ""
        displayTitle = title
        currentLang = intent.getStringExtra("extra_lang") ?: ""
        currentQuality = intent.getStringExtra("extra_quality") ?: ""
        currentHosterName = intent.getStringExtra("extra_hoster_name") ?: ""
        pageUrl = intent.getStringExtra("extra_page_url") ?: ""
        isTorrent = intent.getBooleanExtra("extra_is_torrent", false)
        isLiveChannel = intent.getBooleanExtra("extra_is_live", false)
        cachedHeaders = intent.getBundleExtra("extra_headers")?.let { b -> b.keySet().associateWith { b.getString(it).orEmpty() } }
        season = intent.getSerializableExtra("extra_season") as? SeasonResult
        episodes = (intent.getSerializableExtra("extra_episodes") as? ArrayList<EpisodeResult>) ?: emptyList()
        episodeIndex = intent.getIntExtra("extra_episode_index", -1)
        currentHost = extractHost(sourceUrl)
        preferredHost = currentHost
        currentSource = if (isLiveChannel) "TV" else SourceSearchKt.getSourceName(pageUrl.ifBlank { sourceUrl })
        val s = season
        val episode = episodes.getOrNull(episodeIndex)
        // Episodes are keyed by season and episode; a film by its page, so another hoster of the
        // same film finds the position again.
        resumeKey = if (s != null && episode != null) AppUtils.resumeKey(s, episode) else pageUrl.ifBlank { sourceUrl }

        tvTitle.text = displayTitle
        refreshSourceInfo()
        refreshEpisodeNavigation()
        refreshDirector()
        playerView.setOnClickListener(PlayerControlListener(this, 5))
        playPauseButton.setOnClickListener(PlayerControlListener(this, 0))
        videoButton.setOnClickListener(PlayerControlListener(this, 1))
        audioButton.setOnClickListener(PlayerControlListener(this, 2))
        bookmarkButton.setOnClickListener(PlayerControlListener(this, 3))
        settingsButton.setOnClickListener(PlayerControlListener(this, 4))
        stopButton.setOnClickListener(PlayerControlListener(this, 6))
        episodePrevButton.setOnClickListener(PlayerControlListener(this, 7))
        episodeNextButton.setOnClickListener(PlayerControlListener(this, 8))
        creditsNextButton.setOnClickListener(PlayerControlListener(this, 9))
        findViewById<Button>(R.id.btnCreditsStay).setOnClickListener(PlayerControlListener(this, 10))
        closeButton.setOnClickListener(PlayerControlListener(this, 11))
        subtitlesButton.setOnClickListener(PlayerControlListener(this, 12))
        for (btn in controlButtons) btn.onFocusChangeListener = FocusStyleListener(this, 1, btn)

        if (sourceUrl.isBlank()) {
            logger.log("ERROR", "Player", "Aucune URL fournie au lecteur", null)
            Toast.makeText(this, "Aucune URL fournie", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        logger.log("INFO", "Player", "Ouverture titre=$title hoster=$currentHosterName lang=$currentLang quality=$currentQuality torrent=$isTorrent live=$isLiveChannel épisode=$episodeIndex/${episodes.size} url=${sourceUrl.take(120)}", null)
        if (!isLiveChannel && !isSeriesMode() && pageUrl.isNotBlank()) Thread(DirectorLookupTask(pageUrl, this)).start()
        mainHandler.postDelayed(heartbeatTask, 5000L)
        mainHandler.postDelayed(positionSaverTask, 5000L)
        mainHandler.post(progressTask)
        val saved = if (isLiveChannel) 0L else resumeManager.getResumePosition(resumeKey, streamUrl, null)
        if (saved > 0L) showResumeDialog(sourceUrl, cachedHeaders, saved) else startPlayback(sourceUrl, cachedHeaders, 0L)
        startDiagnostics()
        logger.log("INFO", "Lifecycle", "PlayerActivity.onCreate: END", null)
    }

    override fun onStop() {
        // Leaving the screen (home, another app) pauses and keeps the position.
        saveResumePosition(false)
        player?.pause()
        updateKeepScreenOn()
        super.onStop()
    }

    override fun onDestroy() {
        mainHandler.removeCallbacksAndMessages(null)
        if (PlaybackDiagnostics.activityRef.get() === this) PlaybackDiagnostics.stopDiagnostics(true)
        debridDialog?.dismiss()
        resumeDialog?.dismiss()
        player?.let { releasePlayer(it) }
        StreamHelpers.setKeepScreenOn(this, false)
        super.onDestroy()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val code = event.keyCode
        // Back is handled on key-down and its key-up swallowed, so the default finish never runs.
        if (code == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (controlsVisible) hideControls("retour") else stopPlayback()
            }
            return true
        }
        if (event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)
        when (code) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                if (player?.isPlaying == true) pausePlayback() else resumePlayback()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PLAY -> { resumePlayback(); return true }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> { pausePlayback(); return true }
            KeyEvent.KEYCODE_MEDIA_STOP -> { stopPlayback(); return true }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> { fastForward(); return true }
            KeyEvent.KEYCODE_MEDIA_REWIND -> { startRewindScan(); return true }
            KeyEvent.KEYCODE_MEDIA_NEXT -> { if (hasNextEpisode()) playEpisode(episodeIndex + 1); return true }
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> { if (isSeriesMode() && episodeIndex > 0) playEpisode(episodeIndex - 1); return true }
        }
        if (controlsVisible) {
            scheduleHideControls()
        } else if (creditsNextPanel.visibility != View.VISIBLE) {
            // With the overlay hidden, left/right seek and the other arrows or OK bring it up.
            when (code) {
                KeyEvent.KEYCODE_DPAD_LEFT -> { seekBy(-10_000L); return true }
                KeyEvent.KEYCODE_DPAD_RIGHT -> { seekBy(10_000L); return true }
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> { showControls(playPauseButton); return true }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /** Starts a new session: a fresh ExoPlayer, then the hoster is resolved on a worker thread. */
    fun startPlayback(url: String, headers: Map<String, String>?, posMs: Long) {
        sessionId = ++sessionCounter
        sessionStart = System.currentTimeMillis()
        lastKey = url
        this.headers = headers
        startPosition = posMs
        firstFrame = false
        errorShown = false
        bufferingSeen = false
        bufferEvents = 0
        prepareStarted = false
        stallCount = 0
        maxDuration = C.TIME_UNSET
        reportedDuration = C.TIME_UNSET
        player?.let { releasePlayer(it) }
        val renderers = DefaultRenderersFactory(this).setEnableDecoderFallback(true)
        if (softwareDecoder) renderers.setMediaCodecSelector(MediaCodecSelector.PREFER_SOFTWARE)
        val exoPlayer = ExoPlayer.Builder(this, renderers).build()
        exoPlayer.addListener(PlayerEventListener(this, exoPlayer))
        player = exoPlayer
        playerView.player = exoPlayer
        PlaybackDiagnostics.sessionId = sessionId
        PlaybackDiagnostics.hoster = currentHosterName
        PlaybackDiagnostics.host = currentHost
        val isMagnet = url.startsWith("magnet:", ignoreCase = true)
        progressBar.visibility = View.VISIBLE
        statusText.text = "Résolution du lecteur $currentHosterName…"
        statusText.visibility = View.VISIBLE
        if ((isTorrent || isMagnet) && debridDialog == null) {
            debridDialog = AlertDialog.Builder(this)
                .setTitle("Real-Debrid")
                .setMessage("Débridage du torrent via Real-Debrid.\nPeut prendre 1 à 2 minutes…")
                .setNegativeButton("Annuler") { _, _ -> stopPlayback() }
                .setCancelable(false)
                .show()
        }
        logger.log("INFO", "Player", "SESSION #$sessionId START hoster=$currentHosterName host=$currentHost pos=${formatTime(posMs)} soft=$softwareDecoder headers=${headers?.let { formatHeaders(it) }} url=${url.take(120)}", null)
        markStage("RESOLVE")
        Thread(StreamResolverTask(isTorrent, isMagnet, this, headers, url, currentHosterName, exoPlayer)).start()
        updatePlayIcon()
    }

    fun stopPlayback() {
        logger.log("INFO", "Player", "SESSION #$sessionId Arrêt lecture pos=${formatTime(player?.currentPosition ?: 0L)}", null)
        saveResumePosition(false)
        player?.let { releasePlayer(it) }
        finish()
    }

    fun pausePlayback() {
        val p = player ?: return
        p.pause()
        saveResumePosition(true)
        logger.log("INFO", "Player", "SESSION #$sessionId Pause pos=${formatTime(p.currentPosition)}", null)
        updatePlayIcon()
        updateKeepScreenOn()
    }

    fun resumePlayback() {
        if (scanDirection != 0) resetSpeed()
        val p = player ?: return
        p.play()
        updatePlayIcon()
        updateKeepScreenOn()
    }

    /** The share inbox or arrival flash paused playback; it closed, so play on. */
    fun resumeAfterShare() {
        logger.log("INFO", "Player", "SESSION #$sessionId Reprise après partage", null)
        resumePlayback()
        if (!controlsVisible) playerView.requestFocus()
    }

    /** Gives up on this stream: the player goes and the screen closes. */
    fun abortPlayback(exoPlayer: ExoPlayer) {
        logger.log("ERROR", "Player", "SESSION #$sessionId Abandon lecture hoster=$currentHosterName", null)
        releasePlayer(exoPlayer)
        hideLoading()
        if (isFinishing) return
        Toast.makeText(this, "Lecture impossible — essayez un autre lecteur", Toast.LENGTH_LONG).show()
        finish()
    }

    fun showResolveError(exoPlayer: ExoPlayer) {
        releasePlayer(exoPlayer)
        if (isFinishing) return
        val message = if (isLiveChannel) "Chaîne indisponible — essayez une autre"
            else "Le lien de $currentHosterName n'a pas pu être lu. Essayez un autre lecteur."
        AlertDialog.Builder(this)
            .setTitle("Lecture impossible")
            .setMessage(message)
            .setPositiveButton("OK") { _, _ -> finish() }
            .setCancelable(false)
            .show()
    }

    private fun releasePlayer(exoPlayer: ExoPlayer) {
        exoPlayer.release()
        if (player === exoPlayer) {
            player = null
            playerView.player = null
        }
        updateKeepScreenOn()
    }

    fun hideLoading() {
        progressBar.visibility = View.GONE
        statusText.visibility = View.GONE
        debridDialog?.dismiss()
        debridDialog = null
    }

    fun isSeriesMode(): Boolean = season != null && episodes.isNotEmpty() && episodeIndex >= 0

    fun hasNextEpisode(): Boolean = isSeriesMode() && episodeIndex + 1 < episodes.size

    /** Looks up the hosters of another episode; DispatchTask 8 then starts the preferred one. */
    fun playEpisode(index: Int) {
        val s = season ?: return
        val episode = episodes.getOrNull(index) ?: return
        saveResumePosition(true)
        player?.pause()
        episodeIndex = index
        nextDismissed = false
        retryPending = false
        autoNextPending = true
        hideCreditsNext()
        hideControls("épisode")
        progressBar.visibility = View.VISIBLE
        logger.log("INFO", "Player", "SESSION #$sessionId Épisode ${episode.episodeNumber} (${index + 1}/${episodes.size}) recherche des lecteurs", null)
        refreshEpisodeNavigation()
        SourceSearchKt.getEpisodeHosters(this, s, episode, SearchResultCallback(this, episode, s, 8))
    }

    /** Marks the current episode watched (finished) or in progress. */
    fun saveProgress(finished: Boolean) {
        val s = season ?: return
        val episode = episodes.getOrNull(episodeIndex) ?: return
        val status = if (finished) WatchStatus.WATCHED else WatchStatus.IN_PROGRESS
        AppUtils.applyEpisodeStatus(this, s, episode, status)
        logger.log("INFO", "Player", "SESSION #$sessionId Ép. ${episode.episodeNumber} statut=$status", null)
    }

    /** Saves the resume point; nothing for live channels, the first 10 s or the last minute. */
    fun saveResumePosition(silent: Boolean) {
        val p = player ?: return
        if (isLiveChannel || resumeKey.isBlank()) return
        val pos = p.currentPosition
        val duration = p.duration
        if (pos < 10_000L) return
        if (duration > 0 && duration - pos < 60_000L) return
        resumeManager.saveResumePosition(resumeKey, pos)
        if (!silent) logger.log("INFO", "Player", "SESSION #$sessionId Position sauvegardée ${formatTime(pos)} key=$resumeKey", null)
    }

    /** Stores the current position as the resume point, whatever it is. */
    fun saveBookmark(notify: Boolean) {
        if (resumeKey.isBlank()) return
        val pos = player?.currentPosition ?: 0L
        resumeManager.saveResumePosition(resumeKey, pos)
        if (notify) Toast.makeText(this, "Marque-page : ${formatTime(pos)}", Toast.LENGTH_SHORT).show()
    }

    private fun showResumeDialog(url: String, headers: Map<String, String>?, position: Long) {
        if (resumeDialogShown) return
        val pad = (16 * resources.displayMetrics.density).toInt()
        val box = LinearLayout(this)
        box.orientation = LinearLayout.HORIZONTAL
        box.gravity = Gravity.CENTER
        box.setPadding(pad, pad, pad, pad)
        val btnResume = Button(this)
        btnResume.id = R.id.btnResume
        btnResume.text = "Reprendre à ${formatTime(position)}"
        btnResume.isAllCaps = false
        val btnRestart = Button(this)
        btnRestart.text = "Depuis le début"
        btnRestart.isAllCaps = false
        box.addView(btnResume)
        box.addView(btnRestart)
        val dialog = AlertDialog.Builder(this).setTitle(displayTitle).setView(box).create()
        val start = MultiActionLambda(this, dialog, url, headers, 0)
        btnResume.setOnClickListener(ResumeClickListener(this, start, position))
        btnRestart.setOnClickListener(ClickDispatcher(this, 7, start))
        btnResume.onFocusChangeListener = FocusScaleListener3(0)
        btnRestart.onFocusChangeListener = FocusScaleListener3(1)
        dialog.setOnShowListener(DialogShowListener(box, 0))
        dialog.setOnCancelListener(ResumeCancelListener(this, url, LinkedHashMap(headers.orEmpty())))
        dialog.setOnDismissListener(PlayerDismissListener(this, 0))
        resumeDialog = dialog
        resumeDialogShown = true
        logger.log("INFO", "Player", "Proposition de reprise à ${formatTime(position)} key=$resumeKey", null)
        dialog.show()
    }

    fun showControls(focus: View) {
        if (!controlsVisible) {
            controlsOverlay.visibility = View.VISIBLE
            controlsVisible = true
            refreshSourceInfo()
            updatePlayIcon()
            tick("contrôles")
        }
        focus.post(FocusRequester(focus, 0))
        scheduleHideControls()
    }

    fun hideControls(reason: String) {
        if (!controlsVisible) return
        // The options menu sits over the controls: the timeout waits for it to close.
        if (optionsOpen) {
            scheduleHideControls()
            return
        }
        mainHandler.removeCallbacks(controlsHideTask)
        controlsOverlay.visibility = View.GONE
        controlsVisible = false
        logger.log("INFO", "Player", "SESSION #$sessionId Contrôles masqués ($reason)", null)
        playerView.requestFocus()
    }

    fun scheduleHideControls() {
        mainHandler.removeCallbacks(controlsHideTask)
        mainHandler.postDelayed(controlsHideTask, 20_000L)
    }

    fun hideAutoNext() {
        tvAutoNext.visibility = View.GONE
    }

    fun hideCreditsNext() {
        if (creditsNextPanel.visibility != View.VISIBLE) return
        val hadFocus = creditsNextPanel.hasFocus()
        creditsNextPanel.visibility = View.GONE
        if (hadFocus) playerView.requestFocus()
    }

    fun hideSeekPopup(reason: String) {
        if (tvSeekPopup.visibility == View.VISIBLE) DebugLog.addLogEntry("Popup seek masquée ($reason)")
        tvSeekPopup.visibility = View.GONE
    }

    private fun showSeekPopup(text: String) {
        tvSeekPopup.text = text
        tvSeekPopup.visibility = View.VISIBLE
        mainHandler.removeCallbacks(seekPopupHideTask)
        mainHandler.postDelayed(seekPopupHideTask, 5000L)
    }

    private fun seekBy(deltaMs: Long) {
        val p = player ?: return
        if (isLiveChannel) return
        val duration = p.duration
        var target = (p.currentPosition + deltaMs).coerceAtLeast(0L)
        if (duration > 0) target = target.coerceAtMost(duration)
        p.seekTo(target)
        showSeekPopup((if (deltaMs < 0) "◀◀ " else "▶▶ ") + formatTime(target))
        tick("seek")
    }

    private fun fastForward() {
        val p = player ?: return
        if (isLiveChannel) return
        if (scanDirection != 0) resetSpeed()
        speedIndex = (speedIndex + 1) % speeds.size
        p.setPlaybackSpeed(speeds[speedIndex])
        p.play()
        showSeekPopup("▶▶ x${speeds[speedIndex].toInt()}")
        updatePlayIcon()
    }

    private fun startRewindScan() {
        val p = player ?: return
        if (isLiveChannel) return
        if (scanDirection == 0) {
            p.setPlaybackSpeed(1f)
            speedIndex = 0
        }
        scanDirection = -1
        speedIndex = (speedIndex + 1).coerceAtMost(speeds.size - 1)
        p.pause()
        mainHandler.removeCallbacks(scanTask)
        mainHandler.post(scanTask)
        showSeekPopup("◀◀ x${speeds[speedIndex].toInt()}")
        updatePlayIcon()
    }

    /** Ends a rewind scan and puts the playback speed back to normal. */
    fun resetSpeed() {
        scanDirection = 0
        speedIndex = 0
        mainHandler.removeCallbacks(scanTask)
        player?.setPlaybackSpeed(speeds[0])
    }

    fun showAudioPicker() = showTrackPicker(C.TRACK_TYPE_AUDIO, "Piste audio", 0)

    /** One row per audio language of the stream; the choice becomes the preferred audio language. */
    fun showAudioLanguagePicker() {
        val p = player ?: return
        val languages = p.currentTracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }
            .flatMap { g -> (0 until g.length).mapNotNull { g.getTrackFormat(it).language } }.distinct()
        if (languages.isEmpty()) {
            logger.log("INFO", "Player", "SESSION #$sessionId Langue audio: aucune langue", null)
            Toast.makeText(this, "Langue audio : aucune langue disponible", Toast.LENGTH_SHORT).show()
            return
        }
        val items = languages.map { Locale.forLanguageTag(it).getDisplayLanguage(Locale.FRENCH).ifBlank { it } }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("Langue audio")
            .setItems(items) { _, which ->
                p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
                    .clearOverridesOfType(C.TRACK_TYPE_AUDIO).setPreferredAudioLanguage(languages[which]).build()
                logger.log("INFO", "Player", "SESSION #$sessionId Langue audio choisie: ${items[which]}", null)
                updateBadges(this)
            }
            .show()
    }

    /** "3D" stretches a side-by-side picture over the whole screen for the TV's 3D mode. */
    @JvmField var mode3D = false
    /** "Plein écran" crops the picture so it fills the screen. */
    @JvmField var fullscreen = false

    fun toggle3D() {
        mode3D = !mode3D
        applyResizeMode("3D")
    }

    fun toggleFullscreen() {
        fullscreen = !fullscreen
        applyResizeMode("Plein écran")
    }

    private fun applyResizeMode(choice: String) {
        playerView.resizeMode = when {
            mode3D -> androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL
            fullscreen -> androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            else -> androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
        logger.log("INFO", "Player", "SESSION #$sessionId $choice : 3D=$mode3D plein écran=$fullscreen", null)
    }

    fun showSubtitlePicker() = showTrackPicker(C.TRACK_TYPE_TEXT, "Sous-titres", 1)

    fun showQualityPicker() = showTrackPicker(C.TRACK_TYPE_VIDEO, "Qualité vidéo", 2)

    fun showSpeedPicker() {
        val labels = speeds.map { "x${it.toInt()}" }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("Vitesse")
            .setItems(labels) { _, which ->
                if (scanDirection != 0) resetSpeed()
                speedIndex = which
                player?.setPlaybackSpeed(speeds[which])
                logger.log("INFO", "Player", "SESSION #$sessionId Vitesse choisie: ${labels[which]}", null)
            }
            .setOnCancelListener(CancelLogListener(3, this))
            .show()
    }

    /** One row per supported track of the type; subtitles can be turned off, video left on Auto. */
    private fun showTrackPicker(type: Int, pickerTitle: String, mode: Int) {
        val p = player ?: return
        val labels = ArrayList<String>()
        val choices = ArrayList<Pair<TrackGroup?, Int>>()
        if (type == C.TRACK_TYPE_TEXT) { labels.add("Désactivés"); choices.add(Pair(null, -1)) }
        if (type == C.TRACK_TYPE_VIDEO) { labels.add("Auto"); choices.add(Pair(null, -1)) }
        for (group in p.currentTracks.groups) {
            if (group.type != type) continue
            for (i in 0 until group.length) {
                if (!group.isTrackSupported(i)) continue
                labels.add(trackLabel(type, group.getTrackFormat(i)))
                choices.add(Pair(group.mediaTrackGroup, i))
            }
        }
        if (choices.none { it.first != null }) {
            logger.log("INFO", "Player", "SESSION #$sessionId $pickerTitle: aucune piste", null)
            Toast.makeText(this, "$pickerTitle : aucune piste disponible", Toast.LENGTH_SHORT).show()
            return
        }
        val items = labels.toTypedArray()
        logger.log("INFO", "Player", "SESSION #$sessionId Sélecteur $pickerTitle: ${items.joinToString("|")}", null)
        AlertDialog.Builder(this)
            .setTitle(pickerTitle)
            .setItems(items, TrackChoiceListener(this, items, choices, mode))
            .setOnCancelListener(CancelLogListener(mode, this))
            .show()
    }

    /** type is a C.TRACK_TYPE_*; a null group turns subtitles off, or goes back to automatic choice. */
    fun selectTrack(type: Int, group: TrackGroup?, label: String) {
        val p = player ?: return
        val builder = p.trackSelectionParameters.buildUpon()
        if (group == null) {
            builder.clearOverridesOfType(type).setTrackTypeDisabled(type, type == C.TRACK_TYPE_TEXT)
        } else {
            val index = (0 until group.length).firstOrNull { trackLabel(type, group.getFormat(it)) == label } ?: 0
            builder.setTrackTypeDisabled(type, false).setOverrideForType(TrackSelectionOverride(group, index))
        }
        p.trackSelectionParameters = builder.build()
        updateBadges(this)
    }

    fun refreshSourceInfo() {
        tvSourceInfo.text = listOf(currentHosterName, currentLang, currentQuality, currentHost, currentSource)
            .filter { it.isNotBlank() }.joinToString(" · ")
    }

    fun refreshDirector() {
        val d = director
        tvDirector.text = "Réalisateur : ${d.orEmpty()}"
        tvDirector.visibility = if (d.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    fun refreshEpisodeNavigation() {
        val series = isSeriesMode()
        episodePrevButton.visibility = if (series) View.VISIBLE else View.GONE
        episodeNextButton.visibility = if (series) View.VISIBLE else View.GONE
        val hasPrev = series && episodeIndex > 0
        episodePrevButton.isEnabled = hasPrev
        episodePrevButton.alpha = if (hasPrev) 1f else 0.4f
        episodeNextButton.isEnabled = hasNextEpisode()
        episodeNextButton.alpha = if (hasNextEpisode()) 1f else 0.4f
    }

    fun updatePlayIcon() {
        val playing = player?.playWhenReady == true && scanDirection == 0
        playPauseButton.setImageResource(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }

    fun updateKeepScreenOn() {
        val p = player
        StreamHelpers.setKeepScreenOn(this, p != null && p.playWhenReady &&
            p.playbackState != Player.STATE_IDLE && p.playbackState != Player.STATE_ENDED)
    }

    /** Sets the bar to the longest duration known (player or timeline). */
    fun calibrate(exoPlayer: ExoPlayer, reason: String) {
        val best = listOf(exoPlayer.duration, reportedDuration).filter { it > 0 }.maxOrNull() ?: return
        if (best == maxDuration) return
        maxDuration = best
        playbackProgress.max = (best / 1000).toInt()
        logger.log("INFO", "Player", "SESSION #$sessionId Barre calibrée ${formatTime(best)} ($reason)", null)
        tick("calibration")
    }

    /** Progress pass: position on the bar, and the next-episode prompt near the end of an episode. */
    fun tick(reason: String) {
        val p = player ?: return
        if (bufferEvents > 0) bufferingSeen = true
        val pos = p.currentPosition
        val duration = if (maxDuration > 0) maxDuration else p.duration
        playbackProgress.progress = (pos / 1000).toInt()
        tvPosition.text = if (isLiveChannel) "Direct" else "${formatTime(pos)} / ${formatTime(duration)}"
        if (hasNextEpisode() && !nextDismissed && creditsNextPanel.visibility != View.VISIBLE &&
            p.isPlaying && duration > 0 && duration - pos in 1..CREDITS_WINDOW_MS
        ) {
            hideControls("générique")
            creditsNextPanel.visibility = View.VISIBLE
            creditsNextButton.post(FocusRequester(creditsNextButton, 0))
            logger.log("INFO", "Player", "SESSION #$sessionId Générique: proposition épisode suivant", null)
        }
        if (reason != "tick" && !reason.startsWith("scan")) {
            logger.log("INFO", "Player", "SESSION #$sessionId Tick ($reason) pos=${formatTime(pos)} dur=${formatTime(duration)}", null)
        }
    }

    fun markStage(stage: String) {
        val message = "SESSION #$sessionId Étape $stage +${System.currentTimeMillis() - sessionStart}ms"
        DebugLog.addLogEntry(message)
        logger.log("INFO", "Player", message, null)
    }

    fun logPlayerState(tag: String) {
        val p = player
        val message = if (p == null) {
            "SESSION #$sessionId [$tag] player=null"
        } else {
            "SESSION #$sessionId [$tag] state=${playbackStateName(p.playbackState)} playing=${p.isPlaying} " +
                "playWhenReady=${p.playWhenReady} pos=${formatTime(p.currentPosition)} buf=${formatTime(p.bufferedPosition)} " +
                "dur=${formatTime(p.duration)} speed=${p.playbackParameters.speed} firstFrame=$firstFrame " +
                "soft=$softwareDecoder buffers=$bufferEvents stream=${currentStreamUrl.orEmpty().take(120)}"
        }
        DebugLog.addLogEntry(message.take(200))
        logger.log("INFO", "Player", message, null)
    }

    private fun startDiagnostics() {
        PlaybackDiagnostics.stopDiagnostics(false)
        PlaybackDiagnostics.sessionId = sessionId
        PlaybackDiagnostics.diagStartedAt = System.currentTimeMillis()
        PlaybackDiagnostics.startedAtRealtime = SystemClock.elapsedRealtime()
        PlaybackDiagnostics.tickCounter.set(0)
        PlaybackDiagnostics.reachedMilestones.clear()
        PlaybackDiagnostics.player = PlayerControlButtons(this, 1)
        PlaybackDiagnostics.activityRef = WeakReference(this)
        PlaybackDiagnostics.hoster = currentHosterName
        PlaybackDiagnostics.host = currentHost
        PlaybackDiagnostics.saveDiagSnapshot(this, "DIAG_START session=#$sessionId hoster=$currentHosterName titre=$title")
        PlaybackDiagnostics.mainHandler.postDelayed(PlaybackDiagnostics.tickRunnable, 30_000L)
    }

    companion object {
        private const val CREDITS_WINDOW_MS = 90_000L
        private var sessionCounter = 0

        /** 65000 gives "01:05", 3725000 gives "1:02:05"; unknown or negative gives "--:--". */
        @JvmStatic
        fun formatTime(ms: Long): String {
            if (ms < 0) return "--:--"
            val total = ms / 1000
            val h = total / 3600
            val m = (total % 3600) / 60
            val s = total % 60
            return if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
            else String.format(Locale.ROOT, "%02d:%02d", m, s)
        }

        @JvmStatic
        fun playbackStateName(state: Int): String = when (state) {
            Player.STATE_IDLE -> "IDLE"
            Player.STATE_BUFFERING -> "BUFFERING"
            Player.STATE_READY -> "READY"
            Player.STATE_ENDED -> "ENDED"
            else -> "UNKNOWN($state)"
        }

        /** "https://www.uqload.io/e/abc" gives "uqload.io"; "" when the URL has no host. */
        @JvmStatic
        fun extractHost(url: String): String =
            (android.net.Uri.parse(url).host ?: "").removePrefix("www.")

        /** The view's id name, for example "btnPlayPause". */
        @JvmStatic
        fun controlName(view: View): String = try {
            view.resources.getResourceEntryName(view.id)
        } catch (e: Resources.NotFoundException) {
            view.javaClass.simpleName
        }

        @JvmStatic
        fun formatHeaders(headers: Map<String, String>): String =
            headers.entries.joinToString(" | ") { "${it.key}=${it.value.take(80)}" }

        /** Decoder failures are worth one retry with software decoders, unless already on them. */
        @JvmStatic
        fun isDecoderError(activity: PlayerActivity, error: PlaybackException): Boolean {
            val decoder = error.errorCode in PlaybackException.ERROR_CODE_DECODER_INIT_FAILED..PlaybackException.ERROR_CODE_DECODING_RESOURCES_RECLAIMED
            activity.logger.log("INFO", "Player", "SESSION #${activity.sessionId} Erreur décodeur=$decoder soft=${activity.softwareDecoder} (${error.errorCodeName})", null)
            return decoder && !activity.softwareDecoder
        }

        /** Banner naming the episode that has just started. */
        @JvmStatic
        fun showAutoNext(activity: PlayerActivity) {
            val episode = activity.episodes.getOrNull(activity.episodeIndex) ?: return
            activity.tvAutoNext.text = "Lecture : Ép. ${episode.episodeNumber}" +
                (if (episode.title.isNotBlank()) " — ${episode.title}" else "")
            activity.tvAutoNext.visibility = View.VISIBLE
            activity.mainHandler.removeCallbacks(activity.autoNextHideTask)
            activity.mainHandler.postDelayed(activity.autoNextHideTask, 6000L)
        }

        @JvmStatic
        fun logTracks(activity: PlayerActivity, tracks: Tracks) {
            val text = tracks.groups.joinToString(" ") { group ->
                typeName(group.type) + "[" + (0 until group.length).joinToString(", ") { i ->
                    trackLabel(group.type, group.getTrackFormat(i)) + (if (group.isTrackSelected(i)) "*" else "")
                } + "]"
            }
            activity.logger.log("INFO", "Player", "SESSION #${activity.sessionId} Pistes: $text", null)
        }

        /** Badges of the selected tracks, for example "1080p · Français 5.1 · ST Français". */
        @JvmStatic
        fun updateBadges(activity: PlayerActivity) {
            val p = activity.player ?: return
            val badges = ArrayList<String>()
            for (type in intArrayOf(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT)) {
                for (group in p.currentTracks.groups) {
                    if (group.type != type) continue
                    val i = (0 until group.length).firstOrNull { group.isTrackSelected(it) } ?: continue
                    val label = trackLabel(type, group.getTrackFormat(i))
                    badges.add(if (type == C.TRACK_TYPE_TEXT) "ST $label" else label)
                    break
                }
            }
            activity.tvBadges.text = badges.joinToString(" · ")
        }

        private fun typeName(type: Int): String = when (type) {
            C.TRACK_TYPE_VIDEO -> "vidéo"
            C.TRACK_TYPE_AUDIO -> "audio"
            C.TRACK_TYPE_TEXT -> "texte"
            else -> "type$type"
        }

        private fun trackLabel(type: Int, format: Format): String {
            val language = format.language?.let { Locale.forLanguageTag(it).getDisplayLanguage(Locale.FRENCH) }
                ?.replaceFirstChar { it.uppercase() }
            return when (type) {
                C.TRACK_TYPE_VIDEO -> listOfNotNull(
                    if (format.height > 0) "${format.height}p" else null,
                    if (format.bitrate > 0) String.format(Locale.ROOT, "%.1f Mb/s", format.bitrate / 1_000_000.0) else null,
                ).joinToString(" ").ifBlank { format.id ?: "Vidéo" }
                C.TRACK_TYPE_AUDIO -> listOfNotNull(
                    language ?: format.label,
                    when (format.channelCount) { 1 -> "mono"; 2 -> "stéréo"; 6 -> "5.1"; 8 -> "7.1"; else -> null },
                ).joinToString(" ").ifBlank { format.id ?: "Audio" }
                else -> listOfNotNull(language, format.label?.takeIf { it != language }).joinToString(" ")
                    .ifBlank { format.id ?: "Piste" }
            }
        }
    }
}
