/*
 * Keeps one process-wide VPN status and pushes changes to registered listeners. install runs once:
 * it registers a network callback, publishes an initial status and posts a polling task.
 * refreshStatus builds a VpnSnapshot from VpnDetector and the cached geo snapshot, then publishes
 * it. It also starts a background geo fetch when forced, when the VPN state flipped, or when the
 * snapshot is missing or 45 s old. pollRunning blocks a second launch while it is true.
 */
package app.ui;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function1;
import app.device.DeviceInfo;
import app.shared.StreamHelpers;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class VpnStatusMonitor {
    /**
     * Bound to the main looper, so the poll task runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets publishStatus iterate while listeners are added or removed, without
     * ConcurrentModificationException.
     */
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    /**
     * Guards install so only the first call registers the callback and starts polling.
     */
    public static final AtomicBoolean installed = new AtomicBoolean(false);
    public static volatile Application appContext;
    /**
     * Starts as a placeholder snapshot; refreshes reuse its lieu and ip whenever no newer value is
     * found.
     */
    public static volatile VpnSnapshot status;
    /**
     * Null until the first refresh, so that refresh never counts as a change.
     */
    public static volatile Boolean lastConnected;
    public static volatile long lastCheckMillis;
    public static final androidx.emoji2.text.MonitorTicker pollTask;
    public static volatile boolean pollRunning;

    static {
        VpnSnapshot info = new VpnSnapshot("VPN …", "Lieu …", "IP …", false);
        status = info;
        pollTask = new androidx.emoji2.text.MonitorTicker(3);
    }
    public static void install(Application context) {
        StreamHelpers.checkParameterNotNull(context, "app");
        AtomicBoolean installed2 = installed;
        // Later calls return at once, even with a different Application.
        if (!installed2.compareAndSet(false, true)) {
            return;
        }
        appContext = context;
        // A failure to register the callback is only logged as a warning; the status is still
        // refreshed and polled.
        try {
            Object vpnServ = context.getSystemService("connectivity");
            ConnectivityManager connectivityManager = vpnServ instanceof ConnectivityManager ? (ConnectivityManager) vpnServ : null;
            if (connectivityManager != null) {
                NetworkRequest request = new NetworkRequest.Builder().addTransportType(4).build();
                connectivityManager.registerNetworkCallback(request, new NetworkStateCallback(context));
            }
        } catch (Exception e) {
            RemoteLogger.Companion.getLogger(context).log("WARN", "VPN", TextHelpers.concatTwo("NetworkCallback KO: ", e.getMessage()), null);
        }
        // Forcing the first refresh clears any cached geo snapshot and starts a fetch, unless one
        // is already running.
        refreshStatus(context, true);
        mainHandler.post(pollTask);
        RemoteLogger.Companion.getLogger(context).log("INFO", "VPN", "VpnStatusMonitor installé (poll 3s)", null);
    }

    public static void publishStatus(VpnSnapshot vpnStatusInfo) {
        // Identical snapshots are not republished, so listeners only hear of real changes. A
        // throwing listener is skipped, and the others still run with the status already stored.
        if (StreamHelpers.equalsNullSafe(vpnStatusInfo, status)) {
            return;
        }
        status = vpnStatusInfo;
        Iterator<Function1> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            Function1 listener = iterator.next();
            try {
                listener.invoke(vpnStatusInfo);
            } catch (Exception ignored) {
            }
        }
    }

    public static void refresh(Context context) {
        StreamHelpers.checkParameterNotNull(context, "context");
        // The background work receives the application context rather than the caller's activity.
        Context appContext2 = context.getApplicationContext();
        StreamHelpers.checkNotNullExpression(appContext2, "getApplicationContext(...)");
        refreshStatus(appContext2, true);
    }

    /**
     * Forces a refresh for the labels of one activity: onChecked binds the status known now, and
     * the activity's listener keeps them current once the fetch publishes a newer one.
     */
    public static void refreshStatus(android.app.Activity activity, android.widget.TextView vpnLabel, android.widget.TextView placeLabel,
            android.widget.TextView ipLabel, kotlin.jvm.functions.Function5 onChecked) {
        refresh(activity);
        // refresh publishes synchronously, so the VPN flag passed here is current, while the geo
        // fields may be stale until the background fetch publishes.
        onChecked.invoke(activity, vpnLabel, placeLabel, ipLabel, status);
    }

    public static void refreshStatus(Context context, boolean force) {
        boolean active = VpnDetector.isVpnActive(context);
        Boolean lastConnectedVal = lastConnected;
        // True only when a previous value exists and differs: null to true is not a change, but
        // false to true is.
        boolean justChanged = lastConnectedVal != null && !StreamHelpers.equalsNullSafe(lastConnected, active);
        lastConnected = active;
        
        // Both read the same field; cached is kept for the staleness check below.
        GeoSnapshot cached = BackgroundRunner.instance;
        GeoSnapshot snapshotValue = BackgroundRunner.instance;
        String description = VpnDetector.describeVpn(context, snapshotValue);
        String location = status.lieu;
        String knownIp = status.ip;
        // With a geo snapshot, the location is "city, country", except when VPN is off on a TV
        // device, where a non-null device label is used instead. Without a snapshot, only that TV
        // case changes the previous lieu and ip.
        if (snapshotValue != null) {
            knownIp = snapshotValue.ip;
            if (!active) {
                StreamHelpers.checkParameterNotNull(context, "context");
                if (DeviceInfo.isTvDevice(context)) {
                    String label = DeviceInfo.getDeviceLabel(context);
                    if (label != null) {
                        location = label;
                    }
                } else {
                    location = TextHelpers.concatThree(snapshotValue.city, ", ", snapshotValue.country);
                }
            } else {
                location = TextHelpers.concatThree(snapshotValue.city, ", ", snapshotValue.country);
            }
            description = VpnDetector.describeVpn(context, snapshotValue);
        } else if (!active) {
            StreamHelpers.checkParameterNotNull(context, "context");
            if (DeviceInfo.isTvDevice(context)) {
                String label = DeviceInfo.getDeviceLabel(context);
                if (label != null) {
                    location = label;
                }
            }
        }
        publishStatus(new VpnSnapshot(description, location, knownIp, active));
        // Stale when nothing is cached or 45000 ms have passed: with lastCheckMillis at 100000,
        // now 140000 is fresh and 146000 is stale.
        boolean needFreshSnapshot = cached == null || System.currentTimeMillis() - lastCheckMillis >= 45000L;
        if (force || justChanged || needFreshSnapshot) {
             boolean shouldForceFetch = justChanged || force;
             // When a fetch is already running, this request is dropped rather than queued.
             if (!pollRunning) {
                 pollRunning = true;
                 if (shouldForceFetch) {
                     // A forced or changed refresh clears the cached snapshot, so geo data from
                     // before a VPN flip is not reused; a staleness-only fetch keeps it meanwhile.
                     BackgroundRunner.instance = null;
                 }
                 BackgroundRunner.runAsync(context, new CallbackDispatcher(8, context));
             }
        }
    }
}
