/*
 * Keeps a list of favorite titles, each with a thumbnail and source entries, as a JSON array in
 * manga_favorites.json under the app files directory. One store per process is built lazily with
 * double-checked locking. add is a read-modify-write of the whole file: it loads every record,
 * merges the new one into a record with the same keyOf value or inserts it, and saves the full
 * list back. Both merged and new records go to index 0, so the file holds the most recent first.
 */
package app.ui;

import android.content.Context;
import android.support.v4.media.session.FilmMatcher;

import app.cynovan.CynoVanSource;
import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.device.DeviceInfo;
import kotlin.text.Charsets;
import app.text.StringUtils;
import app.collections.CollectionUtils;
import kotlin.collections.CollectionsKt;

public final class MangaFavoritesStore {
    public static final AppUtils Companion = new AppUtils(2, 0);
    /**
     * volatile makes a store published by one thread fully visible to other threads that read it
     * outside the lock.
     */
    public static volatile MangaFavoritesStore instance;
    public final File file;

    /**
     * Only builds the path. The file is first written by save, and load treats its absence as an
     * empty list.
     */
    public MangaFavoritesStore(Context context) {
        this.file = new File(context.getFilesDir(), "manga_favorites.json");
    }

    /**
     * The shared store, made on first use from the application context.
     */
    public static MangaFavoritesStore get(Context context) {
        MangaFavoritesStore store = instance;
        if (store == null) {
            synchronized (MangaFavoritesStore.class) {
                // The second check under the lock stops two threads that both saw null from each
                // building a store.
                store = instance;
                if (store == null) {
                    // The application context is used so the singleton does not keep a short-lived
                    // context, such as an Activity, alive.
                    store = new MangaFavoritesStore(context.getApplicationContext());
                    instance = store;
                }
            }
        }
        return store;
    }

    /** The shared store, under the name the Kotlin callers use. */
    public static MangaFavoritesStore getWatchStore(Context context) {
        return get(context);
    }

    /** Same list as load. */
    public final List<HistoryFilm> getAll() {
        return load();
    }

    /**
     * Favorites are matched by recomputing this key on every stored record, so changing it changes
     * which records merge. The URL comes from CollectionUtils.t2 over the entries; a null result or a null URL
     * becomes "".
     */
    public static String keyOf(HistoryFilm manga) {
        HistorySourceEntry historySourceEntry = (HistorySourceEntry) CollectionUtils.firstOrNull(manga.getEntries());
        String url = historySourceEntry != null ? historySourceEntry.getUrl() : null;
        if (url == null) {
            url = "";
        }
        // Manga URLs key on title and URL together through mangaKey. Any other record keys on its
        // cleaned title alone, so two such records with equal cleaned titles merge whatever their
        // URLs.
        return DeviceInfo.isMangaUrl(url) ? DeviceInfo.mangaKey(manga.getTitle(), url) : FilmMatcher.cleanTitle(manga.getTitle());
    }

