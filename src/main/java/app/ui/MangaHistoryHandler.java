/*
 * Callback for the manga history screen, with two roles chosen by kind. Kind 0 receives a
 * HistoryFilm and opens a manga search with its title and the activity's logger. Any other kind
 * receives a list page, puts it into the history adapter and then updates the clear button's
 * focus. Both paths need a late-set activity field; if it is null, throwUninitialized is called.
 */
package app.ui;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.MangaHistoryActivity;

import app.shared.StreamHelpers;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class MangaHistoryHandler extends Lambda implements Function1 {
    public final int kind;
    public final MangaHistoryActivity activity;

    public MangaHistoryHandler(MangaHistoryActivity mangaHistoryActivity, int i2) {
        super(1);
        this.kind = i2;
        this.activity = mangaHistoryActivity;
    }

    @Override // callbacks.ResultCallback
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                // The argument's type depends on kind: a HistoryFilm for 0 and a List otherwise. A
                // mismatch throws ClassCastException.
                HistoryFilm film = (HistoryFilm) obj;
                StreamHelpers.checkParameterNotNull(film, "manga");
                String title = film.getTitle();
                RemoteLogger remoteLogger = this.activity.logger;
                if (remoteLogger != null) {
                    AppUtils.openMangaSearch(this.activity, film, title, true, remoteLogger);
                    return unit;
                }
                StreamHelpers.throwUninitialized("logger");
                throw null;
            default:
                List page = (List) obj;
                StreamHelpers.checkParameterNotNull(page, "page");
                MultiTypeAdapter multiTypeAdapter = this.activity.historyAdapter;
                if (multiTypeAdapter != null) {
                    multiTypeAdapter.setItems(page);
                    // Focus is updated after setItems, so it sees the new page contents.
                    this.activity.updateClearButtonFocus();
                    return unit;
                }
                StreamHelpers.throwUninitialized("historyAdapter");
                throw null;
        }
    }
}
