/*
 * Handles the end of the hoster lookup for one episode. It closes the progress dialog, clears
 * AppUtils.loadingBusy and logs the hoster count. Then it either opens HostersActivity or shows a
 * toast when the list is empty. The intent carries copies of the hosters with a missing source or
 * page URL filled in, the season, the episodes in sorted order and the current episode's position
 * in that order.
 */
package app.ui

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog as LoadingDialog
import app.collections.CollectionUtils
import app.iterables.CollectionSizes
import app.text.StringUtils
import com.ixvevel.cerystreamv2.HostersActivity
import com.ixvevel.cerystreamv2.sources.EpisodeResult
import com.ixvevel.cerystreamv2.sources.HosterResult
import com.ixvevel.cerystreamv2.sources.SeasonResult
import java.util.ArrayList

/**
 * As a function type () -> Unit, an instance can be passed wherever a no-argument callback is
 * expected and is run by invoke.
 */
class HosterLauncher(private val progressDialog: LoadingDialog?, private val logger: RemoteLogger, private val hosters: List<HosterResult>, private val episode: EpisodeResult, private val activity: AppCompatActivity, private val season: SeasonResult, private val title: String, private val episodes: List<EpisodeResult>) : () -> Unit {

    override fun invoke() {
        val dialog = progressDialog
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss()
                }
            } catch (_: Exception) {
            }
        }
        // Cleared only when set, so the two log entries record an actual release.
        if (AppUtils.loadingBusy) {
            AppUtils.loadingBusy = false
            logger.log("INFO", "SeriesNavigation", "loadingBusy=false (lecteurs OK)", null)
            DebugLog.addLogEntry("SeriesNav releaseBusy lecteurs OK")
        }
        logger.log("INFO", "SeriesNavigation", hosters.size.toString() + " lecteur(s) pour ép. " + episode.episodeNumber, null)
        if (!hosters.isEmpty()) {
            val intent = Intent(activity, HostersActivity::class.java)
            intent.putExtra("url", episode.url)
            intent.putExtra("pageUrl", season.url)
            intent.putExtra("title", title)

            // Fill in a missing source or page URL from the episode or season
            val arrayList = ArrayList<HosterResult>(CollectionSizes.sizeOf(hosters))
            for (hoster in hosters) {
                var source = hoster.source
                // The fallback order is the hoster's own source, then the episode's, then the
                // season's. If the hoster and the episode both have empty sources, the season's
                // source is used.
                if (StringUtils.isEmpty(source)) {
                    source = episode.source
                    if (StringUtils.isEmpty(source)) {
                        source = season.source
                    }
                }
                var pageUrl = hoster.pageUrl
                if (StringUtils.isEmpty(pageUrl)) {
                    pageUrl = season.url
                }
                // copy keeps every other hoster field and replaces only pageUrl and source.
                arrayList.add(hoster.copy(pageUrl = pageUrl, source = source))
            }
            // The list is wrapped in an ArrayList so it can go through the Serializable overload
            // of putExtra.
            intent.putExtra("hosters", ArrayList(arrayList))
            intent.putExtra("season", season)

            val sortedEpisodes = CollectionUtils.sortedWith(episodes, androidx.recyclerview.widget.ItemComparator(13))
            intent.putExtra("episodes", ArrayList(sortedEpisodes))

            // The index is searched in the sorted list, because that is the list sent as
            // "episodes". The first entry with the same episodeNumber wins. For example, sorted
            // numbers [1, 2, 3] with episode 3 give index 2, and a missing number leaves -1.
            var episodeIndex = -1
            var index = 0
            for (item in sortedEpisodes) {
                if (item.episodeNumber == episode.episodeNumber) {
                    episodeIndex = index
                    break
                }
                index++
            }
            intent.putExtra("episodeIndex", episodeIndex)
            activity.startActivity(intent)
        } else {
            // An empty hoster list shows only a toast and does not start HostersActivity.
            AppUtils.showToast(activity, "Aucun lecteur trouvé")
        }
    }
}
