/*
 * Runs one of several deferred jobs chosen by taskId, on whatever thread or handler the instance
 * is given to. The jobs present actor or favourite search results, resolve film details, search
 * and geocode places, open a seasons screen, scrape season and episode lists from web pages or
 * JSON, and load TV playlists. Each job casts the five untyped args to its own types, so a creator
 * must pass them in the exact order that job reads. Results go back through Kotlin function
 * callbacks, a main-looper Handler or runOnUiThread. Task 5 starts a new thread running task 2
 * with its own arguments.
 */
package androidx.media3.exoplayer.audio;

import app.ui.ActorPanel;
import app.ui.DialogActionClickListener2;
import app.ui.FilmInfo;
import app.ui.GeoResult;
import app.ui.LocationFragment;
import app.ui.LocationSaveTask;
import app.ui.AppUtils;
import app.ui.TmdbSearchTask;
import app.ui.PlaceSearch;
import app.ui.PlaceSuggestion;
import app.ui.RemoteLogger;
import app.ui.ResultCallbackTask;
import app.ui.ResultHandler;
import app.ui.SearchResultCallback;
import app.ui.ShareUi;
import app.ui.TextHelpers;
import app.ui.VpnOverlayManager;
import app.ui.VpnSnapshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.util.ConditionVariable;
import androidx.recyclerview.widget.ItemComparator;

import com.ixvevel.cerystreamv2.ActorFavoritesActivity;
import com.ixvevel.cerystreamv2.FilmInfoActivity;
import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.SeriesSeasonsActivity;
import com.ixvevel.cerystreamv2.sources.EpisodeResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;


import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import app.collections.CollectionUtils;
import kotlin.collections.CollectionsKt;

import app.dialog.ActionRunnable;
import app.dialog.AlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;

import app.shared.StreamHelpers;

import app.runtime.ResultHolder;

import app.iterables.CollectionSizes;

import kotlin.sequences.SequencesKt;
import kotlin.sequences.Sequence;

import app.cynovan.VideoProvider;
import app.cynovan.CynoVanSource;
import app.cynovan.MovixSource;
import app.cynovan.Playlist;
import app.cynovan.PlaylistUtils;
import app.cynovan.ResultMapper;

import app.text.MatchGroups;
import app.text.NumberParser;
import kotlin.text.RegexOption;
import app.text.RegexMatch;
import app.text.Regex;
import app.text.StringTruncator;
import app.text.StringUtils;

