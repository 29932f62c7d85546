/*
 * Runnable that packs three update-related actions into shared fields, selected by constructor:
 * mode 0 forwards an install result to a callback, mode 1 performs the version check, and mode 2
 * reacts to an install outcome in UpdateProgressActivity. In mode 1 the remote version.json is
 * fetched, parsed and compared against the installed versionCode. The result is logged and handed
 * to an UpdateNotifier on the UI thread unless the activity is finishing.
 */
package app.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.ixvevel.cerystreamv2.UpdateProgressActivity;

import java.util.ArrayList;
import java.util.List;

import app.shared.StreamHelpers;
import kotlin.jvm.functions.Function2;
import kotlin.collections.CollectionsKt;
import app.runtime.ResultHolder;
import org.json.JSONArray;
import org.json.JSONObject;
import app.text.StringUtils;

public final class UpdateTask implements Runnable {
    public final int mode;
    public final Object subject;
    public final Object payload;
    public final boolean success;

    public UpdateTask(UpdateChecker subject, ResultListener payload, boolean success) {
        mode = 1;
        this.subject = subject;
        this.payload = payload;
        this.success = success;
    }

    @Override
    public final void run() {
        boolean success = this.success;
        int mode = this.mode;
        Object payload = this.payload;
        Object subject = this.subject;
        switch (mode) {
            case 0:
                Function2 logger2 = (Function2) subject;
                ResultHolder holder = (ResultHolder) payload;
                StreamHelpers.checkParameterNotNull(logger2, "$onResult");
                StreamHelpers.checkParameterNotNull(holder, "$errMsg");
                // The error text is taken from the holder only on failure. On success the callback
                // gets null as its message.
                logger2.invoke(success, !success ? (String) holder.value : null);
                return;
            case 1:
                UpdateChecker checker = (UpdateChecker) subject;
                ResultListener listener = (ResultListener) payload;
                StreamHelpers.checkParameterNotNull(checker, "this$0");
                RemoteLogger logger = checker.logger;
                Activity activity = checker.activity;
                try {
                    String json = checker.fetchVersionJson();
                    // A null body ends the check after an ERROR log, and the listener is never
                    // called.
                    if (json == null) {
                        AppUtils companion = RemoteLogger.companion;
                        logger.log("ERROR", "Update", "Impossible de lire version.json (HTTP/HTTPS)", null);
                        return;
                    }
                    // Expects a top-level CeryStreamV2 object with versionCode, url and version. A
                    // missing key throws JSONException, which the catch below logs as an update
                    // error.
                    JSONObject jsonObject = new JSONObject(json).getJSONObject("CeryStreamV2");
                    long serverVersionCode = jsonObject.getLong("versionCode");
                    String url = jsonObject.getString("url");
                    StreamHelpers.checkNotNullExpression(url, "getString(...)");
                    String normalizedUrl = UpdateChecker.normalizeUrl(url);
                    String serverVersion = jsonObject.getString("version");
                    JSONArray array = jsonObject.optJSONArray("changes");
                    List changes;
                    if (array == null) {
                        changes = CollectionsKt.emptyList();
                    } else {
                        // Change lines are trimmed and blank ones dropped. For example, ["  Fix
                        // crash ", "", "New UI"] becomes ["Fix crash", "New UI"], so
                        // changes.size() in the log reads 2.
                        ArrayList changeList = new ArrayList<>(array.length());
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            String change = array.optString(i);
                            StreamHelpers.checkNotNullExpression(change, "optString(...)");
                            String trimmed = StringUtils.trim(change).toString();
                            if (trimmed.length() > 0) {
                                changeList.add(trimmed);
                            }
                        }
                        changes = changeList;
                    }
                    // The installed version comes from the package manager as a long versionCode,
                    // which is passed to UpdateNotifier alongside the server's value.
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    long currentVersionCode = StreamHelpers.getVersionCodeLong(packageInfo);
                    String message = "Current versionCode=" + currentVersionCode + " (version " + packageInfo.versionName
                            + "), server versionCode=" + serverVersionCode + ", serverVersion=" + serverVersion + ", changes="
                            + changes.size();
                    AppUtils companion = RemoteLogger.companion;
                    logger.log("INFO", "Update", message, null);
                    // The result is posted with runOnUiThread only while the activity is not
                    // finishing, so nothing is posted to a closing activity. The constructor's
                    // success flag is forwarded too.
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new UpdateNotifier(checker, serverVersionCode, currentVersionCode, serverVersion, listener, normalizedUrl, changes, success));
                    }
                    return;
                } catch (Exception e) {
                    logger.log("ERROR", "Update", "Error checking update", e);
                    return;
                }
            default:
                UpdateProgressActivity activity2 = (UpdateProgressActivity) subject;
                String message2 = (String) payload;
                StreamHelpers.checkParameterNotNull(activity2, "this$0");
                // On failure, the error is shown only if the activity has not already finished. A
                // generic message is used when none was supplied.
                if (success) {
                    activity2.finishWithRelaunch();
                } else if (!activity2.finished) {
                    activity2.showError(message2 == null ? "Installation échouée" : message2);
                }
                return;
        }
    }

    public UpdateTask(Function2 subject, boolean success, ResultHolder payload) {
        mode = 0;
        this.subject = subject;
        this.success = success;
        this.payload = payload;
    }

    /**
     * Mode 2 constructor: payload is the optional error message and success is the install
     * outcome.
     */
    public UpdateTask(boolean success, UpdateProgressActivity subject, String payload) {
        mode = 2;
        this.success = success;
        this.subject = subject;
        this.payload = payload;
    }
}
