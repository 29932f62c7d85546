/*
 * Runs one background job on a worker thread, and the job is chosen by a mode fixed at
 * construction. The waiting modes store a CountDownLatch and two ResultHolder objects. run blocks
 * on the latch with a timeout, then posts a TaskRunnable or ResultsAction to the owner's UI
 * thread. Mode 3 first checks that the activity is alive, then logs the request and hands episode
 * loading to a thread for the matching source, or reports an empty list directly. Fields are typed
 * loosely and cast back in each branch, so the constructor used must match the mode, or run throws
 * ClassCastException.
 */
package app.ui

import androidx.appcompat.app.AppCompatActivity
import app.dialog.ActionRunnable
import app.device.DeviceInfo
import androidx.appcompat.app.AlertDialog as LoadingDialog
import app.cynovan.ActorResult as ActorInfo
import app.text.StringTruncator
import com.ixvevel.cerystreamv2.ActorFavoritesActivity
import com.ixvevel.cerystreamv2.ActorResultsActivity
import com.ixvevel.cerystreamv2.SeriesSeasonsActivity
import com.ixvevel.cerystreamv2.sources.SeasonResult
import java.io.Serializable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import app.runtime.ResultHolder

/**
 * Background step selected by [mode]: modes 0, 1, 2 and 4 wait for actor searches to finish
 * and then publish the results; mode 3 loads the episodes of a season.
 */
class AsyncActionTask : Runnable {

    /**
     * The first constructor always sets 3. The second takes the mode from its caller, and must not
     * receive 3, because that branch casts target to an activity.
     */
    private val mode: Int
    /**
     * For modes other than 3, this holds the CountDownLatch to wait on. For mode 3, it holds the
     * activity.
     */
    private val target: Any
    private val progressDialog: LoadingDialog?
    private val owner: Any
    /**
     * label, primary and secondary carry each mode's payload. In the waiting modes, they hold the
     * search label (a String, or an ActorInfo in mode 1) and the two ResultHolders. In mode 3,
     * they hold the series title, the SeasonResult and an optional extra string.
     */
    private val label: Serializable?
    private val primary: Serializable?
    private val secondary: Serializable?

    public constructor(activity: SeriesSeasonsActivity, progressDialog: LoadingDialog?, logger: RemoteLogger, seriesTitle: String, season: SeasonResult, extra: String?) {
        this.mode = 3
        this.target = activity
        this.progressDialog = progressDialog
        this.owner = logger
        this.label = seriesTitle
        this.primary = season
        this.secondary = extra
    }

    public constructor(latch: CountDownLatch, owner: Any, progressDialog: LoadingDialog?, films: ResultHolder<*>, series: ResultHolder<*>, label: Serializable, mode: Int) {
        this.mode = mode
        this.target = latch
        this.owner = owner
        this.progressDialog = progressDialog
        this.primary = films
        this.secondary = series
        this.label = label
    }

