/*
 * Keeps a list of favorite actors, each a name and a photo, as a JSON array in one app file. Reads
 * go through loadFavorites, which parses each entry with parseFavorite, drops unusable ones and
 * sorts the rest. Writes go through saveFavorites, which sorts again and stores name and photo
 * objects. addFavorite, removeFavorite and isFavorite each do a full load and then a change or a
 * lookup; the first two also do a full save, and all three hold the instance monitor. Names are
 * compared only through normalizeName, so case and runs of whitespace never make two entries
 * distinct.
 */
package app.ui;

import android.content.Context;

import app.collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import app.cynovan.ActorResult;
import app.shared.StreamHelpers;
import kotlin.text.Charsets;
import app.text.Regex;
import app.text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActorFavoritesManager {
    public static volatile ActorFavoritesManager instance;

    public final File file;

    /**
     * Created once in the static initializer; get hands back whatever its getCacheManager returns.
     */
    public static final android.support.v4.media.session.FilmMatcher lock;

    /** The shared instance, as FilmMatcher.getCacheManager gives it. */
    public static ActorFavoritesManager get(Context context) {
        return lock.getCacheManager(context);
    }

    public ActorFavoritesManager(Context context) {
        // This is the current store. The three older file names below are deleted each time an
        // instance is built, and their entries are not read into it.
        file = new File(context.getFilesDir(), "actor_favorites_v4.json");
        
        File legacyV1 = new File(context.getFilesDir(), "actor_favorites.json");
        File legacyV2 = new File(context.getFilesDir(), "actor_favorites_v2.json");
        File legacyV3 = new File(context.getFilesDir(), "actor_favorites_v3.json");
        
        if (legacyV1.exists()) legacyV1.delete();
        if (legacyV2.exists()) legacyV2.delete();
        if (legacyV3.exists()) legacyV3.delete();
    }

    public final List<ActorResult> loadFavorites() {
        // A missing file gives an empty list without logging. Any failure while reading or parsing
        // is logged and also yields the empty list, because result is only replaced after sorting
        // succeeds.
        if (!file.exists()) {
            return CollectionsKt.emptyList();
        }
        List result = CollectionsKt.emptyList();
        try {
            String content = StreamHelpers.readFileText(file, Charsets.UTF_8);
            JSONArray jsonArray = new JSONArray(content);
            ArrayList favorites = new ArrayList();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // parseFavorite returns null for entries it cannot use, and those are skipped
                // rather than failing the whole load.
                ActorResult favorite = parseFavorite(jsonArray, i);
                if (favorite != null) {
                    favorites.add(favorite);
                }
            }
            // This uses the same comparator as saveFavorites, so a list that was written sorted
            // comes back in the order it was stored.
            result = CollectionUtils.sortedWith(favorites, new androidx.recyclerview.widget.ItemComparator(2));
        } catch (Exception ex) {
            TextHelpers.logError("Error loading favorites: ", ex.getMessage(), "ActorFavoritesManager", ex);
        }
        return result;
    }

    public final void saveFavorites(List favorites) {
        try {
            JSONArray arr = new JSONArray();
            // Every entry is written as an object with only name and photo keys, so entries read
            // from plain strings or from title and thumb keys take that form on the next save.
            // Failures are rethrown unchecked instead of being logged as in loadFavorites.
            List sorted = CollectionUtils.sortedWith(favorites, new androidx.recyclerview.widget.ItemComparator(2));
            Iterator it = sorted.iterator();
            while (it.hasNext()) {
                ActorResult fav = (ActorResult) it.next();
                JSONObject obj = new JSONObject();
                obj.put("name", fav.name);
                obj.put("photo", fav.photo);
                arr.put(obj);
            }
            String json = arr.toString();
            StreamHelpers.checkNotNullExpression(json, "toString(...)");
            StreamHelpers.writeTextFile(file, json);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void addFavorite(String name, String photo) {
        // Blank or whitespace-only names are ignored before any file access.
        String trimmedName = StringUtils.trim(name).toString();
        if (trimmedName.length() == 0) {
            return;
        }
        // The monitor covers the whole load, modify and save sequence, so two calls on the same
        // instance cannot interleave and lose an update. It does not cover direct calls to
        // loadFavorites or saveFavorites.
        synchronized (this) {
            List current = CollectionUtils.toMutableList(loadFavorites());
            String normalized = normalizeName(trimmedName);
            
            int idx = -1;
            Iterator it = current.iterator();
            // Only the first entry whose normalized name matches is found.
            for (int i = 0; it.hasNext(); i++) {
                ActorResult fav = (ActorResult) it.next();
                if (StreamHelpers.equalsNullSafe(normalizeName(fav.name), normalized)) {
                    idx = i;
                    break;
                }
            }
            
            if (idx >= 0) {
                ActorResult existing = (ActorResult) current.get(idx);
                String trimmedPhoto = StringUtils.trim(photo).toString();
                // A blank photo keeps the stored one, so re-adding a name without a photo never
                // erases its picture.
                String photoToUse = StringUtils.isBlank(trimmedPhoto)
                    ? existing.photo : trimmedPhoto;
                // Nothing is written when nothing would change. Example: stored "tom hanks" with
                // photo p, and a call with "Tom Hanks" and a blank photo, gives photoToUse p; the
                // names differ, so the entry is replaced and the new spelling is kept.
                boolean unchanged = StreamHelpers.equalsNullSafe(photoToUse, existing.photo)
                    && StreamHelpers.equalsNullSafe(existing.name, trimmedName);
                if (unchanged) {
                    return;
                }
                current.set(idx, new ActorResult(trimmedName, photoToUse));
            } else {
                String trimmedPhoto = StringUtils.trim(photo).toString();
                // New entries are appended here and put in place by the sort inside saveFavorites.
                current.add(new ActorResult(trimmedName, trimmedPhoto));
            }
            saveFavorites(current);
        }
    }

    public final void removeFavorite(String name) {
        synchronized (this) {
            // Every entry that normalizes to the same name is dropped, not only the first. The
            // file is rewritten even when nothing matched.
            String normalized = normalizeName(name);
            List current = loadFavorites();
            ArrayList filtered = new ArrayList();
            Iterator it = current.iterator();
            while (it.hasNext()) {
                Object fav = it.next();
                if (!StreamHelpers.equalsNullSafe(normalizeName(((ActorResult) fav).name), normalized)) {
                    filtered.add(fav);
                }
            }
            saveFavorites(filtered);
        }
    }

    public final boolean isFavorite(String name) {
        synchronized (this) {
            List favorites = loadFavorites();
            boolean inCollection = false;
            // An empty list returns false without normalizing the argument.
            if (!favorites.isEmpty()) {
                String normalized = normalizeName(name);
                Iterator inIt = favorites.iterator();
                while (inIt.hasNext()) {
                    ActorResult fav = (ActorResult) inIt.next();
                    if (StreamHelpers.equalsNullSafe(normalizeName(fav.name), normalized)) {
                        inCollection = true;
                        break;
                    }
                }
            }
            return inCollection;
        }
    }

    /**
     * Converts one array slot into an entry or null. A string becomes a name with an empty photo.
     * An object takes name, falling back to title when name is blank, and takes photo, falling
     * back to thumb. Any other value uses its text. opt returns null for an index out of range.
     */
    public static final ActorResult parseFavorite(JSONArray jsonArray, int i) {
        ActorResult result = null;
        Object rawValue = jsonArray.opt(i);
        if (rawValue == null) {
            return null;
        }
        if (rawValue instanceof String) {
            String nameStr = ((String) rawValue).toString();
            String trimmedName = StringUtils.trim(nameStr).toString();
            if (trimmedName.length() != 0) {
                result = new ActorResult(trimmedName, "");
            }
        } else if (rawValue instanceof JSONObject) {
            JSONObject obj = (JSONObject) rawValue;
            String name = obj.optString("name", "");
            StreamHelpers.checkNotNullExpression(name, "optString(...)");
            String trimmedName = StringUtils.trim(name).toString();
            
            if (StringUtils.isBlank(trimmedName)) {
                String title = obj.optString("title", "");
                StreamHelpers.checkNotNullExpression(title, "optString(...)");
                trimmedName = StringUtils.trim(title).toString();
            }
            
            if (trimmedName.length() != 0) {
                // The thumb lookup only supplies the default, so a present photo key wins even
                // when it holds an empty string.
                String photo = obj.optString("photo", obj.optString("thumb", ""));
                StreamHelpers.checkNotNullExpression(photo, "optString(...)");
                String trimmedPhoto = StringUtils.trim(photo).toString();
                result = new ActorResult(trimmedName, trimmedPhoto);
            }
        } else {
            String fallbackStr = rawValue.toString();
            String trimmedFallback = StringUtils.trim(fallbackStr).toString();
            // JSON null is held as JSONObject.NULL, whose text is "null", so this test keeps null
            // slots out. Numbers and booleans become names through their text.
            if (trimmedFallback.length() != 0 && !StreamHelpers.equalsNullSafe(trimmedFallback, "null")) {
                result = new ActorResult(trimmedFallback, "");
            }
        }
        return result;
    }

    /**
     * Builds the comparison key for names: trimmed, lower-cased with Locale.ROOT so the result
     * does not depend on the device language, with each whitespace run collapsed to one space.
     * Example: "  Tom\t  HANKS " becomes "tom hanks".
     */
    public static final String normalizeName(String name) {
        String trimmed = StringUtils.trim(name).toString();
        Locale locale = Locale.ROOT;
        String lower = trimmed.toLowerCase(locale);
        StreamHelpers.checkNotNullExpression(lower, "toLowerCase(...)");
        Regex whitespaceRegex = new Regex("\\s+");
        return whitespaceRegex.replace(lower, " ");
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        lock = new android.support.v4.media.session.FilmMatcher();
    }
}
