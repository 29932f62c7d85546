/*
 * Keeps favourite series as a JSON array in series_favorites.json under the app's files directory,
 * one object per series holding title, thumb and an entries array of url and source. get and its
 * two aliases return one process-wide instance. Every change reads the whole file through load,
 * edits the list in memory and rewrites it through save. Two series count as the same when keyOf
 * gives equal strings, built from the title and the first entry's URL. The year is not written, so
 * every series read back carries 0.
 */
package app.ui;

import android.content.Context;

import app.cynovan.CynoVanSource;
import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SeriesFavorites {
    public final File file;
    /**
     * volatile, so the unlocked first read in get sees a fully built store; the second read inside
     * the lock keeps two threads from each creating one.
     */
    public static volatile SeriesFavorites instance;
    public static final AppUtils version = new AppUtils(9, 0);

    public SeriesFavorites(Context context) {
        this.file = new java.io.File(context.getFilesDir(), "series_favorites.json");
    }

    /**
     * The shared store, made on first use from the application context.
     */
    public static SeriesFavorites get(Context context) {
        SeriesFavorites store = instance;
        if (store == null) {
            synchronized (SeriesFavorites.class) {
                store = instance;
                if (store == null) {
                    // Uses the application context, so the singleton holds no reference to the
                    // caller's activity.
                    store = new SeriesFavorites(context.getApplicationContext());
                    instance = store;
                }
            }
        }
        return store;
    }

    /** The shared store, under the names other callers use. */
    public static SeriesFavorites getInstance(Context context) {
        return get(context);
    }

    public static SeriesFavorites instance(Context context) {
        return get(context);
    }

    /** Same list as load. */
    public final List<HistoryFilm> getAll() {
        return load();
    }

    /**
     * With no entries the URL part is the empty string; contains builds its key through the same
     * normalizeTitle call, so the two always agree.
     */
    public static String keyOf(HistoryFilm historyFilm) {
        HistorySourceEntry historySourceEntry = (HistorySourceEntry) app.collections.CollectionUtils.firstOrNull(historyFilm.getEntries());
        String url = historySourceEntry != null ? historySourceEntry.getUrl() : null;
        return AppUtils.tertiaryInstance.normalizeTitle(historyFilm.getTitle(), url == null ? "" : url);
    }

    public final void add(HistoryFilm historyFilm, boolean replaceEntries) {
        app.shared.StreamHelpers.checkParameterNotNull(historyFilm, "series");
        // A series without entries is never stored.
        if (historyFilm.getEntries().isEmpty()) {
            return;
        }
        ArrayList mutableList = app.collections.CollectionUtils.toMutableList(load());
        String keyOf = keyOf(historyFilm);
        // Finds the index of the first stored series with the same key, or -1 when none matches.
        Iterator it = mutableList.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            }
            if (app.shared.StreamHelpers.areEqual(keyOf((HistoryFilm) it.next()), keyOf)) {
                break;
            }
            i++;
        }
        if (i >= 0) {
            HistoryFilm historyFilm2 = (HistoryFilm) mutableList.get(i);
            // With replaceEntries only the new entries are kept; otherwise new entries come before
            // old ones, so the URL dedupe keeps the new one on a clash. For example old [u1, u2]
            // and new [u2, u3] give [u2 new, u3, u1].
            Iterable sourceList = replaceEntries ? historyFilm.getEntries() : app.collections.CollectionUtils.plus(historyFilm.getEntries(), historyFilm2.getEntries());
            // Keep only the first entry for each URL
            HashSet seenUrls = new HashSet();
            ArrayList arrayList = new ArrayList();
            for (Object obj : sourceList) {
                if (seenUrls.add(((HistorySourceEntry) obj).getUrl())) {
                    arrayList.add(obj);
                }
            }
            // The new thumb wins unless it is null or blank.
            String thumb = historyFilm.getThumb();
            if (app.text.StringUtils.isNullOrBlank(thumb)) {
                thumb = historyFilm2.getThumb();
            }
            // The longer title wins; on equal length the new one is kept.
            String title = historyFilm.getTitle().length() >= historyFilm2.getTitle().length() ? historyFilm.getTitle() : historyFilm2.getTitle();
            mutableList.remove(i);
            Integer year = historyFilm.getYear();
            int resolvedYear;
            // A year of 0 or less takes the stored one, which is 0 for any series that came from
            // load.
            if (year.intValue() > 0) {
                resolvedYear = year.intValue();
            } else {
                resolvedYear = historyFilm2.getYear();
            }
            // Merged or new series go to the front, so the list runs from most recently added to
            // oldest.
            mutableList.add(0, new HistoryFilm(title, thumb, arrayList, resolvedYear));
        } else {
            mutableList.add(0, historyFilm);
        }
        save(mutableList);
    }

    /**
     * Normalizes title and pageUrl as keyOf does and scans linearly, returning true at the first
     * match and false for an empty store.
     */
    public final boolean contains(String title, String pageUrl) {
        app.shared.StreamHelpers.checkParameterNotNull(title, "title");
        app.shared.StreamHelpers.checkParameterNotNull(pageUrl, "pageUrl");
        String normalizeTitle = AppUtils.tertiaryInstance.normalizeTitle(title, pageUrl);
        List load = load();
        if (!load.isEmpty()) {
            Iterator it = load.iterator();
            while (it.hasNext()) {
                if (app.shared.StreamHelpers.areEqual(keyOf((HistoryFilm) it.next()), normalizeTitle)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final List load() {
        List list;
        // A missing file yields an empty list without reading anything.
        boolean exists = this.file.exists();
        java.util.List emptyResult = kotlin.collections.CollectionsKt.emptyList();
        if (!exists) {
            return emptyResult;
        }
        try {
            String readFileText = app.shared.StreamHelpers.readFileText(this.file, kotlin.text.Charsets.UTF_8);
            JSONArray jSONArray = new JSONArray(readFileText);
            ArrayList arrayList = new ArrayList();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                ArrayList arrayList2 = new ArrayList();
                JSONArray jSONArray2 = jSONObject.getJSONArray("entries");
                int length2 = jSONArray2.length();
                for (int i2 = 0; i2 < length2; i2++) {
                    JSONObject jSONObject2 = jSONArray2.getJSONObject(i2);
                    String string = jSONObject2.getString("url");
                    app.shared.StreamHelpers.checkNotNullExpression(string, "getString(...)");
                    CynoVanSource cynoVanSource = SourceSearchKt.cynoVan;
                    String string2 = jSONObject2.getString("url");
                    app.shared.StreamHelpers.checkNotNullExpression(string2, "getString(...)");
                    // When an entry has no source, it defaults to SourceSearchKt.getSourceName of
                    // its URL.
                    String optString = jSONObject2.optString("source", SourceSearchKt.getSourceName(string2));
                    app.shared.StreamHelpers.checkNotNullExpression(optString, "optString(...)");
                    arrayList2.add(new HistorySourceEntry(string, optString));
                }
                String string3 = jSONObject.getString("title");
                app.shared.StreamHelpers.checkNotNullExpression(string3, "getString(...)");
                // A missing thumb reads as the empty string.
                String optString2 = jSONObject.optString("thumb", "");
                app.shared.StreamHelpers.checkNotNullExpression(optString2, "optString(...)");
                // Entries are deduped by URL on read as well, keeping the first occurrence.
                HashSet seenUrls = new HashSet();
                ArrayList arrayList3 = new ArrayList();
                for (Object obj : arrayList2) {
                    if (seenUrls.add(((HistorySourceEntry) obj).getUrl())) {
                        arrayList3.add(obj);
                    }
                }
                arrayList.add(new HistoryFilm(string3, optString2, arrayList3, 0));
            }
            list = arrayList;
        } catch (Exception e) {
            list = emptyResult;
        }
        return list;
    }

    /**
     * Overwrites the file with the whole list in its current order, entries included; any
     * exception, checked or not, propagates unchanged through sneakyThrow.
     */
    public final void save(ArrayList list) {
        try {
            JSONArray jSONArray = new JSONArray();
            for (HistoryFilm historyFilm : (ArrayList<HistoryFilm>) list) {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("title", historyFilm.getTitle());
                jSONObject.put("thumb", historyFilm.getThumb());
                JSONArray jSONArray2 = new JSONArray();
                for (HistorySourceEntry historySourceEntry : historyFilm.getEntries()) {
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("url", historySourceEntry.getUrl());
                    jSONObject2.put("source", historySourceEntry.getSource());
                    jSONArray2.put(jSONObject2);
                }
                jSONObject.put("entries", jSONArray2);
                jSONArray.put(jSONObject);
            }
            java.io.File file = this.file;
            String jSONArray3 = jSONArray.toString();
            app.shared.StreamHelpers.checkNotNullExpression(jSONArray3, "toString(...)");
            app.shared.StreamHelpers.writeTextFile(file, jSONArray3);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
