/*
 * Turns raw search results into merged, deduplicated and sorted HistoryFilm lists, and holds a few
 * unrelated text, file and store helpers. Titles are matched, scored and keyed through cleanTitle.
 * When two results are judged to be one film, pickBestTitle decides the surviving title and
 * dedupeSources merges their source entries. searchFilms, buildSortedFilms, mergeResults and
 * groupResults each wrap SearchResult values as one-entry films and then merge them, each with its
 * own key and ordering. The instance methods lazily create shared stores behind
 * synchronized(this), and the companion also deletes emoji spans around a cursor.
 */
package android.support.v4.media.session

import androidx.emoji2.text.EmojiSpan
import androidx.recyclerview.widget.ItemComparator
import app.ui.ActorFavoritesManager
import app.ui.AlertSound
import app.ui.BrowserEntry
import app.ui.FavoritesStore
import app.cynovan.CynoVanSource
import app.ui.HistoryStore
import app.ui.AppUtils as MediaNavigator
import app.ui.SortingComparator
import app.ui.TextHelpers
import app.ui.TitleComparator
import com.ixvevel.cerystreamv2.HistoryFilm
import com.ixvevel.cerystreamv2.HistorySourceEntry
import com.ixvevel.cerystreamv2.sources.SearchResult
import app.device.DeviceInfo
import listeners.ChangeEvent
import listeners.ChangeListener
import sorting.ScoreComparator
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Bundle
import android.os.ResultReceiver
import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.Spannable
import android.text.method.TransformationMethod
import android.view.inputmethod.InputConnection
import java.io.File
import java.text.DecimalFormat
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.log10
import kotlin.math.pow

