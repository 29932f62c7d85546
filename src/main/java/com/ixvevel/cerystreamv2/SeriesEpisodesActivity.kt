/*
 * Shows the episodes of one season, passed in through the intent, as a focusable list with a
 * section header and one watch-status row per episode. onCreate reads the media type, season and
 * episode list from the intent. It finishes early when the season is missing or no episodes were
 * passed; otherwise it records the season start and calls showEpisodes. onResume calls
 * showEpisodes again, so each episode status is recomputed. showEpisodes picks the starting focus
 * from saved progress for this season and source, falling back to the first in-progress episode.
 */
package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import app.shared.StreamHelpers
import app.ui.ActionClickListener
import app.ui.RemoteLogger as AppLogger
import app.ui.EpisodeActionCallback
import app.ui.ListItem
import app.ui.AppUtils as MediaNavigator
import app.ui.Section
import app.ui.WatchStatus
import app.ui.WatchStatusRow
import com.ixvevel.cerystreamv2.sources.EpisodeResult
import com.ixvevel.cerystreamv2.sources.SeasonResult
import java.util.ArrayList

class SeriesEpisodesActivity : AppCompatActivity() {

    /**
     * Set in onCreate; true only when the "mediaType" extra equals "manga" exactly.
     */
    @JvmField var isManga: Boolean = false

    lateinit var episodesRecycler: RecyclerView
    private lateinit var btnResetEpisodes: Button

    lateinit var logger: AppLogger

    lateinit var season: SeasonResult

    /**
     * Starts empty, so onResume only rebuilds the list once onCreate has filled it.
     */
    @JvmField var episodes: List<EpisodeResult> = emptyList()

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // If the shared back-key handler consumes the event, the default dispatch is skipped.
        if (StreamHelpers.handleBackKey(this, logger, "SeriesEpisodesActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created before anything else because dispatchKeyEvent and every later step log through
        // it.
        logger = AppLogger.getLogger(this)
        logger.log("INFO", "Lifecycle", "SeriesEpisodesActivity.onCreate: START")

        //  LAYOUT
        setContentView(R.layout.activity_series_episodes)

        //  UI
        episodesRecycler = findViewById(R.id.episodesRecycler)
        btnResetEpisodes = findViewById(R.id.btnResetEpisodes)

        isManga = intent.getStringExtra("mediaType") == "manga"
        // A missing or wrong-typed season shows a toast and finishes; the return stops onCreate
        // before season is read.
        season = intent.getSerializableExtra("season") as? SeasonResult ?: run {
            MediaNavigator.showToast(this, "Saison invalide")
            finish()
            return
        }

        // A missing extra becomes an empty list, which the check below turns into a toast and
        // finish.
        episodes = intent.getSerializableExtra("episodes") as? ArrayList<EpisodeResult> ?: arrayListOf()


        val rawSeriesTitle = season.seriesTitle
        // A blank series title falls back to the season title, so series "" with season "S1" gives
        // the title "S1 · S1".
        val seriesTitle: String = if (rawSeriesTitle.isBlank()) season.title else rawSeriesTitle
        val seasonTitle = season.title
        val title = "$seriesTitle · $seasonTitle"

        findViewById<TextView>(R.id.episodesTitle).text = "Épisodes : $title"

        if (episodes.isEmpty()) {
            MediaNavigator.showToast(this, "Aucun épisode trouvé")
            finish()
            return
        }

        // Only reached once both the season and a non-empty episode list are known.
        StreamHelpers.saveSeasonStart(this, season)

        //  BOUTON RESET
        btnResetEpisodes.setOnClickListener(ActionClickListener(4, this))

        showEpisodes(episodes)
        logger.log("INFO", "SeriesEpisodes", "Displaying ${episodes.size} episodes for $title")

        logger.log("INFO", "Lifecycle", "SeriesEpisodesActivity.onCreate: END")

    }

    override fun onResume() {
        super.onResume()
        if (episodes.isNotEmpty()) showEpisodes(episodes)
    }

    /**
     * Builds a header such as "X (12)" for source X with 12 episodes, then one row per episode in
     * ascending episode order. The parameter shadows the field of the same name.
     */
    fun showEpisodes(episodes: List<EpisodeResult>) {
        val items = buildList<ListItem> {
            add(Section("${season.source} (${episodes.size})"))
            episodes.sortedBy { it.episodeNumber }.forEach { ep ->
                val label = "Épisode ${ep.episodeNumber} — ${ep.title}"
                // The status is queried once per row here and again for each row scanned by the
                // fallback below.
                val status = MediaNavigator.getEpisodeStatus(this@SeriesEpisodesActivity, season, ep)
                add(WatchStatusRow(label, season.source, ep, status))
            }
        }

        // Saved progress of this season wins, else the first episode in progress
        val prog = StreamHelpers.getSeriesProgress(this, season.seriesTitle.ifBlank { season.title })
        // Saved progress counts only for the same season number, and only if its source is blank
        // or equal ignoring case, so "abc" matches "ABC".
        val focusEpisode = if (prog != null && prog.seasonNumber == season.seasonNumber && (prog.source.isBlank() || prog.source.equals(season.source, ignoreCase = true))) {
            prog.episodeNumber
        } else {
            // Rows are already sorted, so the lowest-numbered in-progress episode wins; the result
            // is null if none is in progress.
            items.filterIsInstance<WatchStatusRow>()
                .mapNotNull { it.payload as? EpisodeResult }
                .firstOrNull {
                    MediaNavigator.getEpisodeStatus(this, season, it) == WatchStatus.IN_PROGRESS
                }
                ?.episodeNumber
        }

        // Index 0 is the Section header, so episode rows start at 1. An episode number not in the
        // list and a null focus both give -1.
        val finalFocus = focusEpisode?.let { number ->
            items.indexOfFirst { it is WatchStatusRow && (it.payload as EpisodeResult).episodeNumber == number }
        } ?: -1

        DeviceInfo.setupFocusRestore(
            activity = this, recyclerView = episodesRecycler, items = items,
            tag = "SeriesEpisodesFocus", logger = logger, defaultFocusIndex = finalFocus,
            onClickAction = EpisodeActionCallback(this, 1),
            onLongPressAction = EpisodeActionCallback(this, 0),
        )
        // Pressing down from the reset button moves focus into the episode list.
        btnResetEpisodes.nextFocusDownId = R.id.episodesRecycler
    }
}