    public final void add(HistoryFilm emb) {
        StreamHelpers.checkParameterNotNull(emb, "manga");
        // A record without entries is ignored and nothing is written.
        if (emb.getEntries().isEmpty()) {
            return;
        }
        ArrayList favorites = CollectionUtils.toMutableList(load());
        String keyOf = keyOf(emb);
        Iterator it = favorites.iterator();
        // Linear search for the first stored record with the same key; i ends as its index, or -1
        // when none matches.
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (StreamHelpers.equalsNullSafe(keyOf((HistoryFilm) it.next()), keyOf)) {
                break;
            } else {
                i++;
            }
        }
        if (i >= 0) {
            HistoryFilm movie = (HistoryFilm) favorites.get(i);
            List<HistorySourceEntry> entries = movie.getEntries();
            List entries2 = emb.getEntries();
            // Incoming entries are passed first, and the pass below keeps the first entry seen for
            // each URL, so this order decides which source label survives a duplicate URL.
            ArrayList merged = CollectionUtils.plus(entries2, entries);
            HashSet seen = new HashSet();
            ArrayList distinctEntries = new ArrayList();
            for (Object obj : merged) {
                if (seen.add(((HistorySourceEntry) obj).getUrl())) {
                    distinctEntries.add(obj);
                }
            }
            String str = emb.getThumb();
            // When StringUtils.o2 holds for the incoming thumb, the stored thumb is kept.
            if (StringUtils.isNullOrBlank(str)) {
                str = movie.getThumb();
            }
            String title;
            // The longer title wins, and a tie keeps the incoming one: incoming Abc (3 chars)
            // against stored Abc Def (7) keeps Abc Def.
            if (emb.getTitle().length() >= movie.getTitle().length()) {
                title = emb.getTitle();
            } else {
                title = movie.getTitle();
            }
            // The old record is removed and the merged one inserted at the front, so a re-added
            // favorite moves to the top.
            favorites.remove(i);
            favorites.add(0, new HistoryFilm(title, str, distinctEntries, 0));
        } else {
            favorites.add(0, emb);
        }
        save(favorites);
    }

    /**
     * Returns records in file order. A missing file and any parse failure both give an empty list, so one
     * malformed record, such as one lacking "entries" or "title", discards the whole list.
     */
    public final List load() {
        if (!this.file.exists()) {
            return CollectionsKt.emptyList();
        }
        try {
            // The whole file is read as UTF-8 and must parse as a single JSON array.
            JSONArray jsonArray = new JSONArray(StreamHelpers.readFileText(this.file, Charsets.UTF_8));
            ArrayList genres = new ArrayList();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jsonArray.getJSONObject(i);
                ArrayList arrayList = new ArrayList();
                JSONArray jSONArray = jSONObject.getJSONArray("entries");
                int length2 = jSONArray.length();
                for (int i2 = 0; i2 < length2; i2++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                    // url is required; source is optional and defaults to
                    // SourceSearchKt.getSourceName of that URL.
                    String string = jSONObject2.getString("url");
                    StreamHelpers.checkNotNullExpression(string, "getString(...)");
                    CynoVanSource cynoVan = SourceSearchKt.cynoVan;
                    String string2 = jSONObject2.getString("url");
                    StreamHelpers.checkNotNullExpression(string2, "getString(...)");
                    String optString = jSONObject2.optString("source", SourceSearchKt.getSourceName(string2));
                    StreamHelpers.checkNotNullExpression(optString, "optString(...)");
                    arrayList.add(new HistorySourceEntry(string, optString));
                }
                String string3 = jSONObject.getString("title");
                StreamHelpers.checkNotNullExpression(string3, "getString(...)");
                // A missing thumb becomes an empty string.
                String optString2 = jSONObject.optString("thumb", "");
                StreamHelpers.checkNotNullExpression(optString2, "optString(...)");
                // Duplicate URLs within one record are dropped on load too, keeping the first, so
                // repeated entries in the file collapse to one.
                HashSet seen = new HashSet();
                ArrayList distinctEntries = new ArrayList();
                for (Object obj : arrayList) {
                    if (seen.add(((HistorySourceEntry) obj).getUrl())) {
                        distinctEntries.add(obj);
                    }
                }
                genres.add(new HistoryFilm(string3, optString2, distinctEntries, 0));
            }
            return genres;
        } catch (Exception unused) {
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Serializes every record with title, thumb and each entry's url and source, the same keys
     * load reads, and hands the text to StreamHelpers.writeTextFile.
     */
    public final void save(ArrayList arrayList) {
        try {
            JSONArray jsonArray = new JSONArray();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                HistoryFilm emb = (HistoryFilm) it.next();
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("title", emb.getTitle());
                jSONObject.put("thumb", emb.getThumb());
                JSONArray jSONArray = new JSONArray();
                Iterator it2 = emb.getEntries().iterator();
                while (it2.hasNext()) {
                    HistorySourceEntry historySourceEntry = (HistorySourceEntry) it2.next();
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("url", historySourceEntry.getUrl());
                    jSONObject2.put("source", historySourceEntry.getSource());
                    jSONArray.put(jSONObject2);
                }
                jSONObject.put("entries", jSONArray);
                jsonArray.put(jSONObject);
            }
            File file = this.file;
            String jSONArray2 = jsonArray.toString();
            StreamHelpers.checkNotNullExpression(jSONArray2, "toString(...)");
            StreamHelpers.writeTextFile(file, jSONArray2);
        } catch (Throwable undeclared) {
            // Unlike load, save does not swallow failures: any throwable, checked or not, reaches
            // the caller.
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so the original throwable is
        // thrown as it is. The return type only lets callers write throw.
        throw (T) thrown;
    }
}
