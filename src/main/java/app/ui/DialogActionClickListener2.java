/*
 * One dialog click listener serving several dialogs, chosen by kind, with four untyped slots
 * holding the values each dialog captured; onClick casts them back according to kind. Kinds 0, 1,
 * 3 and any unlisted value handle a two-item chooser for an actor: item 0 opens film results and
 * any other item opens series results, each through a different activity or helper. Kind 2
 * confirms removal from history by running a callback, showing a toast and logging the title. Kind
 * 4 runs the action list entry matching the clicked item, then toasts the episode's status and
 * redraws the hosters list.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.collections.CollectionUtils;
import app.cynovan.ActorResult;
import kotlin.jvm.functions.Function0;
import app.runtime.ResultHolder;
import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.ActorFavoritesActivity;
import com.ixvevel.cerystreamv2.ActorResultsActivity;
import com.ixvevel.cerystreamv2.HostersActivity;
import com.ixvevel.cerystreamv2.sources.EpisodeResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

import java.io.Serializable;
import java.util.List;
import java.util.WeakHashMap;

public final class DialogActionClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Values 0 to 4 have their own case in onClick; any other value falls to the default
     * actor-search case.
     */
    public final int kind;
    /**
     * The slot names fit the actor-chooser kinds only: kind 2 keeps its callback in owner,
     * activity in films and logger in series, and kind 4 keeps its action list in owner and its
     * activity in name.
     */
    public final Object owner;
    public final Object name;
    public final Object films;
    public final Object series;

    /**
     * Used only for kind 2; it fixes kind to 2 and places the confirm callback, activity, logger
     * and title into the shared slots read by that case.
     */
    public DialogActionClickListener2(AppCompatActivity appCompatActivity, RemoteLogger appLogger, String str, Function0 function0) {
        this.kind = 2;
        this.owner = function0;
        this.films = appCompatActivity;
        this.series = appLogger;
        this.name = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                ActorFavoritesActivity this$0 = (ActorFavoritesActivity) this.owner;
                String actor = (String) this.name;
                // ResultHolder.value is read when the user clicks, so each list is taken as it
                // stands at that moment.
                ResultHolder filmResults = (ResultHolder) this.films;
                ResultHolder seriesResults = (ResultHolder) this.series;
                // Each case checks that its captured values are non-null before using them.
                StreamHelpers.checkParameterNotNull(this$0, "this$0");
                StreamHelpers.checkParameterNotNull(actor, "$actor");
                StreamHelpers.checkParameterNotNull(filmResults, "$films");
                StreamHelpers.checkParameterNotNull(seriesResults, "$seriesHits");
                // Item 0 takes the film list with the series flag false; any other item index
                // takes the series list with the flag true.
                if (i == 0) {
                    this$0.openResults(actor, (List) filmResults.value, false);
                    return;
                } else {
                    this$0.openResults(actor, (List) seriesResults.value, true);
                    return;
                }
            case 1:
                ActorResultsActivity this$02 = (ActorResultsActivity) this.owner;
                ActorResult actor2 = (ActorResult) this.name;
                ResultHolder films = (ResultHolder) this.films;
                ResultHolder resultHolder = (ResultHolder) this.series;
                StreamHelpers.checkParameterNotNull(this$02, "this$0");
                StreamHelpers.checkParameterNotNull(actor2, "$actor");
                StreamHelpers.checkParameterNotNull(films, "$films");
                StreamHelpers.checkParameterNotNull(resultHolder, "$series");
                // Only the actor's name is passed on, not the whole ActorResult.
                String actorName2 = actor2.name;
                if (i == 0) {
                    ActorResultsActivity.openCoverResults(this$02, actorName2, (List) films.value, false);
                    return;
                } else {
                    ActorResultsActivity.openCoverResults(this$02, actorName2, (List) resultHolder.value, true);
                    return;
                }
            case 2:
                Function0 onConfirm = (Function0) this.owner;
                AppCompatActivity activity = (AppCompatActivity) this.films;
                RemoteLogger logger = (RemoteLogger) this.series;
                String title = (String) this.name;
                StreamHelpers.checkParameterNotNull(activity, "$activity");
                StreamHelpers.checkParameterNotNull(logger, "$logger");
                StreamHelpers.checkParameterNotNull(title, "$title");
                // The removal callback runs first; the toast then tells the user the entry was
                // removed from history, and an INFO line under the History tag records the title.
                onConfirm.invoke();
                Toast.makeText(activity, "Retiré de l'historique", Toast.LENGTH_SHORT).show();
                String message = "Jaquette supprimée: ".concat(title);
                AppUtils companion = RemoteLogger.companion;
                logger.log("INFO", "History", message, null);
                return;
            case 3:
                ActorPanel this$03 = (ActorPanel) this.owner;
                String actor3 = (String) this.name;
                ResultHolder filmResults2 = (ResultHolder) this.films;
                ResultHolder seriesResults2 = (ResultHolder) this.series;
                StreamHelpers.checkParameterNotNull(this$03, "this$0");
                StreamHelpers.checkParameterNotNull(actor3, "$actor");
                StreamHelpers.checkParameterNotNull(filmResults2, "$films");
                StreamHelpers.checkParameterNotNull(seriesResults2, "$series");
                if (i == 0) {
                    this$03.openSearch(actor3, (List) filmResults2.value, false);
                    return;
                } else {
                    this$03.openSearch(actor3, (List) seriesResults2.value, true);
                    return;
                }
            case 4:
                List actions = (List) this.owner;
                HostersActivity this$04 = (HostersActivity) this.name;
                SeasonResult season = (SeasonResult) this.films;
                EpisodeResult episode = (EpisodeResult) this.series;
                StreamHelpers.checkParameterNotNull(actions, "$actions");
                StreamHelpers.checkParameterNotNull(this$04, "this$0");
                StreamHelpers.checkParameterNotNull(season, "$season");
                StreamHelpers.checkParameterNotNull(episode, "$episode");
                // The clicked index selects the action; when the lookup yields null no action
                // runs, yet the toast and list refresh below still happen.
                Function0 function0 = (Function0) CollectionUtils.getOrNull(i, actions);
                if (function0 != null) {
                    function0.invoke();
                }
                // The status is read after the action has run, so the toast reflects any change
                // the action made to the episode.
                Toast.makeText(this$04, AppUtils.statusLabel(AppUtils.getEpisodeStatus(this$04, season, episode)), Toast.LENGTH_SHORT).show();
                RecyclerView.Adapter adapter = this$04.adapter;
                if (adapter != null) {
                    // Every row is redrawn so the status change shows; nothing is redrawn while
                    // the adapter is still null.
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                AppCompatActivity activity2 = (AppCompatActivity) this.owner;
                String actorName = (String) this.name;
                ResultHolder films2 = (ResultHolder) this.films;
                ResultHolder series = (ResultHolder) this.series;
                WeakHashMap badgeViews = ShareUi.badgeViews;
                StreamHelpers.checkParameterNotNull(activity2, "$activity");
                StreamHelpers.checkParameterNotNull(actorName, "$actorName");
                StreamHelpers.checkParameterNotNull(films2, "$films");
                StreamHelpers.checkParameterNotNull(series, "$series");
                // Same split as the other chooser kinds, here routed through ShareUi with the
                // activity as context.
                if (i == 0) {
                    ShareUi.openSearchResults(activity2, actorName, (List) films2.value, false);
                    return;
                } else {
                    ShareUi.openSearchResults(activity2, actorName, (List) series.value, true);
                    return;
                }
        }
    }

    /**
     * General constructor for every kind other than 2; films and series are typed Serializable
     * here.
     */
    public DialogActionClickListener2(Object owner, Object name, Serializable films, Serializable series, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.name = name;
        this.films = films;
        this.series = series;
    }
}
