/*
 * A no-argument action that sets the watch status of one season on the seasons screen. Mode picks
 * the status: 0 means WATCHED, 1 means IN_PROGRESS, and any other value means UNSEEN.
 * AppUtils.applySeasonStatus receives the activity, the season and that status. invoke always
 * delegates to markWatchStatus and returns Unit.
 */
package app.ui;

import com.ixvevel.cerystreamv2.SeriesSeasonsActivity;
import com.ixvevel.cerystreamv2.sources.SeasonResult;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SeriesSeasonsAction extends Lambda implements Function0 {
    public final int mode;

    public final SeriesSeasonsActivity activity;

    /**
     * The season the status is applied to, fixed at construction.
     */
    public final SeasonResult season;

    public SeriesSeasonsAction(SeriesSeasonsActivity seriesSeasonsActivity, SeasonResult seasonResult, int i) {
        super(0);
        this.mode = i;
        this.activity = seriesSeasonsActivity;
        this.season = seasonResult;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                markWatchStatus();
                return unit;
            case 1:
                markWatchStatus();
                return unit;
            default:
                markWatchStatus();
                return unit;
        }
    }

    /**
     * Example: new SeriesSeasonsAction(a, s, 1).invoke() calls applySeasonStatus(a, s,
     * IN_PROGRESS). A mode of 5 or -1 falls through to UNSEEN.
     */
    public final void markWatchStatus() {
        int i = this.mode;
        SeasonResult season = this.season;
        SeriesSeasonsActivity seriesSeasonsActivity = this.activity;
        switch (i) {
            case 0:
                AppUtils.applySeasonStatus(seriesSeasonsActivity, season, WatchStatus.WATCHED);
                return;
            case 1:
                AppUtils.applySeasonStatus(seriesSeasonsActivity, season, WatchStatus.IN_PROGRESS);
                return;
            default:
                AppUtils.applySeasonStatus(seriesSeasonsActivity, season, WatchStatus.UNSEEN);
                return;
        }
    }
}
