/*
 * Single-argument Kotlin function whose int kind picks one of many result handlers, with host,
 * data and extra holding whatever that kind needs and cast at the point of use. invoke handles
 * kinds 5 and 6 itself (a chosen PlaceSuggestion and an error message for a LocationFragment) and
 * passes the argument for any other kind, cast to List, to handle. In handle, most kinds give a
 * DispatchTask the list, a progress dialog and the query, and run it on the activity's UI thread.
 * Kind 4 filters place suggestions on the calling thread. Kinds 13 to 17 log a summary, and for 14
 * to 17 the first few items, through SourceSearchKt.logInfo before forwarding the full list to a
 * stored callback, while kind 20 and the default transform the list before passing it on.
 */
package app.ui;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.cynovan.ActorResult;
import app.cynovan.CynoVanSource;
import app.cynovan.Playlist;
import app.cynovan.Resolver;
import com.ixvevel.cerystreamv2.ActorSearchActivity;
import com.ixvevel.cerystreamv2.BoxOfficeActivity;
import com.ixvevel.cerystreamv2.HistorySourceEntry;
import com.ixvevel.cerystreamv2.HostersActivity;
import com.ixvevel.cerystreamv2.LastAddedActivity;
import com.ixvevel.cerystreamv2.MangaSearchActivity;
import com.ixvevel.cerystreamv2.PlayerActivity;
import com.ixvevel.cerystreamv2.SagaSearchActivity;
import com.ixvevel.cerystreamv2.SearchActivity;
import com.ixvevel.cerystreamv2.SeriesLastAddedActivity;
import com.ixvevel.cerystreamv2.SeriesSearchActivity;
import com.ixvevel.cerystreamv2.TorrentSearchActivity;
import com.ixvevel.cerystreamv2.TvOkActivity;
import com.ixvevel.cerystreamv2.sources.EpisodeResult;
import com.ixvevel.cerystreamv2.sources.HosterResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

