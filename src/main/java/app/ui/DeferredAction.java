/*
 * Runs one of two deferred jobs, chosen by which constructor built it. Kind 0 reverse-geocodes a
 * location and posts either a GeoResult or an error message to a handler. Kind 1 starts a season
 * lookup for each history entry of a series, or releases the loading state if the activity is
 * already gone. Both constructors pack their arguments into the same generic fields, and run casts
 * them back by kind, so a field's meaning depends on kind: pending holds the delivered flag for
 * kind 0 and the counter for kind 1.
 */
package app.ui;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function1;
import app.runtime.Counter;
import kotlin.Pair;
import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DeferredAction implements Runnable {
    /**
     * Only the two constructors set this, to 0 or 1. In run, 0 selects the location path and every
     * other value falls to the season path.
     */
    public final int kind;
    public final Context context;
    public final Object payload;
    public final Object extra;
    public final RemoteLogger logger;
    public final Object target;
    public final Object callback;
    /**
     * Holds an AtomicBoolean for kind 0 and a Counter for kind 1, so both types must be assignable
     * to Serializable for this to compile.
     */
    public final Serializable pending;
    public final Object state;

    /**
     * Location job. mainHandler receives the outcome, and on failure the delivered flag and
     * onError go to StreamHelpers.postOnce together.
     */
    public DeferredAction(Context context, Location location, Handler mainHandler, RemoteLogger logger, String provider, AtomicBoolean delivered, Function1 onSuccess, Function1 onError) {
        this.kind = 0;
        this.context = context;
        this.payload = location;
        this.extra = provider;
        this.logger = logger;
        this.target = mainHandler;
        this.callback = onSuccess;
        this.pending = delivered;
        this.state = onError;
    }

    /**
     * Season job. lock, allSeasons and pendingCount are passed unchanged to every SeasonCollector
     * that run creates, so all lookups started by one run share one list, one lock and one
     * counter.
     */
    public DeferredAction(AppCompatActivity activity, AlertDialog loadingDialog, RemoteLogger logger, List entries, HistoryFilm series, Object lock, ArrayList allSeasons, Counter pendingCount) {
        this.kind = 1;
        this.context = activity;
        this.payload = loadingDialog;
        this.logger = logger;
        this.extra = entries;
        this.target = series;
        this.callback = lock;
        this.state = allSeasons;
        this.pending = pendingCount;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Fields are copied to locals once and cast per branch. A field holding the wrong type for
        // its kind would fail here with a ClassCastException.
        int kind = this.kind;
        Object pendingValue = this.pending;
        Context context = this.context;
        Object extraValue = this.extra;
        Object targetValue = this.target;
        Object callbackValue = this.callback;
        Object stateValue = this.state;
        switch (kind) {
            case 0:
                Location location = (Location) this.payload;
                String provider = (String) extraValue;
                Handler handler = (Handler) targetValue;
                Function1 onSuccess = (Function1) callbackValue;
                AtomicBoolean delivered = (AtomicBoolean) pendingValue;
                Function1 onError = (Function1) stateValue;
                StreamHelpers.checkParameterNotNull(location, "$location");
                StreamHelpers.checkParameterNotNull(provider, "$provider");
                RemoteLogger appLogger = this.logger;
                StreamHelpers.checkParameterNotNull(appLogger, "$logger");
                StreamHelpers.checkParameterNotNull(handler, "$mainHandler");
                StreamHelpers.checkParameterNotNull(onSuccess, "$onSuccess");
                StreamHelpers.checkParameterNotNull(delivered, "$delivered");
                StreamHelpers.checkParameterNotNull(onError, "$onError");
                try {
                    StreamHelpers.checkNotNull(context);
                    // The first and second strings of the pair feed both the GeoResult and
                    // formatLocation. Any exception from geocoding, including a null context
                    // failing checkNotNull, goes to the catch below.
                    Pair place = StreamHelpers.reverseGeocodeCity(context, location.getLatitude(), location.getLongitude());
                    GeoResult geoResult = new GeoResult(location.getLatitude(), location.getLongitude(), (String) place.getFirst(), (String) place.getSecond(), StreamHelpers.formatLocation((String) place.getFirst(), (String) place.getSecond(), location.getLatitude(), location.getLongitude()), provider);
                    StringBuilder sb = new StringBuilder("GPS OK provider=");
                    sb.append(provider);
                    sb.append(" lat=");
                    sb.append(location.getLatitude());
                    sb.append(" lon=");
                    sb.append(location.getLongitude());
                    sb.append(" label=");
                    String label = geoResult.label;
                    sb.append(label);
                    String message = sb.toString();
                    appLogger.log("INFO", "Location", message, null);
                    // The success callback is posted to the handler rather than called here, so
                    // onSuccess runs on the handler's thread, wrapped in a ResultCallbackTask
                    // together with geoResult.
                    handler.post(new ResultCallbackTask(onSuccess, geoResult, 0));
                    return;
                } catch (Exception e) {
                    RemoteLogger appLogger2 = appLogger;
                    appLogger2.log("ERROR", "Location", TextHelpers.concatTwo("Geocode error: ", e.getMessage()), null);
                    // Failure is reported through postOnce with the delivered flag and the
                    // handler. The user-facing message includes the exception's message text.
                    StreamHelpers.postOnce(delivered, handler, onError, "Géocodage impossible : " + e.getMessage());
                    return;
                }
            default:
                AppCompatActivity appCompatActivity = (AppCompatActivity) context;
                AlertDialog loadingDialog = (AlertDialog) this.payload;
                RemoteLogger appLogger3 = this.logger;
                List entries = (List) extraValue;
                HistoryFilm historyFilm = (HistoryFilm) targetValue;
                Object lock = callbackValue;
                List allSeasons = (List) stateValue;
                Counter counter = (Counter) pendingValue;
                StreamHelpers.checkParameterNotNull(appCompatActivity, "$activity");
                StreamHelpers.checkParameterNotNull(appLogger3, "$logger");
                StreamHelpers.checkParameterNotNull(entries, "$entries");
                StreamHelpers.checkParameterNotNull(historyFilm, "$series");
                StreamHelpers.checkParameterNotNull(lock, "$lock");
                StreamHelpers.checkParameterNotNull(allSeasons, "$allSeasons");
                StreamHelpers.checkParameterNotNull(counter, "$pending");
                // Lookups start only while the activity is neither finishing nor destroyed. Each
                // entry gets its own getSeasons call, and all of them share the same collector
                // state. With an empty entries list nothing starts and the dialog stays as it is.
                if (!appCompatActivity.isFinishing() && !appCompatActivity.isDestroyed()) {
                    Iterator it = entries.iterator();
                    while (it.hasNext()) {
                        SourceSearchKt.getSeasons(appCompatActivity, historyFilm.getTitle(), (HistorySourceEntry) it.next(), new SeasonCollector(lock, allSeasons, counter, appCompatActivity, loadingDialog, appLogger3, historyFilm, 1));
                    }
                    return;
                }
                // Once the activity is dead, the loading dialog is dismissed if it is showing. Any
                // exception from dismissing is ignored, so the busy-flag release below still runs.
                if (loadingDialog != null) {
                    try {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                }
                // The shared AppUtils.loadingBusy flag is cleared and the release logged only if
                // it was set. If it was already false, nothing is logged.
                if (AppUtils.loadingBusy) {
                    AppUtils.loadingBusy = false;
                    RemoteLogger appLogger4 = appLogger3;
                    appLogger4.log("INFO", "SeriesNavigation", "loadingBusy=false (post saisons activité morte)", null);
                    DebugLog.addLogEntry("SeriesNav releaseBusy post saisons activité morte");
                    return;
                }
                return;
        }
    }
}
