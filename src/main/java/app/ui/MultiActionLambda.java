/*
 * A one-argument Kotlin function object whose kind value picks one of four unrelated callbacks.
 * The callbacks handle a resume-position choice in the player, a VPN snapshot update for three
 * text views, turning search results into a deduplicated season list, and a torrent file-selection
 * request. Its four Object fields are untyped slots whose meaning depends on the constructor used
 * and on kind, so a new kind must cast each slot to match how it was filled. Every branch returns
 * Unit except the default, which returns the post helper's result.
 */
package app.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import app.collections.CollectionUtils;
import androidx.appcompat.app.AlertDialog;
import app.cynovan.RealDebridApi;
import kotlin.jvm.internal.Lambda;
import api.ApiSession;
import app.shared.StreamHelpers;
import kotlin.Unit;
import app.text.MatchGroups;
import app.text.NumberParser;
import app.text.Regex;
import app.text.RegexMatch;
import kotlin.text.RegexOption;

import com.ixvevel.cerystreamv2.PlayerActivity;
import com.ixvevel.cerystreamv2.sources.SearchResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MultiActionLambda extends Lambda implements Function1 {
    public final Object target;
    public final Object holder;
    public final Object value;
    public final Object listener;
    public final int kind;

    /**
     * This layout serves kinds 0 and 1: target is the activity, holder a dialog or text view, and
     * value and listener take the remaining arguments.
     */
    public MultiActionLambda(Activity activity, KeyEvent.Callback callback, Object adapter, Object manager, int i) {
        super(1);
        this.kind = i;
        this.target = activity;
        this.holder = callback;
        this.value = adapter;
        this.listener = manager;
    }

    /**
     * This layout serves kind 2 and the default: value is a string, target the next argument,
     * holder an optional logger, and listener the completion callback or session.
     */
    public MultiActionLambda(String str, Object adapter, Function2 logger, Object manager, int i) {
        super(1);
        this.kind = i;
        this.value = str;
        this.target = adapter;
        this.holder = logger;
        this.listener = manager;
    }

    @Override
    public final Object invoke(Object p1) {
        // Stays Unit unless the default branch replaces it.
        Object outcome = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                // p1 is the chosen start position, passed on to startPlayback as a long.
                long pos = ((Number) p1).longValue();
                PlayerActivity activity = (PlayerActivity) target;
                // Resets the activity's dialog fields before the dialog is dismissed and playback
                // starts, so the player's state shows no open resume dialog.
                activity.resumeDialogShown = false;
                activity.resumeDialog = null;
                ((AlertDialog) holder).dismiss();
                activity.startPlayback((String) value, (Map) listener, pos);
                break;
            }
            case 1: {
                VpnSnapshot snap = (VpnSnapshot) p1;
                StreamHelpers.checkParameterNotNull(snap, "snap");
                Activity activity = (Activity) target;
                // A finishing or destroyed activity gets no update, so the views of a torn-down
                // screen are never touched.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Object secondHolder = listener;
                    TextView bannerView = (TextView) holder;
                    TextView controlsView = (TextView) value;
                    TextView dialogView = (TextView) secondHolder;
                    // runOnUiThread runs the task at once when already on the main thread and
                    // otherwise queues it there.
                    activity.runOnUiThread(new androidx.media3.exoplayer.audio.TaskRunnable(activity, bannerView, controlsView,
                            dialogView, snap, 8));
                }
                break;
            }
            case 2: {
                List<SearchResult> seasonResults = (List) p1;
                StreamHelpers.checkParameterNotNull(seasonResults, "results");
                ArrayList result = new ArrayList<>();
                // Holds the season numbers already emitted; the output is sorted later, so
                // insertion order does not decide the final order.
                Set seen = new LinkedHashSet<>();
                for (SearchResult sr : seasonResults) {
                    AppUtils normalizer = AppUtils.tertiaryInstance;
                    String srTitle = sr.getTitle();
                    String srUrl = sr.getUrl();
                    String lacon = (String) value;
                    // Only results the shared matcher accepts for the query string in value are
                    // considered.
                    if (normalizer.matchesSearchResult(srTitle, srUrl, lacon)) {
                        String title = sr.getTitle();
                        String url = sr.getUrl();
                        StreamHelpers.checkParameterNotNull(title, "title");
                        StreamHelpers.checkParameterNotNull(url, "url");
                        RegexOption option = RegexOption.IGNORE_CASE;
                        // First source: "Saison" and a number in the title, in any case. Example:
                        // "Show - Saison 2" gives 2.
                        Regex seasonRegex = new Regex("Saison\\s+(\\d+)", option);
                        Integer numero = null;
                        RegexMatch matchResult2 = seasonRegex.find(0, title);
                        if (matchResult2 != null) {
                            MatchGroups matchGroup = (MatchGroups) matchResult2.getGroupValues();
                            String matchValue2 = (String) matchGroup.get(1);
                            if (matchValue2 != null) {
                                numero = NumberParser.toIntOrNull(matchValue2);
                            }
                        }
                        // Second source, tried only when the first found nothing: an S with one or
                        // two digits standing as a word. Example: "Show S03", which toIntOrNull
                        // turns into 3.
                        if (numero == null) {
                            RegexMatch sMatch = TextHelpers.newQuery("\\bS(\\d{1,2})\\b", 0, title);
                            if (sMatch != null) {
                                MatchGroups matchGroup = (MatchGroups) sMatch.getGroupValues();
                                String matchValue = (String) matchGroup.get(1);
                                if (matchValue != null) {
                                    numero = NumberParser.toIntOrNull(matchValue);
                                }
                            }
                        }
                        // Last source: a "-saison-" part in the lowercased URL. Example:
                        // "/show-saison-4" gives 4.
                        if (numero == null) {
                            String lowerUrl = url.toLowerCase(Locale.ROOT);
                            StreamHelpers.checkNotNullExpression(lowerUrl, "toLowerCase(...)");
                            Regex urlSaisonRegex = new Regex("-saison-(\\d+)", option);
                            RegexMatch matchResult = urlSaisonRegex.find(0, lowerUrl);
                            if (matchResult != null) {
                                MatchGroups matchGroup = (MatchGroups) matchResult.getGroupValues();
                                String matchValue = (String) matchGroup.get(1);
                                if (matchValue != null) {
                                    numero = NumberParser.toIntOrNull(matchValue);
                                }
                            }
                        }
                        Integer numeroNonNull = numero;
                        // Results with no season number are dropped, and for a repeated number
                        // only the first matching result is kept.
                        if (numeroNonNull != null) {
                            if (!seen.add(numeroNonNull)) continue;
                            // The label is "Saison " plus the number; the source name is fixed,
                            // and the query string is passed along.
                            result.add(new SeasonResult(TextHelpers.concatInt("Saison ", numeroNonNull), sr.getUrl(), numeroNonNull, "French-Stream", lacon));
                        }
                    }
                }
                Function2 logger = (Function2) holder;
                // Logging is optional: a null logger skips the count message.
                if (logger != null) {
                    logger.invoke("INFO", result.size() + " saison(s) FS pour '" + value + "'");
                }
                ((Function1) listener).invoke(CollectionUtils.sortedWith(result, new androidx.recyclerview.widget.ItemComparator(21)));
                break;
            }
            default: {
                String creator = (String) p1;
                StreamHelpers.checkParameterNotNull(creator, "it");
                // value is appended as the last path segment. p1, the target string, the logger
                // and the session then go to the post helper.
                String url = TextHelpers.concatTwo("https://api.real-debrid.com/rest/1.0/torrents/selectFiles/", (String) value);
                Function2 logger = (Function2) holder;
                ApiSession asyncCallback = (ApiSession) listener;
                outcome = RealDebridApi.post(url, creator, (String) target, logger, asyncCallback);
                break;
            }
        }
        return outcome;
    }
}