class FilmMatcher() : ChangeListener {
    companion object {
        @JvmField
        var instance: FilmMatcher? = null

        /**
         * Returns true when the cleaned query is empty, or equals or is contained in the cleaned
         * title. Otherwise every query word of two or more characters must appear in the title:
         * words of up to three characters only as whole words, longer ones as substrings. Example:
         * the query "la casa" fails on "casa de papel" because "la" is not a whole word there,
         * while "papel casa" passes.
         */
        @JvmStatic
        fun titleMatches(filmTitle: String, query: String): Boolean {
            val f = cleanTitle(filmTitle)
            val q = cleanTitle(query)
            if (q.length == 0) return true
            if (f == q || f.contains(q)) return true
            val words = q.split(" ").filter { it.length >= 2 }
            // Reached when every query word is one character, as with "a b"; such a query is
            // accepted whatever the title.
            if (words.isEmpty()) return true
            return words.all { w ->
                if (w.length <= 3) Regex("(^|\\s)" + Pattern.quote(w) + "(\\s|$)").containsMatchIn(f)
                else f.contains(w)
            }
        }

        /**
         * Keeps the title that scores higher against the query. On a tie the strictly shorter
         * title wins, and equal lengths keep a. Example: for the query "dune", "Dune (2021)" and
         * "Dune" both clean to "dune" and score 1000, so "Dune" is kept.
         */
        fun pickBestTitle(query: String, a: String, b: String): String {
            val sa = matchScore(a, query)
            val sb = matchScore(b, query)
            return if (sa != sb) { if (sa > sb) a else b }
                   else if (a.length > b.length) b else a
        }

        /**
         * Scores a title against a query on a fixed scale. It gives 1000 for equal cleaned text,
         * 850 when either is a prefix of the other, 700 when the title contains the query, 500
         * when every query word of two or more characters occurs in the title, and 0 otherwise.
         * Example: "matrix" against "The Matrix Reloaded" gives 700. An empty query scores 850
         * against any title that does not clean to empty.
         */
        @JvmStatic
        fun matchScore(title: String, query: String): Int {
            val q = cleanTitle(query); val f = cleanTitle(title)
            // Known title pairs that share no words across languages
            val special = if (!q.isBlank() && !f.isBlank()) {
                // Branches are tried in order, so the query "beyond" with a title holding both
                // "just" and "beyond" takes 950 before the 900 rule is reached.
                when {
                    q == "beyond" && f.contains("just") && f.contains("beyond") -> 950
                    // Because && binds tighter than ||, this branch fires when either full group
                    // of conditions holds.
                    q == "beyond" && f.contains("autre") && f.contains("cote") ||
                        q.contains("just") && q.contains("beyond") && f.contains("autre") && f.contains("cote") -> 900
                    q.contains("autre") && f.contains("autre") && q.contains("cote") && f.contains("cote") -> 850
                    else -> 0
                }
            } else 0
            if (special > 0) return special
            if (q == f) return 1000
            // The prefix test runs both ways, so the query "star wars" against "star wars episode
            // iv" gives 850 before the containment test.
            if (f.startsWith(q) || q.startsWith(f)) return 850
            if (f.contains(q)) return 700
            val qWords = q.split(" ").filter { it.length >= 2 }
            // Words are matched as substrings here, so "car" counts inside "cars".
            if (qWords.isNotEmpty() && qWords.all { f.contains(it) }) return 500
            return 0
        }

        /**
         * Drops one leading article from the cleaned title, but only when text follows it.
         * cleanTitle has already turned apostrophes into spaces, so "L'Odyssée" becomes "l
         * odyssee" and then "odyssee", while a bare "Les" stays "les".
         */
        @JvmStatic
        fun stripArticle(title: String): String {
            val t = cleanTitle(title)
            for (p in listOf("le ", "la ", "les ", "l ")) {
                if (t.startsWith(p) && t.length > p.length) return t.substring(p.length).trim()
            }
            if (t.startsWith("l ") && t.length > 2) return t.substring(2).trim()
            return t
        }

        /**
         * Removes the first matching article only when at least two characters follow it, then
         * capitalises each word with the root locale. Example: "Les Misérables (2012)" cleans to
         * "les miserables" and returns "Miserables".
         */
        @JvmStatic
        fun normalizeTitle(title: String): String {
            var t = cleanTitle(title)
            for (p in listOf("les ", "des ", "une ", "un ", "la ", "le ", "l ")) {
                if (t.startsWith(p) && t.length > p.length + 1) { t = t.substring(p.length).trim(); break }
            }
            val joined = t.split(" ").joinToString(" ") { w -> w.replaceFirstChar { it.titlecase(Locale.ROOT) } }
            return Regex("\\s+").replace(joined, " ").trim()
        }

        /**
         * Keeps entries in order, drops any whose normalised URL or source key was already seen,
         * and relabels the kept ones with a canonical name for known keys. Because &&
         * short-circuits, a repeated URL never records its source key, but a new URL is recorded
         * even when its key is rejected. Two entries from the same source at different URLs keep
         * only the first.
         */
        @JvmStatic
        fun dedupeSources(sources: List<HistorySourceEntry>): ArrayList<HistorySourceEntry> {
            val seenUrls = LinkedHashSet<String>()
            val seenKeys = LinkedHashSet<String>()
            return sources.fold(ArrayList<HistorySourceEntry>()) { list, src ->
                val urlKey = normalizeUrl(src.url); val srcKey = sourceKey(src.source)
                if (seenUrls.add(urlKey) && seenKeys.add(srcKey)) {
                    val workingSrc: String = src.source
                    val displayName = when (srcKey) {
                        "french-stream"   -> "French-Stream";   "cinestream"   -> "CineStream"
                        "movix"           -> "Movix";           "wiflix"       -> "WiFlix"
                        "sadisflix"       -> "Sadisflix";       "filmoflix"    -> "Filmoflix"
                        "coflix"          -> "Coflix";           "dulourd"      -> "DuLourd"
                        "torrentio"       -> "Torrentio";       "mediafusion"  -> "MediaFusion"; else -> workingSrc
                    }
                    // copy changes only the source label; for unknown keys the label stays the
                    // original string.
                    list.apply { add(src.copy(source = displayName)) } } else list }
        }

        /**
         * Removes every parenthesised four-digit year and collapses the spaces, so "Alien (1979)
         * Director's Cut" becomes "Alien Director's Cut".
         */
        @JvmStatic
        fun stripYear(title: String): String {
            val noYear = Regex("\\s*\\(\\d{4}\\)\\s*").replace(title, " ")
            return Regex("\\s+").replace(noYear, " ").trim()
        }

        /**
         * Picks the unit from the base-1024 logarithm and clamps it to the largest unit, so 1024
         * Go or more is still shown in Go. Example: 1,572,864 bytes gives a ratio of about 2.06,
         * index 2 and a scaled value of 1.5, shown as Mo. DecimalFormat uses the default locale's
         * separators.
         */
        fun formatSize(bytes: Long): String {
            if (bytes <= 0L) return "0 o"
            val units = arrayOf("o", "ko", "Mo", "Go")
            val value = bytes.toDouble()
            val idx = (log10(value) / log10(1024.0)).toInt().coerceIn(0, units.lastIndex)
            val scaled = value / 1024.0.pow(idx.toDouble())
            return TextHelpers.concatThree(DecimalFormat("#,##0.#").format(scaled), " ", units[idx])
        }

        /**
         * Directories get the fixed label "Dossier" and their length is never read. A file ending
         * in .apk, in any case, gets its size plus an APK tag, and any other file gets its size
         * alone.
         */
        fun toFileItem(file: File): BrowserEntry {
            val isApk = file.isFile && file.name.endsWith(".apk", ignoreCase = true)
            val meta = when { file.isDirectory -> "Dossier"
                isApk -> TextHelpers.concatPair(formatSize(file.length()), " · APK")
                else -> formatSize(file.length()) }
            return BrowserEntry(file, file.name, meta, false, file.isDirectory, isApk)
        }

        /**
         * Each result becomes a one-entry film, and duplicates are merged through
         * mergeDuplicateFilms. Queries with two or more significant words then keep only films
         * whose matchScore is above zero, so "star wars" drops "Star Trek" (score 0). Single-word
         * queries skip this filter.
         */
        @JvmStatic
        fun searchFilms(query: String, results: List<SearchResult>): List<HistoryFilm> {
            val films = results.mapTo(ArrayList<HistoryFilm>()) {
                HistoryFilm(it.title, it.thumb, listOf(HistorySourceEntry(url = it.url, source = CynoVanSource.sourceName(it.url))))
            }
            val distinct = mergeDuplicateFilms(query, films)
            val words = cleanTitle(query).split(" ").filter { it.length >= 2 }
            if (words.size >= 2) return distinct.filter { matchScore(it.title, query) > 0 }
            return distinct
        }

        /**
         * Merges with an empty query, so matchScore gives 850 to most titles and pickBestTitle
         * usually settles on the shorter one; the result is then re-sorted.
         */
        @JvmStatic
        fun buildSortedFilms(allResults: ArrayList<SearchResult>): List<HistoryFilm> {
            return mergeDuplicateFilms("", allResults.mapTo(ArrayList<HistoryFilm>()) {
                HistoryFilm(
                    title = it.title,
                    thumb = it.thumb,
                    entries = listOf(HistorySourceEntry(url = it.url, source = CynoVanSource.sourceName(it.url)))
                )
            }).sortedWith(ItemComparator(4))
        }

        /**
         * For a URL that DeviceInfo.isValidUrl accepts, the display title loses its season suffix.
         * If extractYear finds no year in the title alone, the year it finds in the URL alone is
         * appended as "(year)". With a non-blank query, a result is skipped unless its built or
         * raw title passes titleMatches. The output puts non-series films first, then series, each
         * sorted by the same comparator.
         */
        @JvmStatic
        fun mergeResults(query: String, rawResults: ArrayList<SearchResult>): ArrayList<HistoryFilm> {
            val films = ArrayList<HistoryFilm>()
            for (result in rawResults) {
                val displayTitle = if (DeviceInfo.isValidUrl(result.url)) {
                    var base = MediaNavigator.stripSeasonSuffix(result.title)
                    if (MediaNavigator.extractYear(base, "") == null) {
                        val urlYear = MediaNavigator.extractYear("", result.url)
                        if (urlYear != null) base = "$base ($urlYear)"
                    }
                    // A title left blank after stripping falls back to the raw result title.
                    base.ifBlank { result.title }
                } else result.title
                if (query.isNotBlank() && !titleMatches(displayTitle, query) && !titleMatches(result.title, query)) continue
                val key = if (DeviceInfo.isValidUrl(result.url))
                    DeviceInfo.titleForUrl(displayTitle, result.url) else cleanTitle(displayTitle)
                val src = HistorySourceEntry(url = result.url, source = CynoVanSource.sourceName(result.url))
                // Each existing film's key is rebuilt from its current title and first entry URL,
                // so the key follows any title chosen by pickBestTitle; this rescan makes the loop
                // quadratic in the number of films.
                val idx = films.indexOfFirst { f ->
                    val fUrl = f.entries.firstOrNull()?.url.orEmpty()
                    val fKey = if (DeviceInfo.isValidUrl(fUrl))
                        DeviceInfo.titleForUrl(f.title, fUrl) else cleanTitle(f.title)
                    fKey == key
                }
                val year = MediaNavigator.extractYear(displayTitle, result.url) ?: result.year
                if (idx >= 0) {
                    val ex = films[idx]
                    // On a merge the new entry is put first, so it wins any URL or source-key
                    // clash in dedupeSources. A blank new thumbnail keeps the old one, and an
                    // existing year above zero is never replaced.
                    films[idx] = ex.copy(
                        title     = pickBestTitle(query, ex.title, displayTitle),
                        thumb     = result.thumb.ifBlank { ex.thumb },
                        entries   = dedupeSources(listOf(src) + ex.entries),
                        year      = ex.year.takeIf { it > 0 } ?: year
                    )
                } else films.add(HistoryFilm(title = displayTitle, thumb = result.thumb, entries = listOf(src), year = year))
            }
            val titleComp = SortingComparator(TitleComparator(ItemComparator(5), query), 0)
            // Treats a URL as a series when, case-insensitively, it uses the manga-series scheme
            // or has an /anime/ or /animes/ path segment.
            fun isSerie(url: String): Boolean {
                val u = url.lowercase()
                return u.startsWith("cerystream://manga-series/") || "/animes/" in u || "/anime/" in u
            }
            val series  = films.filter { isSerie(it.primaryPageUrl()) }.sortedWith(titleComp)
            val movies  = films.filter { !isSerie(it.primaryPageUrl()) }.sortedWith(titleComp)
            // Movies always precede series, whatever their sort position within each group.
            return ArrayList(movies + series)
        }

        /**
         * Works like mergeResults but without query filtering, and takes titles, keys and
         * thumbnails from the MediaNavigator helpers. After sorting it makes two passes: one moves
         * entries between two films, and the other replaces thumbnails that several films share.
         */
        @JvmStatic
        fun groupResults(query: String, results: List<SearchResult>): ArrayList<HistoryFilm> {
            var films = ArrayList<HistoryFilm>()
            for (result in results) {
                val displayTitle = MediaNavigator.buildDisplayTitle(result.title, result.url).ifBlank { result.title }
                val key = MediaNavigator.normalizeTitle(displayTitle, result.url)
                val src = HistorySourceEntry(url = result.url, source = CynoVanSource.sourceName(result.url))
                val idx = films.indexOfFirst { f ->
                    MediaNavigator.normalizeTitle(f.title, f.entries.firstOrNull()?.url.orEmpty()) == key
                }
                val year = MediaNavigator.extractYear(displayTitle, result.url) ?: result.year
                if (idx >= 0) {
                    val ex = films[idx]
                    films[idx] = ex.copy(
                        title   = pickBestTitle(query, ex.title, displayTitle),
                        thumb   = MediaNavigator.pickBetterThumb(displayTitle, ex.thumb, result.thumb, result.url),
                        entries = dedupeSources(listOf(src) + ex.entries),
                        year    = ex.year.takeIf { it > 0 } ?: year
                    )
                } else films.add(HistoryFilm(title = displayTitle, thumb = result.thumb, entries = listOf(src), year = year))
            }
            // The list is sorted first, so the indices found below are positions in this sorted
            // order.
            films = ArrayList(films.sortedWith(SortingComparator(TitleComparator(ItemComparator(6), query), 1)))
            // Only two films take part: the first whose title yields a year and the first whose
            // title does not. Entries whose source matches the name tested here, ignoring case,
            // move from the yearless film onto the dated one, without any comparison of the two
            // titles.
            val releaseIdx = films.indexOfFirst { MediaNavigator.extractYear(it.title, "") != null }
            if (releaseIdx >= 0) {
                val filmIdx = films.indexOfFirst { MediaNavigator.extractYear(it.title, "") == null }
                if (filmIdx >= 0) {
                    val movixEntries = films[filmIdx].entries.filter { it.source.equals("Movix", ignoreCase = true) }
                    if (movixEntries.isNotEmpty()) {
                        val cleaned = films[filmIdx].copy(
                            entries = films[filmIdx].entries.filter { !it.source.equals("Movix", ignoreCase = true) }
                        )
                        val releaseFilm = films[releaseIdx]
                        films[filmIdx] = cleaned
                        films[releaseIdx] = releaseFilm.copy(
                            entries = dedupeSources(movixEntries + releaseFilm.entries),
                            thumb = MediaNavigator.pickBetterThumb(
                                releaseFilm.title, releaseFilm.thumb, cleaned.thumb, movixEntries.firstOrNull()?.url.orEmpty()
                            )
                        )
                        // A film left without entries after the move is removed; this filter runs
                        // only when entries were moved.
                        films = ArrayList(films.filter { it.entries.isNotEmpty() })
                    }
                }
            }
            // Films sharing a thumbnail take a different one from matching results where possible
            val thumbCounts = films.map { normalizeThumb(it.thumb) }
                .filter { it.isNotEmpty() }.groupingBy { it }.eachCount().filterValues { it > 1 }
            // thumbCounts holds only normalised thumbnails that more than one film uses; empty
            // keys are excluded, so films without a thumbnail are left alone.
            if (thumbCounts.isNotEmpty()) {
                films = ArrayList(films.map { film ->
                    val key = normalizeThumb(film.thumb)
                    if (key.isEmpty() || key !in thumbCounts) return@map film
                    // Candidates are raw results whose rebuilt key equals this film's key and that
                    // have a thumbnail. Among those with a different normalised thumbnail, the
                    // highest scoreVersion wins, and ties keep the earliest result. Every film in
                    // a shared group is processed on its own, so each may get a new thumbnail.
                    val norm = MediaNavigator.normalizeTitle(film.title, film.entries.firstOrNull()?.url.orEmpty())
                    val allCandidates = results.filter { r ->
                        MediaNavigator.normalizeTitle(MediaNavigator.buildDisplayTitle(r.title, r.url), r.url) == norm && r.thumb.isNotBlank()
                    }
                    if (allCandidates.isEmpty()) return@map film
                    val better = allCandidates.filter { normalizeThumb(it.thumb) != key }.maxWithOrNull { a, b ->
                        MediaNavigator.scoreVersion(a.thumb, a.url, film.title)
                            .compareTo(MediaNavigator.scoreVersion(b.thumb, b.url, film.title))
                    }
                    if (better != null) film.copy(thumb = better.thumb) else film
                })
            }
            return films
        }

        /** Deletes emoji spans around the collapsed cursor within the given ranges. */
        fun deleteSurroundingEmoji(
            connection: InputConnection?,
            editable: Editable?,
            keyDelBeforeCursor: Int,
            keyDelAfterCursor: Int,
            isFallback: Boolean,
        ): Boolean {
            if (editable == null || connection == null || keyDelBeforeCursor < 0 || keyDelAfterCursor < 0) return false
            var cursorBefore = Selection.getSelectionStart(editable)
            val cursorAfter  = Selection.getSelectionEnd(editable)
            // Only a collapsed cursor is handled; a selection range returns false.
            if (cursorBefore == -1 || cursorAfter == -1 || cursorBefore != cursorAfter) return false

            var deleteStart: Int
            var deleteEnd: Int

            // In fallback mode the counts are code points, not chars. A surrogate pair counts as
            // one step, and a lone or misordered surrogate sets the bound to -1, which abandons
            // the deletion.
            if (isFallback) {
                var remainingBefore = keyDelBeforeCursor.coerceAtLeast(0)
                val textLen = editable.length
                if (cursorBefore < 0 || textLen < cursorBefore || remainingBefore < 0) return false

                // Set while a low surrogate waits for its high surrogate
                var prevIsStart = false
                // Example: for "a" followed by a two-char emoji, with the cursor at 3 and a count
                // of 1, index 2 is a low surrogate and sets prevIsStart. Index 1 is its high
                // surrogate, so the count reaches 0 and deleteStart becomes 1.
                scan@ while (remainingBefore != 0) {
                    cursorBefore -= 1
                    // Running past the start stops at 0, unless a low surrogate is still waiting,
                    // which gives -1.
                    if (cursorBefore < 0) { cursorBefore = if (prevIsStart) -1 else 0; break@scan }
                    val ch = editable[cursorBefore]
                    when {
                        prevIsStart -> if (Character.isHighSurrogate(ch)) { remainingBefore--; prevIsStart = false } else { cursorBefore = -1; break@scan }
                        Character.isSurrogate(ch) -> if (Character.isHighSurrogate(ch)) { cursorBefore = -1; break@scan } else prevIsStart = true
                        else -> remainingBefore--
                    }
                }
                deleteStart = cursorBefore

                var remainingAfter = keyDelAfterCursor.coerceAtLeast(0)
                val endLimit = editable.length
                if (cursorAfter < 0 || endLimit < cursorAfter || remainingAfter < 0) return false

                // Set while a high surrogate waits for its low surrogate
                var prevIsEnd = false
                var pos = cursorAfter
                loop@ while (remainingAfter != 0) {
                    // Reaching the end of the text stops the scan there, unless a high surrogate
                    // still lacks its low half. With the cursor at 1 before a pair, pos ends at 3.
                    if (pos >= endLimit) { if (prevIsEnd) pos = -1; break@loop }
                    val ch = editable[pos]
                    when {
                        prevIsEnd -> if (Character.isLowSurrogate(ch)) { remainingAfter--; pos++; prevIsEnd = false } else { pos = -1; break@loop }
                        Character.isSurrogate(ch) -> if (Character.isLowSurrogate(ch)) { pos = -1; break@loop } else { pos++; prevIsEnd = true }
                        else -> { remainingAfter--; pos++ }
                    }
                }
                deleteEnd = pos
                if (deleteStart == -1 || deleteEnd == -1) return false
            } else {
                // Without fallback the counts are plain chars, clamped to the text bounds.
                deleteStart = (cursorBefore - keyDelBeforeCursor).coerceAtLeast(0)
                deleteEnd   = (cursorAfter  + keyDelAfterCursor).coerceAtMost(editable.length)
            }

            // Nothing is deleted unless an EmojiSpan intersects the range. The range then grows to
            // cover every such span whole, so an emoji is never cut in half. Example: with the
            // cursor at 5, one char before and a span at 3..5, the range 4..5 widens to 3..5.
            val spans = editable.getSpans(deleteStart, deleteEnd, EmojiSpan::class.java)
            if (spans.isNullOrEmpty()) return false

            for (span in spans) {
                val spanStart = editable.getSpanStart(span)
                val spanEnd   = editable.getSpanEnd(span)
                deleteStart = minOf(deleteStart, spanStart)
                deleteEnd   = maxOf(deleteEnd, spanEnd)
            }

            val start = deleteStart.coerceAtLeast(0)
            val end   = deleteEnd.coerceAtMost(editable.length)
            // The delete is wrapped in a batch edit so the connection receives it as one change.
            connection.beginBatchEdit()
            editable.delete(start, end)
            connection.endBatchEdit()
            return true
        }

        /**
         * True for non-blank strings that contain "tmdb" or "poster" anywhere, or that end with a
         * common image extension. A trailing query string defeats the extension test, so
         * "x.jpg?w=500" is false.
         */
        @JvmStatic
        fun isImageUrl(thumb: String): Boolean {
            if (thumb.isBlank()) return false
            val lower = thumb.lowercase()
            return lower.contains("tmdb") || lower.contains("poster") ||
                lower.endsWith(".jpg") || lower.endsWith(".jpeg") ||
                lower.endsWith(".webp") || lower.endsWith(".png")
        }

        @JvmStatic
        fun sourceNames(): Array<String> = AlertSound.sources.map { it.label }.toTypedArray()

        /**
         * Films match when their normalised thumbnails are equal and both look like image URLs, or
         * when their cleaned titles are equal. A film is compared with the merged entries built so
         * far, so the first-seen film keeps its position. The merged film passes only title, thumb
         * and entries, so its other fields take the constructor defaults. An existing thumbnail
         * wins unless it is blank.
         */
        fun mergeDuplicateFilms(query: String, films: ArrayList<HistoryFilm>): List<HistoryFilm> {
            fun isSameFilm(a: HistoryFilm, b: HistoryFilm): Boolean {
                val ta = normalizeThumb(a.thumb); val tb = normalizeThumb(b.thumb)
                if (ta.isNotEmpty() && tb.isNotEmpty()) {
                    if (ta == tb && isImageUrl(a.thumb) && isImageUrl(b.thumb)) return true
                }
                return cleanTitle(a.title) == cleanTitle(b.title)
            }
            val deduped = ArrayList<HistoryFilm>()
            for (film in films) {
                val idx = deduped.indexOfFirst { isSameFilm(it, film) }
                if (idx >= 0) {
                    val ex = deduped[idx]
                    val mergedThumb = ex.thumb.ifBlank { film.thumb.ifBlank { ex.thumb } }
                    deduped[idx] = HistoryFilm(
                        title   = pickBestTitle(query, ex.title, film.title),
                        thumb   = mergedThumb,
                        entries = dedupeSources(film.entries + ex.entries),
                    )
                } else {
                    deduped.add(film)
                }
            }
            return deduped.sortedWith(SortingComparator(SortingComparator(ScoreComparator(1, query), 3), 2))
        }

        @JvmStatic
        fun normalizeUrl(url: String): String {
            val u = url.trim().lowercase(Locale.ROOT)
            if (u.startsWith("mf://") || u.startsWith("abn://") || u.startsWith("torrentio://")) return u
            return u.removePrefix("https://").removePrefix("http://").removePrefix("www.").trimEnd('/').substringBefore('?').substringBefore('#')
        }

        // Lowercased, accent-free title without year, release tags or punctuation
        @JvmStatic
        fun cleanTitle(title: String): String {
            val trimmed = title.trim()
            val noYear = Regex("\\s*\\(\\d{4}\\)\\s*").replace(trimmed, " ")
            // Cuts everything from a dash, pipe or colon followed by a release tag to the end, so
            // "Dune - VOSTFR 1080p" becomes "Dune".
            val noSuffix = Regex(
                "\\s*[-\u2013\u2014|:]\\s*(VF|VFF|VOSTFR|TRUEFRENCH|FRENCH|HD|4K|1080p|720p).*$",
                RegexOption.IGNORE_CASE
            ).replace(noYear, "")
            // Tags that remain after whitespace are removed as whole words. NFD then splits
            // accented letters so the next step can strip the marks, turning "é" into "e".
            val decomposed = Normalizer.normalize(
                Regex("\\s+(VF|VFF|VOSTFR|TRUEFRENCH|FRENCH|HD|4K|1080p|720p)\\b", RegexOption.IGNORE_CASE)
                    .replace(noSuffix, ""),
                Normalizer.Form.NFD
            )
            val noMarks = Regex("\\p{M}+").replace(decomposed, "")
            // Punctuation becomes a space rather than vanishing, which keeps words apart and lets
            // later steps strip a leading "l ".
            val lettersOnly = Regex("[^\\p{L}\\p{N}\\s]").replace(noMarks, " ")
            return Regex("\\s+").replace(lettersOnly, " ").trim().lowercase(Locale.ROOT)
        }

        /**
         * Maps a free-form label to a key by substring, in order, with the first match winning. A
         * label containing two known names gets the earlier key, and unknown labels are only
         * lowercased.
         */
        @JvmStatic
        fun sourceKey(source: String): String = when {
            source.contains("French-Stream", ignoreCase = true) || source.contains("fstream", ignoreCase = true) -> "french-stream"
            source.contains("CineStream", ignoreCase = true) -> "cinestream"
            source.contains("WiFlix", ignoreCase = true) || source.contains("flemmix", ignoreCase = true) -> "wiflix"
            source.contains("Movix", ignoreCase = true) -> "movix"
            source.contains("Sadisflix", ignoreCase = true) -> "sadisflix"
            source.contains("Filmoflix", ignoreCase = true) -> "filmoflix"
            source.contains("Coflix", ignoreCase = true) -> "coflix"
            source.contains("DuLourd", ignoreCase = true) || source.contains("dulourd", ignoreCase = true) -> "dulourd"
            source.contains("Torrentio", ignoreCase = true) -> "torrentio"
            source.contains("MediaFusion", ignoreCase = true) || source.contains("mediafusion", ignoreCase = true) -> "mediafusion"
            else -> source.lowercase(Locale.ROOT)
        }

        /**
         * Drops the query and the fragment, so "P.jpg?w=200" and "p.jpg" compare equal.
         */
        @JvmStatic
        fun normalizeThumb(thumb: String): String =
            thumb.trim().lowercase(Locale.ROOT).substringBefore('?').substringBefore('#')
    }

