/*
 * Handles one location request. The first fix unregisters this listener from locationManager and
 * passes the location and its provider name to StreamHelpers.resolveLocation. The completed flag
 * and timeout handler passed along are the same objects given at construction, so resolveLocation
 * and the code that created this listener see one shared completion state. Provider enable,
 * disable and status events are ignored apart from null checks.
 */
package app.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import kotlin.jvm.functions.Function1;
import app.shared.StreamHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OneShotLocationListener implements LocationListener {
    public final LocationManager locationManager;
    public final AtomicBoolean completed;
    public final Context context;
    public final RemoteLogger logger;
    public final Handler timeoutHandler;
    public final Function1 onLocation;
    public final Function1 onFailure;

    /**
     * The two ResultHandler arguments are stored through their Function1 interface and only
     * forwarded to resolveLocation.
     */
    public OneShotLocationListener(LocationManager locationManager, AtomicBoolean atomicBoolean, Context context, RemoteLogger remoteLogger, Handler handler, ResultHandler onLocation, ResultHandler onFailure) {
        this.locationManager = locationManager;
        this.completed = atomicBoolean;
        this.context = context;
        this.logger = remoteLogger;
        this.timeoutHandler = handler;
        this.onLocation = onLocation;
        this.onFailure = onFailure;
    }

    @Override // android.location.LocationListener
    public final void onLocationChanged(Location location) {
        StreamHelpers.checkParameterNotNull(location, "location");
        try {
            // Unregistering first stops further fixes from arriving. Any exception from
            // removeUpdates is swallowed, so the received location is still processed.
            this.locationManager.removeUpdates(this);
        } catch (Exception unused) {
        }
        AtomicBoolean atomicBoolean = this.completed;
        Context context = this.context;
        RemoteLogger remoteLogger = this.logger;
        Handler handler = this.timeoutHandler;
        Function1 locationCallback = this.onLocation;
        Function1 failureCallback = this.onFailure;
        String provider = location.getProvider();
        // Location.getProvider may return null; "unknown" is passed instead so resolveLocation
        // always gets a non-null provider name.
        if (provider == null) {
            provider = "unknown";
        }
        StreamHelpers.resolveLocation(context, location, handler, remoteLogger, provider, atomicBoolean, locationCallback, failureCallback);
    }

    @Override // android.location.LocationListener
    public final void onProviderDisabled(String str) {
        StreamHelpers.checkParameterNotNull(str, "provider");
    }

    @Override // android.location.LocationListener
    public final void onProviderEnabled(String str) {
        StreamHelpers.checkParameterNotNull(str, "provider");
    }

    @Override // android.location.LocationListener
    public final void onStatusChanged(String str, int i, Bundle bundle) {
    }
}
