package app.ui;

import app.collections.CollectionUtils;
import app.cynovan.ActorResult;

import com.ixvevel.cerystreamv2.ActorFavoritesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on the UI thread once a missing actor photo was found: the actor at index (in load order)
 * gets the photo and the sorted list is shown again. A reply from an older load (its request id or
 * generation no longer current) changes nothing.
 */
public final class ItemUpdateTask implements Runnable {
    /** 0 updates ActorFavoritesActivity, 1 the home ActorPanel. */
    public final int mode;
    public final Object owner;
    public final int requestId;
    public final int index;
    public final String name;
    public final String photo;

    public ItemUpdateTask(ActorFavoritesActivity activity, int requestId, int index, String name, String photo) {
        this.mode = 0;
        this.owner = activity;
        this.requestId = requestId;
        this.index = index;
        this.name = name;
        this.photo = photo;
    }

    public ItemUpdateTask(int generation, ActorPanel panel, int index, String name, String photo) {
        this.mode = 1;
        this.owner = panel;
        this.requestId = generation;
        this.index = index;
        this.name = name;
        this.photo = photo;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ActorFavoritesActivity activity = (ActorFavoritesActivity) this.owner;
                if (this.requestId != activity.getRequestId()) {
                    return;
                }
                ArrayList actors = activity.getFavoriteActors();
                if (this.index < 0 || this.index >= actors.size()) {
                    return;
                }
                actors.set(this.index, new ActorResult(this.name, this.photo));
                // Same order as loadFavorites; false keeps the current page.
                List sorted = CollectionUtils.sortedWith(actors, new androidx.recyclerview.widget.ItemComparator(1));
                activity.pagination.setItems(sorted, false);
                return;
            }
            default: {
                ActorPanel panel = (ActorPanel) this.owner;
                if (this.requestId != panel.generation) {
                    return;
                }
                ArrayList actors = panel.actors;
                if (this.index < 0 || this.index >= actors.size()) {
                    return;
                }
                actors.set(this.index, new ActorResult(this.name, this.photo));
                // Same order as ActorPanel.refresh; the adapter redraws only when a photo changed.
                panel.actorAdapter.setItems(CollectionUtils.sortedWith(actors, new androidx.recyclerview.widget.ItemComparator(7)));
                return;
            }
        }
    }
}
