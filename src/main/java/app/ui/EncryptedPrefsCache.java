/*
 * Keeps one EncryptedSharedPreferences instance per preferences name for the whole process,
 * creating it on first request and returning the cached one afterwards.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import app.shared.StreamHelpers;

import java.util.LinkedHashMap;

public abstract class EncryptedPrefsCache {
    public static final Object lock = new Object();
    public static final LinkedHashMap<String, SharedPreferences> prefsByName = new LinkedHashMap<>();

    public static SharedPreferences getEncryptedPrefs(Context context, String prefsName) throws java.security.GeneralSecurityException, java.io.IOException {
        SharedPreferences preferences;
        // The application context is what gets passed to create, so the cached instance never
        // holds on to the caller's activity.
        Context applicationContext = context.getApplicationContext();
        Object obj = lock;
        // Lookup, creation and insert happen under one lock, so two threads asking for the same
        // new name create it once; if create throws, nothing is cached and the next call tries
        // again.
        synchronized (obj) {
            LinkedHashMap<String, SharedPreferences> map = prefsByName;
            preferences = map.get(prefsName);
            if (preferences == null) {
                preferences = EncryptedSharedPreferences.create(prefsName, MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), applicationContext, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                StreamHelpers.checkNotNullExpression(preferences, "create(...)");
                map.put(prefsName, preferences);
            }
        }
        return preferences;
    }
}
