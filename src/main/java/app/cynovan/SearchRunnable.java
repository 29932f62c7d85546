/*
 * Runs one search on whatever thread executes it and reports the result through the callback: mode
 * 0 searches films, and any other mode searches series. Both branches trim the query, have the
 * parent provider fetch and parse the search HTML, and log the count and the first five results.
 * The series branch also groups results through AppUtils.tertiaryInstance before reporting. An
 * exception inside the try block is logged and turns into an empty list for the callback. The
 * optional logger is null-checked before every use.
 */
package app.cynovan;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import app.collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import app.shared.StreamHelpers;
import app.text.StringTruncator;
import app.text.StringUtils;
import app.ui.AppUtils;
import app.ui.TextHelpers;

import android.util.Log;

import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.util.List;

// Lance la recherche de films (mode 0) ou de séries (autre mode) et transmet les résultats au callback.
public final class SearchRunnable implements Runnable {

    public final int mode;
    public final String query;
    public final Function2 localLogger;
    public final VideoProvider parent;
    public final Function1 callback;

    /**
     * The constructor parameters come in a different order from the fields: the last argument is
     * the mode.
     */
    public SearchRunnable(String str, Function2 logger2, VideoProvider videoProvider, Function1 resultCallback, int value) {
        this.mode = value;
        this.query = str;
        this.localLogger = logger2;
        this.parent = videoProvider;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        // One empty list serves as the failure result for both branches.
        List emptyResult = CollectionsKt.emptyList();
        if (mode == 0) {
            String query = this.query;
            Function2 localLogger = this.localLogger;
            VideoProvider parent = this.parent;
            Function1 callback = this.callback;

            // These checks run before the try block, so a null query, parent or callback throws
            // out of run without the callback being invoked.
            StreamHelpers.checkParameterNotNull(query, "$query");
            StreamHelpers.checkParameterNotNull(parent, "this$0");
            StreamHelpers.checkParameterNotNull(callback, "$callback");

            try {
                String key2 = StringUtils.trim(query).toString();
                if (localLogger != null) {
                    localLogger.invoke("INFO", "Recherche films démarrée: '" + key2 + "' baseUrl=" + parent.baseUrl);
                }
                // The last argument is false for films and true in the series branch.
                List parseSearchResults = parent.parseSearchResults(parent.fetchSearchHtml(key2, localLogger), key2, false);
                Log.i("DuLourd", "Search film '" + key2 + "': " + parseSearchResults.size() + " résultats");

                if (localLogger != null) {
                    localLogger.invoke("INFO", parseSearchResults.size() + " résultat(s) film pour '" + key2 + "'");
                }
                // Journalise les 5 premiers résultats
                int i = 0;
                // take(…, 5) only limits what is logged; the callback still receives the full
                // list.
                for (Object t : CollectionUtils.take(parseSearchResults, 5)) {
                    int nextIndex = i + 1;
                    if (i < 0) {
                        StreamHelpers.throwIndexOverflow();
                        throw null;
                    }
                    SearchResult result = (SearchResult) t;
                    if (localLogger != null) {
                        // URLs are truncated to 90 characters so log lines stay short.
                        localLogger.invoke("INFO", "  [" + i + "] " + result.getTitle() + " | " + StringTruncator.truncate(90, result.getUrl()));
                    }
                    i = nextIndex;
                }
                callback.invoke(parseSearchResults);
                return;
            } catch (Exception e) {
                // Logged under the "DuLourd" tag with the exception attached; the optional logger
                // gets a separate ERROR line.
                TextHelpers.logError("search error: ", e.getMessage(), "DuLourd", e);
                if (localLogger != null) {
                    TextHelpers.reportViaCallback("Erreur recherche films: ", e.getMessage(), localLogger, "ERROR");
                }
                callback.invoke(emptyResult);
                return;
            }
        }
        // Reached for every mode other than 0.
        String nextString = this.query;
        Function2 seriesLogger = this.localLogger;
        VideoProvider videoProvider = this.parent;
        Function1 callback2 = this.callback;

        StreamHelpers.checkParameterNotNull(nextString, "$query");
        StreamHelpers.checkParameterNotNull(videoProvider, "this$0");
        StreamHelpers.checkParameterNotNull(callback2, "$callback");

        try {
            String trimmed = StringUtils.trim(nextString).toString();
            if (seriesLogger != null) {
                seriesLogger.invoke("INFO", "Recherche séries démarrée: '" + trimmed + "' baseUrl=" + videoProvider.baseUrl);
            }
            // The whole search and parse is repeated for series, with the last argument set to
            // true.
            List search = videoProvider.parseSearchResults(videoProvider.fetchSearchHtml(trimmed, seriesLogger), trimmed, true);
            // The parsed list is grouped against the trimmed query, and the grouped list, not the
            // raw one, is counted, logged and passed to the callback.
            List groupSearchResults = AppUtils.tertiaryInstance.groupSearchResults(trimmed, search, seriesLogger);

            Log.i("DuLourd", "SearchSeries '" + trimmed + "': " + groupSearchResults.size() + " résultats");

            if (seriesLogger != null) {
                seriesLogger.invoke("INFO", groupSearchResults.size() + " série(s) pour '" + trimmed + "'");
            }

            // Journalise les 5 premiers résultats
            int i2 = 0;
            for (Object t2 : CollectionUtils.take(groupSearchResults, 5)) {
                int nextValue = i2 + 1;
                if (i2 < 0) {
                    StreamHelpers.throwIndexOverflow();
                    throw null;
                }
                SearchResult result2 = (SearchResult) t2;
                if (seriesLogger != null) {
                    seriesLogger.invoke("INFO", "  [" + i2 + "] " + result2.getTitle() + " | " + StringTruncator.truncate(90, result2.getUrl()));
                }
                i2 = nextValue;
            }
            callback2.invoke(groupSearchResults);
            return;
        } catch (Exception e2) {
            TextHelpers.logError("searchSeries error: ", e2.getMessage(), "DuLourd", e2);
            if (seriesLogger != null) {
                TextHelpers.reportViaCallback("Erreur recherche séries: ", e2.getMessage(), seriesLogger, "ERROR");
            }
            // As in the film branch, the callback receives the empty list rather than partial
            // results.
            callback2.invoke(emptyResult);
            return;
        }
    }
}
