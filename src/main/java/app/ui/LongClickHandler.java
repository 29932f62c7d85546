package app.ui;

import android.view.View;

import app.cynovan.ActorResult;
import com.ixvevel.cerystreamv2.FilmInfoActivity;

/**
 * Returning true consumes the long press; false lets the view fall back to its default handling.
 */
public final class LongClickHandler implements View.OnLongClickListener {

    public final int kind; // 0=episode row, 1=delayed click guard, other=actor
    public final Object target;
    public final Object item;

    public LongClickHandler(Object target, int kind, Object item) {
        this.kind = kind;
        this.target = target;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {

        switch (kind) {

            case 0: {
                EpisodeListAdapter adapter = (EpisodeListAdapter) target;
                WatchStatusRow item = (WatchStatusRow) this.item;
                f2.l_2 longCb = adapter.onLongSelect;
                // With no listener set, the long press is not consumed.
                if (longCb == null) {
                    return false;
                }
                longCb.invoke(item.payload);
                return true;
            }
            case 1: {
                g2.n_2 holder = (g2.n_2) target;
                View itemView = (View) item;
                Object guardRef = holder.a;
                // Acts only when the guard's tag matches this view.
                if (!((DelayedClickGuard) guardRef).matchesTag(itemView)) {
                    return false;
                }
                Object guard2 = holder.a;
                ((DelayedClickGuard) guard2).cancelPending();
                Object guard3 = holder.a;
                DelayedClickGuard dg = (DelayedClickGuard) guard3;
                dg.armed = true;
                dg.onTap.d();
                return true;
            }
            default: {
                FilmInfoActivity activity = (FilmInfoActivity) target;
                ActorResult actor = (ActorResult) item;
                // The long press is consumed even when the menu is already shown.
                if (!activity.actorMenuShown) {
                    activity.showActorMenu(actor);
                }
                return true;
            }

        }

    }
}
