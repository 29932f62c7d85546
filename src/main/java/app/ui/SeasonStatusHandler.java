/*
 * Callback for season rows on the seasons screen, with behaviour fixed by the kind value given at
 * construction. Kind 0 opens a "Statut" dialog that offers every watch status except the season's
 * current one. Any other kind opens the season's episodes, passing "manga" as the type when the
 * activity is in manga mode and null otherwise. Both paths read activity state: the series title,
 * the manga flag and a late-assigned logger.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import app.dialog.AlertDialogBuilder;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;
import com.ixvevel.cerystreamv2.SeriesSeasonsActivity;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

import java.util.ArrayList;

/** Season row callbacks: kind 0 opens the "Statut" dialog, other kinds open the season's episodes. */
public final class SeasonStatusHandler extends Lambda implements Function1 {
    public final SeriesSeasonsActivity activity;
    public final int kind;

    public SeasonStatusHandler(SeriesSeasonsActivity activity, int kind) {
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    public final void handlePayload(Object p0) {
        int i = this.kind;
        SeriesSeasonsActivity seriesSeasonsActivity = this.activity;
        switch (i) {
            case 0:
                com.ixvevel.cerystreamv2.sources.SeasonResult it = (com.ixvevel.cerystreamv2.sources.SeasonResult) p0;
                StreamHelpers.checkParameterNotNull(it, "payload");
                // Reads the stored status for this season; a null result fails all three
                // comparisons below, so all three options are offered.
                WatchStatus current = AppUtils.getSeasonStatus(seriesSeasonsActivity, it);
                ArrayList<String> options = new ArrayList<>();
                // Options and actions are filled in step, so the position of a tapped dialog item
                // is also its action's index. Example: current IN_PROGRESS gives options ["Fini",
                // "Non lu"] and action kinds [0, 2].
                ArrayList<SeriesSeasonsAction> actions = new ArrayList<>();
                if (current != WatchStatus.WATCHED) {
                    options.add("Fini");
                    actions.add(new SeriesSeasonsAction(seriesSeasonsActivity, it, 0));
                }
                if (current != WatchStatus.IN_PROGRESS) {
                    options.add("En cours");
                    actions.add(new SeriesSeasonsAction(seriesSeasonsActivity, it, 1));
                }
                if (current != WatchStatus.UNSEEN) {
                    options.add("Non lu");
                    actions.add(new SeriesSeasonsAction(seriesSeasonsActivity, it, 2));
                }
                if (!options.isEmpty()) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(seriesSeasonsActivity).setTitle("Statut — " + it.getTitle());
                    String[] items = (String[]) options.toArray(new String[0]);
                    // The listener receives the parallel actions list, the activity and the
                    // season, and is created with kind 2.
                    builder.setItems((CharSequence[]) items, new ActionDialogClickListener(actions, seriesSeasonsActivity, it, 2));
                    // A null listener means the cancel button only closes the dialog.
                    builder.setNegativeButton("Annuler", null);
                    builder.show();
                }
                return;
            default:
                com.ixvevel.cerystreamv2.sources.SeasonResult season = (com.ixvevel.cerystreamv2.sources.SeasonResult) p0;
                StreamHelpers.checkParameterNotNull(season, "payload");
                // In manga mode the title is null-checked before use; the non-manga path passes it
                // unchecked.
                if (seriesSeasonsActivity.isManga) {
                    String str = seriesSeasonsActivity.seriesTitle;
                    RemoteLogger remoteLogger = seriesSeasonsActivity.logger;
                    // A logger that was never assigned throws at this point instead of passing
                    // null into the episode screen.
                    if (remoteLogger == null) {
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                    StreamHelpers.checkParameterNotNull(str, "mangaTitle");
                    AppUtils.openSeasonEpisodes(seriesSeasonsActivity, str, season, remoteLogger, "manga");
                } else {
                    String str2 = seriesSeasonsActivity.seriesTitle;
                    RemoteLogger remoteLogger2 = seriesSeasonsActivity.logger;
                    if (remoteLogger2 == null) {
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                    AppUtils.openSeasonEpisodes(seriesSeasonsActivity, str2, season, remoteLogger2, null);
                }
                return;
        }
    }

    @Override
    public final Object invoke(Object p0) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                handlePayload(p0);
                return unit;
            default:
                handlePayload(p0);
                return unit;
        }
    }
}
