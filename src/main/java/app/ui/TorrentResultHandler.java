/*
 * Function1 callback for the torrent results screen whose behaviour depends on mode: mode 0
 * handles a chosen SearchResult, and any other mode loads a page of results into the activity's
 * adapter. It reads the activity's late-initialized logger and resultsAdapter, and stops with an
 * uninitialized error if either is still unset.
 */
package app.ui;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;
import com.ixvevel.cerystreamv2.TorrentsResultsActivity;
import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.util.List;

import app.shared.StreamHelpers;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.cynovan.CynoVanSource;
import app.text.StringUtils;

public final class TorrentResultHandler extends Lambda implements Function1 {
    public final int mode;
    public final TorrentsResultsActivity activity;

    public TorrentResultHandler(TorrentsResultsActivity activity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object input) {
        Unit unit = Unit.INSTANCE;
        int mode = this.mode;
        TorrentsResultsActivity activity = this.activity;
        switch (mode) {
            case 0:
                SearchResult result = (SearchResult) input;
                StreamHelpers.checkParameterNotNull(result, "result");
                RemoteLogger logger = activity.logger;
                if (logger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                String message = TextHelpers.concatTwo("Selected result: ", result.getTitle());
                AppUtils companion = RemoteLogger.companion;
                logger.log("INFO", "TorrentsResults", message, null);
                String title = result.getTitle();
                // A blank title falls back to the activity's search query. For example, a result
                // titled "  " is recorded under activity.query instead.
                if (StringUtils.isBlank(title)) {
                    title = activity.query;
                }
                String thumb = result.getThumb();
                String url = result.getUrl();
                CynoVanSource cynoVan = SourceSearchKt.cynoVan;
                // The history entry lists one source, pairing the result URL with the source name
                // derived from that same URL.
                String sourceName = SourceSearchKt.getSourceName(result.getUrl());
                List sources = StreamHelpers.singletonListOf(new HistorySourceEntry(url, sourceName));
                int year = result.getYear();
                new HistoryFilm(title, thumb, sources, year);
                if (activity.logger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                StreamHelpers.checkParameterNotNull(title, "displayQuery");
                // Whatever the result, selection ends in a toast saying torrents are disabled, and
                // nothing is opened.
                AppUtils.showToast(activity, "Torrents désactivés");
                return unit;
            default:
                List page = (List) input;
                StreamHelpers.checkParameterNotNull(page, "page");
                MultiTypeAdapter adapter = activity.resultsAdapter;
                if (adapter == null) {
                    StreamHelpers.throwUninitialized("resultsAdapter");
                    throw null;
                }
                // The adapter's items are replaced by the given page. A null page fails the
                // parameter check first.
                adapter.setItems(page);
                return unit;
        }
    }
}
