/*
 * Runs one search against a fixed search page and hands the results to a callback. kind picks the
 * path: 0 runs a series search and any other value runs a movie search. Both paths trim the query,
 * percent-encode it into the search URL, fetch the page through MovixSource.buildRequest and parse
 * the HTML with the matching MovixSource parser. Progress goes to the Android log and, when
 * present, to the optional logger. The series path also groups its results by the query, and the
 * movie path logs its first few hits. On success the callback receives the parsed list; when a
 * step throws, it receives an empty list.
 */
package app.cynovan;

import app.shared.StreamHelpers;
import app.ui.AppUtils;
import app.ui.TextHelpers;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import app.text.StringTruncator;
import app.text.StringUtils;
import app.collections.CollectionUtils;
import kotlin.collections.CollectionsKt;

import android.util.Log;

import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;

public final class MovixSearchTask implements Runnable {
    /**
     * 0 selects the series path; every other value falls to the default movie path.
     */
    public final int kind;
    public final String query;
    public final MovixSource site;
    /**
     * May be null, since every use is guarded. It receives a level ("INFO" or "ERROR") and a
     * message.
     */
    public final Function2 logger;
    /**
     * Receives the result list on whichever thread calls run.
     */
    public final Function1 callback;

    public MovixSearchTask(String query, MovixSource movixSource, Function2 logger, Function1 resultCallback, int kind) {
        this.kind = kind;
        this.query = query;
        this.site = movixSource;
        this.logger = logger;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                final String seriesQuery = this.query;
                final MovixSource seriesSource = this.site;
                final Function2 seriesLogger = this.logger;
                final Function1 seriesCallback = this.callback;
                List seriesEmpty = CollectionsKt.emptyList();
                StreamHelpers.checkParameterNotNull(seriesQuery, "$query");
                StreamHelpers.checkParameterNotNull(seriesSource, "this$0");
                StreamHelpers.checkParameterNotNull(seriesCallback, "$callback");
                try {
                    // The trimmed query feeds the URL, the log text and, on this path, the result
                    // grouping.
                    String trimmedQuery = StringUtils.trim(seriesQuery).toString();
                    // The query is percent-encoded as UTF-8, with spaces as %20.
                    String url = "https://movix.bet/search/".concat(StringUtils.replace(URLEncoder.encode(trimmedQuery, "UTF-8"), "+", "%20", false));
                    if (seriesLogger != null) {
                        seriesLogger.invoke("INFO", "Recherche séries démarrée: '" + trimmedQuery + "' url=" + url);
                    }
                    Element element = MovixSource.buildRequest(url).get();
                    AppUtils appUtils = AppUtils.tertiaryInstance;
                    String html = element.html();
                    StreamHelpers.checkNotNullExpression(html, "html(...)");
                    // Unlike the movie path, the parsed series pass through groupSearchResults
                    // with the trimmed query and the logger before they reach the callback.
                    List series = appUtils.groupSearchResults(trimmedQuery, MovixSource.parseSeries(html), seriesLogger);
                    Log.i("Movix", "SearchSeries '" + trimmedQuery + "': " + series.size() + " résultats");
                    if (seriesLogger != null) {
                        seriesLogger.invoke("INFO", series.size() + " série(s) pour '" + trimmedQuery + "'");
                    }
                    seriesCallback.invoke(series);
                    return;
                } catch (Exception e) {
                    TextHelpers.logError("searchSeries error: ", e.getMessage(), "Movix", e);
                    if (seriesLogger != null) {
                        TextHelpers.reportViaCallback("Erreur recherche séries: ", e.getMessage(), seriesLogger, "ERROR");
                    }
                    seriesCallback.invoke(seriesEmpty);
                    return;
                }
            default:
                final String searchQuery = this.query;
                final MovixSource searchSource = this.site;
                final Function2 searchLogger = this.logger;
                final Function1 searchCallback = this.callback;
                List searchEmpty = CollectionsKt.emptyList();
                StreamHelpers.checkParameterNotNull(searchQuery, "$query");
                StreamHelpers.checkParameterNotNull(searchSource, "this$0");
                StreamHelpers.checkParameterNotNull(searchCallback, "$callback");
                try {
                    String trimmedQuery = StringUtils.trim(searchQuery).toString();
                    // URLEncoder turns a space into "+" and a literal "+" into "%2B", so only
                    // spaces end up as %20. For example, "the dark knight" becomes
                    // ".../search/the%20dark%20knight".
                    String url = "https://movix.bet/search/".concat(StringUtils.replace(URLEncoder.encode(trimmedQuery, "UTF-8"), "+", "%20", false));
                    if (searchLogger != null) {
                        searchLogger.invoke("INFO", "Recherche démarrée: '" + trimmedQuery + "' url=" + url);
                    }
                    Element element = MovixSource.buildRequest(url).get();
                    String html = element.html();
                    StreamHelpers.checkNotNullExpression(html, "html(...)");
                    ArrayList items = MovixSource.parseMovies(html);
                    Log.i("Movix", "Search '" + trimmedQuery + "': " + items.size() + " résultats");
                    if (searchLogger != null) {
                        searchLogger.invoke("INFO", items.size() + " résultat(s) pour '" + trimmedQuery + "'");
                    }
                    // Log the first five results with their index
                    int index = 0;
                    // Logging stops after take(items, 5), but the callback still gets every parsed
                    // item. Each URL is passed through StringTruncator.truncate with 90.
                    for (Object item : CollectionUtils.take(items, 5)) {
                        int next = index + 1;
                        // Guards against the int counter wrapping negative before it is shown as
                        // an index.
                        if (index < 0) {
                            StreamHelpers.throwIndexOverflow();
                            throw null;
                        }
                        // Items from parseMovies are cast to SearchResult; any other element type
                        // would throw ClassCastException, which the catch below handles.
                        SearchResult result = (SearchResult) item;
                        if (searchLogger != null) {
                            searchLogger.invoke("INFO", "  [" + index + "] " + result.getTitle() + " | " + StringTruncator.truncate(90, result.getUrl()));
                        }
                        index = next;
                    }
                    searchCallback.invoke(items);
                    return;
                } catch (Exception e) {
                    TextHelpers.logError("search error: ", e.getMessage(), "Movix", e);
                    if (searchLogger != null) {
                        TextHelpers.reportViaCallback("Erreur recherche: ", e.getMessage(), searchLogger, "ERROR");
                    }
                    searchCallback.invoke(searchEmpty);
                    return;
                }
        }
    }
}
