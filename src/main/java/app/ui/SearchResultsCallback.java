/*
 * Acts as a one-argument callback for the search results screen, with kind deciding what the
 * argument is. Kind 0 takes a history film and opens it as manga, series or film according to the
 * activity's flags. Kind 1, and every kind outside 0 to 2, takes a List and passes it to
 * deliverPage. Kind 2 takes a chosen SearchResult and starts the hoster search for it. Every case
 * returns Unit, and kinds 0 and 2 need the activity's logger to be initialized.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;
import app.text.StringUtils;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;
import com.ixvevel.cerystreamv2.SearchResultsActivity;
import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.util.List;

public final class SearchResultsCallback extends Lambda implements Function1 {
    public final int kind;

    public final SearchResultsActivity activity;

    public SearchResultsCallback(SearchResultsActivity activity, int kind) {
        // super(1) declares the arity as one argument, matching Function1.
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Kind 1 replaces the contents of resultsAdapter and every other kind replaces filmsAdapter;
     * checkNotNull rejects an adapter that is still null.
     */
    public final void deliverPage(List page) {
        int kind = this.kind;
        SearchResultsActivity activity = this.activity;
        switch (kind) {
            case 1:
                {
                    ResultsAdapter resultsAdapter = activity.resultsAdapter;
                    StreamHelpers.checkNotNull(resultsAdapter);
                    resultsAdapter.replaceItems(page);
                    return;
                }
            default:
                {
                    ResultsAdapter filmsAdapter = activity.filmsAdapter;
                    StreamHelpers.checkNotNull(filmsAdapter);
                    filmsAdapter.replaceItems(page);
                    return;
                }
        }
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        int kind = this.kind;
        SearchResultsActivity activity = this.activity;
        switch (kind) {
            case 0:
                {
                    HistoryFilm film = (HistoryFilm) obj;
                    // Manga takes precedence over series when both flags are set; the film path
                    // runs only when neither flag is set.
                    if (activity.isManga) {
                        String title = film.getTitle();
                        RemoteLogger logger = activity.logger;
                        if (logger == null) {
                            StreamHelpers.throwUninitialized("logger");
                            throw null;
                        }
                        AppUtils.openMangaSearch(activity, film, title, false, logger);
                    } else if (activity.isSeries) {
                        String title = film.getTitle();
                        RemoteLogger logger = activity.logger;
                        if (logger == null) {
                            StreamHelpers.throwUninitialized("logger");
                            throw null;
                        }
                        AppUtils.openSeries(activity, film, title, false, logger);
                    } else {
                        String title = film.getTitle();
                        RemoteLogger logger = activity.logger;
                        if (logger == null) {
                            StreamHelpers.throwUninitialized("logger");
                            throw null;
                        }
                        StreamHelpers.openFilm(activity, film, title, false, logger);
                    }
                    return unit;
                }
            case 1:
                deliverPage((List) obj);
                return unit;
            case 2:
                {
                    SearchResult result = (SearchResult) obj;
                    RemoteLogger logger = activity.logger;
                    if (logger == null) {
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                    String message = "Selected source: " + result.getTitle();
                    logger.log("INFO", "SearchResults", message, null);
                    // The history entry is built from the result's URL and a source name derived
                    // from that same URL.
                    String url = result.getUrl();
                    String sourceName = SourceSearchKt.getSourceName(result.getUrl());
                    HistorySourceEntry historyEntry = new HistorySourceEntry(url, sourceName);
                    HistoryFilm historyFilm = activity.historyFilm;
                    // The title comes first from an existing history film; when the screen was
                    // opened from history, it comes next from historyFilmTitle unless that is null
                    // or empty; otherwise it is the result's title. For example, fromHistory with
                    // an empty historyFilmTitle uses the result's title.
                    String title;
                    if (historyFilm != null) {
                        title = historyFilm.getTitle();
                    } else if (activity.fromHistory) {
                        title = activity.historyFilmTitle;
                        if (StringUtils.isNullOrEmpty(title)) {
                            title = result.getTitle();
                        }
                    } else {
                        title = result.getTitle();
                    }
                    String thumb = result.getThumb();
                    HistoryFilm historyFilm2 = activity.historyFilm;
                    String originalTitle;
                    // originalTitle falls back to the result's title when there is no history film
                    // or its title is null.
                    if (historyFilm2 == null || (originalTitle = historyFilm2.getTitle()) == null) {
                        originalTitle = result.getTitle();
                    }
                    boolean skipHistoryWrite = activity.skipHistoryWrite;
                    RemoteLogger logger2 = activity.logger;
                    if (logger2 == null) {
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                    // skipHistoryWrite and the history film are passed on unchanged, because this
                    // method writes no history itself.
                    StreamHelpers.searchHosters(activity, title, historyEntry, thumb, originalTitle, skipHistoryWrite, logger2, activity.historyFilm);
                    return unit;
                }
            default:
                deliverPage((List) obj);
                return unit;
        }
    }
}
