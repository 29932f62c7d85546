/*
 * Keeps the viewing history as JSON arrays in the app's files directory and merges entries that
 * refer to the same film. readJson parses two record shapes: one with an entries array and one
 * with a single url field. When asked to dedupe, it runs mergeDuplicates and writes the merged
 * list back through save if differs reports a change. addFilm drops torrent links and reloads the
 * history with dedupe enabled. It then finds a matching film with indexOfResult, merges into it or
 * inserts a new film at the front, trims the list to 50 and saves. The static helpers only read
 * their arguments and build new lists or films.
 */
package app.ui;

import android.content.Context;
import android.support.v4.media.session.FilmMatcher;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;
import com.ixvevel.cerystreamv2.sources.SearchResult;

import app.collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import app.device.DeviceInfo;
import app.shared.StreamHelpers;
import kotlin.text.Charsets;
import app.text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HistoryStore {

    /**
     * Being volatile makes a write to this field visible to every thread that reads it later.
     */
    public static volatile HistoryStore instance;
    public static final FilmMatcher companion = new FilmMatcher();
    public final File historyFile;
    public final File mangaHistoryFile;
    public final File seriesHistoryFile;
    public final File torrentHistoryFile;
    /** The series history (series_history.json) under the name SeriesEnrichTask gives it. */
    public final File filmsHistoryFile;

    public HistoryStore(Context context) {
        // Each history file lives in the app's private files directory, under a fixed file name.
        this.historyFile = new File(context.getFilesDir(), "history.json");
        this.seriesHistoryFile = new File(context.getFilesDir(), "series_history.json");
        this.mangaHistoryFile = new File(context.getFilesDir(), "manga_history.json");
        this.torrentHistoryFile = new File(context.getFilesDir(), "torrent_history.json");
        // This is the same File object as seriesHistoryFile, so reading or writing through either
        // name touches series_history.json.
        this.filmsHistoryFile = this.seriesHistoryFile;
    }

    /** The shared instance, as FilmMatcher.getSettingsStore gives it. */
    public static HistoryStore get(Context context) {
        return companion.getSettingsStore(context);
    }

    // Matches by cleaned title first, then by thumbnail; -1 when nothing matches.
    public static int indexOfResult(ArrayList films, SearchResult searchResult) {
        String cleanTitle = FilmMatcher.cleanTitle(searchResult.getTitle());
        Iterator it = films.iterator();
        // i counts positions as the loop scans, and it stops at the first film whose cleaned title
        // equals the result's cleaned title. If the loop runs out of films, i becomes -1.
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            }
            if (StreamHelpers.equalsNullSafe(FilmMatcher.cleanTitle(((HistoryFilm) it.next()).getTitle()), cleanTitle)) {
                break;
            }
            i++;
        }
        Integer num = Integer.valueOf(i);
        // A negative index becomes null, so only a real title match returns here and anything else
        // falls through to the thumbnail search.
        if (num.intValue() < 0) {
            num = null;
        }
        if (num != null) {
            return num.intValue();
        }
        String normalizeThumb = FilmMatcher.normalizeThumb(searchResult.getThumb());
        // The thumbnail fallback runs only for a non-empty normalized thumb that also passes
        // FilmMatcher.isImageUrl. Otherwise a title miss returns -1 directly.
        if (normalizeThumb.length() > 0 && FilmMatcher.isImageUrl(searchResult.getThumb())) {
            Iterator it2 = films.iterator();
            int i2 = 0;
            // The first film whose normalized thumbnail equals the result's wins, and its position
            // is returned.
            while (it2.hasNext()) {
                if (StreamHelpers.equalsNullSafe(FilmMatcher.normalizeThumb(((HistoryFilm) it2.next()).getThumb()), normalizeThumb)) {
                    return i2;
                }
                i2++;
            }
        }
        return -1;
    }

    /**
     * The key is FilmMatcher.cleanTitle of the title when the first entry's URL is missing or fails
     * DeviceInfo.isUrl. Otherwise it is the title combined with that URL. A film with no entries
     * uses an empty URL, so it gets the title-only key.
     */
    public static String keyOf(HistoryFilm historyFilm) {
        HistorySourceEntry historySourceEntry = (HistorySourceEntry) CollectionUtils.firstOrNull(historyFilm.getEntries());
        // firstOrNull yields null for an empty entry list, and null then becomes an empty URL just
        // below.
        String url = historySourceEntry != null ? historySourceEntry.getUrl() : null;
        if (url == null) {
            url = "";
        }
        if (!DeviceInfo.isUrl(url)) {
            return FilmMatcher.cleanTitle(historyFilm.getTitle());
        }
        return DeviceInfo.withUrlSuffix(historyFilm.getTitle(), url);
    }

    /**
     * This takes two passes. The first merges films with equal FilmMatcher.cleanTitle titles, and the second
     * merges survivors that share a usable normalized thumbnail. Both passes keep the first-seen
     * position, because re-putting an existing LinkedHashMap key does not move it. Example: [A, B,
     * A2] where A and A2 share a title gives [merge(A, A2), B].
     */
    public static ArrayList mergeDuplicates(ArrayList films) {
        LinkedHashMap byTitle = new LinkedHashMap();
        Iterator it = films.iterator();
        while (it.hasNext()) {
            HistoryFilm film = (HistoryFilm) it.next();
            String cleanTitle = FilmMatcher.cleanTitle(film.getTitle());
            HistoryFilm existing = (HistoryFilm) byTitle.get(cleanTitle);
            if (existing != null) {
                film = mergeFilms(existing, film);
            }
            byTitle.put(cleanTitle, film);
        }
        Collection values = byTitle.values();
        StreamHelpers.checkNotNullExpression(values, "<get-values>(...)");
        List merged = CollectionUtils.toList(values);
        ArrayList result = new ArrayList();
        // indexByThumb maps a normalized thumbnail to the slot it first took in result, so a later
        // film with the same thumbnail is merged into that slot and not appended.
        LinkedHashMap indexByThumb = new LinkedHashMap();
        for (HistoryFilm film : (List<HistoryFilm>) merged) {
            String normalizeThumb = FilmMatcher.normalizeThumb(film.getThumb());
            if (normalizeThumb.length() > 0 && FilmMatcher.isImageUrl(film.getThumb())) {
                Integer num = (Integer) indexByThumb.get(normalizeThumb);
                if (num != null) {
                    // set replaces the earlier film in place. The merged film keeps the earlier
                    // position, and the list does not grow.
                    result.set(num.intValue(), mergeFilms((HistoryFilm) result.get(num.intValue()), film));
                    continue;
                }
                indexByThumb.put(normalizeThumb, Integer.valueOf(result.size()));
            }
            // A film with a blank or non-image thumbnail always reaches this line, so the second
            // pass never merges it.
            result.add(film);
        }
        return result;
    }

    /**
     * The thumbnail comes from first unless it is blank, and the year is the larger of the two.
     * The title comes from longerTitle. The entries of both are combined and passed through
     * FilmMatcher.dedupeSources.
     */
    public static HistoryFilm mergeFilms(HistoryFilm first, HistoryFilm second) {
        List entries = first.getEntries();
        // second's entries are passed ahead of first's, and dedupeSources then reduces the
        // combined list.
        ArrayList dedupeSources = FilmMatcher.dedupeSources(CollectionUtils.plus(second.getEntries(), entries));
        String thumb = first.getThumb();
        if (StringUtils.isNullOrBlank(thumb)) {
            thumb = second.getThumb();
        }
        // Taking the maximum lets a known year win over 0, the default readJson uses when no year
        // is stored. For example, 0 and 2019 give 2019.
        return new HistoryFilm(longerTitle(first.getTitle(), second.getTitle()), thumb, dedupeSources, Math.max(first.getYear(), second.getYear()));
    }

    /**
     * Returns true when the sizes differ, or when a merged film has no original with the same
     * FilmMatcher.cleanTitle title. It also returns true when the entry count differs from the first such
     * original. Two empty lists do not differ.
     */
    public static boolean differs(ArrayList original, ArrayList merged) {
        Object obj;
        if (original.size() != merged.size()) {
            return true;
        }
        if (merged.isEmpty()) {
            return false;
        }
        Iterator it = merged.iterator();
        while (it.hasNext()) {
            HistoryFilm film = (HistoryFilm) it.next();
            // This scan finds the first original film with the same cleaned title, and obj stays
            // null when none has it.
            Iterator it2 = original.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    obj = null;
                    break;
                }
                obj = it2.next();
                if (StreamHelpers.equalsNullSafe(FilmMatcher.cleanTitle(((HistoryFilm) obj).getTitle()), FilmMatcher.cleanTitle(film.getTitle()))) {
                    break;
                }
            }
            HistoryFilm match = (HistoryFilm) obj;
            // Matching only by cleaned title and entry count means a merge that changed thumbnails
            // or titles but not counts is not reported.
            if (match == null || match.getEntries().size() != film.getEntries().size()) {
                return true;
            }
        }
        return false;
    }

    public static String longerTitle(String str, String str2) {
        // Both sides of the conditional compute the same length test, so the result depends only
        // on length. str2 is returned only when it is strictly longer, so a tie keeps str. For
        // example, "Dune" and "Dune: Part One" give "Dune: Part One".
        boolean z = StreamHelpers.equalsNullSafe(FilmMatcher.cleanTitle(str), FilmMatcher.cleanTitle(str2)) ? str.length() < str2.length() : str.length() < str2.length();
        if (z) {
            return str2;
        }
        return str;
    }

    /**
     * A missing file gives an empty list, and so does any exception while parsing. A missing title
     * or url therefore empties the whole result, not just one record.
     */
    public final List<HistoryFilm> readJson(File file, boolean dedupe) {
        List emptyResult = CollectionsKt.emptyList();
        if (!file.exists()) {
            return emptyResult;
        }
        try {
            JSONArray jsonArray = new JSONArray(StreamHelpers.readFileText(file, Charsets.UTF_8));
            ArrayList films = new ArrayList();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A record with an entries array is the format writeJson produces. The else branch
                // reads the single-url form.
                if (jsonObject.has("entries")) {
                    ArrayList entries = new ArrayList();
                    JSONArray entriesArray = jsonObject.getJSONArray("entries");
                    int entryCount = entriesArray.length();
                    for (int j = 0; j < entryCount; j++) {
                        JSONObject entryObject = entriesArray.getJSONObject(j);
                        String url = entryObject.getString("url");
                        StreamHelpers.checkNotNullExpression(url, "getString(...)");
                        String sourceUrl = entryObject.getString("url");
                        StreamHelpers.checkNotNullExpression(sourceUrl, "getString(...)");
                        // When an entry has no "source" key, the source name comes from
                        // SourceSearchKt.getSourceName applied to the entry URL.
                        String source = entryObject.optString("source", SourceSearchKt.getSourceName(sourceUrl));
                        StreamHelpers.checkNotNullExpression(source, "optString(...)");
                        entries.add(new HistorySourceEntry(url, source));
                    }
                    String title = jsonObject.getString("title");
                    StreamHelpers.checkNotNullExpression(title, "getString(...)");
                    String thumb = jsonObject.optString("thumb", "");
                    StreamHelpers.checkNotNullExpression(thumb, "optString(...)");
                    ArrayList dedupeSources = FilmMatcher.dedupeSources(entries);
                    // A missing year reads as 0, and writeJson leaves out years of 0 or less, so
                    // the value survives a round trip.
                    int optInt = jsonObject.optInt("year", 0);
                    films.add(new HistoryFilm(title, thumb, dedupeSources, optInt));
                } else {
                    // Entry with a single "url" field instead of an "entries" array.
                    String title = jsonObject.getString("title");
                    StreamHelpers.checkNotNullExpression(title, "getString(...)");
                    String thumb = jsonObject.optString("thumb", "");
                    StreamHelpers.checkNotNullExpression(thumb, "optString(...)");
                    String url = jsonObject.getString("url");
                    StreamHelpers.checkNotNullExpression(url, "getString(...)");
                    String sourceUrl = jsonObject.getString("url");
                    StreamHelpers.checkNotNullExpression(sourceUrl, "getString(...)");
                    // A single-url record always gets year 0 and one entry, with no dedupeSources
                    // step.
                    films.add(new HistoryFilm(title, thumb, StreamHelpers.singletonListOf(new HistorySourceEntry(url, SourceSearchKt.getSourceName(sourceUrl))), 0));
                }
            }
            if (!dedupe) {
                return films;
            }
            ArrayList merged = mergeDuplicates(films);
            // A merge never yields more films, so this test passes only when the sizes are equal
            // and differs finds no change. In that case nothing is written back.
            if (merged.size() >= films.size() && !differs(films, merged)) {
                return merged;
            }
            // save writes the merged list to historyFile, so the next read finds it already
            // merged.
            save(merged);
            return merged;
        } catch (Exception e) {
            return emptyResult;
        }
    }

    public static void writeJson(File file, List list) {
        try {
            // Every film is written in the entries-array form, so a file that held single-url
            // records is converted the next time it is saved.
            JSONArray jsonArray = new JSONArray();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                HistoryFilm historyFilm = (HistoryFilm) it.next();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", historyFilm.getTitle());
                jsonObject.put("thumb", historyFilm.getThumb());
                if (historyFilm.getYear() > 0) {
                    jsonObject.put("year", historyFilm.getYear());
                }
                JSONArray entriesArray = new JSONArray();
                // Entries are run through dedupeSources again before writing, so the file never
                // stores duplicates that dedupeSources would remove.
                Iterator it2 = FilmMatcher.dedupeSources(historyFilm.getEntries()).iterator();
                while (it2.hasNext()) {
                    HistorySourceEntry historySourceEntry = (HistorySourceEntry) it2.next();
                    JSONObject entryObject = new JSONObject();
                    entryObject.put("url", historySourceEntry.getUrl());
                    entryObject.put("source", historySourceEntry.getSource());
                    entriesArray.put(entryObject);
                }
                jsonObject.put("entries", entriesArray);
                jsonArray.put(jsonObject);
            }
            String json = jsonArray.toString();
            StreamHelpers.checkNotNullExpression(json, "toString(...)");
            StreamHelpers.writeTextFile(file, json);
        } catch (Throwable thrown) {
            // Unlike readJson, a failure here is not swallowed. Any throwable, checked or not,
            // reaches the caller unchanged through rethrow.
            throw rethrow(thrown);
        }
    }

    public final void addFilm(HistoryFilm historyFilm, boolean replace) {
        StreamHelpers.checkParameterNotNull(historyFilm, "film");
        // Torrent URLs are filtered out first. A film whose only sources are torrents never enters
        // the history.
        ArrayList entries = new ArrayList();
        for (Object obj : historyFilm.getEntries()) {
            if (!SourceSearchKt.isTorrentUrl(((HistorySourceEntry) obj).getUrl())) {
                entries.add(obj);
            }
        }
        if (entries.isEmpty()) {
            return;
        }
        // Reading with dedupe enabled can itself rewrite the file before this film is added.
        ArrayList history = CollectionUtils.toMutableList(DeviceInfo.nonNullList(readJson(this.historyFile, true)));
        // A SearchResult is built from the film's title, its first non-torrent URL and its
        // thumbnail, so the lookup follows indexOfResult's order: title first, then thumbnail.
        int index = indexOfResult(history, new SearchResult(historyFilm.getTitle(), ((HistorySourceEntry) CollectionUtils.first(entries)).getUrl(), historyFilm.getThumb(), 0));
        if (index >= 0) {
            HistoryFilm existing = (HistoryFilm) history.get(index);
            // With replace, the stored sources become only the new ones. Without it, the new
            // entries are placed ahead of the existing ones and then deduplicated.
            ArrayList dedupeSources = replace ? FilmMatcher.dedupeSources(entries) : FilmMatcher.dedupeSources(CollectionUtils.plus(entries, existing.getEntries()));
            String longerTitle = longerTitle(existing.getTitle(), historyFilm.getTitle());
            String thumb = historyFilm.getThumb();
            if (StringUtils.isNullOrBlank(thumb)) {
                thumb = existing.getThumb();
            }
            // The stored year is kept when it is positive. Otherwise the new film's year is used.
            Integer num = existing.getYear();
            if (num.intValue() <= 0) {
                num = null;
            }
            HistoryFilm updated = new HistoryFilm(longerTitle, thumb, dedupeSources, num != null ? num.intValue() : historyFilm.getYear());
            // Removing the old copy and inserting at index 0 moves the film to the front, ahead of
            // older history.
            history.remove(index);
            history.add(0, updated);
        } else {
            history.add(0, new HistoryFilm(historyFilm.getTitle(), historyFilm.getThumb(), FilmMatcher.dedupeSources(entries), historyFilm.getYear()));
        }
        // Films are dropped from the end, the least recently added, until at most 50 remain.
        while (history.size() > 50) {
            history.remove(StreamHelpers.lastIndexOfList(history));
        }
        save(history);
    }

    public final void save(List list) {
        // save always writes historyFile, whatever file the list came from.
        writeJson(this.historyFile, list);
    }

    // Rethrows any throwable without wrapping it or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
