package app.ui;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.TorrentHistoryActivity;

import java.util.List;

/**
 * One callback class serves two uses chosen by kind: 0 handles a tapped torrent entry, and any
 * other value receives a page of history items.
 */
public final class TorrentHistoryCallback extends g2.i_2 implements f2.l_2 {
    public final int kind;
    public final TorrentHistoryActivity activity;

    public TorrentHistoryCallback(TorrentHistoryActivity activity, int i) {
        super(1);
        this.kind = i;
        this.activity = activity;
    }

    @Override // f2.l_2
    public final Object invoke(Object obj) {
        t1.h_2 unit = t1.h_2.a;
        switch (this.kind) {
            case 0:
                HistoryFilm historyFilm = (HistoryFilm) obj;
                t1.f_2.F(historyFilm, "torrent");
                String title = historyFilm.getTitle();
                if (this.activity.logger == null) {
                    t1.f_2.T1("logger");
                    throw null;
                }
                t1.f_2.F(title, "displayQuery");
                // No torrent is started here; the user only sees a notice.
                MediaNavigator.showToast(this.activity, "Torrents désactivés");
                return unit;
            default:
                List list = (List) obj;
                t1.f_2.F(list, "page");
                TorrentHistoryActivity torrentHistoryActivity = this.activity;
                MultiTypeAdapter multiTypeAdapter = torrentHistoryActivity.historyAdapter;
                // The adapter must exist by the time a page arrives, or this throws.
                if (multiTypeAdapter != null) {
                    multiTypeAdapter.setItems(list);
                    // Clear-button focus is refreshed after the item list changes.
                    torrentHistoryActivity.updateClearButtonFocus();
                    return unit;
                }
                t1.f_2.T1("historyAdapter");
                throw null;
        }
    }
}
