/*
 * Runs one CineStream search on the thread that calls run(). It encodes the query into the site's
 * search URL, fetches the page through CineStreamSource, parses it and passes the result to
 * callback. mode 0 does a plain search and logs each result; any other mode sends the parsed
 * results to AppUtils.tertiaryInstance.groupSearchResults. Both paths report progress to the
 * optional listener. On any exception they log it and give callback an empty list.
 */
package app.cynovan;

import android.util.Log;

import app.ui.AppUtils;
import app.ui.TextHelpers;

import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.net.URLEncoder;
import java.util.ArrayList;

public final class SearchTask implements Runnable {
    /**
     * 0 selects the plain search. Every other value runs the series branch.
     */
    public final int mode;
    /**
     * May be null, and every call is guarded. It receives a level ("INFO" or "ERROR") and a
     * message.
     */
    public final kotlin.jvm.functions.Function2 listener;
    public final String query;
    public final CineStreamSource service;
    public final kotlin.jvm.functions.Function1 callback;

    public SearchTask(kotlin.jvm.functions.Function2 listener, String query, CineStreamSource service, kotlin.jvm.functions.Function1 callback, int mode) {
        this.mode = mode;
        this.listener = listener;
        this.query = query;
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The empty list that callback receives whenever either branch fails.
        java.util.List emptyResult = kotlin.collections.CollectionsKt.emptyList();
        int mode = this.mode;
        kotlin.jvm.functions.Function2 logger = this.listener;
        kotlin.jvm.functions.Function1 callback = this.callback;
        String query = this.query;
        CineStreamSource service = this.service;
        switch (mode) {
            case 0:
                app.shared.StreamHelpers.checkParameterNotNull(query, "$query");
                app.shared.StreamHelpers.checkParameterNotNull(service, "this$0");
                app.shared.StreamHelpers.checkParameterNotNull(callback, "$callback");
                try {
                    if (logger != null) {
                        logger.invoke("INFO", "Recherche d\u00e9marr\u00e9e: '" + query + "'");
                    }
                    // URLEncoder uses form encoding, so "café noir" becomes "caf%C3%A9+noir".
                    String searchUrl = "https://cinestream.info/search?q=" + URLEncoder.encode(query, "UTF-8");
                    Log.d("CineStream", "Search URL: " + searchUrl);
                    if (logger != null) {
                        logger.invoke("INFO", "GET " + searchUrl);
                    }
                    String html = service.fetchPage(searchUrl);
                    // Only the logged length treats a null page as 0.
                    Log.d("CineStream", "Search HTML length: " + (html != null ? html.length() : 0));
                    if (logger != null) {
                        logger.invoke("INFO", "HTML length: " + (html != null ? html.length() : 0));
                    }
                    ArrayList results = CineStreamSource.parseSearchResults(html);
                    Log.d("CineStream", "Search '" + query + "': " + results.size() + " results");
                    if (logger != null) {
                        logger.invoke("INFO", results.size() + " r\u00e9sultat(s) pour '" + query + "'");
                    }
                    // index counts from 0. Every result is written to Logcat, but only indices 0–4
                    // reach the listener, with the URL passed through StringTruncator.Q2 with 90.
                    int index = 0;
                    for (Object item : results) {
                        int next = index + 1;
                        SearchResult searchResult = (SearchResult) item;
                        Log.d("CineStream", "Result " + index + ": " + searchResult.getTitle() + " | " + searchResult.getUrl());
                        if (index < 5 && logger != null) {
                            logger.invoke("INFO", "  [" + index + "] " + searchResult.getTitle() + " | " + app.text.StringTruncator.Q2(90, searchResult.getUrl()));
                        }
                        index = next;
                    }
                    // This call is inside the try block, so if callback itself throws an
                    // Exception, the catch calls it a second time with the empty list.
                    callback.invoke(results);
                    return;
                } catch (Exception e) {
                    TextHelpers.logError("search error: ", e.getMessage(), "CineStream", e);
                    if (logger != null) {
                        TextHelpers.reportViaCallback("Erreur recherche: ", e.getMessage(), logger, "ERROR");
                    }
                    callback.invoke(emptyResult);
                    return;
                }
            default:
                app.shared.StreamHelpers.checkParameterNotNull(query, "$query");
                app.shared.StreamHelpers.checkParameterNotNull(service, "this$0");
                app.shared.StreamHelpers.checkParameterNotNull(callback, "$callback");
                try {
                    if (logger != null) {
                        logger.invoke("INFO", "Recherche s\u00e9ries d\u00e9marr\u00e9e: '" + query + "'");
                    }
                    String searchUrl = "https://cinestream.info/search?q=" + URLEncoder.encode(query, "UTF-8");
                    if (logger != null) {
                        logger.invoke("INFO", "GET " + searchUrl);
                    }
                    // The series branch logs less. Fetching, parsing, grouping and delivery happen
                    // in one expression, so a failure at any step ends in the empty-list path
                    // below.
                    callback.invoke(AppUtils.tertiaryInstance.groupSearchResults(query, CineStreamSource.parseSearchResults(service.fetchPage(searchUrl)), logger));
                    return;
                } catch (Exception e) {
                    TextHelpers.logError("searchSeries error: ", e.getMessage(), "CineStream", e);
                    if (logger != null) {
                        TextHelpers.reportViaCallback("Erreur recherche s\u00e9ries: ", e.getMessage(), logger, "ERROR");
                    }
                    callback.invoke(emptyResult);
                    return;
                }
        }
    }
}
