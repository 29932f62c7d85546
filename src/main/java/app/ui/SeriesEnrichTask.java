/*
 * Runs after an online search for a series, turns the results into an enriched history film and
 * then starts loading its seasons. It first dismisses the loading dialog and continues only while
 * AppUtils.loadingBusy is still true, treating a cleared flag as a cancelled load. Online films
 * whose normalized title and first URL match the local film's version are folded into one film,
 * which is then combined with the local film. The result is moved to the front of the stored
 * history and saved again in favorites if it is already there. Its native entries then go to a
 * DeferredAction posted on the window's decor view, together with a shared season list, counter
 * and lock.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import android.support.v4.media.session.FilmMatcher;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.runtime.Counter;
import app.shared.StreamHelpers;
import kotlin.Unit;
import app.collections.CollectionUtils;
import app.text.StringUtils;
import app.text.Regex;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Every input is captured at construction; inside invoke the local film variable is replaced by
 * the enriched copy, while the field keeps the original.
 */
public final class SeriesEnrichTask extends Lambda implements Function0 {
    public final AlertDialog loadingDialog;

    public final RemoteLogger logger;

    public final HistoryFilm film;

    public final List films;

    public final String searchQuery;

    public final AppCompatActivity activity;

    /**
     * Used only to choose which of the two history log messages is written near the end of invoke.
     */
    public final boolean addToHistory;

    public SeriesEnrichTask(AlertDialog loadingDialog, RemoteLogger logger, HistoryFilm film, List films, String searchQuery, AppCompatActivity activity, boolean addToHistory) {
        super(0);
        this.loadingDialog = loadingDialog;
        this.logger = logger;
        this.film = film;
        this.films = films;
        this.searchQuery = searchQuery;
        this.activity = activity;
        this.addToHistory = addToHistory;
    }

