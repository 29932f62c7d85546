/*
 * Loads the list of genre links from the site whose base address comes from the CynoVanSource, on
 * whatever thread runs it, and hands the list to the callback exactly once. Mode 0 loads series
 * genres and mode 1 loads general genres from the home page. Both paths fetch a page with
 * CynoVanSource.fetchPosterDocument, extract GenreResult entries with parseGenres and log the
 * count plus up to eight entries through the optional logger. Any exception is logged and the
 * callback receives an empty list instead.
 */
package app.cynovan;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import app.ui.GenreSelectionHandler;
import app.ui.ResultHandler2;
import app.ui.TextHelpers;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;

public final class GenreLoader implements Runnable {
    /**
     * Fixed by the constructor used: 0 selects the series path, and any other value falls through
     * to the default home-page path.
     */
    public final int mode;
    public final CynoVanSource source;
    /**
     * Optional: every call is guarded by a null check, so a null logger only silences progress
     * messages.
     */
    public final Function2 logger;
    /**
     * Never null-checked, so a null callback makes run fail with an exception that no outer
     * handler catches.
     */
    public final Function1 callback;

    /**
     * Only the parameter order differs from the other constructor: source first selects series
     * genres (mode 0).
     */
    public GenreLoader(CynoVanSource source, GenreSelectionHandler logger, ResultHandler2 callback) {
        this.mode = 0;
        this.source = source;
        this.logger = logger;
        this.callback = callback;
    }

    /**
     * Logger first selects general genres (mode 1).
     */
    public GenreLoader(GenreSelectionHandler logger, CynoVanSource source, ResultHandler2 callback) {
        this.mode = 1;
        this.source = source;
        this.logger = logger;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Single empty list reused for every failure result, so callers always get a list and
        // never null.
        List emptyList = kotlin.collections.CollectionsKt.emptyList();
        switch (mode) {
            case 0: {
                try {
                    String seriesUrl = source.resolveBaseUrl() + "series/";
                    if (logger != null) {
                        logger.invoke("INFO", "Chargement genres séries depuis " + seriesUrl);
                    }
                    // A null document (fetch failed) leads to an empty list and then to the
                    // home-page fallback below.
                    Document doc = CynoVanSource.fetchPosterDocument(seriesUrl);
                    List list;
                    if (doc != null) {
                        list = source.parseGenres(doc, "Par Genre");
                        if (list.isEmpty()) {
                            // The series page may label its genre block with the shorter heading,
                            // so a second pass looks for that one.
                            list = source.parseGenres(doc, "Genre");
                        }
                    } else {
                        list = emptyList;
                    }
                    if (list.isEmpty()) {
                        if (logger != null) {
                            logger.invoke("WARN", "Genres séries: section absente sur series/ — repli accueil");
                        }
                        // When the series page yields nothing, genres are taken from the home
                        // page's block and each link is rewritten through toSeriesUrl. If the home
                        // page also fails, the list stays empty and is still delivered.
                        Document home = CynoVanSource.fetchPosterDocument(source.resolveBaseUrl());
                        if (home != null) {
                            List homeGenres = source.parseGenres(home, "Par Genre");
                            // Sized from the home list's size via sizeOrDefault so the copy does
                            // not need to grow while filling.
                            ArrayList seriesGenres = new ArrayList<>(app.iterables.CollectionSizes.sizeOrDefault(homeGenres));
                            list = seriesGenres;
                            for (Object item : homeGenres) {
                                GenreResult genre = (GenreResult) item;
                                seriesGenres.add(new GenreResult(genre.name, source.toSeriesUrl(genre.url)));
                            }
                        }
                    }
                    if (logger != null) {
                        logger.invoke("INFO", list.size() + " genre(s) séries French-Stream");
                    }
                    int index = 0;
                    // Only the first eight entries are logged, as a sample; the callback still
                    // receives the full list.
                    for (Object element : app.collections.CollectionUtils.take(list, 8)) {
                        int next = index + 1;
                        // Guards against the counter wrapping past Integer.MAX_VALUE into a
                        // negative value, which raises an error rather than logging negative
                        // positions.
                        if (index < 0) {
                            app.shared.StreamHelpers.throwIndexOverflow();
                        }
                        GenreResult genre = (GenreResult) element;
                        if (logger != null) {
                            logger.invoke("INFO", "  [" + index + "] " + genre.name + " | " + app.text.StringTruncator.Q2(80, genre.url));
                        }
                        index = next;
                    }
                    // Delivers the complete list, which may be empty when both pages lacked a
                    // genre block.
                    callback.invoke(list);
                } catch (Exception e) {
                    // The message goes to the shared error log under the "CynoVan" tag and, when a
                    // logger exists, is also reported to it at ERROR level.
                    TextHelpers.logError("getSeriesGenres error: ", e.getMessage(), "CynoVan", e);
                    if (logger != null) {
                        TextHelpers.reportViaCallback("Genres séries: ", e.getMessage(), logger, "ERROR");
                    }
                    callback.invoke(emptyList);
                }
                return;
            }
            default:
                try {
                    if (logger != null) {
                        logger.invoke("INFO", "Chargement genres depuis " + source.resolveBaseUrl());
                    }
                    Document doc = CynoVanSource.fetchPosterDocument(source.resolveBaseUrl());
                    // The home page has no fallback, so a failed fetch ends the load at once with
                    // an empty list.
                    if (doc == null) {
                        if (logger != null) {
                            logger.invoke("ERROR", "Genres: page d'accueil inaccessible");
                        }
                        callback.invoke(emptyList);
                        return;
                    }
                    // Only the longer heading is tried here, unlike the series path, which also
                    // accepts the short heading.
                    List list = source.parseGenres(doc, "Par Genre");
                    if (logger != null) {
                        logger.invoke("INFO", list.size() + " genre(s) French-Stream");
                    }
                    int index = 0;
                    for (Object element : app.collections.CollectionUtils.take(list, 8)) {
                        int next = index + 1;
                        if (index < 0) {
                            app.shared.StreamHelpers.throwIndexOverflow();
                        }
                        GenreResult genre = (GenreResult) element;
                        if (logger != null) {
                            logger.invoke("INFO", "  [" + index + "] " + genre.name + " | " + app.text.StringTruncator.Q2(80, genre.url));
                        }
                        index = next;
                    }
                    callback.invoke(list);
                } catch (Exception e) {
                    TextHelpers.logError("getGenres error: ", e.getMessage(), "CynoVan", e);
                    if (logger != null) {
                        TextHelpers.reportViaCallback("Genres: ", e.getMessage(), logger, "ERROR");
                    }
                    callback.invoke(emptyList);
                }
                return;
        }
    }

}
