/*
 * Detects a long press on the actor results list and acts on it in two modes that share the
 * activity's fields. Mode 0 runs off the UI thread and sleeps for the activity's
 * longPressThresholdMs. If keyHeld is still set after that wait, it posts a mode-1 copy of itself
 * to the UI thread. Mode 1 turns the focused row of resultsRecycler into an ActorResult through
 * the ActorResultsAdapter. It then opens a favourite/share/cancel dialog for that actor, but only
 * while scrolledToTop is false. Any throwable, including an interrupted sleep, leaves run
 * unchanged.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AlertDialogBuilder;
import app.cynovan.ActorResult;
import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.ActorResultsActivity;

public final class ActorResultsTask implements Runnable {
    /**
     * 0 selects the timed background check; any other value selects the UI-thread dialog step.
     */
    public final int mode;
    public final ActorResultsActivity activity;

    public ActorResultsTask(ActorResultsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // run cannot declare checked exceptions, so every throwable goes through rethrow, which
        // lets the InterruptedException from Thread.sleep escape without wrapping.
        try {
            ActorResultsActivity ara = activity;
            switch (mode) {

                case 0: {

                    StreamHelpers.checkParameterNotNull(ara, "this$0");
                    // This blocks the calling thread for the whole threshold, so mode 0 must not
                    // be run on the UI thread.
                    Thread.sleep(ara.longPressThresholdMs);
                    // keyHeld is read only after the wait, so a key released before the threshold
                    // ends the task with no dialog. The dialog step is posted because the recycler
                    // and dialog are touched there.
                    if (ara.keyHeld) {
                        ara.runOnUiThread(new ActorResultsTask(ara, 1));
                        break;
                    }
                    break;

                }

                default: {
                    // This part must run on the UI thread
                    StreamHelpers.checkParameterNotNull(ara, "this$0");

                    RecyclerView recycler = ara.resultsRecycler;
                    // If throwUninitialized returns, throw null still ends the branch with a
                    // NullPointerException, so recycler is non-null below.
                    if (recycler == null) {
                        StreamHelpers.throwUninitialized("resultsRecycler");
                        throw null;
                    }

                    // 1. Try to find who is currently focused
                    View focused = recycler.getFocusedChild();
                    // Nothing happens when no row holds focus, for example when focus sits on a
                    // view outside the list.
                    if (focused == null) return;

                    RecyclerView.ViewHolder focusedHolder = recycler.getChildViewHolder(focused);
                    // -1 marks a focused child with no holder.
                    int childPos = focusedHolder != null ? focusedHolder.getAbsoluteAdapterPosition() : -1;

                    // 2. Get the ViewHolder directly from the RecyclerView using that position
                    RecyclerView.ViewHolder rawHolder = recycler.findViewHolderForAdapterPosition(childPos);
                    // Rows bound with another holder type are ignored.
                    if (!(rawHolder instanceof SearchResultRowViewHolder)) return;

                    // 3. Get the "True" index from the holder
                    SearchResultRowViewHolder holder = (SearchResultRowViewHolder) rawHolder;
                    int truePos = holder.getAdapterPosition();

                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is
                    // pending layout or removal, so the press is dropped in that state.
                    if (truePos < 0) return;

                    // 4. Get the actor at that index
                    RecyclerView recycler2 = ara.resultsRecycler;
                    if (recycler2 == null) {
                        StreamHelpers.throwUninitialized("resultsRecycler");
                        throw null;
                    }
                    RecyclerView.Adapter a = recycler2.getAdapter();
                    ActorResultsAdapter actorResultsAdapter = a instanceof ActorResultsAdapter ? (ActorResultsAdapter) a : null;
                    if (actorResultsAdapter == null) return;

                    // The bounds check covers an actor list that shrank after binding. For
                    // example, truePos 5 with 5 actors yields null and returns.
                    ActorResult actor = (truePos >= 0 && truePos < actorResultsAdapter.actors.size())
                            ? (ActorResult) actorResultsAdapter.actors.get(truePos) : null;

                    if (actor == null) return;

                    // scrolledToTop is set before the dialog is built, so another long press
                    // arriving while this branch runs again will not open a second dialog.
                    if (!ara.scrolledToTop) {
                        ara.scrolledToTop = true;

                        // 1. Get the manager and the data
                        ActorFavoritesManager actorFavoritesManager2 = ActorFavoritesManager.lock.getCacheManager(ara);
                        String actorName2 = actor.name;

                        // 2. Check if THIS actor is in the list
                        boolean isFav = actorFavoritesManager2.isFavorite(actorName2);

                        // 3. Set the options based on the specific actor's status
                        String[] options2 = isFav
                                ? new String[]{"Retirer des favoris", "Partager", "Annuler"}
                                : new String[]{"Ajouter aux favoris", "Partager", "Annuler"};

                        AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(ara).setTitle(actorName2);

                        // 4. Handle the clicks
                        alertDialogBuilder2.setItems((CharSequence[]) options2, new ActorDialogClickListener(isFav, actorFavoritesManager2, actor, ara));

                        DialogDismissListener2 dialogDismissListener2 = new DialogDismissListener2(1, ara);
                        alertDialogBuilder2.params.onDismissListener = dialogDismissListener2;
                        alertDialogBuilder2.show();

                    }

                    break;

                }

            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T lets any Throwable leave without being declared. The
     * RuntimeException return type only lets callers write throw rethrow(...); no value is ever
     * returned.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
