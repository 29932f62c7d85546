/*
 * Wraps two favorites-screen callbacks in one Kotlin single-argument function whose branch is
 * fixed by the variant given at construction. Variant 0 takes a HistoryFilm and starts a search
 * for its title with the activity's logger. Every other variant takes a list and replaces the
 * activity adapter's items. Both branches return Unit.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;
import com.ixvevel.cerystreamv2.FavoritesActivity;
import com.ixvevel.cerystreamv2.HistoryFilm;

import java.util.List;

public final class FavoritesLambda extends Lambda implements Function1 {
    public final int variant;
    public final FavoritesActivity activity;

    public FavoritesLambda(FavoritesActivity favoritesActivity, int i) {
        super(1);
        this.variant = i;
        this.activity = favoritesActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                HistoryFilm historyFilm = (HistoryFilm) obj;
                String title = historyFilm.getTitle();
                RemoteLogger remoteLogger = this.activity.logger;
                StreamHelpers.openFilmSearch(this.activity, historyFilm, title, false, remoteLogger);
                break;
            default:
                // Any variant other than 0 lands here, so the argument must be a List or the cast
                // throws.
                List list = (List) obj;
                MultiTypeAdapter multiTypeAdapter = this.activity.adapter;
                multiTypeAdapter.setItems(list);
                break;
        }
        return Unit.INSTANCE;
    }
}
