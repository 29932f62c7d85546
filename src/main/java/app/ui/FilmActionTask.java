/*
 * Runs one of two deferred UI actions behind a Kotlin no-argument function: either removing a film
 * from the favorites store chosen by the flags, or finishing a hoster search. Each constructor
 * fixes the mode and fills the shared fields, whose meaning depends on that mode. invoke delegates
 * to run, which switches on the mode. Removal rebuilds the store's list without the entries whose
 * key matches the film's key, saves it, logs, shows a toast and fires the optional callback. The
 * hoster path dismisses the loading dialog, logs a count per source, records history unless told
 * not to, and starts HostersActivity with the hosters.
 */
package app.ui;

import android.content.Intent;
import android.support.v4.media.session.FilmMatcher;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.device.DeviceInfo;
import androidx.appcompat.app.AlertDialog;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HostersActivity;
import com.ixvevel.cerystreamv2.sources.HosterResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/* Mode 0 removes a film from its favorites list; mode 1 closes the loading dialog and opens the hosters found. */
public final class FilmActionTask extends Lambda implements Function0 {
    /**
     * Selects the branch in run. The removal constructor sets 0 and the hoster constructor sets 1,
     * and any value other than 0 takes the hoster branch.
     */
    public final int switching_field;

    /* Page URL in mode 0, loading dialog in mode 1. */
    public final Object pageUrlOrDialog;

    /* Removal callback in mode 0, hoster list in mode 1. */
    public final Object callbackOrHosters;

    public final AppCompatActivity activity;

    /* Manga favorites in mode 0, history already recorded in mode 1. */
    public final boolean mangaOrSkipHistory;

    public final HistoryFilm film;

    public final RemoteLogger logger;

    /* Series favorites in mode 0, torrent hosters in mode 1. */
    public final boolean seriesOrTorrent;

    /**
     * Removal-mode constructor. run casts pageUrl back to String, and onRemoved may be null
     * because run checks it before calling it.
     */
    public FilmActionTask(boolean isManga, AppCompatActivity appCompatActivity, HistoryFilm historyFilm, String pageUrl, RemoteLogger appLogger, boolean isSeries, Function0 onRemoved) {
        // Declares an arity of zero for the lambda, matching Function0.
        super(0);
        this.switching_field = 0;
        this.mangaOrSkipHistory = isManga;
        this.activity = appCompatActivity;
        this.film = historyFilm;
        this.pageUrlOrDialog = pageUrl;
        this.logger = appLogger;
        this.seriesOrTorrent = isSeries;
        this.callbackOrHosters = onRemoved;
    }

