/*
 * Adds a film to one of three favorites stores when the object is invoked as a no-argument
 * function, then logs the addition and shows a short toast. The isManga flag is checked first,
 * then isSeries, and anything else goes to the general favorites. When a search result is present,
 * a new HistoryFilm is built from the result under the film's title and routed again by its own
 * content checks. For the general list, that new film is merged into an existing favorite with the
 * same cleaned title, or put at the front of the list.
 */
package app.ui

import app.ui.RemoteLogger as AppLogger

import android.support.v4.media.session.FilmMatcher
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixvevel.cerystreamv2.HistoryFilm
import com.ixvevel.cerystreamv2.HistorySourceEntry
import com.ixvevel.cerystreamv2.sources.SearchResult

class AddFavoriteAction(
    val isManga: Boolean,
    val activity: AppCompatActivity,
    val film: HistoryFilm,
    val logger: AppLogger,
    val isSeries: Boolean,
    val result: SearchResult?,
) : () -> Unit {
    override fun invoke() {
        val tag =
            if (isManga) {
                MangaFavoritesStore.getWatchStore(activity).add(film)
                "MangaFavorites"
            } else if (isSeries) {
                SeriesFavorites.instance(activity).add(film, false)
                "SeriesFavorites"
            } else {
                if (result != null) {
                    val store = FavoritesStore.j(activity)
                    // Only the title is replaced, so the stored url and thumbnail come from the
                    // search result while the title and matching key come from film.
                    val renamed = result.copy(title = film.title)
                    // When the url is a removed source nothing is stored, yet the log line and
                    // toast below still run.
                    if (!SourceSearchKt.isRemovedSource(renamed.url)) {
                        val entry = HistorySourceEntry(renamed.url, SourceSearchKt.getSourceName(renamed.url))
                        val newFilm = HistoryFilm(renamed.title, renamed.thumb, listOf(entry))
                        val appContext = store.appContext
                        if (newFilm.isMangaContent()) {
                            MangaFavoritesStore.getWatchStore(appContext).add(newFilm)
                        } else if (!newFilm.isSeriesContent()) {
                            val favorites = store.loadFavorites().toMutableList()
                            val key = FilmMatcher.cleanTitle(renamed.title)
                            // Two favorites whose titles clean to the same key count as one, so
                            // adding a second source of the same film extends its entries instead
                            // of duplicating it.
                            val index = favorites.indexOfFirst { FilmMatcher.cleanTitle(it.title) == key }
                            if (index >= 0) {
                                // Merge into the existing favorite with the same normalized title.
                                val existing = favorites[index]
                                val entries = existing.entries.toMutableList()
                                // Entries are deduplicated by url, so re-adding the same source
                                // leaves the entry list unchanged.
                                if (entries.none { it.url == entry.url }) {
                                    entries.add(entry)
                                }
                                val thumb = if (renamed.thumb.isBlank()) existing.thumb else renamed.thumb
                                // The longer title wins and a tie keeps the new one, e.g. existing
                                // "Dune" and new "Dune Part Two" give "Dune Part Two".
                                val title =
                                    if (renamed.title.length >= existing.title.length) renamed.title else existing.title
                                // The merged favorite is removed and reinserted at index 0, which
                                // moves it to the front before the whole list is saved.
                                favorites.removeAt(index)
                                favorites.add(0, HistoryFilm(title, thumb, entries))
                            } else {
                                favorites.add(0, newFilm)
                            }
                            store.saveFavorites(favorites)
                        } else {
                            SeriesFavorites.instance(appContext).add(newFilm, false)
                        }
                    }
                } else {
                    FavoritesStore.j(activity).add(film, false)
                }
                "Favorites"
            }
        // The log message always uses film.title, even when the stored title came through the
        // search-result path.
        logger.log("INFO", tag, "Added favorite: ${film.title}", null)
        Toast.makeText(activity, "Ajouté aux favoris", Toast.LENGTH_SHORT).show()
    }
}
