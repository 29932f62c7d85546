/*
 * Function1 callback for the saga films screen, whose behaviour is fixed by kind. Lists reach
 * deliverFilms, which switches on kind again: kind 1 hands the enriched list to the UI thread, and
 * any other kind replaces the films adapter's contents directly. Saga and film items instead start
 * a new saga screen or a film search.
 */
package app.ui;

import android.content.Intent;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.SagaFilmsActivity;

import java.util.List;

// kind 0 opens another saga, 1 applies enriched films, 2 opens a film, any other kind shows a page.
public final class SagaFilmsHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final SagaFilmsActivity activity;

    public SagaFilmsHandler(SagaFilmsActivity sagaFilmsActivity, int i) {
        super(1);
        this.kind = i;
        this.activity = sagaFilmsActivity;
    }

    /**
     * Only kind 1 switches to the UI thread, by wrapping the list in an ActionRunnable with code
     * 26; every other kind edits the adapter on the calling thread.
     */
    public final void deliverFilms(List list) {
        int i = this.kind;
        SagaFilmsActivity sagaFilmsActivity = this.activity;
        switch (i) {
            case 1:
                app.shared.StreamHelpers.checkParameterNotNull(list, "enriched");
                sagaFilmsActivity.runOnUiThread(new app.dialog.ActionRunnable(sagaFilmsActivity, 26, list));
                return;
            default:
                app.shared.StreamHelpers.checkParameterNotNull(list, "page");
                MixedResultsAdapter mixedResultsAdapter = sagaFilmsActivity.filmsAdapter;
                if (mixedResultsAdapter != null) {
                    List list2 = mixedResultsAdapter.items;
                    // The adapter's own list is cleared and refilled in place, then a single
                    // notifyDataSetChanged redraws everything. An empty page leaves the adapter
                    // empty.
                    list2.clear();
                    list2.addAll(list);
                    mixedResultsAdapter.notifyDataSetChanged();
                    return;
                }
                app.shared.StreamHelpers.throwUninitialized("filmsAdapter");
                throw null;
        }
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        int i = this.kind;
        SagaFilmsActivity sagaFilmsActivity = this.activity;
        switch (i) {
            case 0:
                SagaResult sagaResult = (SagaResult) obj;
                app.shared.StreamHelpers.checkParameterNotNull(sagaResult, "other");
                // The picked saga opens in a fresh instance of this same activity, which receives
                // the saga's id, name and genre tag as extras.
                Intent intent = new Intent(sagaFilmsActivity, SagaFilmsActivity.class);
                intent.putExtra("sagaId", sagaResult.sagaId);
                intent.putExtra("sagaName", sagaResult.name);
                intent.putExtra("sagaGenreTag", sagaResult.genreTag);
                sagaFilmsActivity.startActivity(intent);
                return unit;
            case 1:
                deliverFilms((List) obj);
                return unit;
            case 2:
                HistoryFilm historyFilm = (HistoryFilm) obj;
                app.shared.StreamHelpers.checkParameterNotNull(historyFilm, "film");
                String title = historyFilm.getTitle();
                RemoteLogger remoteLogger = sagaFilmsActivity.logger;
                if (remoteLogger != null) {
                    // The film's title is passed alongside the film with the flag false. The
                    // activity's logger must be set, or the branch throws instead of searching.
                    app.shared.StreamHelpers.openFilmSearch(sagaFilmsActivity, historyFilm, title, false, remoteLogger);
                    return unit;
                }
                app.shared.StreamHelpers.throwUninitialized("logger");
                throw null;
            default:
                deliverFilms((List) obj);
                return unit;
        }
    }
}
