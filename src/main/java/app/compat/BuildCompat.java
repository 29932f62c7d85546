/*
 * Reports whether the device is on API 33 or a pre-release build named at or after Tiramisu. When
 * the class first loads, it also calls ProbeRunner four times on devices at API 30 or higher.
 */
package app.compat;

import android.os.Build;

import java.util.Locale;

public abstract class BuildCompat {
    static {
        int sdk = Build.VERSION.SDK_INT;
        ProbeRunner probe = ProbeRunner.INSTANCE;

        // Run each probe once on API 30 and above
        if (sdk >= 30) probe.probe(30);
        // All four calls use the same sdk >= 30 guard, so below API 30 none run. The argument is
        // the value given to the probe, not the device level.
        if (sdk >= 30) probe.probe(31);
        if (sdk >= 30) probe.probe(33);
        if (sdk >= 30) probe.probe(1000000);
    }

    /**
     * Returns true on API 33 and above. On API 32 it also returns true when CODENAME is not "REL"
     * and its upper-case form sorts at or after "TIRAMISU".
     */
    public static final boolean isAtLeastT() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 33) {
            return true;
        }

        if (sdk >= 32) {
            String codename = Build.VERSION.CODENAME;
            app.shared.StreamHelpers.checkNotNullExpression(codename, "CODENAME");

            // Not a release build: compare the codename with "Tiramisu"
            if (!app.shared.StreamHelpers.areEqual("REL", codename)) {
                Locale locale = Locale.ROOT;
                String current = codename.toUpperCase(locale);
                app.shared.StreamHelpers.checkNotNullExpression(current, "this as java.lang.String).toUpperCase(Locale.ROOT)");

                String tag = "Tiramisu".toUpperCase(locale);
                app.shared.StreamHelpers.checkNotNullExpression(tag, "this as java.lang.String).toUpperCase(Locale.ROOT)");

                // This is a plain string order, for example "UPSIDEDOWNCAKE" > "TIRAMISU" gives
                // true, while "SV2" < "TIRAMISU" gives false.
                if (current.compareTo(tag) >= 0) {
                    return true;
                }
            }
        }

        return false;
    }
}
