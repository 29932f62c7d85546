/*
 * Long-press handler whose kind decides how target and item are cast. For an episode row it passes
 * the row's payload to the adapter's onLongSelect. For kind 1 it checks the pressed view against
 * the HolderAction held in a ResultHolder, cancels its pending work, arms it and fires onTap. For
 * an actor it opens the actor menu unless one is already shown.
 */
package app.ui;

import android.view.View;

import app.cynovan.ActorResult;
import com.ixvevel.cerystreamv2.FilmInfoActivity;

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
                kotlin.jvm.functions.Function1 longCb = adapter.onLongSelect;
                if (longCb == null) {
                    // With no callback set, returning false leaves the long press unconsumed for
                    // the system to handle.
                    return false;
                }
                longCb.invoke(item.payload);
                return true;
            }
            case 1: {
                app.runtime.ResultHolder holder = (app.runtime.ResultHolder) target;
                View itemView = (View) item;
                Object guardRef = holder.value;
                // A view whose tag does not match the guard leaves the event unconsumed, and
                // nothing is cancelled.
                if (!((HolderAction) guardRef).matchesTag(itemView)) {
                    return false;
                }
                Object guard2 = holder.value;
                ((HolderAction) guard2).cancelPending();
                Object guard3 = holder.value;
                HolderAction dg = (HolderAction) guard3;
                // armed is set before onTap runs, so the tap callback already sees the armed
                // state.
                dg.armed = true;
                dg.onTap.invoke();
                return true;
            }
            default: {
                FilmInfoActivity activity = (FilmInfoActivity) target;
                ActorResult actor = (ActorResult) item;
                if (!activity.actorMenuShown) {
                    activity.showActorMenu(actor);
                }
                // The press is consumed even when the menu is already open, so a second long press
                // does nothing more.
                return true;
            }

        }

    }
}
