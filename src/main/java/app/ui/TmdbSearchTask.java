/*
 * Delivers one result to a one-argument callback, chosen by the action code. Action 0 passes the
 * query through unchanged, 1 prefixes it as a place-not-found message, 2 searches TMDB for people,
 * and any other value searches TMDB collections. httpGet returns its response directly, so the
 * search branches block the calling thread until the request finishes.
 */
package app.ui;

import app.ui.AppUtils;

import java.net.URLEncoder;

public final class TmdbSearchTask implements Runnable {
    public final int action;
    public final kotlin.jvm.functions.Function1 callback;
    public final String query;

    public TmdbSearchTask(final kotlin.jvm.functions.Function1 callback, final String query, final int action) {
        this.action = action;
        this.callback = callback;
        this.query = query;
    }

    /**
     * Differs from the other constructor only in parameter order, and sets the same three fields.
     */
    public TmdbSearchTask(final String query, final kotlin.jvm.functions.Function1 callback, final int action) {
        this.action = action;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Built up front so both search branches can fall back to the same empty list.
        final java.util.List emptyList = kotlin.collections.CollectionsKt.emptyList();
        final int action = this.action;
        final kotlin.jvm.functions.Function1 callback = this.callback;
        final String query = this.query;
        switch (action) {
            case 0: {
                // query holds the error message
                callback.invoke(query);
                return;
            }
            case 1: {
                // query holds the place label that was not found
                callback.invoke("Lieu introuvable : ".concat(query));
                return;
            }
            case 2: {
                // The query is URL-encoded as UTF-8, and French results are requested. A network
                // or parsing failure is logged and reaches the callback as an empty list rather
                // than an exception.
                try {
                    callback.invoke(AppUtils.parsePersonResults(AppUtils.httpGet("https://api.themoviedb.org/3/search/person?api_key=YOUR_TMDB_API_KEY&query="
                            + URLEncoder.encode(query, "UTF-8") + "&language=fr-FR")));
                } catch (Exception e) {
                    TextHelpers.logError("Error searching actors: ", e.getMessage(), "TmdbService", e);
                    callback.invoke(emptyList);
                }
                return;
            }
            default: {
                try {
                    callback.invoke(AppUtils.parseCollectionResults(AppUtils.httpGet("https://api.themoviedb.org/3/search/collection?api_key=YOUR_TMDB_API_KEY&query="
                            + URLEncoder.encode(query, "UTF-8") + "&language=fr-FR")));
                } catch (Exception e) {
                    TextHelpers.logError("Error searching collections: ", e.getMessage(), "TmdbService", e);
                    callback.invoke(emptyList);
                }
                return;
            }
        }
    }
}
