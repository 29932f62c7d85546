/*
 * Cleanup callback for series navigation. According to its log texts, it runs when a seasons
 * (variant 0), players (1) or episodes (any other value) callback finds its activity dead. Each
 * variant dismisses the loading dialog if it is still showing, then resets the process-wide
 * AppUtils.loadingBusy flag. The release is logged only when the flag was actually set. Apart from
 * the log text, the three variants behave identically.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class SeriesLoadingReleaser extends Lambda implements Function0 {
    public final int variant;
    public final AlertDialog dialog;
    public final RemoteLogger logger;

    public SeriesLoadingReleaser(AlertDialog loadingDialog, RemoteLogger remoteLogger, int i) {
        super(0);
        this.variant = i;
        this.dialog = loadingDialog;
        this.logger = remoteLogger;
    }

    public final void release() {
        switch (this.variant) {
            case 0:
                AlertDialog loadingDialog = this.dialog;
                // The dialog may be null. Exceptions from isShowing or dismiss are swallowed, so a
                // failing dismiss never stops loadingBusy from being reset.
                if (loadingDialog != null) {
                    try {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception unused) {
                    }
                }
                RemoteLogger remoteLogger = this.logger;
                // The check makes release repeatable: a second call, or one after another path has
                // already cleared the flag, neither logs nor writes anything.
                if (AppUtils.loadingBusy) {
                    AppUtils.loadingBusy = false;
                    AppUtils companion = RemoteLogger.companion;
                    remoteLogger.log("INFO", "SeriesNavigation", "loadingBusy=false (callback saisons activité morte)", null);
                    DebugLog.addLogEntry("SeriesNav releaseBusy callback saisons activité morte");
                }
                break;
            case 1:
                AlertDialog loadingDialog2 = this.dialog;
                if (loadingDialog2 != null) {
                    try {
                        if (loadingDialog2.isShowing()) {
                            loadingDialog2.dismiss();
                        }
                    } catch (Exception unused2) {
                    }
                }
                RemoteLogger remoteLogger2 = this.logger;
                if (AppUtils.loadingBusy) {
                    // Same reset as variant 0, logged with the players text.
                    AppUtils.loadingBusy = false;
                    remoteLogger2.log("INFO", "SeriesNavigation", "loadingBusy=false (callback lecteurs activité morte)", null);
                    DebugLog.addLogEntry("SeriesNav releaseBusy callback lecteurs activité morte");
                }
                break;
            default:
                AlertDialog loadingDialog3 = this.dialog;
                if (loadingDialog3 != null) {
                    try {
                        if (loadingDialog3.isShowing()) {
                            loadingDialog3.dismiss();
                        }
                    } catch (Exception unused3) {
                    }
                }
                RemoteLogger remoteLogger3 = this.logger;
                if (AppUtils.loadingBusy) {
                    // Same reset again, logged with the episodes text.
                    AppUtils.loadingBusy = false;
                    remoteLogger3.log("INFO", "SeriesNavigation", "loadingBusy=false (callback épisodes activité morte)", null);
                    DebugLog.addLogEntry("SeriesNav releaseBusy callback épisodes activité morte");
                }
                break;
        }
    }

    @Override // app.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                release();
                return Unit.INSTANCE;
            case 1:
                release();
                return Unit.INSTANCE;
            default:
                release();
                return Unit.INSTANCE;
        }
    }
}
