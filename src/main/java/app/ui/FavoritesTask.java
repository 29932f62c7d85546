/*
 * Implements a long-press on the actor favourites list as two Runnables selected by variant.
 * Variant 0 blocks its thread in Thread.sleep for longPressThresholdMs, so running it on the UI
 * thread would freeze the UI for that time. If keyHeld is still true after the sleep, it posts
 * variant 1 to the UI thread. Variant 1 takes the focused row of favoritesRecycler, looks up its
 * actor in the ActorsAdapter and opens a remove/share/cancel dialog. The two variants share state
 * only through the activity fields keyHeld and dialogShowing.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AlertDialogBuilder;
import app.cynovan.ActorResult;
import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.ActorFavoritesActivity;

import java.util.List;

public final class FavoritesTask implements Runnable {
    public final int variant;
    public final ActorFavoritesActivity activity;

    public FavoritesTask(ActorFavoritesActivity actorFavoritesActivity, int i) {
        this.variant = i;
        this.activity = actorFavoritesActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            int variant = this.variant;
            ActorFavoritesActivity actorFavoritesActivity = this.activity;
            switch (variant) {
                case 0:
                    StreamHelpers.checkParameterNotNull(actorFavoritesActivity, "this$0");
                    // keyHeld is read only once, after the sleep, so a key released and pressed
                    // again within the threshold still counts as held.
                    Thread.sleep(actorFavoritesActivity.longPressThresholdMs);
                    if (actorFavoritesActivity.keyHeld) {
                        // The dialog work is posted to the UI thread as variant 1 rather than run
                        // on the sleeping thread.
                        actorFavoritesActivity.runOnUiThread(new FavoritesTask(actorFavoritesActivity, 1));
                    }
                    return;
                default:
                    StreamHelpers.checkParameterNotNull(actorFavoritesActivity, "this$0");
                    RecyclerView recycler = actorFavoritesActivity.favoritesRecycler;
                    ActorResult actor = null;
                    if (recycler == null) {
                        StreamHelpers.throwUninitialized("favoritesRecycler");
                        throw null;
                    }
                    // Nothing happens when no row has focus.
                    View focusedChild = recycler.getFocusedChild();
                    if (focusedChild != null) {
                        RecyclerView.ViewHolder focusedHolder = recycler.getChildViewHolder(focusedChild);
                        // The holder is looked up again by the focused child's absolute adapter
                        // position. When there is no holder, -1 is passed.
                        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(focusedHolder != null ? focusedHolder.getAbsoluteAdapterPosition() : -1);
                        // Only ResultViewHolder7 rows can lead to a dialog; other holder types are
                        // ignored.
                        if (holder instanceof ResultViewHolder7) {
                            int adapterPosition = ((ResultViewHolder7) holder).getAdapterPosition();
                            if (adapterPosition >= 0) {
                                RecyclerView recycler2 = actorFavoritesActivity.favoritesRecycler;
                                if (recycler2 == null) {
                                    StreamHelpers.throwUninitialized("favoritesRecycler");
                                    throw null;
                                }
                                RecyclerView.Adapter adapter = recycler2.getAdapter();
                                ActorsAdapter favoritesAdapter;
                                if (adapter instanceof ActorsAdapter) {
                                    favoritesAdapter = (ActorsAdapter) adapter;
                                } else {
                                    favoritesAdapter = null;
                                }
                                if (favoritesAdapter != null) {
                                    if (adapterPosition >= 0) {
                                        List items = favoritesAdapter.actors;
                                        // Bounds check against the adapter's actors list. For
                                        // example, position 3 with 3 actors leaves actor null, and
                                        // no dialog appears.
                                        if (adapterPosition < items.size()) {
                                            actor = (ActorResult) items.get(adapterPosition);
                                        }
                                    }
                                    // dialogShowing is set before the dialog opens and nothing in
                                    // this method clears it, so further long-presses are ignored
                                    // until the dismiss listener or other activity code resets it.
                                    if (actor != null && !actorFavoritesActivity.dialogShowing) {
                                        actorFavoritesActivity.dialogShowing = true;
                                        String[] options = {"Retirer des favoris", "Partager", "Annuler"};
                                        AlertDialogBuilder builder = new AlertDialogBuilder(actorFavoritesActivity).setTitle(actor.name);
                                        // The index of the item picked in options is handled by
                                        // ButtonClickListener, which is built with code 1 and the
                                        // selected actor. Reordering the strings therefore changes
                                        // which action each index triggers.
                                        builder.setItems((CharSequence[]) options, new androidx.media3.ui.ButtonClickListener(actorFavoritesActivity, 1, actor));
                                        DialogDismissListener2 dismissHandler = new DialogDismissListener2(0, actorFavoritesActivity);
                                        builder.params.onDismissListener = dismissHandler;
                                        builder.show();
                                    }
                                }
                            }
                        }
                    }
                    return;
            }
        } catch (Throwable thrown) {
            // Every Throwable, including the InterruptedException from the sleep, is rethrown
            // unchanged, so run() does not have to declare it.
            throw sneakyThrow(thrown);
        }
    }

    /** Relance une exception vérifiée (comme celle de {@link Thread#sleep}) sans la déclarer. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is not checked at runtime, so the original exception object propagates. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
