/*
 * Converts a SharedPreferences store to and from a JSON object in which each key maps to a small
 * object holding a type tag under "t" and the value under "v". Export walks every stored entry,
 * skips excluded keys and picks tag b, i, l, f, s or ss from the value's runtime type; import
 * reads that shape back, skipping excluded keys, non-object entries and unknown tags, and writes
 * everything through one editor. The two static sets are ready-made exclusion lists with one key
 * each.
 */
package app.ui;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PreferencesJson {
    /**
     * Passing this as excludeKeys keeps the device identifier out of an export or import.
     */
    public static final Set deviceIdKeys = app.shared.StreamHelpers.toLinkedSet("device_id");
    public static final Set logFileKeys = app.shared.StreamHelpers.toLinkedSet("cerystreamv2_logs.txt");

    public static void importPreferences(SharedPreferences pref, JSONObject preferences, Set excludeKeys) {
        SharedPreferences.Editor editor = pref.edit();
        Iterator keys = preferences.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Excluded keys are left untouched in the store, neither overwritten nor removed.
            if (!excludeKeys.contains(key)) {
                JSONObject value = preferences.optJSONObject(key);
                // Entries whose value is not a JSON object are skipped without error.
                if (value == null) continue;
                // A missing tag matches none of the cases below, so that key writes nothing.
                String type = value.optString("t");
                if (type != null) {
                    switch (type) {
                        case "b":
                            editor.putBoolean(key, value.optBoolean("v"));
                            break;
                        case "i":
                            // A missing or non-numeric v becomes 0 through optInt.
                            editor.putInt(key, value.optInt("v"));
                            break;
                        case "l":
                            editor.putLong(key, value.optLong("v"));
                            break;
                        case "f":
                            // JSON numbers come back as doubles, so the value is narrowed to float
                            // here.
                            editor.putFloat(key, (float) value.optDouble("v"));
                            break;
                        case "s":
                            editor.putString(key, value.optString("v"));
                            break;
                        case "ss":
                            JSONArray array = value.optJSONArray("v");
                            // A missing array stores an empty set instead of failing.
                            if (array == null) array = new JSONArray();
                            // LinkedHashSet keeps the array order and drops repeated strings, so
                            // ["a","b","a"] is stored as {a, b}.
                            Set stringSet = new LinkedHashSet();
                            int n = array.length();
                            for (int i = 0; i < n; i++) {
                                String str = array.optString(i);
                                app.shared.StreamHelpers.checkNotNullExpression(str, "optString(...)");
                                stringSet.add(str);
                            }
                            editor.putStringSet(key, stringSet);
                            break;
                    }
                }
            }
        }
        // commit writes synchronously; keys absent from the JSON keep their old values because
        // nothing is cleared first.
        editor.commit();
    }

    public static JSONObject exportPreferences(SharedPreferences pref, Set excludeKeys) throws JSONException {
        JSONObject json = new JSONObject();
        Map all = pref.getAll();
        app.shared.StreamHelpers.checkNotNullExpression(all, "getAll(...)");
        // Only the value types tested below are exported; any other entry is left out.
        for (Map.Entry entry : (Set<Map.Entry>) all.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (!excludeKeys.contains(key)) {
                if (value instanceof Boolean) {
                    json.put(key, new JSONObject().put("t", "b").put("v", ((Boolean) value).booleanValue()));
                } else if (value instanceof Integer) {
                    json.put(key, new JSONObject().put("t", "i").put("v", ((Number) value).intValue()));
                } else if (value instanceof Long) {
                    json.put(key, new JSONObject().put("t", "l").put("v", ((Number) value).longValue()));
                } else if (value instanceof Float) {
                    // The float is widened to double when put, so 0.1f is written as
                    // 0.10000000149011612.
                    json.put(key, new JSONObject().put("t", "f").put("v", ((Number) value).floatValue()));
                } else if (value instanceof String) {
                    json.put(key, new JSONObject().put("t", "s").put("v", value));
                } else if (value instanceof Set) {
                    JSONArray array = new JSONArray();
                    Iterable it = (Iterable) value;
                    // Non-string members of the set are dropped before the array is built.
                    ArrayList filtered = new ArrayList();
                    for (Object element : it) {
                        if (element instanceof String) {
                            filtered.add(element);
                        }
                    }
                    for (String str : (ArrayList<String>) filtered) {
                        array.put(str);
                    }
                    json.put(key, new JSONObject().put("t", "ss").put("v", array));
                }
            }
        }
        return json;
    }
}
