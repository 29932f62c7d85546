package app.ui;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * {@link ResultListener} for an update check started from {@link UpdateSettingsFragment}:
 * shows the found version and opens the update screen, or reports that no update exists.
 */
public final class UpdateProgressCallback implements ResultListener {
    public final TextView versionText;
    public final UpdateSettingsFragment host;
    public final Context context;

    public UpdateProgressCallback(TextView textView,
                                  UpdateSettingsFragment updateSettingsFragment,
                                  Context context) {
        this.versionText = textView;
        this.host = updateSettingsFragment;
        this.context = context;
    }

    @Override
    public final void onResults(String version, String url, List list) {
        // For example, version "2.3" shows "Mise à jour : v2.3". concat throws if version is null.
        this.versionText.setText("Mise à jour : v".concat(version));
        this.host.startActivity(AppUtils.buildUpdateIntent(this.host.requireContext(), url, version, null, false, list));
    }

    @Override
    public final void onFinished() {
        this.versionText.setText("Vous êtes à jour.");
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.context, "Aucune mise à jour disponible", Toast.LENGTH_SHORT).show();
    }
}
