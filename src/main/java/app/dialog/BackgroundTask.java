/*
 * Runs one of three background jobs on a given context, chosen by kind. Kind 0 moves app locales
 * stored by AppCompat to the platform LocaleManager once, on Android 13 and later. Kind 1 asks the
 * backup service whether a device transfer is waiting and posts a start prompt to the main thread.
 * Any other kind compares the published app version with the installed one and posts an update
 * alert. The network jobs swallow or log their failures, so a failed run only means that nothing
 * is shown.
 */
package app.dialog;

import app.ui.VersionChecker;
import app.ui.DeviceBackupClient;
import app.ui.TransferStartRunnable;
import app.ui.RemoteLogger;
import app.ui.AlertPrefs;
import app.ui.TextHelpers;
import app.shared.StreamHelpers;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.core.app.AppLocalesStorageHelper;
import app.device.DeviceInfo;

import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;

import com.ixvevel.cerystreamv2.TransferProgressActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
    /**
     * 0 selects locale migration, 1 the transfer check, and any other value the update check.
     */
    public final int kind;
    public final Context context;

    public BackgroundTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context = this.context;
        switch (this.kind) {
            case 0:
                if (Build.VERSION.SDK_INT >= 33) {
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // 1 is COMPONENT_ENABLED_STATE_ENABLED. Once the component is enabled, this
                    // work is skipped, so the migration runs only once.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        LocaleListCompat locales = AppCompatDelegate.getApplicationLocales();
                        // Stored locales are copied only when the framework has none set, so
                        // locales the user picked through the system are never overwritten.
                        if (locales.isEmpty()) {
                            String storedLocales = AppLocalesStorageHelper.readLocales(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                ((LocaleManager) systemService).setApplicationLocales(LocaleList.forLanguageTags(storedLocales));
                            }
                        }
                        // The component is enabled even when no locales were copied. The final 1
                        // is DONT_KILL_APP, so the process keeps running.
                        context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                return;
            case 1:
                {
                    List backupUrls = DeviceBackupClient.backupUrls;
                    try {
                        StreamHelpers.checkNotNull(context);
                        String transferKey = DeviceInfo.transferKey(context);
                        // An empty transfer key means the device has no pending transfer, so no
                        // request is made.
                        if (transferKey.length() != 0) {
                            JSONObject status = DeviceBackupClient.fetchStatus(transferKey);
                            if (status != null && status.optBoolean("ok", false)) {
                                JSONObject transfer = status.optJSONObject("transfer");
                                if (transfer != null) {
                                    String role = transfer.optString("role", "");
                                    String state = transfer.optString("status", "");
                                    int transferId = transfer.optInt("id", 0);
                                    StreamHelpers.checkNotNull(role);
                                    // A prompt needs a non-empty role and a positive id, no
                                    // transfer screen already open, and no done flag for this
                                    // transfer. For role source and id 42 that flag is the
                                    // preference transfer_done_source_42.
                                    if (role.length() != 0 && transferId > 0 && !TransferProgressActivity.isActive.get() && (transferId
                                            <= 0 || !context.getSharedPreferences("device_transfer_state", Context.MODE_PRIVATE)
                                            .getBoolean("transfer_done_" + role + "_" + transferId, false))) {
                                        int sourceProgress = transfer.optInt("sourceProgress", 0);
                                        int targetProgress = transfer.optInt("targetProgress", 0);
                                        // A source is prompted only while in pending_export with
                                        // sourceProgress under 100, and a target only while in
                                        // pending_restore with targetProgress under 100. Any other
                                        // role is never prompted.
                                        if ((StreamHelpers.areEqual(role, "source") ? StreamHelpers.areEqual(state, "pending_export") && sourceProgress < 100
                                                : StreamHelpers.areEqual(role, "target") && StreamHelpers.areEqual(state, "pending_restore")
                                                && targetProgress < 100) && DeviceBackupClient.promptShown.compareAndSet(false, true)) {
                                            // The prompt is posted to the main looper because this
                                            // job is not running on the UI thread.
                                            new Handler(Looper.getMainLooper()).post(new TransferStartRunnable(context, 0, role));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {}
                    return;
                }
            default:
                {
                    ExecutorService executor = VersionChecker.executor;
                    StreamHelpers.checkParameterNotNull(context, "$context");
                    try {
                        String versionJson = VersionChecker.fetchVersionJson(context);
                        if (versionJson != null) {
                            // Reads the entry for this app from the version JSON. A missing key or
                            // field throws, and the warning below logs it.
                            JSONObject jsonObject = new JSONObject(versionJson).getJSONObject("CeryStreamV2");
                            long latestVersionCode = jsonObject.getLong("versionCode");
                            String string = jsonObject.getString("version");
                            long installedVersionCode = StreamHelpers.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
                            SharedPreferences sharedPreferences = context.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE);
                            // Example: published code 12 against installed 11 leads to an alert,
                            // while 11 against 11 does not.
                            if (latestVersionCode > installedVersionCode) {
                                // The last alerted version name is remembered, so the same update
                                // is announced only once, and only when AlertPrefs allows alerts.
                                if (!StreamHelpers.areEqual(sharedPreferences.getString("update_alert_last_chirp_version", null),
                                        string) && AlertPrefs.canAlert(context)) {
                                    // The version is saved before the alert is posted, so a second
                                    // run that overlaps this one does not alert again.
                                    sharedPreferences.edit().putString("update_alert_last_chirp_version", string)
                                            .apply();
                                    VersionChecker.mainHandler.post(new TransferStartRunnable(context, 1, string));
                                }
                            } else {
                                // Once the app is up to date, the remembered version is cleared,
                                // so a later update with the same name can alert again.
                                sharedPreferences.edit().remove("update_alert_last_chirp_version").apply();
                            }
                        }
                    } catch (Exception e) {
                        RemoteLogger.companion.getLogger(context).log("WARN", "Update", TextHelpers.concatTwo("UpdateAlertMonitor: ", e.getMessage()), null);
                    }
                    return;
                }
        }
    }
}
