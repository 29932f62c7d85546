/*
 * Cancel action run when the user backs out of a running search, with mode choosing film (0),
 * manga (1) or series (any other). Each mode logs an INFO line naming the query to RemoteLogger.
 * The film mode also adds a DebugLog entry. The series mode first clears the shared
 * AppUtils.loadingBusy flag when it is set.
 */
package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import java.text.SimpleDateFormat;

public final class SearchCancelCallback extends Lambda implements Function0 {
    public final int mode;
    public final RemoteLogger logger;
    public final String query;

    public SearchCancelCallback(RemoteLogger logger, String query, int mode) {
        super(0);
        this.mode = mode;
        this.logger = logger;
        this.query = query;
    }

    @Override
    public final Object invoke() {
        // All branches call onCancel, which does its own mode dispatch.
        switch (mode) {
            case 0:
                onCancel();
                return Unit.INSTANCE;
            case 1:
                onCancel();
                return Unit.INSTANCE;
            default:
                onCancel();
                return Unit.INSTANCE;
        }
    }

    public void onCancel() {
        switch (mode) {
            case 0:{
                RemoteLogger logger = this.logger;
                // The query is framed in « » guillemets inside the log text.
                String str = TextHelpers.finish(new StringBuilder("BACK/annulation pendant recherche « "), this.query, " »");
                logger.log("INFO", "FilmNavigation", str, null);
                SimpleDateFormat format = DebugLog.timeFormat;
                DebugLog.addLogEntry("FilmNav cancel search " + query);
                break;
            }
            case 1: {
                RemoteLogger logger2 = logger;
                String str2 = TextHelpers.finish(new StringBuilder("BACK/annulation pendant recherche « "), this.query, " »");
                logger2.log("INFO", "MangaNavigation", str2, null);
                break;
            }

            default: {
                // Only a flag that is set gets cleared and logged, so repeated cancels log the
                // release at most once.
                if (AppUtils.loadingBusy) {
                    AppUtils.loadingBusy = false;
                    RemoteLogger logger3 = this.logger;
                    logger3.log("INFO", "SeriesNavigation", "loadingBusy=false (cancel enrich séries)", null);
                    DebugLog.addLogEntry("SeriesNav releaseBusy cancel enrich séries");
                }
                RemoteLogger logger4 = this.logger;
                // The series text speaks of an enrichment step rather than a search, and is logged
                // whether or not the flag was set.
                String str3 = TextHelpers.concatThree("BACK/annulation pendant enrichissement « ", this.query, " »");
                logger4.log("INFO", "SeriesNavigation", str3, null);
            }

        }
    }
}
