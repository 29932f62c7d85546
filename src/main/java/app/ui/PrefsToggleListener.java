/*
 * Writes a switch's checked state to the private "CeryStreamV2Prefs" preferences. Modes 0 and 2
 * store it under update_alert_sound_enabled; mode 1 and any other mode store it under
 * share_arrival_popup_enabled.
 */
package app.ui;

import android.content.Context;
import android.widget.CompoundButton;

import app.shared.StreamHelpers;

public final class PrefsToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the preference key; several values map to the same key, as the switch below shows.
     */
    public final int mode;
    public final Context context;

    public PrefsToggleListener(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0:
                StreamHelpers.checkParameterNotNull(this.context, "$ctx");
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously, so the UI thread is not blocked and later reads see the new
                // value immediately.
                context.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit().putBoolean("update_alert_sound_enabled", isChecked).apply();
                break;
            case 1:
                StreamHelpers.checkParameterNotNull(this.context, "$ctx");
                context.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit().putBoolean("share_arrival_popup_enabled", isChecked).apply();
                break;
            case 2:
                StreamHelpers.checkParameterNotNull(this.context, "$ctx");
                context.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit().putBoolean("update_alert_sound_enabled", isChecked).apply();
                break;
            default:
                StreamHelpers.checkParameterNotNull(this.context, "$ctx");
                context.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit().putBoolean("share_arrival_popup_enabled", isChecked).apply();
                break;
        }
    }
}
