/*
 * Keeps the user's favorite films as a JSON array in favorites.json under the app's files
 * directory, each with a title, a thumb and a list of url/source entries. Every read goes through
 * loadFavorites, which also moves any series or manga it finds into SeriesFavorites or
 * MangaFavoritesStore and rewrites the file without them, so even a lookup such as isFilmFavorite
 * can write to disk. addFilm merges by cleaned title and writes the whole list back through
 * saveFavorites.
 */
package app.ui

import android.content.Context
import com.ixvevel.cerystreamv2.HistoryFilm
import com.ixvevel.cerystreamv2.HistorySourceEntry
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class FavoritesStore(context: Context) {

    /**
     * The application context, not the caller's, is what the series and manga store lookups
     * receive.
     */
    val appContext: Context = context.applicationContext
    private val favoritesFile = File(context.filesDir, "favorites.json")

    fun loadFavorites(): List<HistoryFilm> {
        if (!favoritesFile.exists()) return emptyList()
        return try {
            val jsonArray = JSONArray(favoritesFile.readText(Charsets.UTF_8))
            val list = mutableListOf<HistoryFilm>()
            val settings = getSettings(appContext)
            val watchStore = getWatchStore(appContext)
            var movedSeries = false
            var movedMangas = false
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.getJSONObject(i)
                val entries = mutableListOf<HistorySourceEntry>()
                val entriesArray = item.getJSONArray("entries")
                for (j in 0 until entriesArray.length()) {
                    val eo = entriesArray.getJSONObject(j)
                    val url = eo.getString("url")
                    // An entry stored without a source gets one derived from its url through
                    // getSourceName.
                    entries.add(HistorySourceEntry(url = url, source = eo.optString("source", getSourceName(url))))
                }
                val film = HistoryFilm(
                    title = item.getString("title"),
                    thumb = item.optString("thumb", ""),
                    entries = entries.distinctBy { it.url }
                )
                // Manga is tested before series, so a film that is both goes to the manga store;
                // neither kind stays in the returned list.
                when {
                    film.isMangaContent -> {
                        watchStore.add(film)
                        movedMangas = true
                    }
                    film.isSeriesContent -> {
                        settings.add(film, false)
                        movedSeries = true
                    }
                    else -> list.add(film)
                }
            }
            // Séries/mangas déplacés vers leur propre store : favorites.json est réécrit sans eux
            if (movedSeries || movedMangas) saveFavorites(list)
            list
        } catch (_: Exception) {
            // Malformed JSON, a missing title or entries field, or a failure in the other stores
            // all give an empty list instead of an exception.
            emptyList()
        }
    }

    /** Ajoute aux favoris ; les séries sont déléguées à leur propre store. */
    fun addFilm(film: HistoryFilm, replaceAll: Boolean) {
        // Torrent urls are dropped first; a film left with no entries is not stored at all.
        val safeEntries = film.entries.filterNot { isTorrentUrl(it.url) }
        if (safeEntries.isEmpty()) return
        when {
            film.isSeriesContent -> {
                // Only series are handed off here; a manga is written to favorites.json and moved
                // to the manga store by the next loadFavorites.
                getSettings(appContext).add(film.copy(entries = safeEntries), replaceAll)
            }
            else -> {
                val list = loadFavorites().toMutableList()
                // Two films are the same favorite when their cleaned titles are equal; only the
                // first match is merged.
                val matchKey = android.support.v4.media.session.FilmMatcher.cleanTitle(film.title)
                val existing = list.indexOfFirst {
                    android.support.v4.media.session.FilmMatcher.cleanTitle(it.title) == matchKey
                }
                if (existing >= 0) {
                    val old = list[existing]
                    // With replaceAll the old entries are discarded; otherwise the new ones come
                    // first, so old [A, B] merged with new [B, C] gives [B, C, A].
                    val mergedEntries = if (replaceAll) {
                        safeEntries.distinctBy { it.url }
                    } else {
                        (safeEntries + old.entries).distinctBy { it.url }
                    }
                    val mergedThumb = film.thumb.ifBlank { old.thumb }
                    // The longer title wins and a tie keeps the new one, while a blank new thumb
                    // keeps the old thumb.
                    val mergedTitle = if (film.title.length >= old.title.length) film.title else old.title
                    list.removeAt(existing)
                    // The merged or new film always moves to the front, so the list runs from most
                    // recently added.
                    list.add(0, HistoryFilm(mergedTitle, mergedThumb, mergedEntries))
                } else {
                    list.add(0, film.copy(entries = safeEntries))
                }
                saveFavorites(list)
            }
        }
    }

    fun isFilmFavorite(title: String): Boolean {
        val key = android.support.v4.media.session.FilmMatcher.cleanTitle(title)
        // Only favorites.json is searched, after loadFavorites has moved series and mangas out, so
        // a film judged series or manga content is never found here.
        return loadFavorites().any {
            android.support.v4.media.session.FilmMatcher.cleanTitle(it.title) == key
        }
    }

    /** Same as isFilmFavorite. */
    fun isFavorite(title: String): Boolean = isFilmFavorite(title)

    /** Same list as loadFavorites. */
    fun getAll(): List<HistoryFilm> = loadFavorites()

    /** Same as addFilm. */
    fun add(film: HistoryFilm, replaceAll: Boolean) = addFilm(film, replaceAll)

    /** Same as saveFavorites. */
    fun save(list: List<HistoryFilm>) = saveFavorites(list)

    /**
     * Replaces the whole file with the given list; write errors are not caught here and reach the
     * caller.
     */
    fun saveFavorites(list: List<HistoryFilm>) {
        val jsonArray = JSONArray()
        for (film in list) {
            val item = JSONObject()
            item.put("title", film.title)
            item.put("thumb", film.thumb)
            val entriesArray = JSONArray()
            for (entry in film.entries) {
                val eo = JSONObject()
                eo.put("url", entry.url)
                eo.put("source", entry.source)
                entriesArray.put(eo)
            }
            item.put("entries", entriesArray)
            jsonArray.put(item)
        }
        favoritesFile.writeText(jsonArray.toString(), Charsets.UTF_8)
    }

    companion object {
        @Volatile
        var instance: FavoritesStore? = null

        /** The FilmMatcher companion, which makes the shared store, under the names Java callers read. */
        @JvmField
        val titleNormalizer = android.support.v4.media.session.FilmMatcher()
        @JvmField
        val companion = titleNormalizer

        /** The shared store, made on first use from the application context. */
        @JvmStatic
        fun get(context: Context): FavoritesStore = titleNormalizer.getHistoryStore(context)
        /**
         * getInstance and j do nothing but return get(context).
         */
        @JvmStatic
        fun getInstance(context: Context): FavoritesStore = get(context)
        @JvmStatic
        fun j(context: Context): FavoritesStore = get(context)

    }
}

// The stores and URL helpers this store hands series, mangas and source names to.
private fun getSettings(context: Context) = SeriesFavorites.get(context)
private fun getWatchStore(context: Context) = MangaFavoritesStore.get(context)
fun getSourceName(url: String) = SourceSearchKt.getSourceName(url)
fun isTorrentUrl(url: String) = SourceSearchKt.isTorrentUrl(url)
private val HistoryFilm.isMangaContent get() = isMangaContent()
private val HistoryFilm.isSeriesContent get() = isSeriesContent()