    public override fun run() {
        when (this.mode) {
            0 -> {
                val latch = target as CountDownLatch
                val activity = owner as ActorFavoritesActivity
                // The boolean from await is ignored, so after 90 seconds the results are posted
                // even if the latch never reached zero.
                latch.await(90L, TimeUnit.SECONDS)
                activity.runOnUiThread(androidx.media3.exoplayer.audio.TaskRunnable(progressDialog, primary as ResultHolder<*>, secondary as ResultHolder<*>, activity, label as String, 1))
            }
            1 -> {
                val latch = target as CountDownLatch
                val activity = owner as ActorResultsActivity
                // This mode waits at most 75 seconds, while the other waiting modes wait 90.
                latch.await(75L, TimeUnit.SECONDS)
                val showResults = ResultsAction(progressDialog, primary as ResultHolder<*>, secondary as ResultHolder<*>, activity, label as ActorInfo, 0)
                // If the activity is finishing or destroyed after the wait, the results are
                // dropped instead of posted.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.runOnUiThread(ActionRunnable(activity, 17, showResults))
                }
            }
            2 -> {
                val latch = target as CountDownLatch
                // ActorPanel is not an activity itself, so posting goes through its activity
                // property.
                val panel = owner as ActorPanel
                latch.await(90L, TimeUnit.SECONDS)
                val publish = androidx.media3.exoplayer.audio.TaskRunnable(progressDialog, primary as ResultHolder<*>, secondary as ResultHolder<*>, panel, label as String, 4)
                panel.activity.runOnUiThread(publish)
            }
            3 -> {
                val activity = target as AppCompatActivity
                val dialog = progressDialog
                val logger = owner as RemoteLogger
                val seriesTitle = label as String
                val season = primary as SeasonResult
                val extra = secondary as String?
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val sc1 = FilmListCallback(activity, dialog, logger, season, extra)
                    // The URL is cleaned before any source matching, so the source checks below
                    // see the cleaned form.
                    val cleanedUrl = DeviceInfo.cleanUrl(season.url)
                    // A copy is made only when cleaning changed the URL. The source threads
                    // receive this resolved season, but the callbacks above were built with the
                    // original one.
                    val resolvedSeasonResult = if (cleanedUrl == season.url) season else season.copy(url = cleanedUrl)
                    val source = season.source
                    val title = season.title
                    // Only the first 100 characters of the URL go to the log line.
                    val truncatedUrl = StringTruncator.truncate(100, cleanedUrl)
                    SourceSearchKt.logInfo(activity, "INFO", "GetEpisodes", "source=" + source + " série='" + seriesTitle + "' " + title + " url=" + truncatedUrl)
                    val seasonAction = MultiActionFunction(activity, 2, season)
                    val episodesCallback = SearchResultCallback(activity, season, sc1, 14)
                    // For a removed source, the callback runs synchronously on the thread
                    // executing run, with an empty list.
                    if (SourceSearchKt.isRemovedSource(cleanedUrl)) {
                        episodesCallback.invoke(emptyList<Any>())
                    } else {
                        // Sources are tested in order (Movix, then DuLourd, then CynoVan), and the
                        // first match wins. Each match starts its own thread, and the TaskRunnable
                        // argument order differs with its mode number.
                        if (AppUtils.isMovixUrl(cleanedUrl)) {
                            val movixSource = SourceSearchKt.movixSource
                            Thread(androidx.media3.exoplayer.audio.TaskRunnable(resolvedSeasonResult, seasonAction, episodesCallback, movixSource, seriesTitle, 13)).start()
                        } else {
                            if (AppUtils.isDuLourdUrl(cleanedUrl)) {
                                val dulourdSource = SourceSearchKt.dulourdSource
                                Thread(androidx.media3.exoplayer.audio.TaskRunnable(seasonAction, resolvedSeasonResult, dulourdSource, seriesTitle, episodesCallback, 9)).start()
                            } else if (AppUtils.isCynoVanUrl(cleanedUrl)) {
                                val cynoVan = SourceSearchKt.cynoVan
                                Thread(androidx.media3.exoplayer.audio.TaskRunnable(cynoVan, resolvedSeasonResult, seasonAction, episodesCallback, seriesTitle, 11)).start()
                            } else {
                                // A URL that matches no known source is logged as a warning and
                                // reported as an empty episode list.
                                SourceSearchKt.logInfo(activity, "WARN", "GetEpisodes", "Épisodes non disponibles pour " + season.source)
                                episodesCallback.invoke(emptyList<Any>())
                            }
                        }
                    }
                } else {
                    // The activity is gone, so only cleanup remains. Any exception from dismissing
                    // the dialog is ignored.
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss()
                        }
                    } catch (ignored: Exception) {
                    }

                    // The flag is cleared only if it is set, so the release is logged once rather
                    // than on every dead-activity return.
                    if (AppUtils.loadingBusy) {
                        AppUtils.loadingBusy = false
                        logger.log("INFO", "SeriesNavigation", "loadingBusy=false (post épisodes activité morte)", null)
                        DebugLog.addLogEntry("SeriesNav releaseBusy post épisodes activité morte")
                    }
                }
            }
            else -> {
                // Every mode other than 0 to 3 lands here and posts a TaskRunnable with mode 7 to
                // a generic activity.
                val latch = target as CountDownLatch
                val activity = owner as AppCompatActivity
                latch.await(90L, TimeUnit.SECONDS)
                activity.runOnUiThread(androidx.media3.exoplayer.audio.TaskRunnable(progressDialog, primary as ResultHolder<*>, secondary as ResultHolder<*>, activity, label as String, 7))
            }
        }
    }
}
