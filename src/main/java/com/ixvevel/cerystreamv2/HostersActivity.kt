/*
 * Shows a list of playable links for one title, in torrent mode or as ordinary hosters, using
 * intent extras. onCreate reads the title, URLs, torrent flag and optional season and episode
 * data. It then either takes a preloaded hoster list from the intent or fetches one through
 * SourceSearch.getHosters, and both paths end in setupHosters. setupHosters filters for French,
 * normalizes source names with normalizeHoster, removes duplicate URLs with dedupeHosters, and
 * builds header-and-row items for a HosterAdapter whose click calls MediaNavigator.playHoster. The
 * companion's showStatusDialog reads season, episodes, episodeIndex, movieTitle and pageUrl from
 * the activity to offer watch-status changes.
 */
package com.ixvevel.cerystreamv2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvevel.cerystreamv2.sources.EpisodeResult
import com.ixvevel.cerystreamv2.sources.HosterResult
import com.ixvevel.cerystreamv2.sources.SeasonResult
import app.ui.RemoteLogger as AppLogger
import app.ui.WatchStatus as EpisodeWatchStatus
import app.ui.HosterAdapter
import app.ui.RowItem as HosterListItem
import app.ui.HosterRow
import app.ui.AppUtils as MediaNavigator
import app.ui.WatchStatus as MovieWatchStatus
import app.ui.SectionKey as SectionHeader
import app.ui.SourceSearchKt as SourceSearch
import app.cynovan.HosterFilter
import app.device.DeviceInfo as WatchHistory

class HostersActivity : AppCompatActivity() {

    /**
     * Torrent-mode result after filtering, deduping and quality sorting; setupHosters resets it to
     * an empty list in hoster mode.
     */
    @JvmField
    var hosters: List<HosterResult> = emptyList()
    /**
     * Rebuilt on each successful setupHosters call and refreshed by onResume when present, so it
     * stays null until a list is shown.
     */
    @JvmField
    var adapter: HosterAdapter? = null
    lateinit var logger: AppLogger
    lateinit var hostersRecycler: RecyclerView
    @JvmField var movieTitle: String = ""
    @JvmField var pageUrl: String = ""
    /**
     * Position onResume scrolls back to; any negative value turns the restore off.
     */
    @JvmField var lastScrollIndex: Int = -1
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    @JvmField
    var pendingRunnable: Runnable? = null
    @JvmField var lastDownloadTimeMillis: Long = 0L
    var isTorrent: Boolean = false

    /** Saison quand on ouvre les liens d'un épisode TV (statut vu/en cours). */
    @JvmField var season: SeasonResult? = null
    /** Liste d'épisodes de la saison. */
    @JvmField var episodes: List<EpisodeResult> = emptyList()
    /** Index de l'épisode courant dans [episodes] ; -1 si film. */
    @JvmField var episodeIndex: Int = -1

    /**
     * Limits showRealDebridDialog to one display per activity instance, whichever caller triggers
     * it.
     */
    private var realDebridDialogShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = AppLogger.getInstance(this)
        logger.log("INFO", "Lifecycle", "HostersActivity.onCreate: START", null)
        setContentView(R.layout.activity_hosters)
        hostersRecycler = findViewById(R.id.hostersRecycler)

        // pageUrl falls back to the fetch URL, and missing strings become empty, so the later
        // isNotEmpty and isNotBlank checks pick the path.
        val url = intent.getStringExtra("url") ?: ""
        pageUrl = intent.getStringExtra("pageUrl") ?: url
        movieTitle = intent.getStringExtra("title") ?: ""
        isTorrent = intent.getBooleanExtra("isTorrent", false)
        // Safe casts turn a missing or wrongly typed extra into null or an empty list, and
        // showStatusDialog then treats the screen as a movie unless a season is present.
        season = intent.getSerializableExtra("season") as? SeasonResult
        episodes = (intent.getSerializableExtra("episodes") as? ArrayList<EpisodeResult>) ?: emptyList()
        episodeIndex = intent.getIntExtra("episodeIndex", -1)

        val prefs = getSharedPreferences("cerystreamv2", MODE_PRIVATE)
        val hasRd = prefs.getBoolean("hoster_realdebrid_premium", false)

        findViewById<TextView>(R.id.hostersTitle).text = when {
            isTorrent && hasRd -> "Torrents (Real-Debrid) : $movieTitle"
            isTorrent -> "Torrents : $movieTitle (Real-Debrid requis)"
            else -> "Lecteurs : $movieTitle"
        }

