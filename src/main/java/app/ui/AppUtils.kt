package app.ui

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.StateListAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.support.v4.media.session.FilmMatcher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.cynovan.ActorResult
import app.device.DeviceInfo
import app.shared.StreamHelpers
import com.ixvevel.cerystreamv2.HistoryFilm
import com.ixvevel.cerystreamv2.HostersActivity
import com.ixvevel.cerystreamv2.R
import com.ixvevel.cerystreamv2.SeriesEpisodesActivity
import com.ixvevel.cerystreamv2.SeriesSeasonsActivity
import com.ixvevel.cerystreamv2.TransferProgressActivity
import com.ixvevel.cerystreamv2.UpdateProgressActivity
import com.ixvevel.cerystreamv2.sources.EpisodeResult
import com.ixvevel.cerystreamv2.sources.HosterResult
import com.ixvevel.cerystreamv2.sources.SearchResult
import com.ixvevel.cerystreamv2.sources.SeasonResult
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shared UI and navigation helpers.
 *
 * Several small companions share this class: each instance made by the (classId, unused)
 * constructor stands for one of them (the alert sound player, the series title keys, the
 * keep-awake count of the loading dialogs, the favourites stores and the logger companion). The
 * class id only tells them apart; every instance offers the same members.
 */
open class AppUtils(@JvmField val classId: Int, unused: Int) {

    /**
     * Counts one more loading dialog on screen. While the count is above zero the screensaver
     * timer stays off (see AmbientScreensaver). Each call is paired with one releaseKeepAwake,
     * which DialogDismissListener makes when the dialog goes away.
     */
    fun acquireKeepAwake() {
        synchronized(AppUtils::class.java) {
            activeRequests++
        }
    }

    /** Undoes one acquireKeepAwake; the count never goes below zero. */
    fun releaseKeepAwake() {
        synchronized(AppUtils::class.java) {
            if (activeRequests > 0) activeRequests--
        }
    }

