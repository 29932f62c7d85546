/*
 * Callback serving SeniorFavoritesActivity in four modes chosen by kind. Kind 0 opens a tapped
 * film through StreamHelpers.openFilmSearch and kind 1 through AppUtils.openSeries; both use the
 * film's title, the activity's logger and a false flag. Kind 2 replaces the films list with a
 * loaded page, and any other kind replaces the series list.
 */
package app.ui;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.SeniorFavoritesActivity;

import java.util.List;

import app.shared.StreamHelpers;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class FilmSelectCallback extends Lambda implements Function1 {
    public final int kind;
    public final SeniorFavoritesActivity activity;

    /**
     * Activity comes first and kind second; any kind above 2 selects the series-list branch.
     */
    public FilmSelectCallback(SeniorFavoritesActivity activity, int i) {
        super(1);
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        Object obj2 = this.activity;
        switch (this.kind) {
            case 0:
                HistoryFilm film = (HistoryFilm) obj;
                StreamHelpers.checkParameterNotNull(film, "it");
                SeniorFavoritesActivity seniorFavoritesActivity = (SeniorFavoritesActivity) obj2;
                // getClass only forces a NullPointerException if the activity is null.
                seniorFavoritesActivity.getClass();
                String title = film.getTitle();
                RemoteLogger remoteLogger = seniorFavoritesActivity.logger;
                // The logger must be set before a film is opened; otherwise the call ends in a
                // throw naming logger.
                if (remoteLogger != null) {
                    StreamHelpers.openFilmSearch(seniorFavoritesActivity, film, title, false, remoteLogger);
                    break;
                } else {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
            case 1:
                HistoryFilm film2 = (HistoryFilm) obj;
                StreamHelpers.checkParameterNotNull(film2, "it");
                SeniorFavoritesActivity seniorFavoritesActivity2 = (SeniorFavoritesActivity) obj2;
                seniorFavoritesActivity2.getClass();
                String title2 = film2.getTitle();
                RemoteLogger remoteLogger2 = seniorFavoritesActivity2.logger;
                if (remoteLogger2 != null) {
                    AppUtils.openSeries(seniorFavoritesActivity2, film2, title2, false, remoteLogger2);
                    break;
                } else {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
            case 2:
                List<HistoryFilm> page = (List) obj;
                StreamHelpers.checkParameterNotNull(page, "page");
                SeniorFavoritesActivity seniorFavoritesActivity3 = (SeniorFavoritesActivity) obj2;
                FilmAdapter filmAdapter = seniorFavoritesActivity3.filmsAdapter;
                if (filmAdapter != null) {
                    // The page replaces the adapter's contents wholesale, so an empty page empties
                    // the list and items are never merged.
                    filmAdapter.allResults.clear();
                    filmAdapter.allResults.addAll(page);
                    // notifyDataSetChanged redraws every row, since no finer change is reported.
                    filmAdapter.notifyDataSetChanged();
                    break;
                } else {
                    StreamHelpers.throwUninitialized("filmsAdapter");
                    throw null;
                }
            default:
                List<HistoryFilm> page2 = (List) obj;
                StreamHelpers.checkParameterNotNull(page2, "page");
                SeniorFavoritesActivity seniorFavoritesActivity4 = (SeniorFavoritesActivity) obj2;
                // Same replacement as kind 2 but against seriesAdapter; an unset adapter ends in a
                // throw naming seriesAdapter.
                FilmAdapter filmAdapter2 = seniorFavoritesActivity4.seriesAdapter;
                if (filmAdapter2 != null) {
                    filmAdapter2.allResults.clear();
                    filmAdapter2.allResults.addAll(page2);
                    filmAdapter2.notifyDataSetChanged();
                    break;
                } else {
                    StreamHelpers.throwUninitialized("seriesAdapter");
                    throw null;
                }
        }
        return Unit.INSTANCE;
    }
}
