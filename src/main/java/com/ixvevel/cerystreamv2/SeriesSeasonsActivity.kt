package com.ixvevel.cerystreamv2

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import app.shared.StreamHelpers
import app.ui.AppUtils
import app.ui.ListItem
import app.ui.RemoteLogger
import app.ui.SeasonStatusHandler
import app.ui.Section
import app.ui.WatchStatus
import app.ui.WatchStatusRow
import com.ixvevel.cerystreamv2.sources.SeasonResult
import java.util.ArrayList

/**
 * The seasons of one series (or manga with mediaType=manga), grouped by source. A click opens the
 * season's episodes, a long press sets its watch status. A missing or empty list closes the
 * activity.
 */
class SeriesSeasonsActivity : AppCompatActivity() {

    @JvmField var isManga: Boolean = false
    @JvmField var seriesTitle: String = ""
    @JvmField var seasons: List<SeasonResult> = emptyList()
    lateinit var logger: RemoteLogger

    private lateinit var seasonsRecycler: RecyclerView

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (StreamHelpers.handleBackKey(this, logger, "SeriesSeasonsActivity", event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.getLogger(this)
        logger.log("INFO", "Lifecycle", "SeriesSeasonsActivity.onCreate: START", null)

        // The episodes screen's layout; its reset button has no use for seasons.
        setContentView(R.layout.activity_series_episodes)
        seasonsRecycler = findViewById(R.id.episodesRecycler)
        findViewById<View>(R.id.btnResetEpisodes).visibility = View.GONE

        isManga = intent.getStringExtra("mediaType") == "manga"
        seriesTitle = intent.getStringExtra("title") ?: ""
        @Suppress("UNCHECKED_CAST")
        seasons = intent.getSerializableExtra("seasons") as? ArrayList<SeasonResult> ?: arrayListOf()

        findViewById<TextView>(R.id.episodesTitle).text = "Saisons : $seriesTitle"

        if (seasons.isEmpty()) {
            AppUtils.showToast(this, "Aucune saison trouvée")
            finish()
            return
        }
        logger.log("INFO", "SeriesSeasons", "Displaying ${seasons.size} seasons for $seriesTitle (manga=$isManga)", null)
        logger.log("INFO", "Lifecycle", "SeriesSeasonsActivity.onCreate: END", null)
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate; later resumes refresh the watch statuses.
        if (seasons.isNotEmpty()) showSeasons(seasons)
    }

    fun showSeasons(seasons: List<SeasonResult>) {
        val items = buildList<ListItem> {
            seasons.groupBy { it.source }.forEach { (source, list) ->
                add(Section("$source (${list.size})"))
                list.sortedBy { it.seasonNumber }.forEach { season ->
                    val status = AppUtils.getSeasonStatus(this@SeriesSeasonsActivity, season)
                    add(WatchStatusRow(season.title, season.source, season, status))
                }
            }
        }

        // Focus goes to the first season in progress; -1 means no focus target.
        val focusIndex = items.indexOfFirst { it is WatchStatusRow && it.watchStatus == WatchStatus.IN_PROGRESS }

        DeviceInfo.setupFocusRestore(
            this, seasonsRecycler, items,
            "SeriesSeasonsFocus", logger, focusIndex,
            SeasonStatusHandler(this, 1),
            SeasonStatusHandler(this, 0),
        )
    }
}
