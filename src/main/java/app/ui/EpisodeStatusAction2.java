/*
 * A no-argument callback that sets one episode's watch status on a SeriesEpisodesActivity. The
 * status comes from statusIndex: 0 gives WATCHED, 1 gives IN_PROGRESS, and any other value gives
 * UNSEEN. The season is read from the activity only when the callback runs, so the activity's
 * season must be set by then.
 */
package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;

import com.ixvevel.cerystreamv2.SeriesEpisodesActivity;
import com.ixvevel.cerystreamv2.sources.EpisodeResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

public final class EpisodeStatusAction2 extends Lambda implements Function0 {
    /**
     * Any value other than 0 or 1, including a negative one, falls to UNSEEN.
     */
    public final int statusIndex;
    public final SeriesEpisodesActivity activity;
    public final EpisodeResult episode;

    public EpisodeStatusAction2(SeriesEpisodesActivity seriesEpisodesActivity, EpisodeResult episodeResult, int i) {
        // Arity 0 matches the Function0 contract.
        super(0);
        this.statusIndex = i;
        this.activity = seriesEpisodesActivity;
        this.episode = episodeResult;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // All three branches make the same call, and the real choice of status is made inside
        // applyWatchStatus.
        switch (this.statusIndex) {
            case 0:
                applyWatchStatus();
                return unit;
            case 1:
                applyWatchStatus();
                return unit;
            default:
                applyWatchStatus();
                return unit;
        }
    }

    public final void applyWatchStatus() {
        switch (this.statusIndex) {
            case 0:
                // The season is read at call time rather than at construction, so a season the
                // activity changes later is still honoured.
                SeasonResult watchedSeason = this.activity.season;
                if (watchedSeason != null) {
                    AppUtils.applyEpisodeStatus(this.activity, watchedSeason, this.episode, WatchStatus.WATCHED);
                    return;
                } else {
                    StreamHelpers.throwUninitialized("season");
                    // The throw null ends the branch for the compiler, so control can never fall
                    // through past a missing season.
                    throw null;
                }
            case 1:
                SeasonResult inProgressSeason = this.activity.season;
                if (inProgressSeason != null) {
                    AppUtils.applyEpisodeStatus(this.activity, inProgressSeason, this.episode, WatchStatus.IN_PROGRESS);
                    return;
                } else {
                    StreamHelpers.throwUninitialized("season");
                    throw null;
                }
            default:
                SeasonResult unseenSeason = this.activity.season;
                if (unseenSeason != null) {
                    AppUtils.applyEpisodeStatus(this.activity, unseenSeason, this.episode, WatchStatus.UNSEEN);
                    return;
                } else {
                    StreamHelpers.throwUninitialized("season");
                    throw null;
                }
        }
    }
}
