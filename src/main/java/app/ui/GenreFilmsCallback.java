/*
 * Callback for a genre film screen, with the behaviour picked by variant. Variants 0 to 3 receive
 * a list of films, which may arrive off the UI thread, and hand it to the UI thread through
 * GenreFilmsUpdateTask. Variant 4 handles a tapped HistoryFilm, opening it either as a series or
 * as a film search depending on the activity's forSeries flag. Any other variant writes the
 * received page straight into filmsAdapter.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;

import com.ixvevel.cerystreamv2.GenreFilmsActivity;
import com.ixvevel.cerystreamv2.HistoryFilm;

import java.util.List;

public final class GenreFilmsCallback extends Lambda implements Function1 {
    public final int variant;
    public final GenreFilmsActivity activity;

    public GenreFilmsCallback(GenreFilmsActivity genreFilmsActivity, int i) {
        // Arity 1 for the Kotlin Lambda base, matching invoke(Object).
        super(1);
        this.variant = i;
        this.activity = genreFilmsActivity;
    }

    public final void onFilms(List list) {
        int variant = this.variant;
        GenreFilmsActivity genreFilmsActivity = this.activity;
        switch (variant) {
            case 0:
                StreamHelpers.checkParameterNotNull(list, "films");
                // getClass() does not affect the result; it only throws a NullPointerException if
                // the activity reference is null.
                genreFilmsActivity.getClass();
                // The last argument passed to GenreFilmsUpdateTask is 0 for variants 0 and 2 and 1
                // for variants 1 and 3.
                genreFilmsActivity.runOnUiThread(new GenreFilmsUpdateTask(genreFilmsActivity, list, 0));
                return;
            case 1:
                StreamHelpers.checkParameterNotNull(list, "films");
                genreFilmsActivity.getClass();
                genreFilmsActivity.runOnUiThread(new GenreFilmsUpdateTask(genreFilmsActivity, list, 1));
                return;
            case 2:
                StreamHelpers.checkParameterNotNull(list, "films");
                genreFilmsActivity.getClass();
                genreFilmsActivity.runOnUiThread(new GenreFilmsUpdateTask(genreFilmsActivity, list, 0));
                return;
            case 3:
                StreamHelpers.checkParameterNotNull(list, "films");
                genreFilmsActivity.getClass();
                genreFilmsActivity.runOnUiThread(new GenreFilmsUpdateTask(genreFilmsActivity, list, 1));
                return;
            default:
                // Unlike variants 0 to 3, this branch does not post to the UI thread; it replaces
                // filmsAdapter's items on whatever thread called invoke.
                StreamHelpers.checkParameterNotNull(list, "page");
                MultiTypeAdapter multiTypeAdapter = genreFilmsActivity.filmsAdapter;
                if (multiTypeAdapter != null) {
                    multiTypeAdapter.setItems(list);
                    return;
                } else {
                    StreamHelpers.throwUninitialized("filmsAdapter");
                    throw null;
                }
        }
    }

    @Override // app.functions.Function1
    public final Object invoke(Object obj) {
        // Variant 4 is the only case that does not delegate to onFilms. It expects a HistoryFilm,
        // so passing a List to variant 4, or anything but a List to the others, fails with
        // ClassCastException.
        switch (this.variant) {
            case 0:
                onFilms((List) obj);
                return Unit.INSTANCE;
            case 1:
                onFilms((List) obj);
                return Unit.INSTANCE;
            case 2:
                onFilms((List) obj);
                return Unit.INSTANCE;
            case 3:
                onFilms((List) obj);
                return Unit.INSTANCE;
            case 4:
                HistoryFilm historyFilm = (HistoryFilm) obj;
                StreamHelpers.checkParameterNotNull(historyFilm, "film");
                GenreFilmsActivity genreFilmsActivity = this.activity;
                // forSeries selects AppUtils.openSeries, and otherwise
                // StreamHelpers.openFilmSearch is used. Both receive the film, its title, false
                // and the activity's logger, which must already be initialised.
                if (genreFilmsActivity.forSeries) {
                    String title = historyFilm.getTitle();
                    RemoteLogger logger = genreFilmsActivity.logger;
                    if (logger == null) {
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                    AppUtils.openSeries(genreFilmsActivity, historyFilm, title, false, logger);
                } else {
                    String title2 = historyFilm.getTitle();
                    RemoteLogger logger2 = genreFilmsActivity.logger;
                    if (logger2 == null) {
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                    StreamHelpers.openFilmSearch(genreFilmsActivity, historyFilm, title2, false, logger2);
                }
                return Unit.INSTANCE;
            default:
                onFilms((List) obj);
                return Unit.INSTANCE;
        }
    }
}