    /**
     * Plays [sound] once at the update-alert volume of the sound settings. The app ships no audio
     * files, so each sound is a system tone ([AlertSound.tone]); the generator is released once
     * the tone has ended.
     */
    fun playSound(context: Context, sound: AlertSound) {
        val volume = (AlertPrefs.getUpdateAlertVolume(context) * 100).toInt()
        val tones = android.media.ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, volume)
        tones.startTone(sound.tone, 1000)
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({ tones.release() }, 1200L)
    }

    /** The app's remote logger (RemoteLogger's companion answers the same call). */
    open fun getLogger(context: Context): RemoteLogger = RemoteLogger.getLogger(context)

    companion object {
        /** Alert sound player. */
        @JvmField
        val defaultInstance = AppUtils(1, 0)

        /** Series title keys and grouping. */
        @JvmField
        val tertiaryInstance = AppUtils(3, 0)

        /** Keep-awake count of the loading dialogs. */
        @JvmField
        val quaternaryInstance = AppUtils(4, 0)

        /**
         * Set while a series navigation step (search, seasons, episodes, players) is loading, so a
         * second click does not start another one. Cleared when the step ends or is cancelled.
         */
        @JvmField
        @Volatile
        var loadingBusy = false

        /** Number of loading dialogs holding the keep-awake (see acquireKeepAwake). */
        @JvmField
        @Volatile
        var activeRequests = 0

        private const val PREFS = "CeryStreamV2Prefs"

        // ─────────────────────────────────────────────────────────────────────
        // Messages and focus
        // ─────────────────────────────────────────────────────────────────────

        @JvmStatic
        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun toastLong(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }

        /**
         * Zooms the view to focusedScale while it has focus, through a FocusScaleListener that
         * keeps the view's previous focus listener as its delegate. elevateOnFocus also lifts the
         * focused view above its neighbours. onFocusChange is told of every focus change.
         * defaultsMask is the default-argument mask some callers still pass; it is not used.
         */
        @JvmStatic
        fun applyFocusZoom(
            view: View,
            focusedScale: Float,
            elevateOnFocus: Boolean = false,
            onFocusChange: ((View, Boolean) -> Unit)? = null,
            defaultsMask: Int = 0,
        ) {
            val elevation = if (elevateOnFocus) 8.0f * view.resources.displayMetrics.density else 0.0f
            view.onFocusChangeListener = FocusScaleListener(focusedScale, 150L, elevation, onFocusChange, view.onFocusChangeListener.let { if (it is FocusScaleListener) it.delegate else it })
        }

        /** Focus callback that runs onFocused each time the view gains focus. */
        class FocusZoomCallback(private val onFocused: () -> Unit) : (View, Boolean) -> Unit {
            override fun invoke(view: View, hasFocus: Boolean) {
                if (hasFocus) onFocused()
            }
        }

        /**
         * Grid cards grow a little and rise while focused. A state list animator is used rather
         * than a focus listener, because adapters call this on every bind and other code chains
         * its own focus listeners on the same cards.
         */
        @JvmStatic
        fun applyFocusHighlight(view: View) {
            val lift = 6.0f * view.resources.displayMetrics.density
            val animator = StateListAnimator()
            animator.addState(
                intArrayOf(android.R.attr.state_focused),
                ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.08f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.08f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Z, lift),
                ).setDuration(150L)
            )
            animator.addState(
                intArrayOf(),
                ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Z, 0.0f),
                ).setDuration(150L)
            )
            view.stateListAnimator = animator
        }

        /**
         * Pagination for the grid screens. The layout holds paginationLayout, btnPagePrev,
         * tvPageInfo and btnPageNext; actionHandler receives each page's items.
         */
        @JvmStatic
        fun setupPagination(
            activity: AppCompatActivity,
            recycler: RecyclerView,
            logger: RemoteLogger?,
            actionHandler: (List<Any?>) -> Any?,
        ): PaginationController {
            val btnPrev = activity.findViewById<TextView>(R.id.btnPagePrev)
            val btnNext = activity.findViewById<TextView>(R.id.btnPageNext)
            val controller = PaginationController(
                activity,
                activity.findViewById(R.id.paginationLayout),
                btnPrev,
                btnNext,
                activity.findViewById(R.id.tvPageInfo),
                recycler,
                logger,
                actionHandler,
                30,
            )
            btnPrev.setOnClickListener(NavButtonClickListener(controller, btnPrev, 0))
            btnNext.setOnClickListener(NavButtonClickListener(controller, btnNext, 1))
            applyFocusZoom(btnPrev, 1.08f, true)
            applyFocusZoom(btnNext, 1.08f, true)
            // Left and right stay inside the bar.
            btnPrev.nextFocusRightId = R.id.btnPageNext
            btnNext.nextFocusLeftId = R.id.btnPagePrev
            return controller
        }

        /**
         * The row under a grid screen's sort options that Up and Down step through: the page bar
         * (paginationLayout), which is shown only when there is more than one page.
         */
        @JvmStatic
        fun createSortHeader(activity: AppCompatActivity): View? = activity.findViewById(R.id.paginationLayout)

        // ─────────────────────────────────────────────────────────────────────
        // Screensaver clock
        // ─────────────────────────────────────────────────────────────────────

        /** The saved place's time zone ("location_timezone"), else the device's. */
        @JvmStatic
        fun resolveTimeZone(context: Context): TimeZone {
            val id = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("location_timezone", null)
            if (id.isNullOrBlank() || id.trim() !in TimeZone.getAvailableIDs()) return TimeZone.getDefault()
            return TimeZone.getTimeZone(id.trim())
        }

        /** Current time as "HH:mm" in resolveTimeZone's zone. */
        @JvmStatic
        fun formatCurrentTime(context: Context): String {
            val format = SimpleDateFormat("HH:mm", Locale.FRANCE)
            format.timeZone = resolveTimeZone(context)
            return format.format(Date())
        }

        // ─────────────────────────────────────────────────────────────────────
        // Sources and titles
        // ─────────────────────────────────────────────────────────────────────

        /** Movix pages (movix.bet and its mirrors). */
        @JvmStatic
        fun isMovixUrl(url: String): Boolean = "movix" in url.lowercase(Locale.ROOT)

        /** DuLourd pages (dulourd.hair, .cash, .day, .boo). */
        @JvmStatic
        fun isDuLourdUrl(url: String): Boolean = "dulourd" in url.lowercase(Locale.ROOT)

        /** French-Stream pages, the site CynoVanSource scrapes (french-stream, fs24, fs21, fsN.). */
        @JvmStatic
        fun isCynoVanUrl(url: String): Boolean {
            val u = url.lowercase(Locale.ROOT)
            return "french-stream" in u || "fs24" in u || "fs21" in u || Regex("fs\\d+\\.").containsMatchIn(u)
        }

        /**
         * Series, season and episode pages of the sources: French-Stream series/ pages, Movix
         * tv-show and episode pages, DuLourd series pages, and season or episode slugs.
         */
        @JvmStatic
        fun isSeriesUrl(url: String?): Boolean {
            if (url == null) return false
            val u = url.lowercase(Locale.ROOT)
            return "/series/" in u || "/serie/" in u || "/series-" in u ||
                "voir-series" in u || "series-gratos" in u || "serie-gratos" in u ||
                "/tv-show/" in u || "/episode/" in u ||
                "-saison" in u || "/saison-" in u || "-episode" in u
        }

        /** A title naming a season: "Saison 2", "Season 1", "S01" or "S01E03". */
        @JvmStatic
        fun isSeasonTitle(title: String?): Boolean {
            if (title == null) return false
            return Regex("\\b(saisons?|seasons?)\\s*\\d+", RegexOption.IGNORE_CASE).containsMatchIn(title) ||
                Regex("\\bS\\d{1,2}(E\\d{1,3})?\\b").containsMatchIn(title)
        }

        /**
         * Drops a trailing season part: "Lupin - Saison 2" and "Lupin Saison 2 Partie 1" both
         * give "Lupin". The dashed form is removed first, so no dash is left behind.
         */
        @JvmStatic
        fun stripSeasonSuffix(title: String): String {
            val noDashed = Regex("\\s*[-\u2013\u2014]\\s*Saison\\s+\\d+.*$", RegexOption.IGNORE_CASE).replace(title.trim(), "")
            return Regex("\\s+Saison\\s+\\d+.*$", RegexOption.IGNORE_CASE).replace(noDashed.trim(), "").trim()
        }

        /**
         * The year of a title "(2008)", else of a URL slug or path part ("-2008", "/2008/"), else
         * null.
         */
        @JvmStatic
        fun extractYear(title: String, url: String): Int? {
            Regex("\\((\\d{4})\\)").find(title)?.let { match ->
                val year = match.groupValues[1].toInt()
                if (year in 1900..2099) return year
            }
            Regex("[-_/]((?:19|20)\\d{2})(?=[-_./?#]|$)").find(url.lowercase(Locale.ROOT))?.let { match ->
                return match.groupValues[1].toInt()
            }
            return null
        }

        /**
         * The title shown for a result: without its season part, and with the URL's year added
         * when the title has none, e.g. "Lupin - Saison 2" on ".../lupin-2021/..." gives
         * "Lupin (2021)".
         */
        @JvmStatic
        fun buildDisplayTitle(title: String, url: String): String {
            var base = stripSeasonSuffix(title)
            if (extractYear(base, "") == null) {
                val urlYear = extractYear("", url)
                if (urlYear != null) base = "$base ($urlYear)"
            }
            return base
        }

        /**
         * Key of a series: the cleaned title without its season part or year, as the film search
         * merges a title across sites, e.g. "doctor who". Series favourites, series history and
         * the grouping of results all use it.
         */
        @JvmStatic
        fun normalizeTitle(title: String, url: String): String = FilmMatcher.cleanTitle(stripSeasonSuffix(title))

        /** True when a result (page title and URL) has the key of seriesTitle. */
        @JvmStatic
        fun matchesSearchResult(title: String, url: String, seriesTitle: String): Boolean =
            normalizeTitle(title, url) == normalizeTitle(seriesTitle, "")

        /**
         * Series search results of one source, one per series: film pages (not isSeriesUrl) and
         * results that do not match the query are dropped, seasons of the same series are merged
         * (keeping the series page when there is one, and the better thumbnail), and the best
         * matches come first.
         */
        @JvmStatic
        fun groupSearchResults(query: String, results: List<SearchResult>, logger: ((String, String) -> Unit)?): List<SearchResult> {
            val groups = LinkedHashMap<String, SearchResult>()
            for (result in results) {
                if (!isSeriesUrl(result.url)) continue
                val displayTitle = buildDisplayTitle(result.title, result.url).ifBlank { result.title }
                if (query.isNotBlank() && !FilmMatcher.titleMatches(displayTitle, query) && !FilmMatcher.titleMatches(result.title, query)) continue
                val key = normalizeTitle(displayTitle, result.url)
                val existing = groups[key]
                if (existing == null) {
                    val year = if (result.year > 0) result.year else extractYear(displayTitle, result.url) ?: 0
                    groups[key] = SearchResult(displayTitle, result.url, result.thumb, year)
                } else {
                    val seasonPage = "saison" in existing.url.lowercase(Locale.ROOT) && "saison" !in result.url.lowercase(Locale.ROOT)
                    groups[key] = existing.copy(
                        url = if (seasonPage) result.url else existing.url,
                        thumb = pickBetterThumb(displayTitle, existing.thumb, result.thumb, result.url),
                        year = if (existing.year > 0) existing.year else result.year,
                    )
                }
            }
            val grouped = groups.values.sortedByDescending { FilmMatcher.matchScore(it.title, query) }
            logger?.invoke("INFO", "Regroupement: " + results.size + " résultat(s) → " + grouped.size + " série(s) pour '" + query + "'")
            return grouped
        }

        /**
         * The better of two thumbnails for a title: a blank one never wins, and otherwise the
         * candidate must score higher in scoreVersion.
         */
        @JvmStatic
        fun pickBetterThumb(title: String, current: String, candidate: String, url: String): String {
            if (candidate.isBlank()) return current
            if (current.isBlank()) return candidate
            return if (scoreVersion(candidate, "", title) > scoreVersion(current, "", title)) candidate else current
        }

        /**
         * How well a thumbnail and its page fit a title: TMDB posters are preferred, placeholder
         * images are not, and a page year equal to the title's year counts most (a different
         * year counts against).
         */
        @JvmStatic
        fun scoreVersion(thumb: String, url: String, title: String): Int {
            val t = thumb.lowercase(Locale.ROOT)
            var score = 0
            if (t.isNotBlank()) score += 1
            if ("image.tmdb.org" in t) score += 2
            if ("placeholder" in t || "no-poster" in t || "noposter" in t || "default" in t) score -= 2
            val titleYear = extractYear(title, "")
            val urlYear = extractYear("", url)
            if (titleYear != null && urlYear != null) score += if (titleYear == urlYear) 3 else -3
            return score
        }

        // ─────────────────────────────────────────────────────────────────────
        // Watch status of series, seasons and episodes
        // Stored in filesDir/watch_status.json as one JSON object: key → "watched" or
        // "in_progress"; a missing key is unseen (an episode of a season marked watched: "unseen").
        // Keys start with the cleaned series title: "<series>|SERIES", "<series>|S<n>" for a season,
        // "<series>|S<n>|E<m>" for an episode.
        // ─────────────────────────────────────────────────────────────────────

        @JvmStatic
        fun getWatchFile(context: Context): File = File(context.applicationContext.filesDir, "watch_status.json")

        /** The whole store; a missing or unreadable file reads as empty. */
        @JvmStatic
        fun loadWatchData(context: Context): JSONObject {
            val file = getWatchFile(context)
            if (!file.exists()) return JSONObject()
            return try {
                JSONObject(file.readText(Charsets.UTF_8))
            } catch (e: Exception) {
                JSONObject()
            }
        }

        /** Stores value under key and rewrites the file. */
        @JvmStatic
        fun putStatus(context: Context, key: String, value: String) {
            val map = loadWatchData(context)
            map.put(key, value)
            getWatchFile(context).writeText(map.toString(), Charsets.UTF_8)
        }

        @JvmStatic
        fun statusLabel(status: WatchStatus): String = when (status) {
            WatchStatus.WATCHED -> "Fini"
            WatchStatus.IN_PROGRESS -> "En cours"
            WatchStatus.UNSEEN -> "Non lu"
        }

        private fun statusOf(value: String): WatchStatus? = when (value) {
            "watched" -> WatchStatus.WATCHED
            "in_progress" -> WatchStatus.IN_PROGRESS
            else -> null
        }

        private fun valueOf(status: WatchStatus): String? = when (status) {
            WatchStatus.WATCHED -> "watched"
            WatchStatus.IN_PROGRESS -> "in_progress"
            WatchStatus.UNSEEN -> null
        }

        /** A season's series is its seriesTitle, or its own title when that is blank. */
        private fun seasonKey(season: SeasonResult): String =
            FilmMatcher.cleanTitle(season.seriesTitle.ifBlank { season.title }) + "|S" + season.seasonNumber

        private fun episodeKey(season: SeasonResult, episodeNumber: Int): String =
            seasonKey(season) + "|E" + episodeNumber

        private fun writeWatchData(context: Context, map: JSONObject) {
            getWatchFile(context).writeText(map.toString(), Charsets.UTF_8)
        }

        /** An episode's own status; without one, the season's "watched" covers it. */
        @JvmStatic
        fun getEpisodeStatus(context: Context, season: SeasonResult, episode: EpisodeResult): WatchStatus {
            val map = loadWatchData(context)
            val own = map.optString(episodeKey(season, episode.episodeNumber))
            statusOf(own)?.let { return it }
            return if (own != "unseen" && map.optString(seasonKey(season)) == "watched") WatchStatus.WATCHED else WatchStatus.UNSEEN
        }

        /**
         * Sets one episode's status. A season marked watched shows in progress when one of its
         * episodes is set to anything else; its other episodes stay watched.
         */
        @JvmStatic
        fun applyEpisodeStatus(context: Context, season: SeasonResult, episode: EpisodeResult, status: WatchStatus) {
            val map = loadWatchData(context)
            val key = episodeKey(season, episode.episodeNumber)
            val value = valueOf(status) ?: "unseen".takeIf { map.optString(seasonKey(season)) == "watched" }
            if (value == null) map.remove(key) else map.put(key, value)
            writeWatchData(context, map)
        }

        /**
         * A season's own status (watched, but in progress once one of its episodes is set
         * otherwise); without one, any marked episode makes it in progress.
         */
        @JvmStatic
        fun getSeasonStatus(context: Context, season: SeasonResult): WatchStatus {
            val map = loadWatchData(context)
            val seasonKey = seasonKey(season)
            val episodePrefix = "$seasonKey|E"
            if (map.optString(seasonKey) == "watched") {
                val partly = map.keys().asSequence().any { it.startsWith(episodePrefix) && map.optString(it) != "watched" }
                return if (partly) WatchStatus.IN_PROGRESS else WatchStatus.WATCHED
            }
            statusOf(map.optString(seasonKey))?.let { return it }
            for (key in map.keys()) {
                if (key.startsWith(episodePrefix) && statusOf(map.optString(key)) != null) return WatchStatus.IN_PROGRESS
            }
            return WatchStatus.UNSEEN
        }

        /**
         * Sets a season's status. Watched and unseen also clear its episodes' own statuses, so
         * every episode then shows the season's status.
         */
        @JvmStatic
        fun applySeasonStatus(context: Context, season: SeasonResult, status: WatchStatus) {
            val map = loadWatchData(context)
            val seasonKey = seasonKey(season)
            if (status != WatchStatus.IN_PROGRESS) {
                val episodePrefix = "$seasonKey|E"
                map.keys().asSequence().filter { it.startsWith(episodePrefix) }.toList().forEach { map.remove(it) }
            }
            val value = valueOf(status)
            if (value == null) map.remove(seasonKey) else map.put(seasonKey, value)
            writeWatchData(context, map)
        }

        /** Key of an episode's playback position in resume.json. */
        @JvmStatic
        fun resumeKey(season: SeasonResult, episode: EpisodeResult): String = "ep:" + episodeKey(season, episode.episodeNumber)

        /**
         * True when a resume.json episode key (without its "ep:") belongs to the series whose
         * cleaned title is cleanBase, or whose title is title.
         */
        @JvmStatic
        fun matchesSeries(key: String, cleanBase: String, title: String): Boolean {
            val series = key.substringBefore('|')
            return series == cleanBase || series == FilmMatcher.cleanTitle(stripSeasonSuffix(title))
        }

        /** Playing an episode marks it in progress, unless it is already watched. */
        @JvmStatic
        fun markInProgress(context: Context, season: SeasonResult, episodeNumber: Int) {
            val map = loadWatchData(context)
            val key = episodeKey(season, episodeNumber)
            val own = map.optString(key)
            if (own == "watched" || (statusOf(own) == null && own != "unseen" && map.optString(seasonKey(season)) == "watched")) return
            map.put(key, "in_progress")
            writeWatchData(context, map)
        }

        /** Every episode of the season back to unseen, and their playback positions cleared. */
        @JvmStatic
        fun resetSeason(context: Context, season: SeasonResult, episodes: List<EpisodeResult>) {
            applySeasonStatus(context, season, WatchStatus.UNSEEN)
            val resumeStore = ResumeStore(context.applicationContext)
            for (episode in episodes) {
                resumeStore.removeResumePosition(resumeKey(season, episode), episode.url)
            }
        }

        /**
         * A series' own status ("<series>|SERIES", as ResultsAction writes it); without one, any
         * marked season or episode makes it in progress.
         */
        @JvmStatic
        fun getSeriesStatus(context: Context, seriesTitle: String): WatchState {
            val base = FilmMatcher.cleanTitle(seriesTitle)
            val map = loadWatchData(context)
            when (map.optString("$base|SERIES")) {
                "watched" -> return WatchState.WATCHED
                "in_progress" -> return WatchState.IN_PROGRESS
            }
            for (key in map.keys()) {
                if (key.startsWith("$base|S") && key != "$base|SERIES" && statusOf(map.optString(key)) != null) return WatchState.IN_PROGRESS
            }
            return WatchState.UNSEEN
        }

        // ─────────────────────────────────────────────────────────────────────
        // Navigation
        // ─────────────────────────────────────────────────────────────────────

        /**
         * Opens a series: searches the sources for its title, then SeriesEnrichTask merges what
         * was found into the series, records it and loads its seasons. Ignored while another
         * series step is loading.
         */
        @JvmStatic
        fun openSeries(activity: AppCompatActivity, film: HistoryFilm, title: String, fromHistory: Boolean, logger: RemoteLogger) {
            if (loadingBusy) {
                logger.log("INFO", "SeriesNavigation", "Chargement déjà en cours, « $title » ignoré", null)
                return
            }
            val query = FilmMatcher.stripYear(stripSeasonSuffix(title))
            loadingBusy = true
            DebugLog.addLogEntry("SeriesNav search START $query")
            logger.log("INFO", "SeriesNavigation", "Recherche des sources pour « $title » (requête « $query »)", null)
            val dialog = StreamHelpers.showLoadingDialog(activity, "Chargement", "Recherche de « $title »…", SearchCancelCallback(logger, query, 2))
            SourceSearchKt.searchTitle(activity, query) { found: Any? ->
                @Suppress("UNCHECKED_CAST")
                val films = found as List<HistoryFilm>
                val cancel = CancelSearchAction(dialog, logger, query, 1)
                if (activity.isFinishing || activity.isDestroyed) {
                    cancel.invoke()
                } else {
                    activity.runOnUiThread {
                        if (activity.isFinishing || activity.isDestroyed) cancel.invoke()
                        else SeriesEnrichTask(dialog, logger, film, films, query, activity, fromHistory).invoke()
                    }
                }
                Unit
            }
        }

        /**
         * Opens a manga: searches the manga sources for its title, then FilmNavigationJob routes
         * it to its seasons or straight to its hosters.
         */
        @JvmStatic
        fun openMangaSearch(activity: AppCompatActivity, film: HistoryFilm, title: String, fromHistory: Boolean, logger: RemoteLogger) {
            val query = FilmMatcher.stripYear(stripSeasonSuffix(title))
            logger.log("INFO", "MangaNavigation", "Recherche des sources pour « $title » (requête « $query »)", null)
            val dialog = StreamHelpers.showLoadingDialog(activity, "Chargement", "Recherche de « $title »…", SearchCancelCallback(logger, query, 1))
            SourceSearchKt.searchRequest(activity, query, FilmSearchCallback(activity, dialog, film, query, fromHistory, logger, title))
        }

        /** Loads the episodes of a season (AsyncActionTask), which then opens the episode list. */
        @JvmStatic
        fun openSeasonEpisodes(activity: SeriesSeasonsActivity, seriesTitle: String?, season: SeasonResult, logger: RemoteLogger, mediaType: String?) {
            if (loadingBusy) {
                logger.log("INFO", "SeriesNavigation", "Chargement déjà en cours, " + season.title + " ignorée", null)
                return
            }
            loadingBusy = true
            DebugLog.addLogEntry("SeriesNav loadEpisodes START " + season.title)
            val dialog = StreamHelpers.showLoadingDialog(activity, "Chargement", "Recherche des épisodes (" + season.title + ")…", LoadingCancelAction(logger, 2))
            activity.window.decorView.post(AsyncActionTask(activity, dialog, logger, seriesTitle ?: season.seriesTitle, season, mediaType))
        }

        /** Looks up the players of an episode (BackgroundTaskRunnable), which then opens HostersActivity. */
        @JvmStatic
        fun openEpisodeHosters(activity: SeriesEpisodesActivity, season: SeasonResult, episode: EpisodeResult, allEpisodes: List<EpisodeResult>, logger: RemoteLogger) {
            if (loadingBusy) {
                logger.log("INFO", "SeriesNavigation", "Chargement déjà en cours, ép. " + episode.episodeNumber + " ignoré", null)
                return
            }
            loadingBusy = true
            DebugLog.addLogEntry("SeriesNav loadHosters START ép. " + episode.episodeNumber)
            val screenTitle = season.seriesTitle.ifBlank { season.title } + " · " + season.title + " · Ép. " + episode.episodeNumber
            val dialog = StreamHelpers.showLoadingDialog(activity, "Chargement", "Recherche des lecteurs (ép. " + episode.episodeNumber + ")…", LoadingCancelAction(logger, 1))
            activity.window.decorView.post(BackgroundTaskRunnable(dialog, activity, logger, episode, season, screenTitle, allEpisodes))
        }

        /** Starts the player on the chosen hoster (ActivityCallback kind 5 holds the launch). */
        @JvmStatic
        fun playHoster(activity: HostersActivity, hoster: HosterResult) {
            ActivityCallback(5, activity).invoke(hoster, "click")
        }

        /** Opens the device-to-device transfer screen for role ("source" or "target"). */
        @JvmStatic
        fun buildTransferIntent(context: Context, role: String): Intent =
            Intent(context, TransferProgressActivity::class.java).putExtra("role", role)

        /** Opens the update screen, which downloads and installs the APK at url. */
        @JvmStatic
        fun buildUpdateIntent(
            context: Context,
            url: String,
            version: String?,
            apkName: String? = null,
            foreignApp: Boolean = false,
            changes: List<String>? = null,
        ): Intent {
            val intent = Intent(context, UpdateProgressActivity::class.java)
            intent.putExtra("update_progress_url", url)
            intent.putExtra("update_progress_version", version)
            intent.putExtra("update_progress_foreign_app", foreignApp)
            if (changes != null) intent.putStringArrayListExtra("update_progress_changes", ArrayList(changes))
            if (apkName != null) intent.putExtra("update_progress_apk_name", apkName)
            return intent
        }

        /** The manga favourites store (manga_favorites.json), made once. */
        @JvmStatic
        fun getWatchStore(context: Context): MangaFavoritesStore =
            MangaFavoritesStore.instance ?: synchronized(MangaFavoritesStore::class.java) {
                MangaFavoritesStore.instance ?: MangaFavoritesStore(context.applicationContext).also { MangaFavoritesStore.instance = it }
            }

        /** The series favourites store (series_favorites.json), made once. */
        @JvmStatic
        fun getSettings(context: Context): SeriesFavorites =
            SeriesFavorites.instance ?: synchronized(SeriesFavorites::class.java) {
                SeriesFavorites.instance ?: SeriesFavorites(context.applicationContext).also { SeriesFavorites.instance = it }
            }

        /** The seasons step's end (ResultsAction): releases loadingBusy as the episodes and players steps do. */
        @JvmStatic
        fun logInfo(logger: RemoteLogger, message: String) {
            if (loadingBusy) { loadingBusy = false; logger.log("INFO", "SeriesNavigation", "loadingBusy=false ($message)", null) }
            logger.log("INFO", "SeriesNavigation", message, null)
        }

        // ─────────────────────────────────────────────────────────────────────
        // TMDB
        // ─────────────────────────────────────────────────────────────────────

        /** GET of a URL's body as UTF-8 text; an HTTP error status throws. */
        @JvmStatic
        fun httpGet(url: String): String {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                connection.setRequestProperty("Accept", "application/json")
                val code = connection.responseCode
                if (code !in 200..299) throw java.io.IOException("HTTP $code pour $url")
                return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }

        /** TMDB person search → actors with their photo ("" when TMDB has none). */
        @JvmStatic
        fun parsePersonResults(json: String): List<ActorResult> {
            val results = JSONObject(json).optJSONArray("results") ?: JSONArray()
            val actors = ArrayList<ActorResult>()
            for (i in 0 until results.length()) {
                val item = results.optJSONObject(i) ?: continue
                val name = item.optString("name", "").trim()
                if (name.isEmpty()) continue
                val path = if (item.isNull("profile_path")) "" else item.optString("profile_path", "")
                actors.add(ActorResult(name, if (path.isBlank()) "" else DeviceInfo.buildPosterUrl(path)))
            }
            return actors
        }

        /** TMDB collection search → sagas (no genre tag for search results). */
        @JvmStatic
        fun parseCollectionResults(json: String): List<SagaResult> {
            val results = JSONObject(json).optJSONArray("results") ?: JSONArray()
            val sagas = ArrayList<SagaResult>()
            for (i in 0 until results.length()) {
                val item = results.optJSONObject(i) ?: continue
                val id = item.optInt("id", 0)
                val name = item.optString("name", "").trim()
                if (id <= 0 || name.isEmpty()) continue
                val path = if (item.isNull("poster_path")) "" else item.optString("poster_path", "")
                sagas.add(SagaResult(name, if (path.isBlank()) "" else DeviceInfo.buildPosterUrl(path), id, item.optString("overview", ""), ""))
            }
            return sagas
        }
    }
}
