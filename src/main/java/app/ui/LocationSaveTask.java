/*
 * Runs the two steps of saving a chosen PlaceSuggestion for a LocationFragment, and the
 * constructor used sets the mode. Mode 0 resolves a timezone for the coordinates, stores the
 * location through DeviceInfo, marks it saved and logs. It then posts a DispatchTask carrying the
 * fragment, context, suggestion and onDone to the fragment's mainHandler. Mode 1 closes and clears
 * the fragment's progressDialog, shows the suggestion's label in queryInput and calls saveLocation
 * with a FilmActionLambda that wraps onDone. Mode 1 touches views, so it must run on the UI
 * thread.
 */
package app.ui;

import android.content.Context;
import android.widget.TextView;

import app.device.DeviceInfo;
import androidx.appcompat.app.AppCompatDialog;
import kotlin.jvm.functions.Function0;
import app.shared.StreamHelpers;

public final class LocationSaveTask implements Runnable {
    public final int mode;
    public final LocationFragment owner;
    public final PlaceSuggestion suggestion;
    public final Context context;
    public final RemoteLogger logger;
    public final Function0 onDone;

    /**
     * Passing the suggestion first selects mode 0; passing the fragment first selects mode 1.
     */
    public LocationSaveTask(PlaceSuggestion suggestion, Context context, RemoteLogger logger, LocationFragment owner, Function0 onDone) {
        this.mode = 0;
        this.suggestion = suggestion;
        this.context = context;
        this.logger = logger;
        this.owner = owner;
        this.onDone = onDone;
    }

    public LocationSaveTask(LocationFragment owner, PlaceSuggestion suggestion, Context context, RemoteLogger logger, Function0 onDone) {
        this.mode = 1;
        this.owner = owner;
        this.suggestion = suggestion;
        this.context = context;
        this.logger = logger;
        this.onDone = onDone;
    }


    @Override
    public final void run() {

        int i = this.mode;
        PlaceSuggestion placeSuggestion = this.suggestion;
        Function0 function0 = this.onDone;
        RemoteLogger remoteLogger = this.logger;
        Context context = this.context;
        LocationFragment locationFragment = this.owner;

        switch (i){
            case 0:{

                // Saves the suggested place, then continues on the fragment's handler

                StreamHelpers.checkParameterNotNull(placeSuggestion, "$suggestion");
                StreamHelpers.checkParameterNotNull(context, "$context");
                StreamHelpers.checkParameterNotNull(remoteLogger, "$logger");
                StreamHelpers.checkParameterNotNull(locationFragment, "this$0");
                StreamHelpers.checkParameterNotNull(function0, "$onDone");
                // The timezone is resolved before the write, so one saveLocation call stores it
                // together with the coordinates, city and country.
                String str = StreamHelpers.fetchTimezone(placeSuggestion.latitude, placeSuggestion.longitude);
                DeviceInfo.saveLocation(context, placeSuggestion.latitude, placeSuggestion.longitude, placeSuggestion.city, placeSuggestion.country, str);
                // The saved flag is set only after the location data has been written.
                DeviceInfo.setLocationSaved(context, true);
                String str2 = "Lieu enregistré (suggestion): " + placeSuggestion.label;
                remoteLogger.log("INFO", "Location", str2, null);
                // The follow-up is handed to mainHandler instead of running here, so it runs on
                // that handler's thread after this task returns.
                locationFragment.mainHandler.post(new androidx.media3.exoplayer.source.DispatchTask(locationFragment, context, placeSuggestion, function0, 6));
                break;
            }


            default: {

                // Closes the progress dialog, shows the chosen label, then saves the place

                StreamHelpers.checkParameterNotNull(locationFragment, "this$0");
                StreamHelpers.checkParameterNotNull(context, "$context");
                StreamHelpers.checkParameterNotNull(remoteLogger, "$logger");
                StreamHelpers.checkParameterNotNull(function0, "$onDone");
                AppCompatDialog progressHandle = locationFragment.progressDialog;
                if (progressHandle != null) {
                    progressHandle.dismiss();
                }
                // The field is cleared even when it was already null, so the fragment never keeps
                // a dismissed dialog.
                locationFragment.progressDialog = null;
                TextView textView = locationFragment.queryInput;
                // queryInput may be unset; in that case only the save below runs.
                if (textView != null) {
                    textView.setText((CharSequence) placeSuggestion.label);
                }

                // onDone is wrapped in FilmActionLambda before saveLocation receives it.
                locationFragment.saveLocation(context, remoteLogger, placeSuggestion, new FilmActionLambda(locationFragment, 9, function0));
                break;
            }


        }
    }
}
