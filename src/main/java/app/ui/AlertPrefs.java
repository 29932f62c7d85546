/*
 * Stores and reads the update-alert settings (the chosen sound, its volume and two on/off
 * switches) in the private SharedPreferences file "CeryStreamV2Prefs". Each method opens that file
 * again, and the class keeps no cached copy, so a read always sees the latest applied write. A
 * sound is saved as its key string and turned back into an AlertSound by scanning
 * AlertSound.entries. Volume passes through StreamHelpers.coerceUnitFloat both when it is written
 * and when it is read.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import app.shared.StreamHelpers;

import java.util.Iterator;
import java.util.concurrent.Executors;

public abstract class AlertPrefs {
    public static final int defaultSoundIndex;

    static {
        defaultSoundIndex = 0;
        Executors.newSingleThreadExecutor();
    }

    public static AlertSound getUpdateAlertSound(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE);
        Object companion = AlertSound.Companion;
        Object match = null;
        // When nothing has been saved yet, the key "birds" is used.
        String storedKey = sharedPreferences.getString("update_alert_sound", "birds");
        companion.getClass();
        // This is a linear scan, and the first entry whose key equals the stored string wins.
        Iterator it = AlertSound.entries.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (StreamHelpers.equalsNullSafe(((AlertSound) next).key, storedKey)) {
                match = next;
                break;
            }
        }
        AlertSound alertSound = (AlertSound) match;
        // A stored key that matches no current entry also ends up as BIRDS, so callers never get
        // null.
        return alertSound == null ? AlertSound.BIRDS : alertSound;
    }

    public static float getUpdateAlertVolume(Context context) {
        // When nothing has been saved, the volume is 0.5. It is coerced on read as well, so a
        // value stored some other way is still brought into range.
        return StreamHelpers.coerceUnitFloat(context.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).getFloat("update_alert_volume", 0.5f));
    }

    public static boolean isSharePopupEnabled(Context context) {
        // When the setting has never been written, the popup is on.
        return context.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).getBoolean("share_arrival_popup_enabled", true);
    }

    public static boolean isUpdateAlertSoundEnabled(Context context) {
        // When the setting has never been written, the sound is on.
        return context.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).getBoolean("update_alert_sound_enabled", true);
    }

    public static void setUpdateAlertSound(Context context, AlertSound alertSound) {
        // A null sound is rejected before the editor is opened, so nothing partial is written.
        StreamHelpers.checkParameterNotNull(alertSound, "sound");
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit().putString("update_alert_sound", alertSound.key).apply();
    }

    public static void setUpdateAlertVolume(Context context, float f) {
        context.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit().putFloat("update_alert_volume", StreamHelpers.coerceUnitFloat(f)).apply();
    }

    /**
     * Whether the update alert may sound: the switch of the sound settings.
     */
    public static boolean canAlert(Context context) {
        return isUpdateAlertSoundEnabled(context);
    }
}
