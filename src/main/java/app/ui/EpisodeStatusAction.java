/*
 * Function0 that marks one episode of a season with a watch status through
 * AppUtils.applyEpisodeStatus: variant 0 sets WATCHED, 1 sets IN_PROGRESS, and any other value
 * sets UNSEEN. invoke delegates to applyWatchStatus, which holds the variant switch, and then
 * returns kotlin.Unit.
 */
package app.ui;

import com.ixvevel.cerystreamv2.HostersActivity;
import com.ixvevel.cerystreamv2.sources.EpisodeResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

public final class EpisodeStatusAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0{
    public final int variant;public final HostersActivity activity;public final SeasonResult season;public final EpisodeResult episode;
    public EpisodeStatusAction(HostersActivity activity,SeasonResult season,EpisodeResult episode,int variant){super(0);this.variant=variant;this.activity=activity;this.season=season;this.episode=episode;}
    @Override public final Object invoke(){
        kotlin.Unit INSTANCE=kotlin.Unit.INSTANCE;
        // Every branch does the same thing, so a new variant only needs a case in
        // applyWatchStatus.
        switch(variant){case 0:applyWatchStatus();return INSTANCE;case 1:applyWatchStatus();return INSTANCE;default:applyWatchStatus();return INSTANCE;}
    }
    public final void applyWatchStatus(){
        switch(variant){case 0:AppUtils.applyEpisodeStatus(activity,season,episode,WatchStatus.WATCHED);return;case 1:AppUtils.applyEpisodeStatus(activity,season,episode,WatchStatus.IN_PROGRESS);return;default:AppUtils.applyEpisodeStatus(activity,season,episode,WatchStatus.UNSEEN);return;}
    }
}
