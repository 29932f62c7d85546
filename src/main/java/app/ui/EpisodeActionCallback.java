/*
 * Handles an episode chosen on the series episodes screen as a one-argument callback, and invoke
 * forwards the payload to onEpisodeAction and returns Unit. Mode 0 shows a status dialog that
 * lists every watch status the episode is not already in, each paired with an
 * EpisodeStatusAction2. Any other mode opens the episode's hosters through
 * AppUtils.openEpisodeHosters, using the activity's season, episode list and logger. Both paths
 * need the activity's season to be initialised, and the hosters path also needs its logger;
 * otherwise they fail through throwUninitialized.
 */
package app.ui;

import app.dialog.AlertDialogBuilder;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;

import com.ixvevel.cerystreamv2.SeriesEpisodesActivity;
import com.ixvevel.cerystreamv2.sources.EpisodeResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

import java.util.ArrayList;
import java.util.List;

public final class EpisodeActionCallback extends Lambda implements Function1 {
    public final int mode;
    public final SeriesEpisodesActivity activity;
    public EpisodeActionCallback(SeriesEpisodesActivity activity, int mode) {
        // Arity 1 matches the single argument of Function1.
        super(1);
        this.mode =mode;
        this.activity =activity;
    }

    @Override
    public final Object invoke(Object obj) {
        onEpisodeAction(obj);
        return Unit.INSTANCE;
    }

    public void onEpisodeAction(Object payload) {
        switch (mode){
            case 0: {
                StreamHelpers.checkParameterNotNull(payload, "payload");
                // The payload must be an EpisodeResult, or the cast fails.
                EpisodeResult ep = (EpisodeResult) payload;
                SeasonResult seasonResult = activity.season;
                if (seasonResult == null) {
                    StreamHelpers.throwUninitialized("season");
                    throw null;
                }
                // The current status decides which choices appear. For example, an IN_PROGRESS
                // episode gets Fini and Non lu, at positions 0 and 1.
                WatchStatus epStatus = AppUtils.getEpisodeStatus(activity, seasonResult, ep);
                // labels and actions grow in step, so a dialog position matches the action at the
                // same list position.
                ArrayList labels = new ArrayList();
                ArrayList actions = new ArrayList();
                if (epStatus != WatchStatus.WATCHED) {
                    labels.add("Fini");
                    // The last constructor argument gives the target status: 0 for Fini, 1 for En
                    // cours and 2 for Non lu.
                    actions.add(new EpisodeStatusAction2(activity, ep, 0));
                }
                if (epStatus != WatchStatus.IN_PROGRESS) {
                    labels.add("En cours");
                    actions.add(new EpisodeStatusAction2(activity, ep, 1));
                }
                if (epStatus != WatchStatus.UNSEEN) {
                    labels.add("Non lu");
                    actions.add(new EpisodeStatusAction2(activity, ep, 2));
                }
                if (!labels.isEmpty()) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity).setTitle("Statut — Ép. " + ep.getEpisodeNumber());
                    Object[] array = labels.toArray(new String[0]);
                    // The listener receives the actions list itself, together with the activity
                    // and the episode.
                    builder.setItems((CharSequence[]) array, new ActionDialogClickListener(actions, activity, ep, 1));
                    builder.setNegativeButton("Annuler", null);
                    builder.show();
                }
                break;
            }

            default:
        StreamHelpers.checkParameterNotNull(payload, "payload");
        EpisodeResult epResult = (EpisodeResult) payload;
                // Both branches call openEpisodeHosters with the same arguments; the manga branch
                // also runs a null check on the episode list first.
                if (activity.isManga) {
                    SeasonResult seasonResult2 = activity.season;
                    if (seasonResult2 == null) {
                        StreamHelpers.throwUninitialized("season");
                        throw null;
                    }
                    List episodes2 = activity.episodes;
                    RemoteLogger logger2 = activity.logger;
                    if (logger2 == null) {
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                    StreamHelpers.checkParameterNotNull(episodes2, "allEpisodes");
                    AppUtils.openEpisodeHosters(activity, seasonResult2, epResult, episodes2, logger2);
                } else {
                    SeasonResult seasonResult3 = activity.season;
                    if (seasonResult3 == null) {
                        StreamHelpers.throwUninitialized("season");
                        throw null;
                    }
                    List episodes3 = activity.episodes;
                    RemoteLogger logger3 = activity.logger;
                    if (logger3 == null) {
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                    AppUtils.openEpisodeHosters(activity, seasonResult3, epResult, episodes3, logger3);
                }
        }


    }
}
