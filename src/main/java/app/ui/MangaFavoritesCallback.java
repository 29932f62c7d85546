/*
 * One callback class with two jobs on the manga favorites screen, chosen by mode. Mode 0 takes a
 * clicked HistoryFilm and opens a manga search for its title through AppUtils.openMangaSearch,
 * passing false and the activity's logger. Any other mode takes a loaded page list and replaces
 * the favorites adapter's items with it. Both read late-set fields on the activity, so they must
 * run only after the activity has assigned its logger and adapter.
 */
package app.ui;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.MangaFavoritesActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class MangaFavoritesCallback extends Lambda implements Function1 {
    public final int mode;

    public final MangaFavoritesActivity activity;

    public MangaFavoritesCallback(MangaFavoritesActivity mangaFavoritesActivity, int i) {
        super(1);
        this.mode = i;
        this.activity = mangaFavoritesActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        MangaFavoritesActivity mangaFavoritesActivity = this.activity;
        switch (this.mode) {
            case 0:
                HistoryFilm historyFilm = (HistoryFilm) obj;
                StreamHelpers.checkParameterNotNull(historyFilm, "manga");
                String title = historyFilm.getTitle();
                RemoteLogger remoteLogger = mangaFavoritesActivity.logger;
                // A null logger ends the call with an exception, either from the helper or from
                // the throw, and the search is not opened.
                if (remoteLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                AppUtils.openMangaSearch(mangaFavoritesActivity, historyFilm, title, false, remoteLogger);
                return unit;
            default:
                List list = (List) obj;
                StreamHelpers.checkParameterNotNull(list, "page");
                MultiTypeAdapter multiTypeAdapter = mangaFavoritesActivity.favoritesAdapter;
                // The same rule applies to the adapter: a page arriving while it is still null
                // throws instead of being dropped.
                if (multiTypeAdapter != null) {
                    multiTypeAdapter.setItems(list);
                    return unit;
                }
                StreamHelpers.throwUninitialized("adapter");
                throw null;
        }
    }
}
