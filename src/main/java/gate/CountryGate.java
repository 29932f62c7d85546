package gate;

import android.os.Handler;
import android.os.Looper;

import app.device.DeviceInfo;
import app.ui.Country;
import app.ui.SeniorModeAction;
import app.ui.VpnCheckCallback;

import com.ixvevel.cerystreamv2.MainActivity;

import kotlin.jvm.internal.Ref;

/**
 * Region gate of the home menu: a feature opens only when the device's public IP is in the
 * required country.
 */
public final class CountryGate {

    /**
     * Looks up the current country (DeviceInfo.loadRegion) and hands the outcome to
     * VpnCheckCallback, which runs action when allowed and otherwise explains the refusal.
     */
    public static void launchFeature(MainActivity activity, Country country, String label, SeniorModeAction action) {
        Handler handler = new Handler(Looper.getMainLooper());
        Ref.BooleanRef refreshing = new Ref.BooleanRef();
        DeviceInfo.loadRegion(activity, country, System.currentTimeMillis(), refreshing, handler,
                new VpnCheckCallback(activity, country, label, action));
    }
}
