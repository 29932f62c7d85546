/*
 * Single-argument Kotlin function for TorrentHistoryActivity: kind 0 handles a chosen torrent
 * history item, and any other kind loads a page of items into the history adapter. Both branches
 * read activity fields that must already be set, and otherwise call throwUninitialized with the
 * missing field's name. Unit is returned on success.
 */
package app.ui;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.TorrentHistoryActivity;

import java.util.List;

public final class TorrentHistoryCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final TorrentHistoryActivity activity;

    public TorrentHistoryCallback(TorrentHistoryActivity activity, int i) {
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
                app.shared.StreamHelpers.checkParameterNotNull(historyFilm, "torrent");
                String title = historyFilm.getTitle();
                // Kind 0 requires the activity's logger to be set and then shows only a fixed
                // toast.
                if (this.activity.logger == null) {
                    app.shared.StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                app.shared.StreamHelpers.checkParameterNotNull(title, "displayQuery");
                AppUtils.showToast(this.activity, "Torrents désactivés");
                return unit;
            default:
                List list = (List) obj;
                app.shared.StreamHelpers.checkParameterNotNull(list, "page");
                TorrentHistoryActivity torrentHistoryActivity = this.activity;
                // The adapter's items are replaced by the page, then updateClearButtonFocus runs;
                // a null adapter goes to throwUninitialized instead.
                MultiTypeAdapter multiTypeAdapter = torrentHistoryActivity.historyAdapter;
                if (multiTypeAdapter != null) {
                    multiTypeAdapter.setItems(list);
                    torrentHistoryActivity.updateClearButtonFocus();
                    return unit;
                }
                app.shared.StreamHelpers.throwUninitialized("historyAdapter");
                throw null;
        }
    }
}
