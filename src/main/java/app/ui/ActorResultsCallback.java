/*
 * Handles two kinds of input for the actor results screen, chosen by mode. Mode 0 takes a picked
 * ActorResult and shows a non-cancelable progress dialog. It then starts a film search and a
 * series search for that actor, each writing into its own ResultHolder and sharing one
 * CountDownLatch, and hands the latch, dialog and both holders to a separate thread. Any other
 * mode takes a page of actors and swaps it into the adapter's list in place.
 */
package app.ui;

import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;
import androidx.appcompat.app.AlertDialog;
import app.cynovan.ActorResult;
import app.shared.StreamHelpers;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import com.ixvevel.cerystreamv2.ActorResultsActivity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.runtime.ResultHolder;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class ActorResultsCallback extends Lambda implements Function1 {
    public final int mode;
    public final ActorResultsActivity activity;

    public ActorResultsCallback(ActorResultsActivity activity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0:
                ActorResult actor = (ActorResult) obj;
                StreamHelpers.checkParameterNotNull(actor, "actor");
                ActorResultsActivity activity = this.activity;
                // The logger is a late-initialized field of the activity and must be set before
                // any actor is picked.
                RemoteLogger remoteLogger = activity.logger;
                if (remoteLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                String str = actor.name;
                remoteLogger.log("INFO", "ActorResults", "Searching films+séries for actor: " + str, null);
                AlertDialogBuilder builder = new AlertDialogBuilder(activity).setTitle("Recherche en cours");
                String strBuildThree = TextHelpers.buildThree("Recherche des films de « ", str, " »…");
                AlertParams alertParams = builder.params;
                alertParams.message = strBuildThree;
                // The dialog cannot be cancelled, so it stays up until the waiting thread's task
                // ends the search.
                alertParams.cancelable = false;
                AlertDialog dialogCreate = builder.create();
                StreamHelpers.checkNotNullExpression(dialogCreate, "create(...)");
                // The keep-awake request is made before the dialog appears, so the screen stays on
                // during both network searches.
                AppUtils.quaternaryInstance.acquireKeepAwake();
                dialogCreate.setOnDismissListener(new DialogDismissListener());
                dialogCreate.show();
                // One count per search (films and series)
                CountDownLatch countDownLatch = new CountDownLatch(2);
                // Both holders start as empty lists, so the waiter never reads null even when a
                // search returns nothing.
                ResultHolder resultHolder = new ResultHolder();
                resultHolder.value = CollectionsKt.emptyList();
                ResultHolder resultHolder2 = new ResultHolder();
                resultHolder2.value = CollectionsKt.emptyList();
                SourceSearchKt.searchByActor(activity, str, new ListResultCallback(resultHolder, countDownLatch, 2));
                // Both searches share the latch, and separate holders keep the film and series
                // results from overwriting each other.
                SourceSearchKt.searchByActorSeries(activity, str, new ListResultCallback(resultHolder2, countDownLatch, 3));
                // The wait runs on its own thread, so blocking on the latch never stalls the UI
                // thread.
                new Thread(new AsyncActionTask(countDownLatch, activity, dialogCreate, resultHolder, resultHolder2, actor, 1)).start();
                return Unit.INSTANCE;
            default:
                List page = (List) obj;
                StreamHelpers.checkParameterNotNull(page, "page");
                ActorResultsActivity activity2 = this.activity;
                ActorResultsAdapter actorResultsAdapter = activity2.actorsAdapter;
                if (actorResultsAdapter == null) {
                    StreamHelpers.throwUninitialized("actorsAdapter");
                    throw null;
                }
                // The adapter keeps this list reference, so it is cleared and refilled rather than
                // replaced, followed by a full rebind.
                List mutable = actorResultsAdapter.actors;
                mutable.clear();
                mutable.addAll(page);
                actorResultsAdapter.notifyDataSetChanged();
                return Unit.INSTANCE;
        }
    }
}