        when {
            isTorrent && hasRd -> logger.log("INFO", "Hosters", "Mode torrent — Real-Debrid actif", null)
            isTorrent -> logger.log("INFO", "Hosters", "Mode torrent — Real-Debrid requis", null)
            else -> logger.log("INFO", "Hosters", "Mode natif — sans Real-Debrid", null)
        }

        // A list passed in the intent takes precedence over fetching; with neither a list nor a
        // URL, only an error toast appears and the recycler stays empty.
        val preloadHosters = intent.getSerializableExtra("hosters") as? ArrayList<HosterResult>
        if (preloadHosters != null) {
            logger.log("INFO", "Hosters", "Using ${preloadHosters.size} hosters passed via intent", null)
            setupHosters(preloadHosters)
        } else if (url.isNotEmpty()) {
            logger.log("INFO", "Hosters", "Fetching hosters for url=$url", null)
            val sourceName = SourceSearch.getSourceName(url)
            // Results with a blank source get the name derived from the fetch URL before
            // setupHosters, so grouping does not fall back to the generic label.
            SourceSearch.getHosters(this, movieTitle.takeIf { it.isNotBlank() } ?: movieTitle, url) { hosters ->
                setupHosters(hosters.mapTo(ArrayList()) { if (it.source.isBlank()) it.copy(source = sourceName) else it })
            }
        } else {
            logger.log("ERROR", "Hosters", "No URL provided to HostersActivity", null)
            MediaNavigator.showToast(this, "Aucune URL fournie")
        }
        // In torrent mode without the premium flag, the dialog offers OK and a settings button,
        // and loading carries on behind it.
        if (isTorrent && !prefs.getBoolean("hoster_realdebrid_premium", false)) {
            showRealDebridDialog(needsSettings = false)
        }
        logger.log("INFO", "Lifecycle", "HostersActivity.onCreate: END", null)
    }

    override fun onDestroy() { super.onDestroy() }

    /**
     * Back always finishes the activity and consumes the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            logger.log("INFO", "Navigation", "BACK pressed in HostersActivity", null)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Rebinds rows on return from another screen; the scroll restore is posted to the view's
        // queue so it runs after pending layout work.
        adapter?.notifyDataSetChanged()
        val i = lastScrollIndex
        if (i >= 0) {
            if (::hostersRecycler.isInitialized) {
                hostersRecycler.post { hostersRecycler.scrollToPosition(i) }
            }
        }
    }

    /**
     * Supprime les doublons par URL. On garde la première occurrence.
     */
    fun dedupeHosters(list: ArrayList<HosterResult>): List<HosterResult> {
        // Lists with zero or one element come back unchanged, without the log line.
        if (list.size <= 1) return list
        // sortedWith is stable, so hosters of the same source keep their input order; unlisted
        // sources share the rank after the last listed one and are then ordered by name.
        val sourcePriority = listOf("Torrentio", "MediaFusion", "French-Stream", "CineStream", "Movix", "DuLourd")
        val sorted = list.sortedWith(
            compareBy<HosterResult>(
                { h -> sourcePriority.indexOf(h.source).takeIf { it >= 0 } ?: sourcePriority.size },
                { h -> h.source },
            ),
        )
        val seen = mutableSetOf<String>()
        val out = ArrayList<HosterResult>()
        for (h in sorted) {
            val key = h.url.trim().lowercase()
            if (key.isNotBlank() && !seen.add(key)) continue
            out.add(h)
        }
        if (out.size < list.size) {
            logger.log("INFO", "Hosters", "Doublons retirés: ${list.size} → ${out.size} URL(s) distinctes", null)
        }
        return out
    }

    fun setupHosters(list: ArrayList<HosterResult>) {
        // Torrent mode relies only on HosterFilter.filterFrench; an empty result is kept and leads
        // to the no-torrent toast further down.
        val filtered: List<HosterResult> = if (isTorrent) {
            // Torrents : uniquement les flux FR hors 3D.
            val frOnly = HosterFilter.filterFrench(list)
            if (frOnly.isEmpty() && list.isNotEmpty()) {
                logger.log("WARN", "Hosters", "Aucun flux torrent FR (hors 3D) parmi ${list.size} flux bruts", null)
            }
            frOnly
        } else {
            // A subtitle tag in lang drops the entry. A French tag or a blank lang keeps it unless
            // the padded name/lang/quality text has a subtitle token. Any other lang needs a
            // French token and no subtitle token. Tokens start with a space, so " FR" also matches
            // " FRENCH" and " VF" matches " VFF". Example: lang "MULTI", quality "1080p VF" gives
            // " NAME MULTI 1080P VF ", which holds " VF", so the entry stays.
            val langFiltered = list.filter { h ->
                val lang = h.lang.uppercase()
                when {
                    lang in listOf("VOSTFR", "VOST", "ENG", "SUB", "SUBTITLED") -> false
                    lang.isNotBlank() && lang !in listOf("VF", "VFF", "VFQ", "FR", "FRENCH", "TRUEFRENCH") ->
                        listOf(" FR", " VF", " VFF", " VFQ", " FRENCH", " TRUEFRENCH").any { it in (" ${h.name} ${h.lang} ${h.quality} ").uppercase() } &&
                            listOf(" VOSTFR", " VOST", " ENG", " SUB", " SUBTITLED").none { it in (" ${h.name} ${h.lang} ${h.quality} ").uppercase() }
                    else ->
                        listOf(" VOSTFR", " VOST", " ENG", " SUB", " SUBTITLED").none { it in (" ${h.name} ${h.lang} ${h.quality} ").uppercase() }
                }
            }
            // When nothing French remains, the unfiltered list is shown instead of an empty
            // screen.
            if (langFiltered.isEmpty()) {
                logger.log("WARN", "Hosters", "No French hosters after filtering, verifying all ${list.size}", null)
                list
            } else {
                langFiltered
            }
        }

        // Normalizing before dedupe gives blank sources a name, so source-priority sorting sees
        // real names.
        val normalized = filtered.mapTo(ArrayList()) { normalizeHoster(it) }
        val allHosters = if (isTorrent) {
            // Torrent order of steps: dedupe, French filter again, drop entries whose
            // HosterFilter.resolutionOf is below 480, then HosterFilter.sortByQuality; the result
            // is also stored in hosters.
            val frDeduped = dedupeHosters(normalized)
            val sorted = HosterFilter.filterFrench(frDeduped)
            val with480p = sorted.filter { HosterFilter.resolutionOf(it) >= 480 }
            val fourKFirst = HosterFilter.sortByQuality(with480p)
            hosters = fourKFirst
            if (fourKFirst.isNotEmpty()) {
                // Only the first entry's seeders and blocklist state are logged; nothing below
                // depends on them.
                val top = fourKFirst.first()
                val seeds = HosterFilter.viewerCountOf(top)
                val key = HosterFilter.torrentKey(top)
                val rdBlocked = HosterFilter.rdBlocklist.isBlocked(key)
                logger.log(
                    "INFO", "Hosters",
                    "File torrent ${fourKFirst.size} flux — 1er: seeders=$seeds rdBlocked=$rdBlocked ${top.name.take(80)}",
                    null,
                )
            }
            fourKFirst
        } else {
            hosters = emptyList()
            dedupeHosters(normalized)
        }
        // After all filters leave nothing, a toast explains it and the method returns, leaving any
        // earlier adapter in place.
        if (allHosters.isEmpty()) {
            MediaNavigator.showToast(this, if (isTorrent) "Aucun torrent français (hors 3D) trouvé" else "Aucun hébergeur trouvé")
            return
        }

        val prefs = getSharedPreferences("cerystreamv2", MODE_PRIVATE)
        val hasRd = prefs.getBoolean("hoster_realdebrid_premium", false)
        logger.log("INFO", "Hosters", "Affichage direct de ${allHosters.size} hébergeur(s) (torrent=$isTorrent, rd=$hasRd, vérif à la lecture)", null)

        logger.log("INFO", "Hosters", "setupHosters called with ${allHosters.size} hosters, movieTitle=$movieTitle", null)

        // Second normalization pass: sources are already set, so it can only strip a suffix still
        // left on a name.
        val normalizedAll = allHosters.map { normalizeHoster(it) }
        // Torrent mode gets one header followed by rows in quality order; hoster mode gets one
        // section per source.
        val displayedList = buildList<HosterListItem> {
            if (normalizedAll.isNotEmpty()) {
                if (isTorrent) {
                    add(SectionHeader("Flux torrents (${normalizedAll.size})"))
                    normalizedAll.forEach { add(HosterRow(it)) }
                } else {
                    // Hosters with a blank source are grouped under "Autre".
                    val bySource = normalizedAll.groupBy { h -> h.source.ifBlank { "Autre" } }
                    val sourcePriority = listOf("Torrentio", "MediaFusion", "French-Stream", "CineStream", "Movix", "DuLourd")
                    // Same priority rule as dedupeHosters, applied here to section order; unlisted
                    // sources follow in alphabetical order.
                    val sortedSources = bySource.keys.sortedWith(
                        compareBy<String>(
                            { source -> sourcePriority.indexOf(source).takeIf { it >= 0 } ?: sourcePriority.size },
                            { source -> source },
                        ),
                    )
                    for (source in sortedSources) {
                        val group = bySource[source] ?: continue
                        val ordered = if (isTorrent) {
                            HosterFilter.sortByQuality(group)
                        } else {
                            // Within a section, entries with a language come first (false sorts
                            // before true), then quality and name compared as text, so "1080p"
                            // sorts before "720p".
                            group.sortedWith(compareBy<HosterResult>({ it.lang.isBlank() }, { it.quality }, { it.name }))
                        }
                        if (ordered.isEmpty()) continue
                        // Header text is the source plus its count, e.g. "Src (3)".
                        add(SectionHeader("$source (${ordered.size})"))
                        ordered.forEach { add(HosterRow(it)) }
                    }
                }
            }
        }
        // Row and header counts feed only the log line.
        val countHeaders = displayedList.count { it is HosterRow }
        val countHeaders2 = displayedList.count { it is SectionHeader }
        logger.log("INFO", "Hosters", "Displaying $countHeaders hébergeurs en $countHeaders2 section(s) (torrent=$isTorrent)", null)
        // The adapter receives the mixed header/row list, and a click passes the chosen hoster to
        // MediaNavigator.playHoster with this activity.
        adapter = HosterAdapter(this, displayedList) { hoster, _ ->
            MediaNavigator.playHoster(this, hoster)
        }
        hostersRecycler.layoutManager = LinearLayoutManager(this)
        hostersRecycler.adapter = adapter
        hostersRecycler.isFocusable = true
        hostersRecycler.clipChildren = false
        hostersRecycler.clipToPadding = false
        // Focus : premier débrideur cliquable (skip le header de groupe).
        val focusIndex = displayedList.indexOfFirst { it is HosterRow }
        // Posted so it runs after the adapter is attached; without any row, focus goes to the
        // recycler itself.
        hostersRecycler.post {
            if (focusIndex < 0) {
                hostersRecycler.requestFocus()
            } else {
                hostersRecycler.scrollToPosition(focusIndex)
            }
        }
    }

    fun normalizeHoster(h: HosterResult): HosterResult {
        // Source fallback order: the hoster's own source, its page URL, the activity's pageUrl,
        // "Torrents" in torrent mode, then a fixed default.
        val source = when {
            h.source.isNotBlank() -> h.source
            h.pageUrl.isNotBlank() -> SourceSearch.getSourceName(h.pageUrl)
            pageUrl.isNotBlank() -> SourceSearch.getSourceName(pageUrl)
            isTorrent -> "Torrents"
            else -> "French-Stream"
        }
        // Strips a trailing " · source" label, matching without regard to case. Example: source
        // "Src" and name "Player 2 · Src" give "Player 2"; a name without that suffix stays as it
        // is.
        val cleanName = h.name.takeIf { it.isNotBlank() && source.isNotBlank() }?.let { name ->
            " · $source".let { suffix ->
                if (name.endsWith(suffix, ignoreCase = true)) name.dropLast(suffix.length).trimEnd() else name
            }
        } ?: h.name
        // The source is always written; the name changes only when a suffix was removed.
        return if (cleanName == h.name) h.copy(source = source) else h.copy(source = source, name = cleanName)
    }

    /** Same as [showRealDebridDialog], under the name the hoster click handler uses. */
    fun showRealDebridRequired(needsSettings: Boolean) = showRealDebridDialog(needsSettings)

    /**
     * With needsSettings true, "Paramètres" opens SettingsActivity, "Retour" only closes, and the
     * dialog cannot be cancelled. With false, "OK" closes, "Paramètres" opens settings, and back
     * or an outside touch cancels. After the first display, later calls do nothing, even with a
     * different needsSettings.
     */
    private fun showRealDebridDialog(needsSettings: Boolean) {
        if (realDebridDialogShown) return
        realDebridDialogShown = true
        AlertDialog.Builder(this)
            .setTitle("Real-Debrid requis")
            .setMessage(
                "La lecture des torrents passe par Real-Debrid.\n\n" +
                    "Activez-le dans Paramètres > Débrideurs, puis relancez un flux.",
            )
            .setPositiveButton(if (needsSettings) "Paramètres" else "OK") { _, _ ->
                if (needsSettings) {
                    startActivity(Intent(this, SettingsActivity::class.java))
                }
            }
            .setNegativeButton(if (needsSettings) "Retour" else "Paramètres") { _, _ ->
                if (!needsSettings) startActivity(Intent(this, SettingsActivity::class.java))
            }
            .setCancelable(!needsSettings)
            .show()
    }

    companion object {
        const val ZERO_INDEX = 0

        /** Affiche le dialogue de statut (film ou épisode). */
        @JvmStatic
        fun showStatusDialog(activity: HostersActivity) {
            val s = activity.season
            // No season and a negative index means a movie; a season with a valid index means an
            // episode; a null season with index >= 0, or an out-of-range index, shows nothing.
            if (s == null && activity.episodeIndex < 0) {
                val st = WatchHistory.getMovieStatus(activity, activity.movieTitle, activity.pageUrl)
                val labels = mutableListOf<String>()
                val actions = mutableListOf<() -> Unit>()
                // Options leave out the current status, and labels and actions are added in pairs,
                // so tapped item i runs actions[i]. Example: status IN_PROGRESS gives ["Fini",
                // "Non lu"], and tapping item 1 sets UNSEEN.
                if (st != MovieWatchStatus.WATCHED) {
                    labels.add("Fini")
                    actions.add { WatchHistory.setMovieStatus(activity, activity.movieTitle, activity.pageUrl, MovieWatchStatus.WATCHED) }
                }
                if (st != MovieWatchStatus.IN_PROGRESS) {
                    labels.add("En cours")
                    actions.add { WatchHistory.setMovieStatus(activity, activity.movieTitle, activity.pageUrl, MovieWatchStatus.IN_PROGRESS) }
                }
                if (st != MovieWatchStatus.UNSEEN) {
                    labels.add("Non lu")
                    actions.add { WatchHistory.setMovieStatus(activity, activity.movieTitle, activity.pageUrl, MovieWatchStatus.UNSEEN) }
                }
                if (labels.isNotEmpty())
                    AlertDialog.Builder(activity)
                        .setTitle("Statut — ${activity.movieTitle}")
                        .setItems(labels.toTypedArray()) { _, i -> actions[i].invoke() }
                        .setNegativeButton("Annuler", null)
                        .show()
            } else if (s != null) {
                // getOrNull covers an index past the end of episodes or below zero.
                val ep = activity.episodes.getOrNull(activity.episodeIndex)
                if (ep != null) {
                    // Same label/action pairing as the movie branch, reading and writing episode
                    // status through MediaNavigator for this season and episode.
                    val st = MediaNavigator.getEpisodeStatus(activity, s, ep)
                    val labels = mutableListOf<String>()
                    val actions = mutableListOf<() -> Unit>()
                    if (st != EpisodeWatchStatus.WATCHED) {
                        labels.add("Fini")
                        actions.add { MediaNavigator.applyEpisodeStatus(activity, s, ep, EpisodeWatchStatus.WATCHED) }
                    }
                    if (st != EpisodeWatchStatus.IN_PROGRESS) {
                        labels.add("En cours")
                        actions.add { MediaNavigator.applyEpisodeStatus(activity, s, ep, EpisodeWatchStatus.IN_PROGRESS) }
                    }
                    if (st != EpisodeWatchStatus.UNSEEN) {
                        labels.add("Non lu")
                        actions.add { MediaNavigator.applyEpisodeStatus(activity, s, ep, EpisodeWatchStatus.UNSEEN) }
                    }
                    if (labels.isNotEmpty())
                        AlertDialog.Builder(activity)
                            .setTitle("Statut — Ép. ${ep.episodeNumber}")
                            .setItems(labels.toTypedArray()) { _, i -> actions[i].invoke() }
                            .setNegativeButton("Annuler", null)
                            .show()
                }
            }
        }
    }
}
