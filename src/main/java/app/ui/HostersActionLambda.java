/*
 * Zero-argument callback that sets the watch status of the title shown in HostersActivity: index 0
 * marks it watched, 1 marks it in progress, and any other value marks it unwatched. invoke
 * delegates every index to runAction and returns Unit. The title and page URL passed to DeviceInfo
 * are read from the activity when the callback runs, not when it is created, so later changes to
 * those fields are picked up.
 */
package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.device.DeviceInfo;
import kotlin.Unit;
import com.ixvevel.cerystreamv2.HostersActivity;

public final class HostersActionLambda extends Lambda implements Function0 {
    public final int index;
    public final HostersActivity activity;

    public HostersActionLambda(HostersActivity activity, int i) {
        super(0);
        this.index = i;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.index) {
            case 0:
                runAction();
                return unit;
            case 1:
                runAction();
                return unit;
            default:
                runAction();
                return unit;
        }
    }

    /**
     * Uses the same index as invoke to choose which DeviceInfo status call to make.
     */
    public final void runAction() {
        switch (this.index) {
            case 0:
                HostersActivity activity = this.activity;
                DeviceInfo.markWatched(activity, activity.movieTitle, activity.pageUrl);
                return;
            case 1:
                HostersActivity activity2 = this.activity;
                DeviceInfo.markInProgress(activity2, activity2.movieTitle, activity2.pageUrl);
                return;
            default:
                HostersActivity activity3 = this.activity;
                DeviceInfo.markUnwatched(activity3, activity3.movieTitle, activity3.pageUrl);
                return;
        }
    }
}
