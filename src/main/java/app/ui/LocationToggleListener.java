/*
 * Handles the switch that turns real-location use on or off. Turning it on is refused until a
 * position has been detected: the switch is reset and a long toast is shown. Otherwise the setting
 * is stored through DeviceInfo and the change is logged at INFO under Location, with the current
 * location text appended when enabling. Both accepted paths end by refreshing the switch, label
 * and button through LocationFragment.refreshLocationUi. The refused path returns before that
 * refresh.
 */
package app.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import app.device.DeviceInfo;
import app.shared.StreamHelpers;

public final class LocationToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final Context context;

    public final SwitchCompat toggle;

    public final RemoteLogger logger;

    public final TextView label;

    public final Button button;

    public LocationToggleListener(Context context, SwitchCompat switchCompat, RemoteLogger remoteLogger, TextView textView, Button button) {
        this.context = context;
        this.toggle = switchCompat;
        this.logger = remoteLogger;
        this.label = textView;
        this.button = button;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Context context = this.context;
        StreamHelpers.checkParameterNotNull(context, "$ctx");
        RemoteLogger remoteLogger = this.logger;
        StreamHelpers.checkParameterNotNull(remoteLogger, "$logger");
        SwitchCompat switchCompat = this.toggle;
        if (z) {
            if (!DeviceInfo.hasDetectedPosition(context)) {
                // The checked state actually changes here, so CompoundButton calls this listener
                // again with false. That nested call takes the else branch, stores the disabled
                // state, logs it and refreshes the UI.
                switchCompat.setChecked(false);
                Toast.makeText(context, "Détectez d'abord votre position", Toast.LENGTH_LONG).show();
                return;
            } else {
                DeviceInfo.setRealLocationEnabled(context, true);
                String concat = TextHelpers.concatTwo("Vraie localisation activée: ", DeviceInfo.currentLocationText(context));
                AppUtils companion = RemoteLogger.companion;
                remoteLogger.log("INFO", "Location", concat, null);
            }
        } else {
            DeviceInfo.setRealLocationEnabled(context, false);
            String str = "Vraie localisation désactivée";
            remoteLogger.log("INFO", "Location", str, null);
        }
        // Only reached on the accepted paths. The refused path gets its refresh from the nested
        // call triggered above.
        LocationFragment.refreshLocationUi(switchCompat, context, this.label, this.button);
    }
}
