/*
 * Runs when a location request times out. If nothing has been delivered yet, it stops updates for
 * the listener and then takes one of two paths. With a saved position, it passes that Location to
 * StreamHelpers.resolveLocation; with none, it posts a timeout error through
 * StreamHelpers.postOnce. The same delivered flag goes to both helpers, and when the flag is
 * already set on entry the task does nothing.
 */
package app.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs when a location request times out: falls back to the best position
 * seen so far, or reports an error if there is none.
 */
public final class LocationTimeoutTask implements Runnable {
    public final Context context;
    public final AtomicBoolean delivered;
    public final LocationManager locationManager;
    public final OneShotLocationListener listener;
    /**
     * Holds the best position seen so far as an untyped value, which is cast to Location when
     * used.
     */
    public final app.runtime.ResultHolder best;
    public final RemoteLogger logger;
    public final Handler mainHandler;
    public final kotlin.jvm.functions.Function1 onSuccess;
    public final kotlin.jvm.functions.Function1 onError;

    public LocationTimeoutTask(
            AtomicBoolean delivered,
            LocationManager locationManager,
            OneShotLocationListener listener,
            app.runtime.ResultHolder best,
            RemoteLogger logger,
            Context context,
            Handler mainHandler,
            ResultHandler onSuccess,
            ResultHandler onError) {
        this.delivered = delivered;
        this.locationManager = locationManager;
        this.listener = listener;
        this.best = best;
        this.logger = logger;
        this.context = context;
        this.mainHandler = mainHandler;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public final void run() {
        final Context capturedContext = this.context;
        final AtomicBoolean capturedDelivered = this.delivered;
        final LocationManager capturedLocationManager = this.locationManager;
        final OneShotLocationListener capturedListener = this.listener;
        final app.runtime.ResultHolder capturedBest = this.best;
        final RemoteLogger capturedLogger = this.logger;
        final Handler capturedMainHandler = this.mainHandler;
        final kotlin.jvm.functions.Function1 capturedOnSuccess = this.onSuccess;
        final kotlin.jvm.functions.Function1 capturedOnError = this.onError;
        // A set flag means a result already went out, so the timeout has nothing to do. The flag
        // is only read here, not set.
        if (!capturedDelivered.get()) {
            // A failure from removeUpdates is swallowed, so the fallback or the error message is
            // still delivered.
            try {
                capturedLocationManager.removeUpdates(capturedListener);
            } catch (Exception ignored) {
            }

            // best.value is the position kept so far, as a Location. Null means none was seen, which
            // leads to the error message.
            if (capturedBest.value != null) {
                capturedLogger.log("INFO", "Location", "Timeout — fallback lastKnown", null);
                Location loc = (Location) capturedBest.value;
                String bestProvider = loc.getProvider();
                // A Location with no provider name is passed on with the label cache.
                app.shared.StreamHelpers.resolveLocation(
                        capturedContext,
                        loc,
                        capturedMainHandler,
                        capturedLogger,
                        bestProvider != null ? bestProvider : "cache",
                        capturedDelivered,
                        capturedOnSuccess,
                        capturedOnError);
            } else {
                // With no saved position, the error message asks the user to retry near a window
                // or turn on GPS.
                app.shared.StreamHelpers.postOnce(
                        capturedDelivered,
                        capturedMainHandler,
                        capturedOnError,
                        "Position introuvable (timeout). Réessayez près d'une fenêtre ou activez le GPS.");
            }
        }
    }
}