import app.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public final class TaskRunnable implements Runnable {
    /**
     * Chooses the branch of run() that executes. The cases 0 to 14 each map to one job.
     */
    public final int taskId;
    /**
     * The meaning of each arg depends on taskId. A wrong type only fails with ClassCastException
     * when run() casts it, not when the object is built.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final Object arg5;

    /**
     * taskId comes last, after the five args. Nulls are stored as given and are only caught when
     * the chosen job reaches its checkParameterNotNull calls. Several logger args in tasks 9 to 14
     * may legally stay null.
     */
    public TaskRunnable(@androidx.annotation.Nullable Object arg1, @androidx.annotation.Nullable Object arg2, @androidx.annotation.Nullable Object arg3, @androidx.annotation.Nullable Object arg4, @androidx.annotation.Nullable Object arg5, int taskId) {
        this.taskId = taskId;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
    }

    /**
     * Task 4. The holders' values must already be Lists when this runs. With no hits on either
     * side it shows a toast. With hits on one side only it opens that list directly, and the
     * boolean tells the panel whether the list is series. With both it shows a chooser dialog.
     */
    private final void showActorResults() {
        AlertDialog progressDialog = (AlertDialog) this.arg1;
        ResultHolder films = (ResultHolder) this.arg2;
        ResultHolder series = (ResultHolder) this.arg3;
        ActorPanel panel = (ActorPanel) this.arg4;
        String actor = (String) this.arg5;
        StreamHelpers.checkParameterNotNull(progressDialog, "$progressDialog");
        StreamHelpers.checkParameterNotNull(films, "$films");
        StreamHelpers.checkParameterNotNull(series, "$series");
        StreamHelpers.checkParameterNotNull(panel, "this$0");
        StreamHelpers.checkParameterNotNull(actor, "$actor");
        // Dismissed before branching, so the progress dialog closes in all four outcomes.
        progressDialog.dismiss();
        AppCompatActivity activity = panel.activity;
        // Both lists empty gives a toast that names the actor. The next two branches each require
        // exactly one list to be non-empty.
        if (((List) films.value).isEmpty() && ((List) series.value).isEmpty()) {
            AppUtils.showToast(activity, "Aucun résultat trouvé pour ".concat(actor));
        } else if (!((Collection) films.value).isEmpty() && ((List) series.value).isEmpty()) {
            panel.openSearch(actor, (List) films.value, false);
        } else if (((List) films.value).isEmpty() && !((Collection) series.value).isEmpty()) {
            panel.openSearch(actor, (List) series.value, true);
        } else {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
            alertDialogBuilder.setTitle(actor);
            // The labels carry the counts. Three films and two series give "Films (3)" and "Séries
            // (2)". The listener receives the panel, actor and both holders.
            alertDialogBuilder.setItems(new String[]{TextHelpers.concatIntString("Films (", ((List) films.value).size(), ")"), TextHelpers.concatIntString("Séries (", ((List) series.value).size(), ")")}, new DialogActionClickListener2(panel, actor, films, series, 3));
            alertDialogBuilder.setNegativeButton("Annuler", null);
            alertDialogBuilder.show();
        }
    }

    /**
     * Task 3. The lookups run on the thread executing this task, and only the final hand-off goes
     * through runOnUiThread. It tries the TMDB lookup first, then a scrape of pageUrl, and then a
     * minimal record built from the caller's title and thumb.
     */
    private final void loadFilmInfo() {
        FilmInfoActivity activity = (FilmInfoActivity) this.arg1;
        String title = (String) this.arg2;
        String pageUrl = (String) this.arg3;
        String thumb = (String) this.arg4;
        AlertDialog progress = (AlertDialog) this.arg5;
        FilmInfo resolved;
        FilmInfo filmInfo;
        StreamHelpers.checkParameterNotNull(activity, "this$0");
        StreamHelpers.checkParameterNotNull(title, "$title");
        StreamHelpers.checkParameterNotNull(pageUrl, "$pageUrl");
        StreamHelpers.checkParameterNotNull(thumb, "$thumb");
        StreamHelpers.checkParameterNotNull(progress, "$progress");
        boolean isSeries = activity.isSeries;
        // Takes a four-digit year in parentheses from the title, so "Dune (2021)" yields group 1
        // "2021". With no match the lookup gets an empty year string.
        RegexMatch match = TextHelpers.newQuery("\\((\\d{4})\\)", 0, title);
        String year = match != null ? (String) ((MatchGroups) match.getGroupValues()).get(1) : null;
        try {
            filmInfo = DeviceInfo.fetchTmdbFilm(title, year != null ? year : "", isSeries);
        } catch (Exception e) {
            RemoteLogger remoteLogger = activity.logger;
            // An unset logger ends the task with an exception. throw null raises
            // NullPointerException if throwUninitialized returns, so the UI hand-off at the end is
            // never posted.
            if (remoteLogger == null) {
                StreamHelpers.throwUninitialized("logger");
                throw null;
            }
            String message = TextHelpers.concatTwo("TMDB: ", e.getMessage());
            remoteLogger.log("WARN", "FilmInfo", message, null);
            filmInfo = null;
        }
        // The TMDB result counts only if it has a non-blank summary or at least one cast entry. A
        // blank summary with zero cast falls through to the page source.
        if (filmInfo != null && (!StringUtils.isBlank(filmInfo.summary) || !filmInfo.cast.isEmpty())) {
            RemoteLogger remoteLogger = activity.logger;
            if (remoteLogger == null) {
                StreamHelpers.throwUninitialized("logger");
                throw null;
            }
            int size = filmInfo.cast.size();
            String message = "Source TMDB: " + filmInfo.title + " cast=" + size;
            remoteLogger.log("INFO", "FilmInfo", message, null);
            String tmdbTitle = filmInfo.title;
            // The caller's title and thumb survive when TMDB's are blank. pageUrl and isSeries
            // always come from the caller.
            String finalTitle = StringUtils.isBlank(tmdbTitle) ? title : tmdbTitle;
            String tmdbThumb = filmInfo.thumb;
            resolved = FilmInfo.copy(filmInfo, finalTitle, StringUtils.isBlank(tmdbThumb) ? thumb : tmdbThumb, pageUrl, isSeries, 638);
        } else {
            try {
                // A blank pageUrl skips any fetch and builds the record from title and thumb
                // alone.
                if (StringUtils.isBlank(pageUrl)) {
                    resolved = new FilmInfo(title, null, null, null, null, null, null, thumb, null, null, isSeries, 894);
                } else {
                    // The scraped page result gets the activity's isSeries flag applied through
                    // copy.
                    resolved = FilmInfo.copy(DeviceInfo.fetchFilmPage(pageUrl, title, thumb), null, null, null, isSeries, 1023);
                }
            } catch (Exception e) {
                RemoteLogger remoteLogger = activity.logger;
                if (remoteLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                String message = TextHelpers.concatTwo("Repli source: ", e.getMessage());
                remoteLogger.log("WARN", "FilmInfo", message, null);
                // Unlike the blank-URL case, this failure fallback keeps pageUrl in the record.
                resolved = new FilmInfo(title, null, null, null, null, null, null, thumb, pageUrl, null, isSeries, 638);
            }
        }
        // Every branch above assigns resolved. The progress dialog and the result are handed to
        // the UI thread together.
        activity.runOnUiThread(new androidx.emoji2.text.UiRunnable(progress, activity, resolved, 15));
    }

    /**
     * Task 5. It first matches the raw query against the built-in place list on the current
     * thread, and a hit is posted to the fragment's main handler to be saved. Otherwise it
     * prepares success and error callbacks. Then it either rejects a too-short query or geocodes
     * on a new thread as task 2.
     */
    private final void startLocationSearch() {
        String query = (String) this.arg1;
        LocationFragment fragment = (LocationFragment) this.arg2;
        Context context = (Context) this.arg3;
        RemoteLogger logger = (RemoteLogger) this.arg4;
        Function0 onFinished = (Function0) this.arg5;
        StreamHelpers.checkParameterNotNull(query, "$query");
        StreamHelpers.checkParameterNotNull(fragment, "this$0");
        StreamHelpers.checkParameterNotNull(context, "$context");
        StreamHelpers.checkParameterNotNull(logger, "$logger");
        StreamHelpers.checkParameterNotNull(onFinished, "$onDone");
        // This is the original query, untrimmed. The geocoding path below uses the trimmed copy.
        PlaceSuggestion findPlace = PlaceSearch.findPlace(query);
        if (findPlace != null) {
            fragment.mainHandler.post(new LocationSaveTask(fragment, findPlace, context, logger, onFinished));
        } else {
            ResultHandler resultHandler = new ResultHandler(fragment, context, logger, onFinished, 0);
            SearchResultCallback searchResultCallback = new SearchResultCallback(fragment, context, onFinished, 6);
            String trimmed = StringUtils.trim(query).toString();
            // "  P " trims to "P", length 1, and gets the hint message right away without starting
            // a thread. "Pa" passes.
            if (trimmed.length() < 2) {
                searchResultCallback.invoke("Saisissez une ville ou une adresse (ex. Paris, France)");
            } else {
                // The argument order must match geocodeLocation's casts: label, context, logger,
                // onSuccess and onError. The trimmed query is passed as the label.
                new Thread(new TaskRunnable(trimmed, context, logger, resultHandler, searchResultCallback, 2)).start();
            }
        }
    }

    private final void releaseAudioTrack() {
    }

    /**
     * Task 1. It makes the same four-way choice as showActorResults, but it opens results on the
     * activity and also logs a WARN naming the actor when both lists are empty.
     */
    private final void showFavoriteResults() {
        AlertDialog progressDialog = (AlertDialog) this.arg1;
        ResultHolder films = (ResultHolder) this.arg2;
        ResultHolder seriesHits = (ResultHolder) this.arg3;
        ActorFavoritesActivity activity = (ActorFavoritesActivity) this.arg4;
        String actor = (String) this.arg5;
        StreamHelpers.checkParameterNotNull(progressDialog, "$progressDialog");
        StreamHelpers.checkParameterNotNull(films, "$films");
        StreamHelpers.checkParameterNotNull(seriesHits, "$seriesHits");
        StreamHelpers.checkParameterNotNull(activity, "this$0");
        StreamHelpers.checkParameterNotNull(actor, "$actor");
        // Dismissed first, so the progress dialog closes in every outcome.
        progressDialog.dismiss();
        if (((List) films.value).isEmpty() && ((List) seriesHits.value).isEmpty()) {
            RemoteLogger remoteLogger = activity.logger;
            if (remoteLogger == null) {
                StreamHelpers.throwUninitialized("logger");
                throw null;
            }
            String message = "Aucun résultat pour: ".concat(actor);
            remoteLogger.log("WARN", "ActorFavorites", message, null);
            AppUtils.showToast(activity, "Aucun résultat trouvé");
        } else if (!((Collection) films.value).isEmpty() && ((List) seriesHits.value).isEmpty()) {
            activity.openResults(actor, (List) films.value, false);
        } else if (((List) films.value).isEmpty() && !((Collection) seriesHits.value).isEmpty()) {
            activity.openResults(actor, (List) seriesHits.value, true);
        } else {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
            alertDialogBuilder.setTitle(actor);
            // Same labels as the panel variant. For three films and no series this line is not
            // reached, because the second branch opens the films directly.
            alertDialogBuilder.setItems(new String[]{TextHelpers.concatIntString("Films (", ((List) films.value).size(), ")"), TextHelpers.concatIntString("Séries (", ((List) seriesHits.value).size(), ")")}, new DialogActionClickListener2(activity, actor, films, seriesHits, 0));
            alertDialogBuilder.setNegativeButton("Annuler", null);
            alertDialogBuilder.show();
        }
    }

    /**
     * Task 2. It is started on a new thread by task 5 and blocks on Geocoder calls. There are
     * three tiers: the platform geocoder over query variants, the built-in place list, and the
     * error callback. Every outcome is posted through a main-looper Handler, so onSuccess and
     * onError run on the UI thread.
     */
    private final void geocodeLocation() {
        String label = (String) this.arg1;
        Context context = (Context) this.arg2;
        RemoteLogger logger = (RemoteLogger) this.arg3;
        Function1 onSuccess = (Function1) this.arg4;
        Function1 onError = (Function1) this.arg5;
        StreamHelpers.checkParameterNotNull(label, "$label");
        StreamHelpers.checkParameterNotNull(context, "$context");
        StreamHelpers.checkParameterNotNull(logger, "$logger");
        StreamHelpers.checkParameterNotNull(onSuccess, "$onSuccess");
        StreamHelpers.checkParameterNotNull(onError, "$onError");
        try {
            // Try each query variant with the platform geocoder and keep the first match
            String matchedQuery = label;
            Address address = null;
            // When the platform has no geocoder backend, the loop is skipped and the built-in
            // place list decides.
            if (Geocoder.isPresent()) {
                Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.FRANCE);
                Iterator iterator = PlaceSearch.buildQueryVariants(label).iterator();
                while (iterator.hasNext()) {
                    String candidate = (String) iterator.next();
                    // At most 3 addresses are requested and only the first is used. An IOException
                    // from any variant jumps to the outer catch, so later variants are not tried.
                    List<Address> addresses = geocoder.getFromLocationName(candidate, 3);
                    // A null or empty list leaves address null and moves on to the next variant.
                    address = addresses != null ? (Address) CollectionUtils.firstOrNull(addresses) : null;
                    if (address != null) {
                        matchedQuery = candidate;
                        break;
                    }
                }
            }
            if (address == null) {
                // Fall back to the built-in place list
                PlaceSuggestion place = PlaceSearch.findPlace(label);
                if (place != null) {
                    // Place-list hits use the list's own label and coordinates, with the same
                    // "saisie" tag as geocoder hits.
                    GeoResult result = new GeoResult(place.latitude, place.longitude, place.city, place.country, place.label, "saisie");
                    String message = "Géocodage '" + label + "' → " + result.label + " (" + place.latitude + ", " + place.longitude + ")";
                    logger.log("INFO", "Location", message, null);
                    new Handler(Looper.getMainLooper()).post(new ResultCallbackTask(onSuccess, result, 1));
                    return;
                }
                String message = "Géocodage vide pour '" + label + "'";
                logger.log("WARN", "Location", message, null);
                Handler handler = new Handler(Looper.getMainLooper());
                // No geocoder hit and no place-list hit sends the label to onError.
                handler.post(new TmdbSearchTask(onError, label, 1));
                return;
            }
            double latitude = address.getLatitude();
            double longitude = address.getLongitude();
            String locality = address.getLocality();
            // Locality falls back in order: locality, sub-admin area, admin area, then the label.
            // A blank value counts as missing, so a blank locality and a null sub-admin area with
            // the admin area "Île-de-France" yield "Île-de-France".
            if (locality != null && StringUtils.isBlank(locality)) {
                locality = null;
            }
            if (locality == null) {
                locality = address.getSubAdminArea();
                if (locality == null || StringUtils.isBlank(locality)) {
                    locality = null;
                }
                if (locality == null) {
                    locality = address.getAdminArea();
                    if (locality == null || StringUtils.isBlank(locality)) {
                        locality = null;
                    }
                    if (locality == null) {
                        locality = label;
                    }
                }
            }
            String countryName = address.getCountryName();
            // A missing or blank country becomes "", so formatPlaceLabel never receives null.
            if (countryName == null || StringUtils.isBlank(countryName)) {
                countryName = "";
            }
            String placeLabel = StreamHelpers.formatPlaceLabel(locality, countryName, latitude, longitude);
            GeoResult result = new GeoResult(latitude, longitude, locality, countryName, placeLabel, "saisie");
            // The log shows the variant that matched, which may differ from the label the user
            // typed.
            String message = "Géocodage '" + matchedQuery + "' → " + result.label + " (" + latitude + ", " + longitude + ")";
            logger.log("INFO", "Location", message, null);
            new Handler(Looper.getMainLooper()).post(new ResultCallbackTask(onSuccess, result, 2));
        } catch (Exception e) {
            String message = TextHelpers.buildFour("Géocodage '", label, "': ", e.getMessage());
            logger.log("ERROR", "Location", message, null);
            // The exception itself reaches onError, posted to the UI thread like the success
            // paths.
            new Handler(Looper.getMainLooper()).post(new ActionRunnable(onError, 16, e));
        }
    }

    /**
     * Task 6. It dismisses the progress dialog, then either reports that no seasons were found or
     * opens the seasons screen with the title, the seasons and media type "manga".
     */
    private final void openMangaSeasons() {
        AlertDialog progressDialog = (AlertDialog) this.arg1;
        List allSeasons = (List) this.arg2;
        RemoteLogger logger = (RemoteLogger) this.arg3;
        HistoryFilm manga = (HistoryFilm) this.arg4;
        Context activity = (AppCompatActivity) this.arg5;
        StreamHelpers.checkParameterNotNull(progressDialog, "$progressDialog");
        StreamHelpers.checkParameterNotNull(allSeasons, "$allSeasons");
        StreamHelpers.checkParameterNotNull(logger, "$logger");
        StreamHelpers.checkParameterNotNull(manga, "$manga");
        StreamHelpers.checkParameterNotNull(activity, "$activity");
        progressDialog.dismiss();
        // An empty list logs a WARN and shows an OK dialog instead of opening an empty screen.
        if (allSeasons.isEmpty()) {
            String message = TextHelpers.buildThree("Aucune saison pour « ", manga.getTitle(), " »");
            logger.log("WARN", "MangaNavigation", message, null);
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
            alertDialogBuilder.setTitle(manga.getTitle());
            alertDialogBuilder.params.message = "Aucune saison trouvée sur les sources disponibles.";
            alertDialogBuilder.setPositiveButton("OK", null);
            alertDialogBuilder.show();
            return;
        }
        String message = TextHelpers.concatIntStrings("Ouverture saisons: ", allSeasons.size(), " pour ", manga.getTitle());
        logger.log("INFO", "MangaNavigation", message, null);
        Intent intent = new Intent(activity, (Class<?>) SeriesSeasonsActivity.class);
        intent.putExtra("title", manga.getTitle());
        // Copying into an ArrayList selects the Serializable overload of putExtra, which a plain
        // List has no overload for. Each element must also be serializable when the intent is
        // delivered.
        intent.putExtra("seasons", new ArrayList(allSeasons));
        intent.putExtra("mediaType", "manga");
        activity.startActivity(intent);
    }

    /**
     * Task 9. It fetches the season page, collects every href ending in an episode number and
     * "-episode…" with a .html suffix, and keeps the first link per number. It returns the list
     * sorted. Both paths end by invoking callback, and a failure passes an empty list.
     */
    private final void loadDuLourdEpisodes() {
        Function2 logger = (Function2) this.arg1;
        SeasonResult season = (SeasonResult) this.arg2;
        VideoProvider source = (VideoProvider) this.arg3;
        String seriesTitle = (String) this.arg4;
        Function1 callback = (Function1) this.arg5;
        List mirrors = VideoProvider.mirrorUrls;
        StreamHelpers.checkParameterNotNull(season, "$season");
        StreamHelpers.checkParameterNotNull(source, "this$0");
        StreamHelpers.checkParameterNotNull(seriesTitle, "$seriesTitle");
        StreamHelpers.checkParameterNotNull(callback, "$callback");
        try {
            if (logger != null) {
                logger.invoke("INFO", "Épisodes DuLourd " + season.getTitle() + " url=" + season.getUrl());
            }
            String html = source.buildConnection(season.getUrl(), source.baseUrl).get().html();
            String trimEnd = StringUtils.trimEnd(source.baseUrl, '/');
            ArrayList episodes = new ArrayList();
            LinkedHashSet seen = new LinkedHashSet();
            // For href="s/12-episode-vf.html", group 1 is the whole href and group 2 is "12". The
            // lazy +? with the required slash ties the number to the last path segment's prefix.
            Regex pattern = new Regex("href=\"([^\"]+?/(\\d+)-episode[^\"]*\\.html)\"", RegexOption.IGNORE_CASE);
            for (Iterator it = Regex.findAll(pattern, html).iterator(); it.hasNext();) {
                RegexMatch regexMatch = (RegexMatch) it.next();
                Integer parsed = NumberParser.toIntOrNull((String) ((MatchGroups) regexMatch.getGroupValues()).get(2));
                if (parsed != null) {
                    int number = parsed.intValue();
                    // A repeated episode number is skipped, so the link seen first in the HTML
                    // wins.
                    if (seen.add(Integer.valueOf(number))) {
                        String link = StringUtils.trim((String) ((MatchGroups) regexMatch.getGroupValues()).get(1)).toString();
                        // An href not starting with "http" is treated as relative and joined to
                        // the trimmed base with exactly one slash, whether or not it began with
                        // one.
                        if (!StringUtils.startsWith(link, "http", false)) {
                            link = trimEnd + "/" + StringUtils.trimStart(link, '/');
                        }
                        // The episode label is built from the number, for example "Épisode 12".
                        // The season number and title come from the season being loaded.
                        episodes.add(new EpisodeResult("Épisode " + number, number, season.getSeasonNumber(), link, "DuLourd", seriesTitle, season.getTitle()));
                    }
                }
            }
            if (logger != null) {
                logger.invoke("INFO", episodes.size() + " épisode(s) DuLourd pour " + season.getTitle());
            }
            // Episodes are collected in page order, then sorted with the comparator before
            // delivery.
            callback.invoke(CollectionUtils.sortedWith(episodes, new ItemComparator(19)));
        } catch (Exception e) {
            TextHelpers.logError("getEpisodes error: ", e.getMessage(), "DuLourd", e);
            if (logger != null) {
                // Errors are logged and also forwarded to the optional logger as ERROR.
                TextHelpers.reportViaCallback("Erreur épisodes DuLourd: ", e.getMessage(), logger, "ERROR");
            }
            callback.invoke(CollectionsKt.emptyList());
        }
    }

    /**
     * Task 10. It fetches the series page and extracts seasons with two patterns, the second used
     * only when the first finds nothing. It keeps the first link per season number and returns the
     * list sorted. A failure passes an empty list.
     */
    private final void loadDuLourdSeasons() {
        Function2 logger = (Function2) this.arg1;
        String seriesTitle = (String) this.arg2;
        String entryUrl = (String) this.arg3;
        VideoProvider source = (VideoProvider) this.arg4;
        Function1 callback = (Function1) this.arg5;
        List mirrors = VideoProvider.mirrorUrls;
        StreamHelpers.checkParameterNotNull(seriesTitle, "$seriesTitle");
        StreamHelpers.checkParameterNotNull(entryUrl, "$entryUrl");
        StreamHelpers.checkParameterNotNull(source, "this$0");
        StreamHelpers.checkParameterNotNull(callback, "$callback");
        try {
            if (logger != null) {
                logger.invoke("INFO", "Saisons DuLourd pour '" + seriesTitle + "' url=" + entryUrl);
            }
            String html = source.buildConnection(entryUrl, source.baseUrl).get().html();
            String trimEnd = StringUtils.trimEnd(source.baseUrl, '/');
            ArrayList seasons = new ArrayList();
            LinkedHashSet seen = new LinkedHashSet();
            // This matches an anchor whose visible text contains "Saison N" before its closing
            // tag. DOT_MATCHES_ALL lets the text span lines, and the (?!</a>) guard stops a match
            // from running into the next anchor.
            for (Iterator it = Regex.findAll(new Regex("<a[^>]+href=\"([^\"]+)\"[^>]*>(?:(?!</a>).)*?Saison\\s*(\\d+)", StreamHelpers.toLinkedSet(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)), html).iterator(); it.hasNext();) {
                RegexMatch regexMatch = (RegexMatch) it.next();
                Integer parsed = NumberParser.toIntOrNull((String) ((MatchGroups) regexMatch.getGroupValues()).get(2));
                if (parsed != null) {
                    int number = parsed.intValue();
                    // A season number appears at most once. A later anchor repeating "Saison 2" is
                    // ignored.
                    if (seen.add(Integer.valueOf(number))) {
                        String link = StringUtils.trim((String) ((MatchGroups) regexMatch.getGroupValues()).get(1)).toString();
                        if (!StringUtils.startsWith(link, "http", false)) {
                            link = trimEnd + "/" + StringUtils.trimStart(link, '/');
                        }
                        seasons.add(new SeasonResult("Saison " + number, link, number, "DuLourd", seriesTitle));
                    }
                }
            }
            // The fallback runs only when the first pass added nothing. Numbers enter seen only
            // together with a season, so seen is still empty here.
            if (seasons.isEmpty()) {
                // This catches hrefs shaped like "x/3-saison.html", where group 2 "3" becomes the
                // season number.
                for (Iterator it = Regex.findAll(new Regex("href=\"([^\"]+?/(\\d+)-saison\\.html)\"", RegexOption.IGNORE_CASE), html).iterator(); it.hasNext();) {
                    RegexMatch regexMatch = (RegexMatch) it.next();
                    Integer parsed = NumberParser.toIntOrNull((String) ((MatchGroups) regexMatch.getGroupValues()).get(2));
                    if (parsed != null) {
                        int number = parsed.intValue();
                        if (seen.add(Integer.valueOf(number))) {
                            String link = StringUtils.trim((String) ((MatchGroups) regexMatch.getGroupValues()).get(1)).toString();
                            if (!StringUtils.startsWith(link, "http", false)) {
                                link = trimEnd + "/" + StringUtils.trimStart(link, '/');
                            }
                            seasons.add(new SeasonResult("Saison " + number, link, number, "DuLourd", seriesTitle));
                        }
                    }
                }
            }
            if (logger != null) {
                logger.invoke("INFO", seasons.size() + " saison(s) DuLourd pour '" + seriesTitle + "'");
            }
            // Both passes add in page order, and the comparator decides the final order.
            callback.invoke(CollectionUtils.sortedWith(seasons, new ItemComparator(20)));
        } catch (Exception e) {
            TextHelpers.logError("getSeasons error: ", e.getMessage(), "DuLourd", e);
            if (logger != null) {
                TextHelpers.reportViaCallback("Erreur saisons DuLourd: ", e.getMessage(), logger, "ERROR");
            }
            callback.invoke(CollectionsKt.emptyList());
        }
    }

    /**
     * Each case runs exactly one job and returns. Which args a job reads, and in what order, is
     * fixed per case.
     */
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskId) {
            case 0:
                releaseAudioTrack();
                return;
            case 1:
                showFavoriteResults();
                return;
            case 2:
                geocodeLocation();
                return;
            case 3:
                loadFilmInfo();
                return;
            case 4:
                showActorResults();
                return;
            case 5:
                startLocationSearch();
                return;
            case 6:
                openMangaSeasons();
                return;
            case 7: {
                // Task 7 makes the same four-way choice as tasks 1 and 4, opening results through
                // ShareUi and passing variant 5 to the chooser's listener.
                AlertDialog loadingDialog = (AlertDialog) this.arg1;
                ResultHolder films = (ResultHolder) this.arg2;
                ResultHolder series = (ResultHolder) this.arg3;
                AppCompatActivity hostActivity = (AppCompatActivity) this.arg4;
                String actorName = (String) this.arg5;
                WeakHashMap badgeViews = ShareUi.badgeViews;
                StreamHelpers.checkParameterNotNull(loadingDialog, "$progress");
                StreamHelpers.checkParameterNotNull(films, "$films");
                StreamHelpers.checkParameterNotNull(series, "$series");
                StreamHelpers.checkParameterNotNull(hostActivity, "$activity");
                StreamHelpers.checkParameterNotNull(actorName, "$actorName");
                // Dismissed before any branch, so the loading dialog closes even when nothing was
                // found.
                loadingDialog.dismiss();
                if (((List) films.value).isEmpty() && ((List) series.value).isEmpty()) {
                    AppUtils.showToast(hostActivity, "Aucun résultat trouvé");
                    return;
                } else if (!((Collection) films.value).isEmpty() && ((List) series.value).isEmpty()) {
                    ShareUi.openSearchResults(hostActivity, actorName, (List) films.value, false);
                    return;
                } else if (((List) films.value).isEmpty() && !((Collection) series.value).isEmpty()) {
                    ShareUi.openSearchResults(hostActivity, actorName, (List) series.value, true);
                    return;
                } else {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity);
                    alertDialogBuilder.setTitle(actorName);
                    // Both counts appear in the chooser. With two films and four series the items
                    // read "Films (2)" and "Séries (4)".
                    alertDialogBuilder.setItems(new String[]{TextHelpers.concatIntString("Films (", ((List) films.value).size(), ")"), TextHelpers.concatIntString("Séries (", ((List) series.value).size(), ")")}, new DialogActionClickListener2(hostActivity, actorName, films, series, 5));
                    alertDialogBuilder.setNegativeButton("Annuler", null);
                    alertDialogBuilder.show();
                    return;
                }
            }
            case 8: {
                // Task 8 binds a VPN snapshot into the three text views.
                Activity activity = (Activity) this.arg1;
                TextView vpnView = (TextView) this.arg2;
                TextView lieuView = (TextView) this.arg3;
                TextView ipView = (TextView) this.arg4;
                VpnSnapshot vpnSnapshot = (VpnSnapshot) this.arg5;
                StreamHelpers.checkParameterNotNull(activity, "$activity");
                StreamHelpers.checkParameterNotNull(vpnView, "$vpnView");
                StreamHelpers.checkParameterNotNull(lieuView, "$lieuView");
                StreamHelpers.checkParameterNotNull(ipView, "$ipView");
                StreamHelpers.checkParameterNotNull(vpnSnapshot, "$snap");
                try {
                    AtomicBoolean initialized = VpnOverlayManager.initialized;
                    VpnOverlayManager.bindStatus(activity, vpnView, lieuView, ipView, vpnSnapshot);
                    return;
                } catch (Exception unused) {
                    return;
                }
            }
            case 9:
                loadDuLourdEpisodes();
                return;
            case 10:
                loadDuLourdSeasons();
                return;
            case 11: {
                // Task 11. It reads episodes from a JSON payload keyed by the season's news id.
                // Keys of the "vf" object are the episode numbers, and titles come from the "info"
                // object under the same key. The list is delivered in key iteration order,
                // unsorted, unlike the other loaders.
                CynoVanSource cynoVanSource = (CynoVanSource) this.arg1;
                SeasonResult season = (SeasonResult) this.arg2;
                Function2 logger = (Function2) this.arg3;
                Function1 callback = (Function1) this.arg4;
                String seriesTitle = (String) this.arg5;
                StreamHelpers.checkParameterNotNull(cynoVanSource, "this$0");
                StreamHelpers.checkParameterNotNull(season, "$season");
                StreamHelpers.checkParameterNotNull(callback, "$callback");
                StreamHelpers.checkParameterNotNull(seriesTitle, "$seriesTitle");
                try {
                    String newsId = CynoVanSource.extractNewsId(season.getUrl());
                    // A missing or blank id ends the job with an empty list instead of making a
                    // request.
                    if (newsId == null || StringUtils.isBlank(newsId)) {
                        if (logger != null) {
                            logger.invoke("WARN", "newsId introuvable pour " + season.getUrl());
                        }
                        callback.invoke(CollectionsKt.emptyList());
                        return;
                    }
                    if (logger != null) {
                        logger.invoke("INFO", "Épisodes FS saison " + season.getSeasonNumber() + " newsId=" + newsId);
                    }
                    JSONObject episodeData = cynoVanSource.fetchEpisodeData(newsId);
                    // No payload gives an empty list. A payload without "vf" or "info" is treated
                    // as an empty object, so it yields no episodes rather than an exception.
                    if (episodeData == null) {
                        if (logger != null) {
                            logger.invoke("WARN", "Données épisodes vides pour newsId=".concat(newsId));
                        }
                        callback.invoke(CollectionsKt.emptyList());
                        return;
                    }
                    JSONObject vfEpisodes = episodeData.optJSONObject("vf");
                    if (vfEpisodes == null) {
                        vfEpisodes = new JSONObject();
                    }
                    JSONObject episodeInfos = episodeData.optJSONObject("info");
                    if (episodeInfos == null) {
                        episodeInfos = new JSONObject();
                    }
                    ArrayList episodes = new ArrayList();
                    Iterator<String> keys = vfEpisodes.keys();
                    StreamHelpers.checkNotNullExpression(keys, "keys(...)");
                    // Each key goes through the mapper, and keys it turns into null are dropped by
                    // filterNotNull before the loop.
                    Sequence episodeNumbers = SequencesKt.map(CollectionSizes.toSequence(keys), ResultMapper.PARSE_INT);
                    Iterator it = SequencesKt.filterNotNull(episodeNumbers).iterator();
                    while (it.hasNext()) {
                        int episodeNumber = ((Number) it.next()).intValue();
                        JSONObject episodeInfo = episodeInfos.optJSONObject(String.valueOf(episodeNumber));
                        // optString returns "" for a missing title, so null here means the number
                        // had no info object at all.
                        String rawTitle = episodeInfo != null ? episodeInfo.optString("title") : null;
                        String episodeTitle = rawTitle != null ? StringUtils.trim(rawTitle).toString() : null;
                        if (episodeTitle == null) {
                            episodeTitle = "";
                        }
                        // A missing or blank title becomes "Épisode 7" for episode 7.
                        if (StringUtils.isBlank(episodeTitle)) {
                            episodeTitle = "Épisode " + episodeNumber;
                        }
                        // Every episode carries the season's URL, not a per-episode link.
                        episodes.add(new EpisodeResult(episodeTitle, episodeNumber, season.getSeasonNumber(), season.getUrl(), "French-Stream", seriesTitle, season.getTitle()));
                    }
                    if (logger != null) {
                        logger.invoke("INFO", episodes.size() + " épisode(s) VF pour " + season.getTitle());
                    }
                    callback.invoke(episodes);
                    return;
                } catch (Exception e) {
                    TextHelpers.logError("getEpisodes error: ", e.getMessage(), "CynoVan", e);
                    if (logger != null) {
                        TextHelpers.reportViaCallback("Erreur épisodes: ", e.getMessage(), logger, "ERROR");
                    }
                    callback.invoke(CollectionsKt.emptyList());
                    return;
                }
            }
            case 12: {
                // Task 12. It downloads a playlist, parses it into channels, dedupes them for one
                // special-cased source, caches them under playlistId and hands them to callback. A
                // failure logs a message and delivers an empty list.
                Function2 logger = (Function2) this.arg1;
                Playlist playlist = (Playlist) this.arg2;
                Context context = (Context) this.arg3;
                String playlistId = (String) this.arg4;
                Function1 callback = (Function1) this.arg5;
                StreamHelpers.checkParameterNotNull(playlist, "$playlist");
                StreamHelpers.checkParameterNotNull(playlistId, "$playlistId");
                StreamHelpers.checkParameterNotNull(callback, "$callback");
                String playlistUrl = playlist.url;
                String playlistTitle = playlist.title;
                String sourceId = playlist.id;
                try {
                    if (logger != null) {
                        logger.invoke("INFO", "Chargement " + playlistTitle + " — " + playlistUrl);
                    }
                    // The referrer and timeout depend on the source id: 12 seconds for the
                    // special-cased source, 45 seconds for the others. ignoreContentType(true)
                    // stops Jsoup from rejecting a non-HTML response type.
                    String body = Jsoup.connect(playlistUrl).userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:125.0) Gecko/20100101 Firefox/125.0").referrer(StreamHelpers.equalsNullSafe(sourceId, "freebox") ? "http://mafreebox.freebox.fr/" : "https://iptv-org.github.io/").timeout(StreamHelpers.equalsNullSafe(sourceId, "freebox") ? 12000 : 45000).ignoreContentType(true).execute().body();
                    StreamHelpers.checkNotNull(body);
                    List channels = PlaylistUtils.parsePlaylist(body, playlist, context);
                    if (StreamHelpers.equalsNullSafe(sourceId, "freebox")) {
                        // Only the special-cased source is deduplicated, and the size logged
                        // afterwards is the deduped count.
                        channels = StreamHelpers.dedupeServices(channels);
                        if (logger != null) {
                            logger.invoke("INFO", channels.size() + " chaîne(s) Freebox (HD/SD, sans doublons)");
                        }
                    }
                    // The cache is written only on success, before the callback. A failure leaves
                    // any earlier cache entry for this id untouched.
                    PlaylistUtils.channelCache.put(playlistId, channels);
                    if (logger != null) {
                        logger.invoke("INFO", channels.size() + " chaîne(s) — " + playlistTitle);
                    }
                    callback.invoke(channels);
                    return;
                } catch (Exception e) {
                    TextHelpers.logError("loadChannels error: ", e.getMessage(), "LiveTvSource", e);
                    String errorText;
                    if (StreamHelpers.equalsNullSafe(sourceId, "freebox")) {
                        String message = e.getMessage();
                        // The error text embeds the exception message, cut by truncate(80, …), or
                        // "timeout" when the message is null.
                        errorText = TextHelpers.buildThree("Freebox inaccessible (", message != null ? StringTruncator.truncate(80, message) : "timeout", ") — appareil sur réseau Free requis");
                    } else {
                        errorText = TextHelpers.concatTwo("Erreur playlist TV: ", e.getMessage());
                    }
                    if (logger != null) {
                        logger.invoke("ERROR", errorText);
                    }
                    callback.invoke(CollectionsKt.emptyList());
                    return;
                }
            }
            case 13: {
                // Task 13. It builds a season's episode list by probing numbered episode pages,
                // derived from the season URL, in order. It stops at the first page that fails to
                // load or has a blank or "404" heading.
                SeasonResult season = (SeasonResult) this.arg1;
                Function2 logger = (Function2) this.arg2;
                Function1 callback = (Function1) this.arg3;
                MovixSource movixSource = (MovixSource) this.arg4;
                String seriesTitle = (String) this.arg5;
                StreamHelpers.checkParameterNotNull(season, "$season");
                StreamHelpers.checkParameterNotNull(callback, "$callback");
                StreamHelpers.checkParameterNotNull(movixSource, "this$0");
                StreamHelpers.checkParameterNotNull(seriesTitle, "$seriesTitle");
                try {
                    // The season URL must contain "/episode/<slug>/<season>-<episode>". For
                    // ".../episode/show/2-1", group 1 is "show" and group 2 is "2".
                    RegexMatch match = new Regex("/episode/([^/]+)/(\\d+)-(\\d+)").find(0, season.getUrl());
                    String slug = match != null ? (String) ((MatchGroups) match.getGroupValues()).get(1) : null;
                    if (slug == null) {
                        slug = "";
                    }
                    String seasonText = match != null ? (String) ((MatchGroups) match.getGroupValues()).get(2) : null;
                    Integer parsedSeason = seasonText != null ? NumberParser.toIntOrNull(seasonText) : null;
                    // A season number in the URL overrides the one stored in the SeasonResult.
                    int seasonNumber = parsedSeason != null ? parsedSeason.intValue() : season.getSeasonNumber();
                    // Without a slug no pages can be built, so an empty list is delivered.
                    if (StringUtils.isBlank(slug)) {
                        if (logger != null) {
                            logger.invoke("WARN", "Slug Movix introuvable: " + season.getUrl());
                        }
                        callback.invoke(CollectionsKt.emptyList());
                        return;
                    }
                    if (logger != null) {
                        logger.invoke("INFO", "Épisodes Movix " + slug + " saison " + seasonNumber);
                    }
                    ArrayList episodes = new ArrayList();
                    String baseUrl = StringUtils.trimEnd("https://movix.bet/", '/');
                    // Probe episode pages one by one until a page fails or looks missing
                    for (int episode = 1; episode < 41; episode++) {
                        String episodeUrl = baseUrl + "/episode/" + slug + "/" + seasonNumber + "-" + episode;
                        Element element;
                        try {
                            element = MovixSource.buildRequest(episodeUrl).get();
                        } catch (Exception unused) {
                            break;
                        }
                        Element heading = element.selectFirst("h1");
                        String text = heading != null ? heading.text() : null;
                        if (text != null) {
                            text = StringUtils.trim(text).toString();
                        }
                        if (text == null) {
                            text = "";
                        }
                        // Any heading containing "404" ends probing, as does a missing or blank
                        // h1.
                        if (StringUtils.isBlank(text) || StringUtils.contains(text, "404", true)) {
                            break;
                        }
                        // This strips everything up to "épisode N" and its separator. "Show Saison
                        // 1 épisode 3 - Le retour" becomes "Le retour". A blank remainder becomes
                        // "Épisode 3".
                        String episodeTitle = new Regex("(?i)^.*épisode\\s*" + episode + "\\s*[-–:]\\s*").replace(text, "");
                        if (StringUtils.isBlank(episodeTitle)) {
                            episodeTitle = "Épisode " + episode;
                        }
                        episodes.add(new EpisodeResult(episodeTitle, episode, seasonNumber, episodeUrl, "Movix", seriesTitle, season.getTitle()));
                    }
                    if (logger != null) {
                        logger.invoke("INFO", episodes.size() + " épisode(s) Movix pour " + season.getTitle());
                    }
                    callback.invoke(episodes);
                    return;
                } catch (Exception e) {
                    TextHelpers.logError("getEpisodes error: ", e.getMessage(), "Movix", e);
                    if (logger != null) {
                        TextHelpers.reportViaCallback("Erreur épisodes Movix: ", e.getMessage(), logger, "ERROR");
                    }
                    callback.invoke(CollectionsKt.emptyList());
                    return;
                }
            }
            case 14: {
                // Task 14. It loads a series page, checks that the page matches the requested
                // title, and reads the slug from pageUrl. It then builds one season entry per
                // distinct "Saison N" in the page text.
                Function2 logger = (Function2) this.arg1;
                String seriesTitle = (String) this.arg2;
                String pageUrl = (String) this.arg3;
                MovixSource movixSource = (MovixSource) this.arg4;
                Function1 callback = (Function1) this.arg5;
                StreamHelpers.checkParameterNotNull(seriesTitle, "$seriesTitle");
                StreamHelpers.checkParameterNotNull(pageUrl, "$pageUrl");
                StreamHelpers.checkParameterNotNull(movixSource, "this$0");
                StreamHelpers.checkParameterNotNull(callback, "$callback");
                try {
                    if (logger != null) {
                        logger.invoke("INFO", "Saisons Movix pour '" + seriesTitle + "' url=" + pageUrl);
                    }
                    Element page = MovixSource.buildRequest(pageUrl).get();
                    // Entities are decoded first, so season text written with HTML entities can
                    // still match the pattern below.
                    String unescapedHtml = Parser.unescapeEntities(page.html(), false);
                    Element heading = page.selectFirst("h1");
                    String headingText = heading != null ? heading.text() : null;
                    String pageTitle = headingText != null ? StringUtils.trim(headingText).toString() : null;
                    if (pageTitle == null) {
                        pageTitle = "";
                    }
                    // When the page has no h1 text, seriesTitle is compared with itself. A
                    // mismatch delivers an empty list.
                    if (!AppUtils.tertiaryInstance.matchesSearchResult(StringUtils.isBlank(pageTitle) ? seriesTitle : pageTitle, pageUrl, seriesTitle)) {
                        if (logger != null) {
                            logger.invoke("INFO", "Movix page ne correspond pas à la version '" + seriesTitle + "' (titre page='" + pageTitle + "')");
                        }
                        callback.invoke(CollectionsKt.emptyList());
                        return;
                    }
                    // The slug comes from a "/tv-show/<slug>" segment and stops at a slash, quote,
                    // ? or #.
                    RegexMatch match = new Regex("/tv-show/([^/\"?#]+)").find(0, pageUrl);
                    String slug = match != null ? (String) ((MatchGroups) match.getGroupValues()).get(1) : null;
                    if (slug == null) {
                        slug = "";
                    }
                    if (StringUtils.isBlank(slug)) {
                        callback.invoke(CollectionsKt.emptyList());
                        return;
                    }
                    ArrayList seasons = new ArrayList();
                    LinkedHashSet seen = new LinkedHashSet();
                    Iterator it = Regex.findAll(new Regex("Saison\\s+(\\d+)", RegexOption.IGNORE_CASE), unescapedHtml).iterator();
                    while (it.hasNext()) {
                        Integer parsed = NumberParser.toIntOrNull((String) ((MatchGroups) ((RegexMatch) it.next()).getGroupValues()).get(1));
                        if (parsed != null) {
                            int seasonNumber = parsed.intValue();
                            // A season mentioned several times on the page is added once.
                            if (seen.add(Integer.valueOf(seasonNumber))) {
                                // Each season points at its episode 1 URL,
                                // ".../episode/<slug>/<n>-1". That shape matches the pattern task
                                // 13 parses to recover the slug and season.
                                seasons.add(new SeasonResult("Saison " + seasonNumber, StringUtils.trimEnd("https://movix.bet/", '/') + "/episode/" + slug + "/" + seasonNumber + "-1", seasonNumber, "Movix", seriesTitle));
                            }
                        }
                    }
                    if (logger != null) {
                        logger.invoke("INFO", seasons.size() + " saison(s) Movix pour '" + seriesTitle + "'");
                    }
                    // Seasons are added in order of first mention, then sorted with the
                    // comparator.
                    callback.invoke(CollectionUtils.sortedWith(seasons, new ItemComparator(24)));
                    return;
                } catch (Exception e) {
                    TextHelpers.logError("getSeasons error: ", e.getMessage(), "Movix", e);
                    if (logger != null) {
                        TextHelpers.reportViaCallback("Erreur saisons Movix: ", e.getMessage(), logger, "ERROR");
                    }
                    callback.invoke(CollectionsKt.emptyList());
                    return;
                }
            }
            default: {
                String url = (String) this.arg1;
                Function1 callback = (Function1) this.arg3;
                TextHelpers.requireNullObject(this.arg4);
                StreamHelpers.checkParameterNotNull(url, "$url");
                StreamHelpers.checkParameterNotNull(callback, "$callback");
                StreamHelpers.checkParameterNotNull(null, "this$0");
                throw null;
            }
        }
    }
}
