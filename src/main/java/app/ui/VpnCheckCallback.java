/*
 * Two-argument callback whose four Object fields are shared by two constructors. The UpdateChecker
 * constructor stores the checker, the downloaded file, a label and a second string, and sets
 * $arity 0. The MainActivity constructor stores the activity, a required Country, a section label
 * and a SeniorModeAction, and sets $arity 1. invoke casts the fields back according to $arity, so
 * each field's type depends on which constructor built the instance.
 */
package app.ui;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import app.device.DeviceInfo;
import app.dialog.AlertDialogBuilder;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.shared.StreamHelpers;
import kotlin.Unit;
import app.text.StringUtils;

import com.ixvevel.cerystreamv2.MainActivity;

import java.io.File;

// Variant 0 handles an update install result, variant 1 a VPN / geo check result.
public final class VpnCheckCallback extends Lambda implements Function2 {
    public final int $arity;
    /**
     * This holds an UpdateChecker when $arity is 0, and a MainActivity (read as AppCompatActivity)
     * when it is 1.
     */
    public final Object $context;
    /**
     * This holds a second String when $arity is 0, and the required Country when it is 1.
     */
    public final Object $extra;
    public final String $label;
    /**
     * This holds the downloaded File when $arity is 0, and the SeniorModeAction, invoked as a
     * Function0, when it is 1.
     */
    public final Object $this_download;

    public VpnCheckCallback(UpdateChecker updateChecker, File file, String str, String str2) {
        super(2);
        this.$arity = 0;
        this.$context = updateChecker;
        this.$this_download = file;
        this.$label = str;
        this.$extra = str2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        Object obj3 = this.$extra;
        int i = this.$arity;
        Object obj4 = this.$this_download;
        String str = this.$label;
        Object obj5 = this.$context;
        switch (i) {
            case 0:
                // The first argument is the install success flag and the second a message. On
                // success, nothing happens.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                String str2 = (String) obj2;
                if (!booleanValue) {
                    UpdateChecker updateChecker = (UpdateChecker) obj5;
                    RemoteLogger remoteLogger = updateChecker.logger;
                    String b = TextHelpers.concatThree("Install failed: ", str2, " — retry download");
                    remoteLogger.log("WARN", "Update", b, null);
                    File file = (File) obj4;
                    // The downloaded file is removed before the retry is posted to the UI thread.
                    if (file.exists()) {
                        file.delete();
                    }
                    Activity activity = updateChecker.activity;
                    // With a non-blank label, DispatchTask mode 17 gets the label, the second
                    // string and the error. With a blank label, DispatchTask2 mode 1 gets only the
                    // error.
                    if (!StringUtils.isBlank(str)) {
                        String c1 = this.$label;
                        String s2 = (String) obj3;
                        activity.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(updateChecker, c1, s2, str2, 17));
                    } else {
                        activity.runOnUiThread(new DispatchTask2(updateChecker, 1, str2));
                    }
                }
                return unit;
            default:
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                GeoSnapshot geoSnapshot = (GeoSnapshot) obj2;
                AppCompatActivity appCompatActivity = (AppCompatActivity) obj5;
                // Once the activity is finishing, nothing is logged or shown.
                if (!appCompatActivity.isFinishing()) {
                    // The branches are checked in order. An allowed result with a snapshot runs
                    // the stored action, and a refused one with a snapshot shows the
                    // region-blocked screen. With no snapshot, the user is asked for a VPN when
                    // none is active, or told location is unavailable when one is. For example,
                    // false with a snapshot logs the snapshot's country code against the Country's
                    // code and calls showRegionBlocked.
                    if (booleanValue2 && geoSnapshot != null) {
                        RemoteLogger q = RemoteLogger.companion.getLogger(appCompatActivity);
                        // VPN state is only logged here, and the action runs whether or not a VPN
                        // is active.
                        boolean b2 = VpnDetector.isVpnActive(appCompatActivity);
                        q.log("INFO", "VPN", str + " autorisé — " + geoSnapshot.city + ", " + geoSnapshot.country + " (" + geoSnapshot.countryCode + ") vpn=" + b2, null);
                        ((Function0) obj4).invoke();
                    } else if (geoSnapshot != null) {
                        RemoteLogger q2 = RemoteLogger.companion.getLogger(appCompatActivity);
                        String str3 = ((Country) obj3).code;
                        q2.log("WARN", "VPN", str + " refusé — pays " + geoSnapshot.countryCode + ", requis " + str3, null);
                        DeviceInfo.showRegionBlocked(appCompatActivity, str, (Country) obj3, geoSnapshot, false);
                    } else if (!VpnDetector.isVpnActive(appCompatActivity)) {
                        RemoteLogger.companion.getLogger(appCompatActivity).log("WARN", "VPN", TextHelpers.concatTwo(str, " refusé — VPN / géo indisponibles"), null);
                        Country country = (Country) obj3;
                        StreamHelpers.checkParameterNotNull(str, "section");
                        StreamHelpers.checkParameterNotNull(country, "region");
                        // The message names the section twice and gives the Country's label as the
                        // server to pick.
                        String s = str + " nécessite un VPN actif (NovaVPN ou autre).\n\n1. Ouvrez NovaVPN (ou votre VPN)\n2. Serveur : " + country.label + "\n3. Réessayez " + str;
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(appCompatActivity);
                        alertDialogBuilder.setTitle("VPN requis");
                        alertDialogBuilder.params.message = s;
                        alertDialogBuilder.setPositiveButton("OK", new FinishOnClickListener(false, appCompatActivity, 1));
                        // The dialog is not cancelable, so the OK button, handled by
                        // FinishOnClickListener with mode 1, is the only way to close it.
                        alertDialogBuilder.params.cancelable = false;
                        alertDialogBuilder.show();
                    } else {
                        RemoteLogger.companion.getLogger(appCompatActivity).log("WARN", "VPN", TextHelpers.concatTwo(str, " refusé — géo indisponible"), null);
                        AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(appCompatActivity);
                        alertDialogBuilder2.setTitle("Localisation indisponible");
                        String s3 = TextHelpers.concatThree("Impossible de vérifier votre pays pour ", str, ".\n\nVérifiez la connexion Internet et réessayez.");
                        alertDialogBuilder2.params.message = s3;
                        alertDialogBuilder2.setPositiveButton("OK", new FinishOnClickListener(false, appCompatActivity, 2));
                        // Same non-cancelable pattern as the VPN dialog, but the OK button uses
                        // FinishOnClickListener mode 2.
                        alertDialogBuilder2.params.cancelable = false;
                        alertDialogBuilder2.show();
                    }
                }
                return unit;
        }
    }

    public VpnCheckCallback(MainActivity mainActivity, Country country, String str, SeniorModeAction seniorModeAction) {
        super(2);
        this.$arity = 1;
        this.$context = mainActivity;
        this.$label = str;
        this.$this_download = seniorModeAction;
        this.$extra = country;
    }
}
