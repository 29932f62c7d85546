/*
 * Function1 callback for the series favorites screen, branching on a kind fixed at construction. A
 * clicked series is opened with AppUtils.openSeries, passing its title, the flag false and the
 * activity's logger. A page list replaces the activity adapter's items through setItems.
 */
package app.ui;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.SeriesFavoritesActivity;

import java.util.List;

// kind 0 opens a clicked series, any other kind pushes a page into the adapter.
public final class SeriesFavoritesCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final SeriesFavoritesActivity activity;

    public SeriesFavoritesCallback(SeriesFavoritesActivity activity, int i) {
        super(1);
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                HistoryFilm historyFilm = (HistoryFilm) obj;
                app.shared.StreamHelpers.checkParameterNotNull(historyFilm, "series");
                SeriesFavoritesActivity seriesFavoritesActivity = this.activity;
                String title = historyFilm.getTitle();
                // The logger is read from the activity at click time, not captured at
                // construction, so a logger assigned after this callback was created is still
                // used. A null logger throws.
                RemoteLogger remoteLogger = this.activity.logger;
                if (remoteLogger != null) {
                    AppUtils.openSeries(seriesFavoritesActivity, historyFilm, title, false, remoteLogger);
                    return unit;
                }
                app.shared.StreamHelpers.throwUninitialized("logger");
                throw null;
            default:
                List list = (List) obj;
                // Only a null page fails this check; an adapter that is still null throws below.
                app.shared.StreamHelpers.checkParameterNotNull(list, "page");
                MultiTypeAdapter multiTypeAdapter = this.activity.adapter;
                if (multiTypeAdapter != null) {
                    multiTypeAdapter.setItems(list);
                    return unit;
                }
                app.shared.StreamHelpers.throwUninitialized("adapter");
                throw null;
        }
    }
}
