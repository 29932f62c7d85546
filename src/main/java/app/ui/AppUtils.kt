package app.ui

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.StateListAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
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

    /** The logger companion's accessor; RemoteLogger's companion overrides it with the real one. */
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
         * The better of two thumbnails for a title: a blank one never wins, and otherwise the
         * candidate must score higher in scoreVersion.
         */
        @JvmStatic
        fun pickBetterThumb(title: String, current: String, candidate: String, url: String): String {
            if (candidate.isBlank()) return current
            if (current.isBlank()) return candidate
            return if (scoreVersion(candidate, url, title) > scoreVersion(current, "", title)) candidate else current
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
        // "in_progress"; a missing key is unseen. Keys start with the cleaned series title:
        // "<series>|SERIES", "<series>|S<n>" for a season, "<series>|S<n>|E<m>" for an episode.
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

        // ─────────────────────────────────────────────────────────────────────
        // Navigation
        // ─────────────────────────────────────────────────────────────────────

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
    }
}
