/*
 * Runs one of two navigation flows, chosen by which constructor built the job. The first overload
 * sets mode 0, and the second, with the same types in a different order, sets mode 1. Both modes
 * first dismiss the given dialog. Mode 0 folds every result that matches the film into one record,
 * saves it to history, updates it in favorites if it is already a favorite, and opens its native
 * sources. Mode 1 picks one matching result and records it in a capped manga history file. It then
 * either opens the film directly or, for series, starts parallel season lookups that share a lock,
 * a result list and a pending counter with SeasonCollector callbacks.
 */
package app.ui;

import android.support.v4.media.session.FilmMatcher;
import androidx.appcompat.app.AppCompatActivity;

import app.collections.CollectionUtils;
import app.device.DeviceInfo;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;
import androidx.appcompat.app.AlertDialog;
import app.cynovan.CynoVanSource;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.runtime.Counter;
import app.shared.StreamHelpers;
import kotlin.Unit;
import app.text.Regex;
import app.text.StringUtils;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public final class FilmNavigationJob extends Lambda implements Function0 {
    /**
     * Set to 0 by the first constructor and 1 by the second; navigate branches on it.
     */
    public final int mode;
    public final AlertDialog dialog;
    public final HistoryFilm film;
    /**
     * Candidate films matched against film. Mode 0 merges every match, while mode 1 picks a single
     * one.
     */
    public final List films;
    public final String query;
    public final RemoteLogger logger;
    public final AppCompatActivity activity;
    public final boolean fromHistory;
    /**
     * Mode 0 passes it on when opening native sources. Mode 1 uses it as the title-match fallback
     * when no cleaned title matches.
     */
    public final String url;

    public FilmNavigationJob(AlertDialog dialog, HistoryFilm film, List films, String query, RemoteLogger logger, AppCompatActivity activity, boolean fromHistory, String url) {
        super(0);
        this.mode = 0;
        this.dialog = dialog;
        this.film = film;
        this.films = films;
        this.query = query;
        this.logger = logger;
        this.activity = activity;
        this.fromHistory = fromHistory;
        this.url = url;
    }

    @Override
    public final Object invoke() {
        // Both cases do the same thing; the real branching on mode happens inside navigate.
        switch (mode) {
            case 0:
                navigate();
                return Unit.INSTANCE;
            default:
                navigate();
                return Unit.INSTANCE;
        }
    }

    public final void navigate() {
        switch (mode) {
            case 0: {
                AlertDialog dialog = this.dialog;
                HistoryFilm film = this.film;
                List films = this.films;
                String query = this.query;
                RemoteLogger logger = this.logger;
                AppCompatActivity activity = this.activity;
                FilmMatcher store = HistoryStore.companion;
                boolean fromHistory = this.fromHistory;
                String url = this.url;
                // Any exception from dismissing is swallowed, so the rest of the navigation still
                // runs.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception ignored) {
                }

                // With no results, the film is kept unchanged but is still saved and opened below.
                if (films.isEmpty()) {
                    logger.log("WARN", "FilmNavigation", "Aucune source trouvée en ligne — utilisation du cache local", null);
                } else {
                    String key = FilmMatcher.cleanTitle(film.getTitle());
                    String artKey = FilmMatcher.normalizeThumb(film.getThumb());
                    ArrayList matches = new ArrayList();

                    for (Object obj : films) {
                        HistoryFilm candidate = (HistoryFilm) obj;
                        // A candidate matches on any one of four tests: equal cleaned titles;
                        // equal normalized thumbnails, checked only when the film's key is
                        // non-empty and its thumb is an image URL; a title score of at least 850
                        // against the film; or a title that matches the query with a score of at
                        // least 700 against it.
                        boolean match = StreamHelpers.equalsNullSafe(FilmMatcher.cleanTitle(candidate.getTitle()), key)
                                || (artKey.length() > 0
                                    && FilmMatcher.isImageUrl(film.getThumb())
                                    && StreamHelpers.equalsNullSafe(FilmMatcher.normalizeThumb(candidate.getThumb()), artKey))
                                || FilmMatcher.matchScore(candidate.getTitle(), film.getTitle()) >= 850
                                || (FilmMatcher.titleMatches(candidate.getTitle(), query)
                                    && FilmMatcher.matchScore(candidate.getTitle(), query) >= 700);
                        if (match) {
                            matches.add(obj);
                        }
                    }

                    // When nothing matches, the local film is kept and a warning is logged, and
                    // the flow continues to saving and opening.
                    if (matches.isEmpty()) {
                        String msg = TextHelpers.buildThree("Aucune source en ligne pour « ", film.getTitle(), " » — cache local conservé");
                        logger.log("WARN", "FilmNavigation", msg, null);
                    } else {
                        // Left fold: the first match is the seed, and each later match is merged
                        // into the running result in list order.
                        Object merged = CollectionUtils.first(matches);
                        int size = matches.size();
                        for (int i = 1; i < size; i++) {
                            HistoryFilm current = (HistoryFilm) merged;
                            HistoryFilm next = (HistoryFilm) matches.get(i);
                            AbstractCollection seenUrls = new LinkedHashSet();
                            AbstractCollection seenSources = new LinkedHashSet();
                            ArrayList deduped = new ArrayList();

                            // Entries of the later match come first, so on a collision its entry
                            // wins over the accumulated one.
                            Iterator iter = CollectionUtils.plus(next.getEntries(), current.getEntries()).iterator();
                            while (iter.hasNext()) {
                                HistorySourceEntry entry = (HistorySourceEntry) iter.next();
                                String normUrl = FilmMatcher.normalizeUrl(entry.getUrl());
                                String normSrc = FilmMatcher.sourceKey(entry.getSource());
                                // An entry is kept only when both its normalized URL and its
                                // source key are new, and the URL set is updated even when the
                                // source check then fails. With A(u1,s1), B(u2,s1) and C(u2,s2),
                                // only A is kept: B's new URL u2 is recorded before its source s1
                                // is rejected, and C then fails on u2.
                                if (seenUrls.add(normUrl) && seenSources.add(normSrc)) {
                                    deduped.add(entry);
                                }
                            }

                            // The longer title wins; on a tie, the accumulated title is kept.
                            String bestTitle = current.getTitle().length() >= next.getTitle().length() ? current.getTitle() : next.getTitle();
                            String bestThumb = current.getThumb();
                            if (StringUtils.isBlank(bestThumb)) {
                                bestThumb = next.getThumb();
                            }

                            // Merged records carry year 0, so a match's year survives only when
                            // there was a single match and no merge happened.
                            merged = new HistoryFilm(bestTitle, bestThumb, deduped, 0);
                        }

                        HistoryFilm unified = (HistoryFilm) merged;
                        // The final title is the longer of the merged and original titles. Here
                        // the original thumb is preferred, the reverse of the order used during
                        // merging.
                        String finalTitle = unified.getTitle().length() >= film.getTitle().length() ? unified.getTitle() : film.getTitle();
                        String finalThumb = film.getThumb();
                        if (StringUtils.isBlank(finalThumb)) {
                            finalThumb = unified.getThumb();
                        }
                        // The entries come only from the merged matches; the original film's own
                        // entries are not carried over.
                        List finalEntries = unified.getEntries();
                        // The original year wins when it is positive. With original year 0, a
                        // single match keeps that match's year, while two or more matches give 0.
                        Integer filmYear = film.getYear() > 0 ? Integer.valueOf(film.getYear()) : null;
                        film = new HistoryFilm(finalTitle, finalThumb, finalEntries, filmYear != null ? filmYear.intValue() : unified.getYear());

                        String filmTitle = film.getTitle();
                        int entryCount = film.getEntries().size();
                        String sourcesJoined = CollectionUtils.joinToString(film.getEntries(), null, null, null, TextTransformFunctions.SOURCE_FIELDS, 31);
                        String infoMsg = TextHelpers.finish(
                                new StringBuilder("Film enrichi « ").append(filmTitle).append(" » : ").append(entryCount).append(" source(s) ["),
                                sourcesJoined, "]");
                        logger.log("INFO", "FilmNavigation", infoMsg, null);
                    }
                }

                // The film is saved to history in both cases; fromHistory only decides which log
                // message is written.
                store.getSettingsStore(activity).addFilm(film, true);
                if (!fromHistory) {
                    logger.log("INFO", "FilmHistory", TextHelpers.concatTwo("Ajout historique: ", film.getTitle()), null);
                } else {
                    String entriesJoined = CollectionUtils.joinToString(film.getEntries(), null, null, null, TextTransformFunctions.MANGA_FIELDS, 31);
                    logger.log("INFO", "FilmHistory",
                            TextHelpers.concatFive("Historique mis à jour (sources): ", film.getTitle(), " [", entriesJoined, "]"),
                            null);
                }

                FilmMatcher favStore = FavoritesStore.companion;
                // Favorites are updated only when the title is already a favorite; nothing is
                // added otherwise.
                if (favStore.getHistoryStore(activity).isFilmFavorite(film.getTitle())) {
                    favStore.getHistoryStore(activity).addFilm(film, true);
                    logger.log("INFO", "FilmFavorites",
                            "Favori enrichi « " + film.getTitle() + " » : " + film.getEntries().size() + " source(s)",
                            null);
                }

                // Mode 0 ends here by opening the native sources with the given url.
                StreamHelpers.openNativeSources(activity, film, url, true, logger);
                return;
            }
            default: {
                FilmMatcher store = HistoryStore.companion;
                AlertDialog dialog = this.dialog;
                List films = this.films;
                HistoryFilm film = this.film;
                AppCompatActivity activity = this.activity;
                String query = this.query;
                boolean fromHistory = this.fromHistory;
                RemoteLogger logger = this.logger;
                String url = this.url;
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception ignored) {
                }

                // First choice: the first result whose cleaned title equals the film's cleaned
                // title.
                HistoryFilm resolved = null;
                Iterator it1 = films.iterator();
                while (it1.hasNext()) {
                    HistoryFilm item = (HistoryFilm) it1.next();
                    if (StreamHelpers.equalsNullSafe(FilmMatcher.cleanTitle(item.getTitle()), FilmMatcher.cleanTitle(film.getTitle()))) {
                        resolved = item;
                        break;
                    }
                }

                // Fallback: the first result whose title matches url. If neither search finds one,
                // the film that was passed in is used as is.
                if (resolved == null) {
                    Iterator it2 = films.iterator();
                    while (it2.hasNext()) {
                        HistoryFilm item = (HistoryFilm) it2.next();
                        if (FilmMatcher.titleMatches(item.getTitle(), url)) {
                            film = item;
                            break;
                        }
                    }
                } else {
                    film = resolved;
                }

                // The manga history is written only when the launch does not come from history.
                // The log line below is written even when the film has no entries and nothing was
                // stored.
                if (!fromHistory) {
                    HistoryStore repository = store.getSettingsStore(activity);
                    StreamHelpers.checkParameterNotNull(film, "manga");
                    if (!film.getEntries().isEmpty()) {
                        File historyFile = repository.mangaHistoryFile;
                        // Reads the whole saved list into a mutable copy, edits it in memory, then
                        // writes all of it back.
                        ArrayList saved = CollectionUtils.toMutableList(repository.readJson(historyFile, false));
                        String key = HistoryStore.keyOf(film);
                        Iterator it3 = saved.iterator();
                        int index = 0;
                        // Linear search by history key: index ends at the position of the first
                        // equal key, or -1 if there is none.
                        while (true) {
                            if (!it3.hasNext()) {
                                index = -1;
                                break;
                            }
                            if (StreamHelpers.equalsNullSafe(HistoryStore.keyOf((HistoryFilm) it3.next()), key)) {
                                break;
                            }
                            index++;
                        }
                        // An existing record is removed and reinserted at the front in merged
                        // form. It takes the longerTitle of both, the new thumb unless it is
                        // blank, the new entries before the old ones with duplicates removed, and
                        // the previous year when that year is positive.
                        if (index >= 0) {
                            HistoryFilm previous = (HistoryFilm) saved.get(index);
                            saved.remove(index);
                            String mergedTitle = HistoryStore.longerTitle(previous.getTitle(), film.getTitle());
                            String thumb = film.getThumb();
                            if (StringUtils.isBlank(thumb)) {
                                thumb = previous.getThumb();
                            }
                            List previousEntries = previous.getEntries();
                            ArrayList mergedEntries = FilmMatcher.dedupeSources(CollectionUtils.plus(film.getEntries(), previousEntries));
                            Integer previousYear = previous.getYear() > 0 ? Integer.valueOf(previous.getYear()) : null;
                            saved.add(0, new HistoryFilm(mergedTitle, thumb, mergedEntries, previousYear != null ? previousYear.intValue() : film.getYear()));
                        } else {
                            // A film not yet in the list is inserted at the front, with its
                            // sources deduplicated.
                            saved.add(0, new HistoryFilm(film.getTitle(), film.getThumb(), FilmMatcher.dedupeSources(film.getEntries()), film.getYear()));
                        }
                        // Caps the list at 50 by dropping entries from the end, where the oldest
                        // sit. With 50 saved films plus one new film, the last one is removed.
                        while (saved.size() > 50) {
                            saved.remove(StreamHelpers.lastIndex(saved));
                        }
                        HistoryStore.writeJson(historyFile, saved);
                    }
                    String historyMsg = TextHelpers.concatTwo("Ajout historique: ", film.getTitle());
                    logger.log("INFO", "MangaHistory", historyMsg, null);
                }

                String resourceUrl = film.primaryPageUrl();
                StreamHelpers.checkParameterNotNull(resourceUrl, "url");
                // Lower-casing with Locale.ROOT keeps the prefix and path checks independent of
                // the device language.
                String lowerUrl = resourceUrl.toLowerCase(Locale.ROOT);
                StreamHelpers.checkNotNullExpression(lowerUrl, "toLowerCase(...)");
                // The manga-series prefix or an anime path marks the film as series content with
                // no further checks. Both path forms are needed, because "/anime/" is not a
                // substring of "/animes/".
                boolean isDirectLink = StringUtils.startsWith(lowerUrl, "cerystream://manga-series/", false)
                        || (StringUtils.contains(lowerUrl, "/animes/", false) || StringUtils.contains(lowerUrl, "/anime/", false));

                boolean hasMangaUrl = isDirectLink;
                // Otherwise, the same three tests are applied to each entry URL until one of them
                // matches.
                if (!hasMangaUrl) {
                    Iterator it4 = film.getEntries().iterator();
                    while (it4.hasNext()) {
                        String entryUrl = ((HistorySourceEntry) it4.next()).getUrl();
                        StreamHelpers.checkParameterNotNull(entryUrl, "url");
                        String lowerEntry = entryUrl.toLowerCase(Locale.ROOT);
                        StreamHelpers.checkNotNullExpression(lowerEntry, "toLowerCase(...)");
                        if (StringUtils.startsWith(lowerEntry, "cerystream://manga-series/", false)
                                || StringUtils.contains(lowerEntry, "/animes/", false)
                                || StringUtils.contains(lowerEntry, "/anime/", false)) {
                            hasMangaUrl = true;
                            break;
                        }
                    }
                }

                boolean isSeriesContent = hasMangaUrl;
                // Next fallback: any entry whose URL key is a series URL.
                if (!isSeriesContent) {
                    List entries2 = film.getEntries();
                    if (!(entries2 instanceof Collection) || !entries2.isEmpty()) {
                        Iterator it5 = entries2.iterator();
                        while (it5.hasNext()) {
                            if (AppUtils.isSeriesUrl(DeviceInfo.urlKey(((HistorySourceEntry) it5.next()).getUrl()))) {
                                isSeriesContent = true;
                                break;
                            }
                        }
                    }
                    // Last fallback, based on the title: "saison" anywhere, ignoring case, or an S
                    // followed by one or two digits as a whole word. "Titre S2" and "S12" match,
                    // but "S123" does not.
                    if (!isSeriesContent) {
                        String title = film.getTitle();
                        StreamHelpers.checkParameterNotNull(title, "title");
                        isSeriesContent = StringUtils.contains(title, "saison", true) || new Regex("\\bS\\d{1,2}\\b").containsMatchIn(title);
                    }
                }

                // Content that is not a series is opened directly with the search query, and the
                // flow ends.
                if (!isSeriesContent) {
                    String infoMsg = TextHelpers.buildThree("Film manga « ", film.getTitle(), " » → hébergeurs directs");
                    logger.log("INFO", "MangaNavigation", infoMsg, null);
                    StreamHelpers.openFilmDirectly(activity, film, query, true, logger);
                    return;
                }

                StreamHelpers.saveLastSeries(activity, film.getTitle());
                String infoMsg = "Série manga « " + film.getTitle() + " » → saisons (" + film.getEntries().size() + " source(s))";
                logger.log("INFO", "MangaNavigation", infoMsg, null);

                // Season candidates are native entries with a blank URL or a series URL. If none
                // qualify, all native entries are used instead.
                Iterable iterable = film.nativeEntries();
                ArrayList destination = new ArrayList();
                List candidates = destination;
                for (Object element : iterable) {
                    HistorySourceEntry entry = (HistorySourceEntry) element;
                    if (DeviceInfo.isBlank(entry.getUrl()) || AppUtils.isSeriesUrl(DeviceInfo.urlKey(entry.getUrl()))) {
                        destination.add(element);
                    }
                }
                if (destination.isEmpty()) {
                    candidates = film.nativeEntries();
                }
                // With no native entries at all, only a toast is shown, and no dialog or lookup
                // starts.
                if (candidates.isEmpty()) {
                    AppUtils.showToast(activity, "Aucune source pour ce manga");
                } else {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity).setTitle("Chargement");
                    String statusMsg = TextHelpers.concatIntString("Recherche des saisons (", candidates.size(), " source(s))…");
                    AlertParams params = dialogBuilder.params;
                    params.message = statusMsg;
                    // The dialog is marked not cancelable while the lookups run.
                    params.cancelable = false;
                    AlertDialog progressDialog = dialogBuilder.create();
                    StreamHelpers.checkNotNullExpression(progressDialog, "create(...)");

                    // A keep-awake is acquired before the lookups start, and the dismiss listener
                    // is attached before the dialog is shown.
                    AppUtils.quaternaryInstance.acquireKeepAwake();
                    progressDialog.setOnDismissListener(new DialogDismissListener());
                    progressDialog.show();

                    // State shared by every SeasonCollector: the accumulated seasons, a counter
                    // starting at the candidate count, and the lock guarding both. With three
                    // candidates, the third completed lookup brings the counter to zero.
                    ArrayList accumulatedSeasons = new ArrayList();
                    Counter pendingCount = new Counter();
                    pendingCount.value = candidates.size();
                    Object lock = new Object();

                    for (Object element : candidates) {
                        HistorySourceEntry entry = (HistorySourceEntry) element;
                        CynoVanSource source = SourceSearchKt.cynoVan;
                        // Starts one season lookup per candidate, each reporting to its own mode-0
                        // collector; all collectors share the same list, counter and lock.
                        SourceSearchKt.getSeasons(activity, film.getTitle(), entry, new SeasonCollector(lock, accumulatedSeasons, pendingCount, activity, progressDialog, logger, film, 0));
                    }
                }
                return;
            }
        }
    }

    /**
     * The second overload takes the same field types as the first in a different order, which
     * selects mode 1.
     */
    public FilmNavigationJob(AlertDialog dialog, List films, HistoryFilm film, AppCompatActivity activity, String query, boolean fromHistory, RemoteLogger logger, String url) {
        super(0);
        this.mode = 1;
        this.dialog = dialog;
        this.films = films;
        this.film = film;
        this.activity = activity;
        this.query = query;
        this.fromHistory = fromHistory;
        this.logger = logger;
        this.url = url;
    }
}
