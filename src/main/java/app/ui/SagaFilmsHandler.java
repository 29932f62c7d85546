package app.ui;

import android.content.Intent;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.SagaFilmsActivity;

import java.util.List;

// kind 0 opens another saga, 1 applies enriched films, 2 opens a film, any other kind shows a page.
public final class SagaFilmsHandler extends g2.i_2 implements f2.l_2 {
    public final int kind;
    public final SagaFilmsActivity activity;

    public SagaFilmsHandler(SagaFilmsActivity sagaFilmsActivity, int i) {
        super(1);
        this.kind = i;
        this.activity = sagaFilmsActivity;
    }

    /**
     * Kind 1 hands the list to the activity through runOnUiThread. Every other kind replaces the
     * adapter items on the calling thread.
     */
    public final void deliverFilms(List list) {
        int i = this.kind;
        SagaFilmsActivity sagaFilmsActivity = this.activity;
        switch (i) {
            case 1:
                t1.f_2.F(list, "enriched");
                sagaFilmsActivity.runOnUiThread(new f.i0_2(sagaFilmsActivity, 26, list));
                return;
            default:
                t1.f_2.F(list, "page");
                MixedResultsAdapter mixedResultsAdapter = sagaFilmsActivity.filmsAdapter;
                if (mixedResultsAdapter != null) {
                    List list2 = mixedResultsAdapter.items;
                    // The adapter keeps its own list: clear and addAll copy the page's elements,
                    // so later changes to page do not reach it.
                    list2.clear();
                    list2.addAll(list);
                    // A full refresh follows every replacement, even when the page is empty.
                    mixedResultsAdapter.notifyDataSetChanged();
                    return;
                }
                t1.f_2.T1("filmsAdapter");
                throw null;
        }
    }

    @Override
    public final Object invoke(Object obj) {
        t1.h_2 unit = t1.h_2.a;
        int i = this.kind;
        SagaFilmsActivity sagaFilmsActivity = this.activity;
        switch (i) {
            case 0:
                SagaResult sagaResult = (SagaResult) obj;
                t1.f_2.F(sagaResult, "other");
                // Opens another SagaFilmsActivity on top of this one, carrying the id, name and
                // genre tag as extras.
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
                t1.f_2.F(historyFilm, "film");
                String title = historyFilm.getTitle();
                RemoteLogger remoteLogger = sagaFilmsActivity.logger;
                // c1 is reached only with a non-null logger; otherwise T1 gets "logger" and an
                // exception follows.
                if (remoteLogger != null) {
                    t1.f_2.c1(sagaFilmsActivity, historyFilm, title, false, remoteLogger);
                    return unit;
                }
                t1.f_2.T1("logger");
                throw null;
            default:
                // deliverFilms switches on kind again, so this path replaces the adapter items.
                // Only kind 1 goes through runOnUiThread.
                deliverFilms((List) obj);
                return unit;
        }
    }
}
