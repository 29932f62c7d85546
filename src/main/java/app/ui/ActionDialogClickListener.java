/*
 * Handles a button click in one of three dialogs, picking the behaviour by kind and casting the
 * untyped actions, context and result fields to the types that kind expects. For kind 0 it deletes
 * the internal and external cache trees, logs the total bytes freed, refreshes the cache info text
 * and shows a toast. For the other kinds it runs the callback stored at the clicked index. It then
 * logs or toasts the episode's or season's new watch status and redraws the episode or season
 * list.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevel.cerystreamv2.SeriesEpisodesActivity;
import com.ixvevel.cerystreamv2.SeriesSeasonsActivity;
import com.ixvevel.cerystreamv2.sources.EpisodeResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

import java.io.File;
import java.util.List;

public final class ActionDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * kind alone decides how actions, context and result are cast in onClick, so building the
     * listener with a mismatched combination fails with a ClassCastException on the first click.
     */
    public final int kind; // 0=clear the cache, 1=episode action, other=season action
    public final Object actions;
    public final Context context;
    public final Object result;

    public ActionDialogClickListener(Object actions, Context context, Object result, int kind) {
        this.kind = kind;
        this.actions = actions;
        this.context = context;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (kind) {

            case 0: {
                CacheClearFragment fragment = (CacheClearFragment) actions;
                Context ctx = (Context) context;
                TextView tvInfo = (TextView) result;
                long size = fragment.deleteTreeAndSize(ctx.getCacheDir());
                File extCache = ctx.getExternalCacheDir();
                // getExternalCacheDir returns null when shared storage is unavailable, and that
                // case adds 0 bytes; e.g. 4096 internal bytes plus no external directory logs
                // 4096.
                size += extCache != null ? fragment.deleteTreeAndSize(extCache) : 0L;
                RemoteLogger.companion.getLogger(ctx).log("INFO", "Cache", "Cache vidé (" + size + " octets)", null);
                fragment.updateCacheInfo(ctx, tvInfo);
                Toast.makeText(ctx, "Cache vidé", Toast.LENGTH_SHORT).show();
                return;
            }
            case 1: {
                List actions = (List) this.actions;
                SeriesEpisodesActivity activity = (SeriesEpisodesActivity) context;
                EpisodeResult episode = (EpisodeResult) result;
                // The clicked index which is looked up in the callback list; when getOrNull gives
                // null for it, no callback runs, but the status log and the list redraw below
                // still happen.
                kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) app.collections.CollectionUtils.getOrNull(which, actions);
                if (action != null) {
                    action.invoke();
                }
                // The status is read after the callback has run, so the log shows any change that
                // the chosen action just made.
                activity.logger.log("INFO", "SeriesEpisodes", "Statut " + AppUtils.statusLabel(AppUtils.getEpisodeStatus(activity, activity.season, episode)) + ": ép " + episode.getEpisodeNumber(), null);
                activity.showEpisodes(activity.episodes);
                return;
            }
            default: {
                List actions = (List) this.actions;
                SeriesSeasonsActivity activity = (SeriesSeasonsActivity) context;
                SeasonResult season = (SeasonResult) result;
                kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) app.collections.CollectionUtils.getOrNull(which, actions);
                if (action != null) {
                    action.invoke();
                }
                // As in kind 1, the season status is read after the action, and the list is
                // redrawn with the activity's current seasons.
                Toast.makeText(activity, AppUtils.statusLabel(AppUtils.getSeasonStatus(activity, season)), Toast.LENGTH_SHORT).show();
                activity.showSeasons(activity.seasons);
                return;
            }

        }

    }
}
