/*
 * Reports the result of an update check on the owner's activity. It compares the remote and local
 * version numbers, then logs the outcome, calls the optional listener and optionally shows a
 * toast. Nothing happens when the activity is finishing.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

import app.shared.StreamHelpers;

import java.util.List;

/** Implements Runnable */
public final class UpdateNotifier implements Runnable {
    public final UpdateChecker owner;
    /**
     * An update counts only when remoteVersion is strictly greater: 42 against 41 is an update,
     * while 41 against 41 or 40 against 41 counts as up to date.
     */
    public final long remoteVersion;
    public final long localVersion;
    /**
     * Appears in the toast of both branches.
     */
    public final String versionName;
    public final ResultListener listener;
    public final String serverUrl;
    public final List serverChanges;
    public final boolean showToast;

    public UpdateNotifier(UpdateChecker owner, long remoteVersion, long localVersion, String versionName, ResultListener listener, String serverUrl, List serverChanges, boolean showToast) {
        this.owner = owner; this.remoteVersion = remoteVersion; this.localVersion = localVersion; this.versionName = versionName; this.listener = listener; this.serverUrl = serverUrl; this.serverChanges = serverChanges; this.showToast = showToast;
    }

    @Override
    public void run() {
        UpdateChecker updateChecker = this.owner;
        // These checks run in both branches, although only the update branch uses serverUrl and
        // serverChanges.
        StreamHelpers.checkParameterNotNull(updateChecker, "this$0");
        String serverUrl = this.serverUrl;
        StreamHelpers.checkParameterNotNull(serverUrl, "$serverUrl");
        List serverChanges = this.serverChanges;
        StreamHelpers.checkParameterNotNull(serverChanges, "$serverChanges");
        Activity activity = updateChecker.activity;
        // A finishing activity gets no log, no toast, and no call to either listener method.
        if (!activity.isFinishing()) {
            boolean updateAvailable = this.remoteVersion > this.localVersion;
            String latestVersion = this.versionName;
            RemoteLogger logger = updateChecker.logger;
            boolean showToast = this.showToast;
            ResultListener resultListener;
            if (updateAvailable) {
                String msg = TextHelpers.concatTwo("New version available: ", latestVersion);
                logger.log("INFO", "Update", msg, null);
                resultListener = this.listener;
                if (resultListener != null) {
                    // A null versionName throws here before onResults; the no-update branch
                    // accepts it.
                    StreamHelpers.checkNotNull(latestVersion);
                    resultListener.onResults(latestVersion, serverUrl, serverChanges);
                }
                if (showToast) {
                    Toast.makeText(activity, "Mise à jour disponible : " + latestVersion, Toast.LENGTH_SHORT).show();
                }
            } else {
                logger.log("INFO", "Update", "No update needed", null);
                resultListener = this.listener;
                if (resultListener != null) {
                    resultListener.onFinished();
                }
                if (showToast) {
                    Toast.makeText(activity, "Déjà à jour (version " + latestVersion + ")", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