public final class SearchResultCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Selects the branch in both invoke and handle; it never changes, so an instance always takes
     * the same branch.
     */
    public final int kind;
    /**
     * For most kinds, the activity, fragment or Context the branch works on; for kind 20 and the
     * default, the Function1 that receives the transformed list.
     */
    public final Object host;
    /**
     * Usually the query or request text; kinds 13, 14, 15 and 17 keep their forwarding callback
     * here instead.
     */
    public final Object data;
    /**
     * Usually the progress dialog, EditText or source object; kind 16 keeps its forwarding
     * callback here.
     */
    public final Object extra;

    /**
     * The second argument is stored in extra and the third in data, with the kind passed last;
     * super(1) declares arity one for the Kotlin Lambda base.
     */
    public SearchResultCallback(Object query, Object onResult, Object logger, int i) {
        super(1);
        this.kind = i;
        this.host = query;
        this.extra = onResult;
        this.data = logger;
    }

    /**
     * Here the kind comes first, the Serializable goes to extra and the String to data.
     */
    public SearchResultCallback(int i, Object host, Serializable extra, String data) {
        super(1);
        this.kind = i;
        this.host = host;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Runs the branch for this kind on the calling thread; each branch first rejects a null list
     * with a message naming what the list should hold.
     */
    public final void handle(List results) {
        switch (this.kind) {
            case 0:
                app.shared.StreamHelpers.checkParameterNotNull(results, "actors");
                ActorSearchActivity activity = (ActorSearchActivity) this.host;
                AlertDialog progressDialog = (AlertDialog) this.extra;
                String query = (String) this.data;
                // runOnUiThread runs the task at once when already on the UI thread and posts it
                // otherwise; the last argument selects DispatchTask's own branch.
                activity.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(progressDialog, results, activity, query, 1));
                return;
            case 1:
                app.shared.StreamHelpers.checkParameterNotNull(results, "films");
                BoxOfficeActivity activity2 = (BoxOfficeActivity) this.host;
                AlertDialog progressDialog2 = (AlertDialog) this.extra;
                String query2 = (String) this.data;
                activity2.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(progressDialog2, results, activity2, query2, 2));
                return;
            case 2:
                app.shared.StreamHelpers.checkParameterNotNull(results, "hosters");
                HostersActivity activity3 = (HostersActivity) this.host;
                String name = (String) this.data;
                // Kind 2 passes no progress dialog: the name from data and the string in extra go
                // to DispatchTask branch 3.
                activity3.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(results, activity3, name, (String) this.extra, 3));
                return;
            case 3:
                app.shared.StreamHelpers.checkParameterNotNull(results, "films");
                LastAddedActivity activity4 = (LastAddedActivity) this.host;
                AlertDialog progressDialog3 = (AlertDialog) this.extra;
                String query3 = (String) this.data;
                activity4.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(progressDialog3, results, activity4, query3, 4));
                return;
            case 4:
                app.shared.StreamHelpers.checkParameterNotNull(results, "results");
                LocationFragment activity5 = (LocationFragment) this.host;
                // When isActive returns false the reply is dropped and nothing is touched.
                if (activity5.isActive()) {
                    EditText input = (EditText) this.extra;
                    Editable editable = input.getText();
                    String text = editable != null ? editable.toString() : null;
                    // A null Editable becomes the empty string before trimming.
                    String trimmed = app.text.StringUtils.trim(text == null ? "" : text).toString();
                    // Only the text before the first comma counts; for example "  Lyon , France"
                    // trims to "Lyon , France", is cut to "Lyon " and trims to "Lyon".
                    String simplified = app.text.StringUtils.trim(app.text.StringUtils.substringBefore(trimmed, ',')).toString();
                    String normalizedLabel = PlaceSearch.unsafeImplementation(simplified);
                    String normalizedRequest = PlaceSearch.unsafeImplementation((String) this.data);
                    // Both the field text and the request text in data pass through
                    // PlaceSearch.unsafeImplementation, so a reply whose request no longer matches
                    // the field is ignored.
                    boolean equals = app.shared.StreamHelpers.areEqual(normalizedLabel, normalizedRequest);
                    if (equals) {
                        // An empty reply falls back to filtering the cached suggestions by the
                        // typed text, leaving the cache itself unchanged; no match clears the
                        // shown list.
                        if (!(!results.isEmpty())) {
                            List filtered = LocationFragment.filterLocations(activity5, simplified, activity5.suggestions);
                            if (!(!filtered.isEmpty())) {
                                activity5.clearSuggestions();
                                return;
                            } else {
                                LocationFragment.updateSuggestions(activity5, filtered);
                                return;
                            }
                        } else {
                            // A non-empty reply replaces the cache, so later empty replies are
                            // filtered against these results.
                            activity5.suggestions = results;
                            LocationFragment.updateSuggestions(activity5, results);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 7:
                app.shared.StreamHelpers.checkParameterNotNull(results, "mangas");
                MangaSearchActivity activity6 = (MangaSearchActivity) this.host;
                AlertDialog progressDialog4 = (AlertDialog) this.extra;
                String query4 = (String) this.data;
                activity6.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(progressDialog4, results, activity6, query4, 7));
                return;
            case 8:
                app.shared.StreamHelpers.checkParameterNotNull(results, "hosters");
                PlayerActivity activity7 = (PlayerActivity) this.host;
                EpisodeResult episode = (EpisodeResult) this.extra;
                SeasonResult season = (SeasonResult) this.data;
                // Kind 8 passes the episode from extra and the season from data instead of a
                // dialog and query.
                activity7.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(results, activity7, episode, season, 8));
                return;
            case 9:
                app.shared.StreamHelpers.checkParameterNotNull(results, "sagas");
                SagaSearchActivity activity8 = (SagaSearchActivity) this.host;
                AlertDialog progressDialog5 = (AlertDialog) this.extra;
                String query5 = (String) this.data;
                // From here the DispatchTask branch differs from kind: kinds 9 to 12 pass kind
                // plus one, 18 passes 14 and 19 passes 15.
                activity8.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(progressDialog5, results, activity8, query5, 10));
                return;
            case 10:
                app.shared.StreamHelpers.checkParameterNotNull(results, "films");
                SearchActivity activity9 = (SearchActivity) this.host;
                AlertDialog progressDialog6 = (AlertDialog) this.extra;
                String query6 = (String) this.data;
                activity9.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(progressDialog6, results, activity9, query6, 11));
                return;
            case 11:
                app.shared.StreamHelpers.checkParameterNotNull(results, "series");
                SeriesLastAddedActivity activity10 = (SeriesLastAddedActivity) this.host;
                AlertDialog progressDialog7 = (AlertDialog) this.extra;
                String query7 = (String) this.data;
                activity10.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(progressDialog7, results, activity10, query7, 12));
                return;
            case 12:
                app.shared.StreamHelpers.checkParameterNotNull(results, "series");
                SeriesSearchActivity activity11 = (SeriesSearchActivity) this.host;
                AlertDialog progressDialog8 = (AlertDialog) this.extra;
                String query8 = (String) this.data;
                activity11.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(progressDialog8, results, activity11, query8, 13));
                return;
            case 13:
                app.shared.StreamHelpers.checkParameterNotNull(results, "hosters");
                CynoVanSource cynoVan = SourceSearchKt.cynoVan;
                // Logs one line with the episode's source and the hoster count, such as "src: 3
                // lecteur(s)", then forwards the unchanged list to the callback in data.
                SourceSearchKt.logInfo((Context) this.host, "INFO", "GetEpisodeHosters",
                        ((EpisodeResult) this.extra).getSource() + ": " + results.size() + " lecteur(s)");
                ((kotlin.jvm.functions.Function1) this.data).invoke(results);
                return;
            case 14:
                app.shared.StreamHelpers.checkParameterNotNull(results, "episodes");
                CynoVanSource cynoVan2 = SourceSearchKt.cynoVan;
                Context context = (Context) this.host;
                SeasonResult season2 = (SeasonResult) this.extra;
                String seasonSource = season2.getSource();
                StringBuilder sb = new StringBuilder();
                sb.append(seasonSource);
                sb.append(": ");
                sb.append(results.size());
                sb.append(" épisode(s)");
                SourceSearchKt.logInfo(context, "INFO", "GetEpisodes", sb.toString());
                // Logs at most the first 12 episodes, each with its zero-based index, number and
                // title; the full list is still forwarded afterwards.
                int index = 0;
                for (Object item : app.collections.CollectionUtils.take(results, 12)) {
                    int i = index + 1;
                    // The index can go negative only after the int counter wraps, which is sent to
                    // throwIndexOverflow; with at most 12 items that does not occur.
                    if (index >= 0) {
                        EpisodeResult episodeResult = (EpisodeResult) item;
                        CynoVanSource cynoVan3 = SourceSearchKt.cynoVan;
                        int number = episodeResult.getEpisodeNumber();
                        String episodeTitle = episodeResult.getTitle();
                        SourceSearchKt.logInfo(context, "INFO", "GetEpisodes", "  [" + index + "] Ép. " + number + " " + episodeTitle);
                        index = i;
                    } else {
                        app.shared.StreamHelpers.throwIndexOverflow();
                        throw null;
                    }
                }
                ((kotlin.jvm.functions.Function1) this.data).invoke(results);
                return;
            case 15:
                app.shared.StreamHelpers.checkParameterNotNull(results, "seasons");
                CynoVanSource cynoVan4 = SourceSearchKt.cynoVan;
                Context context2 = (Context) this.host;
                HistorySourceEntry historySourceEntry = (HistorySourceEntry) this.extra;
                String entrySource = historySourceEntry.getSource();
                StringBuilder sb2 = new StringBuilder();
                sb2.append(entrySource);
                sb2.append(": ");
                sb2.append(results.size());
                sb2.append(" saison(s)");
                SourceSearchKt.logInfo(context2, "INFO", "GetSeasons", sb2.toString());
                int index2 = 0;
                // Same pattern with at most 8 seasons, each logged with its title and the value
                // StringTruncator.Q2 returns for 90 and the season URL.
                for (Object item : app.collections.CollectionUtils.take(results, 8)) {
                    int i2 = index2 + 1;
                    if (index2 >= 0) {
                        SeasonResult seasonResult = (SeasonResult) item;
                        CynoVanSource cynoVan5 = SourceSearchKt.cynoVan;
                        String seasonTitle = seasonResult.getTitle();
                        String shortUrl = app.text.StringTruncator.Q2(90, seasonResult.getUrl());
                        SourceSearchKt.logInfo(context2, "INFO", "GetSeasons", "  [" + index2 + "] " + seasonTitle + " | " + shortUrl);
                        index2 = i2;
                    } else {
                        app.shared.StreamHelpers.throwIndexOverflow();
                        throw null;
                    }
                }
                ((kotlin.jvm.functions.Function1) this.data).invoke(results);
                return;
            case 16:
                app.shared.StreamHelpers.checkParameterNotNull(results, "actors");
                CynoVanSource cynoVan6 = SourceSearchKt.cynoVan;
                Context context3 = (Context) this.host;
                String actorQuery = (String) this.data;
                // Kind 16 reads the query from data and forwards through the callback in extra,
                // the reverse of kinds 13 to 15 and 17; at most 5 actors are logged.
                SourceSearchKt.logInfo(context3, "INFO", "SearchActors", "Terminé: " + results.size() + " acteur(s) pour '" + actorQuery + "'");
                int index3 = 0;
                for (Object item : app.collections.CollectionUtils.take(results, 5)) {
                    int i3 = index3 + 1;
                    // Here the overflow check comes before the item is used, with the same effect
                    // as in the other logging branches.
                    if (index3 < 0) {
                        app.shared.StreamHelpers.throwIndexOverflow();
                        throw null;
                    }
                    ActorResult actorResult = (ActorResult) item;
                    CynoVanSource cynoVan7 = SourceSearchKt.cynoVan;
                    String actorName = actorResult.name;
                    String shortPhoto = app.text.StringTruncator.Q2(60, actorResult.photo);
                    SourceSearchKt.logInfo(context3, "INFO", "SearchActors", "  [" + index3 + "] " + actorName + " | photo=" + shortPhoto);
                    index3 = i3;
                }
                ((kotlin.jvm.functions.Function1) this.extra).invoke(results);
                return;
            case 17:
                app.shared.StreamHelpers.checkParameterNotNull(results, "hosters");
                CynoVanSource cynoVan8 = SourceSearchKt.cynoVan;
                Context context4 = (Context) this.host;
                Resolver resolver = (Resolver) this.extra;
                // The summary names the resolver from extra; at most 8 hosters are then logged
                // with name and hostname.
                String summary = "Retour " + results.size() + " hébergeur(s) natif source=" + resolver.getName();
                SourceSearchKt.logInfo(context4, "INFO", "SearchHosters", summary);
                int index4 = 0;
                for (Object item : app.collections.CollectionUtils.take(results, 8)) {
                    int i4 = index4 + 1;
                    if (index4 >= 0) {
                        HosterResult hosterResult = (HosterResult) item;
                        CynoVanSource cynoVan9 = SourceSearchKt.cynoVan;
                        String hosterName = hosterResult.getName();
                        String hostname = hosterResult.getHostname();
                        SourceSearchKt.logInfo(context4, "INFO", "SearchHosters", "  hoster[" + index4 + "]: " + hosterName + " | " + hostname);
                        index4 = i4;
                    } else {
                        app.shared.StreamHelpers.throwIndexOverflow();
                        throw null;
                    }
                }
                ((kotlin.jvm.functions.Function1) this.data).invoke(results);
                return;
            case 18:
                app.shared.StreamHelpers.checkParameterNotNull(results, "results");
                TorrentSearchActivity activity12 = (TorrentSearchActivity) this.host;
                AlertDialog progressDialog9 = (AlertDialog) this.extra;
                String query9 = (String) this.data;
                activity12.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(progressDialog9, results, activity12, query9, 14));
                return;
            case 19:
                app.shared.StreamHelpers.checkParameterNotNull(results, "channels");
                TvOkActivity activity13 = (TvOkActivity) this.host;
                AlertDialog progressDialog10 = (AlertDialog) this.extra;
                Playlist playlist = (Playlist) this.data;
                activity13.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(progressDialog10, results, activity13, playlist, 15));
                return;
            case 20:
                app.shared.StreamHelpers.checkParameterNotNull(results, "results");
                ((kotlin.jvm.functions.Function1) this.host).invoke(CynoVanSource.searchOrKeep((CynoVanSource) this.extra, results, (kotlin.jvm.functions.Function2) this.data));
                return;
            default:
                app.shared.StreamHelpers.checkParameterNotNull(results, "results");
                ((kotlin.jvm.functions.Function1) this.host).invoke(AppUtils.tertiaryInstance.groupSearchResults((String) this.data, results, (kotlin.jvm.functions.Function2) this.extra));
                return;
        }
    }

    @Override
    public final Object invoke(Object p1) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.kind) {
            case 5:
                PlaceSuggestion suggestion = (PlaceSuggestion) p1;
                app.shared.StreamHelpers.checkParameterNotNull(suggestion, "suggestion");
                LocationFragment activity = (LocationFragment) this.host;
                // The chosen suggestion becomes the fragment's selected location before the cache
                // is rebuilt.
                activity.selectedLocation = suggestion;
                List listOf = app.shared.StreamHelpers.singletonListOf(suggestion);
                Iterable suggestions = activity.suggestions;
                // Drop earlier suggestions with the same label before appending the chosen one
                ArrayList remaining = new ArrayList();
                for (Object item : suggestions) {
                    if (!app.shared.StreamHelpers.areEqual(((PlaceSuggestion) item).label, suggestion.label)) {
                        remaining.add(item);
                    }
                }
                // The chosen suggestion ends up last: for example [Lyon a, Paris a] with Paris b
                // chosen becomes [Lyon a, Paris b], since equal labels are dropped first.
                activity.suggestions = app.collections.CollectionUtils.plus(remaining, listOf);
                // isBusy is true only while the field text is replaced and the cursor moved, and
                // is false again before focus changes.
                activity.isBusy = true;
                EditText input = (EditText) this.extra;
                input.setText(suggestion.label);
                Editable text = input.getText();
                // Puts the cursor at the end of the new text, or at 0 when getText returns null.
                input.setSelection(text != null ? text.length() : 0);
                activity.isBusy = false;
                // Focus moves to the Button in data, the shown suggestions are cleared and the
                // fragment scrolls to that button.
                View view = (Button) this.data;
                view.requestFocus();
                activity.clearSuggestions();
                activity.scrollToView(view);
                return unit;
            case 6:
                String msg = (String) p1;
                app.shared.StreamHelpers.checkParameterNotNull(msg, "msg");
                LocationFragment activity3 = (LocationFragment) this.host;
                // The progress dialog is dismissed if present and the field set to null, so a
                // later error finds nothing to dismiss.
                AppCompatDialog progressHandle = activity3.progressDialog;
                if (progressHandle != null) {
                    progressHandle.dismiss();
                }
                activity3.progressDialog = null;
                kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) this.data;
                Context context = (Context) this.extra;
                // Shows the message as a long toast with the Context in extra, then posts the
                // Function0 from data, wrapped as CallbackInvoker branch 2, to mainHandler, so it
                // runs on a later pass of that handler's queue rather than inside this call.
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                activity3.mainHandler.post(new CallbackInvoker(action, 2));
                return unit;
            default:
                handle((List) p1);
                return unit;
        }
    }
}
