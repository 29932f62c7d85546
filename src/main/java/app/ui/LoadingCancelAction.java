/*
 * Cancels a series loading dialog: it clears the shared AppUtils.loadingBusy flag if it is set,
 * logging that release both remotely and to DebugLog, then logs the cancel itself. Kind 0, 1 and
 * any other value differ only in their messages, which name the seasons, lecteurs or épisodes
 * dialog. invoke delegates to cancelLoading for every kind and returns Unit, so the object serves
 * as a Kotlin no-argument callback.
 */
package app.ui;

/** Releases the series navigation busy flag when a loading dialog is cancelled. */
public final class LoadingCancelAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int kind;

    public final RemoteLogger logger;

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // All three branches make the same call; kind only matters inside cancelLoading.
        switch (this.kind) {
            case 0:
                cancelLoading();
                return unit;
            case 1:
                cancelLoading();
                return unit;
            default:
                cancelLoading();
                return unit;
        }
    }

    public LoadingCancelAction(RemoteLogger remoteLogger, int kind) {
        // Arity 0 matches Function0; the logger is kept to report the cancel later.
        super(0);
        this.kind = kind;
        this.logger = remoteLogger;
    }

    public final void cancelLoading() {
        switch (this.kind) {
            case 0: {
                RemoteLogger remoteLogger = this.logger;
                // The release lines are written only when the flag was set, so a second cancel
                // just logs the BACK line below.
                if (AppUtils.loadingBusy) {
                    AppUtils.loadingBusy = false;
                    remoteLogger.log("INFO", "SeriesNavigation", "loadingBusy=false (cancel dialogue saisons)", null);
                    DebugLog.addLogEntry("SeriesNav releaseBusy cancel dialogue saisons");
                }
                // Logged on every cancel, whether or not the flag was set.
                this.logger.log("INFO", "SeriesNavigation", "BACK/annulation pendant chargement saisons", null);
                return;
            }
            case 1: {
                RemoteLogger remoteLogger = this.logger;
                if (AppUtils.loadingBusy) {
                    AppUtils.loadingBusy = false;
                    remoteLogger.log("INFO", "SeriesNavigation", "loadingBusy=false (cancel dialogue lecteurs)", null);
                    DebugLog.addLogEntry("SeriesNav releaseBusy cancel dialogue lecteurs");
                }
                this.logger.log("INFO", "SeriesNavigation", "BACK/annulation pendant chargement lecteurs", null);
                return;
            }
            default: {
                RemoteLogger remoteLogger = this.logger;
                if (AppUtils.loadingBusy) {
                    AppUtils.loadingBusy = false;
                    remoteLogger.log("INFO", "SeriesNavigation", "loadingBusy=false (cancel dialogue \u00e9pisodes)", null);
                    DebugLog.addLogEntry("SeriesNav releaseBusy cancel dialogue \u00e9pisodes");
                }
                this.logger.log("INFO", "SeriesNavigation", "BACK/annulation pendant chargement épisodes", null);
                return;
            }
        }
    }
}
