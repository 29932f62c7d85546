/*
 * Click handler for splash-screen buttons. Action 0 sends the user to the device id tab of the
 * settings screen; any other value just closes the splash.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.SettingsActivity;
import com.ixvevel.cerystreamv2.SplashActivity;

public final class SplashButtonListener implements android.view.View.OnClickListener {
    public final SplashActivity activity;
    public final int action;

    public SplashButtonListener(SplashActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        SplashActivity activity = this.activity;
        switch (action) {
            case 0: {
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                Intent intent = new Intent(activity, SettingsActivity.class);
                // The openTab extra names the tab. CLEAR_TOP removes activities above an existing
                // settings instance in the task instead of stacking another one.
                intent.putExtra("openTab", "deviceid");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                // Finishing after the start means pressing back from settings does not return to
                // the splash.
                activity.finish();
                break;
            }
            default: {
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                activity.finish();
                break;
            }
        }
    }
}