    constructor(i: Int) : this()

    constructor(s: String?, bundle: Bundle?, receiver: ResultReceiver?) : this()

    fun setHeaderVisible(visible: Boolean) {}
    fun setFooterVisible(visible: Boolean) {}
    fun wrapTransformation(method: TransformationMethod?): TransformationMethod? = method

    override fun onClose(event: ChangeEvent, closing: Boolean) {}

    fun filterInputs(filters: Array<InputFilter>): Array<InputFilter> = filters

    /**
     * Double-checked lazy creation: the unlocked read serves the common case, and the second read
     * inside synchronized(this) stops two threads from each creating one. The lock only excludes
     * callers using the same FilmMatcher. Passing applicationContext keeps the shared object from
     * holding a short-lived Activity.
     */
    fun getCacheManager(context: Context): ActorFavoritesManager =
        ActorFavoritesManager.instance ?: synchronized(this) {
            ActorFavoritesManager.instance
                ?: ActorFavoritesManager(context.applicationContext).also { ActorFavoritesManager.instance = it } }

    override fun onOpen(event: ChangeEvent): Boolean = false

    /**
     * Returns the shared FavoritesStore, created the same way as in getCacheManager.
     */
    fun getHistoryStore(context: Context): FavoritesStore =
        FavoritesStore.instance ?: synchronized(this) {
            FavoritesStore.instance
                ?: FavoritesStore(context.applicationContext).also { FavoritesStore.instance = it } }

    /**
     * Returns the shared HistoryStore, created the same way as in getCacheManager.
     */
    fun getSettingsStore(context: Context): HistoryStore =
        HistoryStore.instance ?: synchronized(this) {
            HistoryStore.instance
                ?: HistoryStore(context.applicationContext).also { HistoryStore.instance = it } }

    /**
     * Throws NameNotFoundException when the package is not installed; the nullable return passes
     * PackageInfo.signatures through as it is.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(manager: PackageManager, packageName: String): Array<Signature>? {
        val info = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        return info.signatures
    }

    fun isEnabled(): Boolean = false

    fun containsSpan(spannable: Spannable): Boolean = false
}
