/*
 * A Runnable step of the APK install flow that reads and sets the static flags held by
 * ApkInstallHelper. Mode 0 retries installation through a VIEW intent, unless installation has
 * started, the activity is gone, or a confirmation was already offered. Any other mode is a
 * watchdog for a PackageInstaller session that gave no answer: it aborts if a confirmation is
 * pending, and otherwise falls back once to the VIEW intent. Both branches set awaitingResult and
 * fallbackTried before installing, so a later run treats the fallback as already used.
 */
package app.ui;

import android.app.Activity;

import java.io.File;
import java.util.List;

public final class InstallRetryTask implements Runnable {
    // 0: retry the VIEW install, otherwise: PackageInstaller watchdog
    public final int mode;
    public final Activity activity;
    public final String logModule;
    public final File apkFile;

    public InstallRetryTask(final Activity activity, final String logModule, final File apkFile, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.logModule = logModule;
        this.apkFile = apkFile;
    }

    @Override
    public final void run() {
        final int mode = this.mode;
        final File c = this.apkFile;
        final String b = this.logModule;
        final Activity a = this.activity;
        switch (mode) {
            case 0:
                app.shared.StreamHelpers.checkParameterNotNull(a, "$activity");
                app.shared.StreamHelpers.checkParameterNotNull(b, "$logModule");
                app.shared.StreamHelpers.checkParameterNotNull(c, "$apkFile");
                if (!ApkInstallHelper.installStarted) {
                    if (!a.isFinishing() && !a.isDestroyed()) {
                        // When both flags are true, a VIEW confirmation was already offered, so a
                        // second one is not opened.
                        if (ApkInstallHelper.awaitingResult && ApkInstallHelper.fallbackTried) {
                            RemoteLogger.companion.get(a).log("INFO", b, "retryViewInstall ignoré (confirmation déjà proposée)", null);
                        } else {
                            // The flags are set before the install call, so any retry that reaches
                            // this point again is stopped by the check above.
                            ApkInstallHelper.awaitingResult = true;
                            ApkInstallHelper.fallbackTried = true;
                            ApkInstallHelper.installViaViewIntentFast(a, c, b);
                        }
                    }
                }
                return;
            default:
                app.shared.StreamHelpers.checkParameterNotNull(a, "$activity");
                app.shared.StreamHelpers.checkParameterNotNull(b, "$logModule");
                app.shared.StreamHelpers.checkParameterNotNull(c, "$staged");
                // The watchdog acts only while a PackageInstaller callback is still pending and
                // installation has not started; otherwise it does nothing.
                if (ApkInstallHelper.pendingCallback != null && !ApkInstallHelper.installStarted) {
                    final boolean awaiting = ApkInstallHelper.awaitingResult;
                    if (awaiting) {
                        RemoteLogger.companion.get(a).log("INFO", b, "PackageInstaller watchdog — confirmation déjà proposée, pas de repli", null);
                        // The pending callback goes to abortInstall with a message telling the
                        // user to retry from the update menu.
                        ApkInstallHelper.abortInstall(a, ApkInstallHelper.pendingCallback, "Confirmation installation non validée — réessayez via Menu → Mise à jour");
                    } else {
                        RemoteLogger.companion.get(a).log("WARN", b, "PackageInstaller sans réponse — repli VIEW unique", null);
                        // These flags are set even when the activity is finishing, so a later
                        // mode-0 retry is ignored in that case too.
                        ApkInstallHelper.fallbackTried = true;
                        ApkInstallHelper.awaitingResult = true;
                        if (!a.isFinishing() && !a.isDestroyed()) {
                            // Any pendingSessionCallback runs just before the VIEW fallback
                            // starts.
                            final kotlin.jvm.functions.Function0 sessionCallback = ApkInstallHelper.pendingSessionCallback;
                            if (sessionCallback != null) {
                                sessionCallback.invoke();
                            }
                            ApkInstallHelper.installViaViewIntent(a, c, b);
                        }
                    }
                }
                return;
        }
    }
}
