package com.ixvevel.cerystreamv2

import app.ui.SourceSearchKt as GogoSource
import app.ui.AppUtils.Companion.isSeriesUrl
import com.ixvevel.cerystreamv2.sources.SearchResult
import java.io.Serializable
import app.device.DeviceInfo.isMangaUrl
import app.device.toSearchResult

/**
 * A history card: one title together with all of its source entries.
 */
data class HistoryFilm(
    val title: String,
    val thumb: String,
    val entries: List<HistorySourceEntry>,
    val year: Int = 0,
) : Serializable {
    companion object {
        const val FILM_SHARE_URL = "cerystream://film"
        const val SERIES_SHARE_URL = "cerystream://series"
        const val MANGA_SHARE_URL = "cerystream://manga"
        const val ACTOR_SHARE_URL = "cerystream://actor"
    }

    /** Vrai si au moins une entrée n'est pas un lien torrent. */
    fun hasNative(): Boolean = nativeEntries().isNotEmpty()

    fun isActorShare(): Boolean =
        entries.any { it.url.startsWith(ACTOR_SHARE_URL, ignoreCase = true) }

    fun hasTorrent(): Boolean = false

    fun isFilmShare(): Boolean =
        entries.any { it.url.startsWith(FILM_SHARE_URL, ignoreCase = true) }

    /** Vrai si une entrée est un partage `cerystream://series` ou une URL de série reconnue. */
    fun isSeriesContent(): Boolean =
        entries.any {
            // One matching entry is enough to mark the whole card as series; an empty entries list
            // gives false.
            it.url.startsWith(SERIES_SHARE_URL, ignoreCase = true) ||
                isSeriesUrl(it.url)
        }

    /** Vrai si une entrée est un partage `cerystream://manga` ou une URL de manga reconnue. */
    fun isMangaContent(): Boolean =
        entries.any {
            it.url.startsWith(MANGA_SHARE_URL, ignoreCase = true) ||
                isMangaUrl(it.url)
        }

    /**
     * Together with torrentEntries this splits entries in two, keeping order, so each entry lands
     * in exactly one list.
     */
    fun nativeEntries(): List<HistorySourceEntry> =
        entries.filter { !GogoSource.isTorrentUrl(it.url) }

    fun torrentEntries(): List<HistorySourceEntry> =
        entries.filter { GogoSource.isTorrentUrl(it.url) }
    /** Première entrée non torrent, sinon la première entrée, sinon chaîne vide. */
    fun primaryPageUrl(): String = nativeEntries().firstOrNull()?.url
        ?: entries.firstOrNull()?.url
        ?: ""
    /**
     * Every result gets the card's thumb, not a per-entry image.
     */
    fun toSourceResults(): List<SearchResult> =
        entries.map { entry -> entry.toSearchResult(thumb) }
    /**
     * subset is not checked against entries.
     */
    fun toSourceResults(subset: List<HistorySourceEntry>): List<SearchResult> =
        subset.map { it.toSearchResult(thumb) }
}
