/*
 * Cancels a pending navigation step for a query when its screen closes. First it dismisses the
 * given loading dialog if one is showing, then it logs a WARN with the query in guillemets. Kind 0
 * reports a cancelled film search and also writes a DebugLog entry. Any other kind reports
 * cancelled series enrichment and first clears the global AppUtils.loadingBusy flag if it is set.
 * invoke only forwards to perform.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.text.SimpleDateFormat;

public final class CancelSearchAction extends Lambda implements Function0 {
    /**
     * 0 is the film-search cancel path, and any other value is the series-enrichment cancel path.
     */
    public final int kind;

    public final AlertDialog dialog;

    public final RemoteLogger logger;

    public final String query;

    public CancelSearchAction(AlertDialog loadingDialog, RemoteLogger remoteLogger, String str, int i2) {
        super(0);
        this.kind = i2;
        this.dialog = loadingDialog;
        this.logger = remoteLogger;
        this.query = str;
    }

    @Override // callbacks.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                perform();
                return unit;
            default:
                perform();
                return unit;
        }
    }

    public final void perform() {
        switch (this.kind) {
            case 0:
                AlertDialog loadingDialog = this.dialog;
                // The dialog may be null. Errors from isShowing or dismiss are swallowed so that
                // the logging below still runs, for example when the window is already gone.
                if (loadingDialog != null) {
                    try {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception unused) {
                    }
                }
                RemoteLogger remoteLogger = this.logger;
                StringBuilder builder = new StringBuilder("Recherche annul\u00e9e (activit\u00e9 ferm\u00e9e / BACK) pour \u00ab ");
                String searchQuery = this.query;
                // This builds, for example, Recherche annulée (activité fermée / BACK) pour «
                // query ».
                String m = TextHelpers.finish(builder, searchQuery, " \u00bb");
                remoteLogger.log("WARN", "FilmNavigation", m, null);
                SimpleDateFormat simpleDateFormat = DebugLog.timeFormat;
                DebugLog.addLogEntry("FilmNav search cancelled BACK " + searchQuery);
                return;
            default:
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
                // The flag is cleared and logged only when it is set, so a second cancel does not
                // log the release again.
                if (AppUtils.loadingBusy) {
                    AppUtils.loadingBusy = false;
                    remoteLogger2.log("INFO", "SeriesNavigation", "loadingBusy=false (enrich activit\u00e9 ferm\u00e9e)", null);
                    DebugLog.addLogEntry("SeriesNav releaseBusy enrich activit\u00e9 ferm\u00e9e");
                }
                RemoteLogger remoteLogger3 = this.logger;
                // The WARN is logged whether or not the busy flag was set.
                String m2 = TextHelpers.buildThree("Enrichissement annul\u00e9 (activit\u00e9 ferm\u00e9e / BACK) pour \u00ab ", this.query, " \u00bb");
                remoteLogger3.log("WARN", "SeriesNavigation", m2, null);
                return;
        }
    }
}