    @Override
    public final Object invoke() {
        // Returns Unit so that callers going through Function0 receive Kotlin's no-value result.
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        RemoteLogger logger = this.logger;
        boolean seriesOrTorrent = this.seriesOrTorrent;
        HistoryFilm film = this.film;
        AppCompatActivity activity = this.activity;
        boolean mangaOrSkipHistory = this.mangaOrSkipHistory;
        switch (this.switching_field) {
            case 0: {
                // The manga flag is tested first, so when both flags are set only the manga store
                // is edited and the series store is left alone.
                if (mangaOrSkipHistory) {
                    MangaFavoritesStore store = MangaFavoritesStore.Companion.getWatchStore(activity);
                    String title = film.getTitle();
                    String pageUrl = (String) this.pageUrlOrDialog;
                    Intrinsics.checkNotNullParameter(title, "title");
                    Intrinsics.checkNotNullParameter(pageUrl, "pageUrl");
                    // A page URL yields a key built from both the title and the URL; any other
                    // string falls back to the normalized title alone. Each stored favorite's key
                    // comes from MangaFavoritesStore.keyOf.
                    String key = DeviceInfo.isPageUrl(pageUrl) ? DeviceInfo.mangaKey(title, pageUrl) : FilmMatcher.normalizeTitle(title);
                    // Matching entries are filtered into a new list instead of being removed in
                    // place. Every matching entry is dropped, so duplicates all go together. When
                    // nothing matches, the same contents are saved back and the toast and callback
                    // still run.
                    ArrayList<HistoryFilm> remaining = new ArrayList<>();
                    for (HistoryFilm favorite : store.getAll()) {
                        if (!Intrinsics.areEqual(MangaFavoritesStore.keyOf(favorite), key)) {
                            remaining.add(favorite);
                        }
                    }
                    store.save(remaining);
                    logger.log("INFO", "MangaFavorites", TextHelpers.concatTwo("Removed favorite: ", film.getTitle()), null);
                } else if (seriesOrTorrent) {
                    SeriesFavorites store = SeriesFavorites.version.getSettings(activity);
                    String title = film.getTitle();
                    String pageUrl = (String) this.pageUrlOrDialog;
                    Intrinsics.checkNotNullParameter(title, "title");
                    Intrinsics.checkNotNullParameter(pageUrl, "pageUrl");
                    // Series keys combine the title and the page URL and are compared with
                    // SeriesFavorites.keyOf of each stored favorite.
                    String key = AppUtils.normalizeTitle(title, pageUrl);
                    ArrayList<HistoryFilm> remaining = new ArrayList<>();
                    for (HistoryFilm favorite : store.getAll()) {
                        if (!Intrinsics.areEqual(SeriesFavorites.keyOf(favorite), key)) {
                            remaining.add(favorite);
                        }
                    }
                    store.save(remaining);
                    logger.log("INFO", "SeriesFavorites", TextHelpers.concatTwo("Removed favorite: ", film.getTitle()), null);
                } else {
                    FavoritesStore store = FavoritesStore.Companion.getInstance(activity);
                    String title = film.getTitle();
                    Intrinsics.checkNotNullParameter(title, "title");
                    // Plain favorites ignore the page URL entirely, so every stored film whose
                    // title normalizes to the same string is removed along with this one.
                    String key = FilmMatcher.normalizeTitle(title);
                    ArrayList<HistoryFilm> remaining = new ArrayList<>();
                    for (HistoryFilm favorite : store.getAll()) {
                        if (!Intrinsics.areEqual(FilmMatcher.normalizeTitle(favorite.getTitle()), key)) {
                            remaining.add(favorite);
                        }
                    }
                    store.save(remaining);
                    logger.log("INFO", "Favorites", TextHelpers.concatTwo("Removed favorite: ", film.getTitle()), null);
                }
                // Reached after whichever of the three stores was saved, whether or not an entry
                // was actually removed.
                Toast.makeText(activity, "Retiré des favoris", Toast.LENGTH_SHORT).show();
                Function0 onRemoved = (Function0) this.callbackOrHosters;
                if (onRemoved != null) {
                    onRemoved.invoke();
                }
                return;
            }
            default: {
                // The dialog may be null. It is dismissed only while it is showing, and any
                // exception from isShowing or dismiss is swallowed so the hoster handling below
                // still runs.
                AlertDialog dialog = (AlertDialog) this.pageUrlOrDialog;
                if (dialog != null) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                }
                List<HosterResult> hosters = (List<HosterResult>) this.callbackOrHosters;
                // An empty result only shows a toast: no history is recorded and no activity is
                // started.
                if (hosters.isEmpty()) {
                    AppUtils.showToast(activity, "Aucun hébergeur trouvé");
                } else {
                    // LinkedHashMap keeps sources in first-seen order, so the log follows the
                    // order of the list. For example, sources A, B, A log "Section A: 2" and then
                    // "Section B: 1".
                    LinkedHashMap<String, List<HosterResult>> bySource = new LinkedHashMap<>();
                    for (HosterResult hoster : hosters) {
                        String source = hoster.getSource();
                        List<HosterResult> group = bySource.get(source);
                        if (group == null) {
                            group = new ArrayList<>();
                            bySource.put(source, group);
                        }
                        group.add(hoster);
                    }
                    for (Map.Entry<String, List<HosterResult>> entry : bySource.entrySet()) {
                        String message = "Section " + entry.getKey() + ": " + entry.getValue().size() + " hébergeur(s)";
                        logger.log("INFO", "FilmNavigation", message, null);
                    }
                    // Skipped when the caller has already recorded history. Otherwise the film is
                    // added, and the log reports its entry count after the add.
                    if (!mangaOrSkipHistory) {
                        HistoryStore.companion.getSettingsStore(activity).addFilm(film, false);
                        String message = "Historique fusionné: " + film.getTitle() + " (" + film.getEntries().size() + " source(s))";
                        logger.log("INFO", "History", message, null);
                    }
                    Intent intent = new Intent(activity, HostersActivity.class);
                    intent.putExtra("title", film.getTitle());
                    // Copying into an ArrayList lets the list go through the Serializable putExtra
                    // overload whatever List type was passed in.
                    intent.putExtra("hosters", new ArrayList<>(hosters));
                    // The extra is left out entirely for non-torrent results rather than being set
                    // to false.
                    if (seriesOrTorrent) {
                        intent.putExtra("isTorrent", true);
                    }
                    activity.startActivity(intent);
                }
                return;
            }
        }
    }

    /**
     * Hoster-mode constructor. hosters must be non-null because run calls isEmpty on it, while
     * dialog may be null.
     */
    public FilmActionTask(AlertDialog dialog, List hosters, AppCompatActivity activity, boolean skipHistory, HistoryFilm film, RemoteLogger appLogger, boolean isTorrent) {
        super(0);
        this.switching_field = 1;
        this.pageUrlOrDialog = dialog;
        this.callbackOrHosters = hosters;
        this.activity = activity;
        this.mangaOrSkipHistory = skipHistory;
        this.film = film;
        this.logger = appLogger;
        this.seriesOrTorrent = isTorrent;
    }
}
