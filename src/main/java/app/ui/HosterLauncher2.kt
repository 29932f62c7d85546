/*
 * Runs as a no-argument function once the hosters for one source are resolved. It closes the
 * loading dialog, shows a toast and stops when no hosters exist, and otherwise records the film in
 * history unless the launch came from history. A ready HistoryFilm is merged through
 * store.addFilm; without one, a SearchResult built from title, entry URL and pageUrl is merged by
 * hand into the stored JSON list. Finally it opens HostersActivity with every hoster tagged with
 * the entry's URL and source.
 */
package app.ui

import android.content.Intent
import android.support.v4.media.session.FilmMatcher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog as LoadingDialog
import app.shared.StreamHelpers
import com.ixvevel.cerystreamv2.HistoryFilm
import com.ixvevel.cerystreamv2.HistorySourceEntry
import com.ixvevel.cerystreamv2.HostersActivity
import com.ixvevel.cerystreamv2.sources.HosterResult
import com.ixvevel.cerystreamv2.sources.SearchResult

class HosterLauncher2(
    private val dialog: LoadingDialog?,
    private val logger: RemoteLogger,
    private val hosters: List<HosterResult>,
    private val entry: HistorySourceEntry,
    private val activity: AppCompatActivity,
    private val fromHistory: Boolean,
    private val film: HistoryFilm?,
    private val title: String,
    private val pageUrl: String
) : () -> Unit {

    override fun invoke() {
        try {
            // Any exception while closing the dialog is ignored, so a dialog that can no longer be
            // dismissed does not block navigation.
            if (dialog?.isShowing == true) dialog.dismiss()
        } catch (_: Exception) {}
        logger.log("INFO", "FilmNavigation", "${hosters.size} hébergeurs pour ${entry.source}", null)

        // With an empty list nothing is written to history and no activity is started.
        if (hosters.isEmpty()) {
            AppUtils.showToast(activity, "Aucun hébergeur trouvé")
            return
        }

        // Entries reopened from history skip every history write, so reopening does not reorder or
        // duplicate them.
        if (!fromHistory) {
            val store = HistoryStore.get(activity)
            if (film != null) {
                store.addFilm(film, false)
                logger.log(
                    "INFO",
                    "History",
                    "Historique fusionné: ${film.title} (${film.entries.size} source(s): ${film.entries.joinToString { it.source }})",
                    null
                )
            } else {
                val result = SearchResult(title, entry.url, pageUrl)
                // Torrent URLs are never stored, yet the "Added to history" log below still runs
                // for them.
                if (!isTorrentUrl(result.url)) {
                    val filmList = ArrayList(store.readJson(store.historyFile, true).toList())
                    val newEntry = HistorySourceEntry(result.url, getSourceName(result.url))
                    val matchIndex = HistoryStore.indexOfResult(filmList, result)
                    // On a match the film moves to the front with its sources merged and
                    // deduplicated. The old thumbnail is kept when the new one is blank, and the
                    // longer title wins. For example, a match at index 3 with two sources is
                    // removed and reinserted at index 0 with up to three sources.
                    if (matchIndex >= 0) {
                        val old = filmList[matchIndex]
                        val mergedEntries = FilmMatcher.dedupeSources(old.entries + newEntry)
                        val thumb = result.thumb
                        val finalThumb = if (thumb.isBlank()) old.thumb else thumb
                        val finalTitle = HistoryStore.longerTitle(old.title, result.title)
                        filmList.removeAt(matchIndex)
                        filmList.add(0, HistoryFilm(finalTitle, finalThumb, mergedEntries))
                    } else {
                        filmList.add(
                            0,
                            HistoryFilm(result.title, result.thumb, StreamHelpers.singletonListOf(newEntry))
                        )
                    }
                    // The list is capped at 50. With 50 entries plus a new one at the front, the
                    // size is 51, and the loop drops the last, oldest entry once.
                    while (filmList.size > 50) {
                        filmList.removeAt(StreamHelpers.lastIndexOfList(filmList))
                    }
                    store.save(filmList)
                }
                logger.log("INFO", "History", "Added to history: $title (${entry.source})", null)
            }
        }

        // Each hoster is copied with pageUrl and source taken from the entry. The result is
        // wrapped in an ArrayList because putExtra needs a serializable list.
        val augmented = hosters.map { it.copy(pageUrl = entry.url, source = entry.source) }

        activity.startActivity(
            Intent(activity, HostersActivity::class.java)
                .putExtra("url", entry.url)
                .putExtra("pageUrl", entry.url)
                .putExtra("title", title)
                .putExtra("hosters", ArrayList(augmented))
        )
    }
}
