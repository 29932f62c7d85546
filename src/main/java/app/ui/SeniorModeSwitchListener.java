/*
 * Saves the easy-mode switch state and applies or resets the mode straight away, logging each
 * change.
 */
package app.ui;

import android.content.Context;
import android.widget.CompoundButton;

import app.shared.StreamHelpers;

public final class SeniorModeSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final Context context;
    public final RemoteLogger logger;

    public SeniorModeSwitchListener(Context context, RemoteLogger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Context context = this.context;
        RemoteLogger logger = this.logger;
        // The flag is written through the application context to the private preferences file
        // under senior_mode_enabled, and apply() commits asynchronously. The mode change below
        // uses the original context.
        context.getApplicationContext().getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit().putBoolean("senior_mode_enabled", z).apply();
        StringBuilder sb = new StringBuilder();
        sb.append("Mode facile ");
        sb.append(z ? "activé" : "désactivé");
        logger.log("INFO", "SeniorMode", sb.toString(), (Throwable) null);
        // A checked switch calls applySeniorMode with true; an unchecked switch calls
        // resetSeniorMode rather than applySeniorMode(false).
        if (z) {
            StreamHelpers.applySeniorMode(context, true);
        } else {
            StreamHelpers.resetSeniorMode(context);
        }
    }
}
