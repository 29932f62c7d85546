/*
 * Click handler that erases the saved device location, but only while the locate button is
 * clickable. It removes seven location keys from the preferences and turns location off. It then
 * unchecks the toggle, clears the fragment's selected place and search results and redraws them,
 * and empties the input field. After that it shows a toast, logs the action, refreshes the
 * location widgets and posts a focus task to the refresh button.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.shared.StreamHelpers;
import kotlin.collections.CollectionsKt;
import app.device.DeviceInfo;

public final class LocationClearListener implements View.OnClickListener {

    public final Button locateButton;

    public final Context context;

    public final SwitchCompat toggle;

    public final LocationFragment screen;

    public final TextView statusLabel;

    public final EditText input;

    public final RemoteLogger logger;

    public final Button refreshButton;

    public LocationClearListener(Button button, Context context, SwitchCompat switchCompat, LocationFragment fragment, EditText editText, RemoteLogger remoteLogger, Button button2, TextView textView) {
        this.locateButton = button;
        this.context = context;
        this.toggle = switchCompat;
        this.screen = fragment;
        this.input = editText;
        this.logger = remoteLogger;
        this.refreshButton = button2;
        this.statusLabel = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Context ctx = this.context;
        // The strings passed to these checks are only labels used in the failure message when a
        // captured value is null.
        StreamHelpers.checkParameterNotNull(ctx, "$ctx");
        LocationFragment fragment = this.screen;
        StreamHelpers.checkParameterNotNull(fragment, "this$0");
        RemoteLogger remoteLogger = this.logger;
        StreamHelpers.checkParameterNotNull(remoteLogger, "$logger");
        Button button = this.locateButton;
        // When the locate button is not clickable, the whole click does nothing.
        if (button.isClickable()) {
            DeviceInfo.prepare(ctx);
            // All seven keys are removed in one editor. apply() updates the in-memory preferences
            // at once and writes them to disk in the background.
            DeviceInfo.getPreferences(ctx).edit().remove("location_lat").remove("location_lon").remove("location_city")
                    .remove("location_country").remove("location_label").remove("location_timezone")
                    .remove("location_updated_ms").apply();
            DeviceInfo.setLocationEnabled(ctx, false);
            SwitchCompat switchCompat = this.toggle;
            switchCompat.setChecked(false);
            // The fragment state is cleared before renderPlaceResults, so the list is redrawn
            // empty.
            fragment.selectedPlace = null;
            fragment.placeResults = CollectionsKt.emptyList();
            fragment.renderPlaceResults();
            EditText editText = this.input;
            editText.setText("");
            Toast.makeText(ctx, "Position effac\u00e9e \u2014 lieu et heure VPN / box", Toast.LENGTH_SHORT).show();
            remoteLogger.log("INFO", "Location", "Position effac\u00e9e par utilisateur", null);
            // This runs after the preferences, the toggle and the location flag are cleared, so
            // the refreshed status shows the cleared state.
            LocationFragment.refreshLocationUi(switchCompat, ctx, this.statusLabel, button);
            Button button2 = this.refreshButton;
            // post queues the focus task on the UI thread, so it runs after this click handler and
            // the refresh above have finished.
            button2.post(new FocusRunnable2(button2, 0));
        }
    }
}