    @Override
    public final Object invoke() {
        AlertDialog loadingDialog = this.loadingDialog;
        if (loadingDialog != null) {
            // Any exception from checking or dismissing the dialog is ignored so the rest of
            // invoke still runs.
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
        // A false flag is treated as an already cancelled load, so nothing is merged, saved or
        // opened.
        if (!AppUtils.loadingBusy) {
            this.logger.log("INFO", "SeriesNavigation", "Enrichissement ignor\u00e9 (d\u00e9j\u00e0 annul\u00e9)", null);
        } else {
            if (AppUtils.loadingBusy) {
                // The busy flag is released here; the season load further down sets it again.
                AppUtils.loadingBusy = false;
                this.logger.log("INFO", "SeriesNavigation", "loadingBusy=false (enrich OK)", null);
                DebugLog.addLogEntry("SeriesNav releaseBusy enrich OK");
            }
            HistoryFilm film = this.film;
            List films = this.films;
            String query = searchQuery;
            RemoteLogger logger = this.logger;
            // With no online results the local film is kept unchanged, and it is still saved and
            // used for seasons below.
            boolean empty = films.isEmpty();
            AppUtils companion = AppUtils.tertiaryInstance;
            if (empty) {
                String message = "Aucune source trouv\u00e9e en ligne \u2014 utilisation du cache local ("
                        + film.getEntries().size() + " source(s))";
                logger.log("WARN", "SeriesNavigation", message, null);
            } else {
                String title = film.getTitle();
                HistorySourceEntry entry = (HistorySourceEntry) CollectionUtils.firstOrNull(film.getEntries());
                String url;
                if (entry != null) {
                    url = entry.getUrl();
                } else {
                    url = null;
                }
                // Two films count as the same version when normalizeTitle on their title and first
                // entry's URL gives equal keys; a missing entry or URL is passed as an empty
                // string.
                String versionKey = companion.normalizeTitle(title, url == null ? "" : url);
                // Keep only the online results that match this film's version
                ArrayList sameVersion = new ArrayList<>();
                Iterator iterator = films.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    HistoryFilm candidate = (HistoryFilm) next;
                    String candidateTitle = candidate.getTitle();
                    HistorySourceEntry candidateEntry = (HistorySourceEntry) CollectionUtils.firstOrNull(candidate.getEntries());
                    String candidateUrl;
                    if (candidateEntry != null) {
                        candidateUrl = candidateEntry.getUrl();
                    } else {
                        candidateUrl = null;
                    }
                    if (StreamHelpers.equalsNullSafe(companion.normalizeTitle(candidateTitle, candidateUrl == null ? "" : candidateUrl), versionKey)) {
                        sameVersion.add(next);
                    }
                }
                if (sameVersion.isEmpty()) {
                    String message = "Aucune source en ligne pour la version \u00ab " + film.getTitle()
                            + " \u00bb \u2014 cache local conserv\u00e9";
                    logger.log("WARN", "SeriesNavigation", message, null);
                } else {
                    // Folds the matches from left to right, so three matches A, B, C give
                    // merge(merge(A, B), C); a single match is used as is.
                    Object merged = CollectionUtils.first(sameVersion);
                    int size = sameVersion.size();
                    int i = 1;
                    while (i < size) {
                        HistoryFilm current = (HistoryFilm) merged;
                        HistoryFilm other = (HistoryFilm) sameVersion.get(i);
                        // New sets for each pair, so duplicates are removed only within the two
                        // films being merged in this step.
                        AbstractCollection seenUrls = new LinkedHashSet<>();
                        AbstractCollection seenSources = new LinkedHashSet<>();
                        ArrayList<HistorySourceEntry> mergedEntries = new ArrayList<>();
                        List<HistorySourceEntry> currentEntries = current.getEntries();
                        // Drop entries whose normalized URL or source key was already seen
                        for (HistorySourceEntry sourceEntry : (ArrayList<HistorySourceEntry>) CollectionUtils.plus(other.getEntries(),
                                currentEntries)) {
                            String urlKey = FilmMatcher.normalizeUrl(sourceEntry.getUrl());
                            String sourceKey = FilmMatcher.sourceKey(sourceEntry.getSource());
                            // The other film's entries come first, so they win a clash. Because of
                            // short-circuiting, an entry with a repeated URL does not record its
                            // source key. For example, other (u1, s1) and current (u2, s1) keep
                            // only u1, which leaves at most one entry per source key.
                            if (seenUrls.add(urlKey) && seenSources.add(sourceKey)) {
                                mergedEntries.add(sourceEntry);
                            }
                        }
                        String currentTitle = current.getTitle();
                        String mergedTitle;
                        // Prefer a title carrying a "(yyyy)" year, else the longer one
                        if (new Regex("\\(\\d{4}\\)").containsMatchIn(currentTitle)) {
                            mergedTitle = current.getTitle();
                        } else {
                            String otherTitle = other.getTitle();
                            // For example, "Show (2019)" beats the longer "Show Complete"; between
                            // "Show" and "Show US" the longer title wins; equal lengths keep the
                            // current title.
                            mergedTitle = new Regex("\\(\\d{4}\\)").containsMatchIn(otherTitle) ? other.getTitle()
                                    : current.getTitle().length() >= other.getTitle().length() ? current.getTitle()
                                    : other.getTitle();
                        }
                        String thumb = current.getThumb();
                        if (StringUtils.isNullOrEmpty(thumb)) {
                            thumb = other.getThumb();
                        }
                        // A year of zero or less counts as unknown, so the other film's year is
                        // used; for example, 0 and 2019 give 2019.
                        Integer year = current.getYear();
                        if (year.intValue() <= 0) {
                            year = null;
                        }
                        int mergedYear = year != null ? year.intValue() : other.getYear();
                        HistoryFilm mergedFilm = new HistoryFilm(mergedTitle, thumb, mergedEntries, mergedYear);
                        i++;
                        merged = mergedFilm;
                    }
                    // The merged online film is combined with the local film by the same title and
                    // year rules, but the local thumbnail is preferred and the source list comes
                    // only from the online film.
                    HistoryFilm online = (HistoryFilm) merged;
                    String onlineTitle = online.getTitle();
                    String finalTitle;
                    if (new Regex("\\(\\d{4}\\)").containsMatchIn(onlineTitle)) {
                        finalTitle = online.getTitle();
                    } else {
                        String localTitle = film.getTitle();
                        finalTitle = new Regex("\\(\\d{4}\\)").containsMatchIn(localTitle) ? film.getTitle()
                                : online.getTitle().length() >= film.getTitle().length() ? online.getTitle() : film.getTitle();
                    }
                    String thumb = film.getThumb();
                    if (StringUtils.isNullOrEmpty(thumb)) {
                        thumb = online.getThumb();
                    }
                    List<HistorySourceEntry> entries = online.getEntries();
                    Integer year = film.getYear();
                    if (year.intValue() <= 0) {
                        year = null;
                    }
                    int finalYear = year != null ? year.intValue() : online.getYear();
                    // From here on film means the enriched copy, and the history and favorites
                    // writes below use it.
                    film = new HistoryFilm(finalTitle, thumb, entries, finalYear);
                    String message = "S\u00e9rie enrichie \u00ab " + film.getTitle() + " \u00bb : " + film.getEntries().size()
                            + " source(s) [" + CollectionUtils.joinToString(film.getEntries(), null, null, null, TextTransformFunctions.SOURCE_NAME_22, 31)
                            + "] (recherche \u00ab " + query + " \u00bb)";
                    logger.log("INFO", "SeriesNavigation", message, null);
                }
            }
            // History is read and rewritten only when the film has at least one source entry.
            HistoryStore store = HistoryStore.companion.getSettingsStore(this.activity);
            if (!film.getEntries().isEmpty()) {
                ArrayList history = CollectionUtils.toMutableList(store.readJson(store.filmsHistoryFile, false));
                String title = film.getTitle();
                HistorySourceEntry entry = (HistorySourceEntry) CollectionUtils.firstOrNull(film.getEntries());
                String url;
                if (entry == null || (url = entry.getUrl()) == null) {
                    url = "";
                }
                String versionKey = companion.normalizeTitle(title, url);
                // Finds the first stored film with the same version key, and index ends at -1 when
                // there is none.
                Iterator iterator = history.iterator();
                int index = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        index = -1;
                        break;
                    }
                    HistoryFilm existing = (HistoryFilm) iterator.next();
                    String existingTitle = existing.getTitle();
                    HistorySourceEntry existingEntry = (HistorySourceEntry) CollectionUtils.firstOrNull(existing.getEntries());
                    String existingUrl;
                    if (existingEntry == null || (existingUrl = existingEntry.getUrl()) == null) {
                        existingUrl = "";
                    }
                    if (StreamHelpers.equalsNullSafe(companion.normalizeTitle(existingTitle, existingUrl), versionKey)) {
                        break;
                    }
                    index++;
                }
                // Move the film to the top of the history
                if (index >= 0) {
                    HistoryFilm existing = (HistoryFilm) history.get(index);
                    history.remove(index);
                    ArrayList entries = FilmMatcher.dedupeSources(film.getEntries());
                    // The rebuilt entry keeps the new film's deduped sources, lets longerTitle
                    // choose between the stored and new titles, prefers the new thumbnail, and
                    // keeps the stored year when it is positive.
                    String mergedTitle = HistoryStore.longerTitle(existing.getTitle(), film.getTitle());
                    String thumb = film.getThumb();
                    if (StringUtils.isNullOrEmpty(thumb)) {
                        thumb = existing.getThumb();
                    }
                    Integer year = existing.getYear();
                    if (year.intValue() <= 0) {
                        year = null;
                    }
                    int mergedYear = year != null ? year.intValue() : film.getYear();
                    history.add(0, new HistoryFilm(mergedTitle, thumb, entries, mergedYear));
                } else {
                    history.add(0,
                            new HistoryFilm(film.getTitle(), film.getThumb(),
                            FilmMatcher.dedupeSources(film.getEntries()), film.getYear()));
                }
                // Caps history at 50 films by removing entries from the end, furthest from the
                // film just inserted at index 0; for example, 51 entries lose the last one.
                while (history.size() > 50) {
                    history.remove(StreamHelpers.getLastIndex(history));
                }
                HistoryStore.writeJson(store.filmsHistoryFile, history);
            }
            if (!addToHistory) {
                RemoteLogger historyLogger = this.logger;
                String message = "Ajout historique: " + film.getTitle();
                historyLogger.log("INFO", "SeriesHistory", message, null);
            } else {
                RemoteLogger historyLogger = this.logger;
                String message = "Historique mis \u00e0 jour (sources): " + film.getTitle() + " ["
                        + CollectionUtils.joinToString(film.getEntries(), null, null, null, TextTransformFunctions.SOURCE_NAME_23, 31) + "]";
                historyLogger.log("INFO", "SeriesHistory", message, null);
            }
            AppUtils favoritesCompanion = SeriesFavorites.version;
            SeriesFavorites favorites = favoritesCompanion.getSettings(this.activity);
            String title = film.getTitle();
            HistorySourceEntry entry = (HistorySourceEntry) CollectionUtils.firstOrNull(film.getEntries());
            String url;
            if (entry != null) {
                url = entry.getUrl();
            } else {
                url = null;
            }
            // Only a film already in favorites under the enriched title and first URL is saved
            // again there, passed to add with true; non-favorites are left alone.
            if (favorites.contains(title, url == null ? "" : url)) {
                favoritesCompanion.getSettings(this.activity).add(film, true);
                this.logger.log("INFO", "SeriesFavorites",
                        "Favori enrichi \u00ab " + film.getTitle() + " \u00bb : " + film.getEntries().size() + " source(s)",
                        null);
            }
            AppCompatActivity activity = this.activity;
            RemoteLogger seasonsLogger = this.logger;
            // Seasons are loaded from nativeEntries rather than from all entries; when the list is
            // empty a toast is shown, and loadingBusy stays false from the release above.
            List nativeEntries = film.nativeEntries();
            seasonsLogger.log("INFO", "SeriesNavigation",
                    "Chargement saisons: " + film.getTitle() + " \u2014 " + nativeEntries.size() + " source(s)", null);
            if (nativeEntries.isEmpty()) {
                AppUtils.showToast(activity, "Aucune source pour cette s\u00e9rie");
            } else {
                // loadingBusy goes back to true for the season load, the same flag this method
                // checked at its start.
                AppUtils.loadingBusy = true;
                DebugLog.addLogEntry("SeriesNav loadSeasons START " + film.getTitle());
                AlertDialog dialog = StreamHelpers.showLoadingDialog(activity, "Chargement",
                        "Recherche des saisons (" + nativeEntries.size() + " source(s))\u2026", new LoadingCancelAction(seasonsLogger, 0));
                ArrayList seasons = new ArrayList<>();
                // Number of sources still to be answered
                Counter pending = new Counter();
                // pending starts at the number of native sources, for example 3 for three entries;
                // seasons, pending and lock are all handed to the DeferredAction.
                pending.value = nativeEntries.size();
                Object lock = new Object();
                // View.post queues the season work on the UI thread's message queue instead of
                // running it inside this call.
                activity.getWindow().getDecorView().post(new DeferredAction(activity, dialog, seasonsLogger, nativeEntries, film, lock, seasons, pending));
            }
        }
        return Unit.INSTANCE;
    }
}
