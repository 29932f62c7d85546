/*
 * Runs one search and reports the outcome through a callback. Mode 0, set by the first
 * constructor, gets a login hash from the source, posts the query and that hash to the site's AJAX
 * search endpoint with Jsoup, and lets the source parse the reply. Mode 1, set by the second
 * constructor, trims the input and hands it to the source's searchByActor while holding the
 * source's lock. Both paths answer an exception with an empty list.
 */
package app.cynovan;

import app.ui.CynoVanLogger;
import app.ui.ListResultCallback;

import android.util.Log;

import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import app.collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import app.text.StringTruncator;
import app.text.StringUtils;
import app.ui.TextHelpers;

/**
 * Recherche CynoVan exécutée hors du thread appelant : par requête (mode 0)
 * ou par acteur (autre mode). Le callback reçoit toujours une liste, vide en cas d'échec.
 */
public final class CynoVanSearchTask implements Runnable {

    /**
     * Picks the branch in run; run treats any non-zero value as an actor search.
     */
    public final int mode;
    /**
     * Receives (level, message) pairs such as "INFO" or "ERROR"; may be null, so run checks it
     * before each of its own log calls.
     */
    public final Function2 logger;
    public final String input;
    public final CynoVanSource site;
    public final Function1 callback;

    public CynoVanSearchTask(Function2 logger, String input, CynoVanSource site, Function1 callback){
        mode=0;
        this.logger=logger; this.input=input; this.site=site; this.callback=callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                String query = input;
                // One empty list serves every failure branch of the query path, so the callback
                // gets a list rather than nothing.
                java.util.List emptyResult = CollectionsKt.emptyList();
                Function2 log = logger;
                try {
                    if (log != null) log.invoke("INFO", "Recherche démarrée: '" + query + "'");
                    // A null hash means login failed; the search stops there because the POST
                    // below sends this hash as the user_hash form field.
                    String userHash = site.fetchLoginHash(log);
                    if (userHash == null) {
                        Log.e("CynoVan", "Failed to retrieve login hash");
                        if (log != null) log.invoke("ERROR", "Échec récupération user_hash (login) sur " + site.resolveBaseUrl());
                        callback.invoke(emptyResult);
                        return;
                    }
                    if (log != null) log.invoke("INFO", "baseUrl=" + site.resolveBaseUrl() + " user_hash OK");

                    // The encoded form only appears in the debug log; the POST gets the raw query,
                    // since Jsoup encodes form data itself.
                    String encodedQuery = URLEncoder.encode(query, "UTF-8");
                    // POST direct vers l'endpoint AJAX de recherche du site.
                    String searchUrl = site.resolveBaseUrl() + "engine/ajax/search.php";
                    Log.d("CynoVan", "Searching AJAX: " + searchUrl + " with query=" + encodedQuery);
                    if (log != null) log.invoke("INFO", "POST " + searchUrl + " query='" + query + "'");
                    // Sends query and user_hash as form fields, with a desktop browser user agent,
                    // the base URL as referrer and a 15000 ms timeout; a timeout or HTTP error
                    // status throws and ends in the catch below.
                    Document doc = Jsoup.connect(searchUrl)
                            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:123.0) Gecko/20100101 Firefox/123.0")
                            .referrer(site.resolveBaseUrl())
                            .timeout(15000)
                            .data("query", query)
                            .data("user_hash", userHash)
                            .post();

                    ArrayList<SearchResult> results = site.parseSearchResults(doc);
                    Log.d("CynoVan", "Found " + results.size() + " results");
                    if (log != null) log.invoke("INFO", results.size() + " résultat(s) pour '" + query + "'");
                    // Logs at most five results as [0] to [4], each URL cut to 90 characters; the
                    // callback still gets the full list.
                    int logged = 0;
                    for (SearchResult r : CollectionUtils.take(results, 5)) {
                        if (log != null) log.invoke("INFO", "  [" + logged + "] " + r.getTitle() + " | " + StringTruncator.truncate(90, r.getUrl()));
                        logged++;
                    }
                    callback.invoke(results);
                } catch (Exception e) {
                    TextHelpers.logError("Search error: ", e.getMessage(), "CynoVan", e);
                    if (log != null) TextHelpers.reportViaCallback("Erreur recherche: ", e.getMessage(), log, "ERROR");
                    callback.invoke(emptyResult);
                }
                return;
            }
            default: {
                String actor = input;
                Function1 cb = callback;
                CynoVanSource store = site;
                Function2 log = logger;
                try {
                    // An empty or whitespace-only name returns an empty list without calling the
                    // source.
                    String trimmed = StringUtils.trim(actor).toString();
                    if (trimmed.length() == 0) {
                        cb.invoke(CollectionsKt.emptyList());
                    } else {
                        // The lock keeps actor searches on the same source from running at the
                        // same time.
                        synchronized (store.lock) {
                            store.searchByActor(trimmed, log, cb);
                        }
                    }
                } catch (Exception e) {
                    TextHelpers.logError("searchByActor error: ", e.getMessage(), "CynoVan", e);
                    if (log != null) TextHelpers.reportViaCallback("Erreur recherche acteur: ", e.getMessage(), log, "ERROR");
                    cb.invoke(CollectionsKt.emptyList());
                }
                return;
            }
        }
    }

    public CynoVanSearchTask(String input, ListResultCallback callback, CynoVanSource site, CynoVanLogger logger){
        mode=1;
        this.input=input; this.callback=callback; this.site=site; this.logger=logger;
    }
}
