/*
 * Bundles a tap action and a long-tap action with a delay value and a clear job. cancelPending
 * removes the clear job from FilmCardBinder.mainHandler, and matchesTag compares a view's touch
 * tag against delayMs.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;
import app.shared.StreamHelpers;

public final class HolderAction {
    public boolean armed;
    public final androidx.activity.PostedJob clearRunnable;
    public final long delayMs;
    public final Function0 onLongTap;
    public final Function0 onTap;

    public HolderAction(long delayMs, FilmActionsDialog filmActionsDialog, FilmActionLambda filmActionLambda) {
        this.delayMs = delayMs;
        this.onTap = filmActionsDialog;
        this.onLongTap = filmActionLambda;
        // The clear job is created once per holder. cancelPending removes callbacks by this same
        // reference, so jobs posted by other holders are not affected.
        this.clearRunnable = new androidx.activity.PostedJob(11, this);
    }

    public final void cancelPending() {
        FilmCardBinder.mainHandler.removeCallbacks(this.clearRunnable);
    }

    /**
     * Compares the view's tag stored under R.id.tag_touch_start_ns with delayMs boxed as a Long.
     */
    public final boolean matchesTag(View view) {
        StreamHelpers.checkParameterNotNull(view, "view");
        // A view without this tag returns null, which cannot equal the boxed Long, so the result
        // is false.
        return StreamHelpers.equalsNullSafe(view.getTag(com.ixvevel.cerystreamv2.R.id.tag_touch_start_ns), Long.valueOf(this.delayMs));
    }
}
