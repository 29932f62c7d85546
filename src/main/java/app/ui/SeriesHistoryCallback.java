/*
 * One-argument callback for the series history screen whose behavior depends on kind. Kind 0 opens
 * the series the user picked. Any other value gives a loaded page of history to the adapter and
 * then updates focus handling. Each path needs an activity field assigned before invocation
 * (logger for kind 0, historyAdapter otherwise); if it is missing, an uninitialized-property error
 * is reported.
 */
package app.ui;

import app.shared.StreamHelpers;
import kotlin.Unit;
import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.SeriesHistoryActivity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class SeriesHistoryCallback extends Lambda implements Function1 {
    // 0 opens the clicked series, anything else appends a loaded history page
    public final int kind;
    public final SeriesHistoryActivity activity;

    public SeriesHistoryCallback(SeriesHistoryActivity activity, int kind) {
        // Arity 1, matching the single argument of Function1.
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                HistoryFilm film = (HistoryFilm) obj;
                StreamHelpers.checkParameterNotNull(film, "series");
                String title = film.getTitle();
                RemoteLogger logger = this.activity.logger;
                if (logger != null) {
                    AppUtils.openSeries(this.activity, film, title, true, logger);
                    return unit;
                }
                // Reached only when the activity's logger was never assigned.
                StreamHelpers.throwUninitialized("logger");
                throw null;
            }
            default: {
                SeriesHistoryActivity seriesHistoryActivity = this.activity;
                List page = (List) obj;
                StreamHelpers.checkParameterNotNull(page, "page");
                MultiTypeAdapter multiTypeAdapter = seriesHistoryActivity.historyAdapter;
                if (multiTypeAdapter != null) {
                    // The page goes to the adapter before updateClearFocus, so the focus update
                    // runs against the new items.
                    multiTypeAdapter.setItems(page);
                    this.activity.updateClearFocus();
                    return unit;
                }
                StreamHelpers.throwUninitialized("historyAdapter");
                throw null;
            }
        }
    }
}
