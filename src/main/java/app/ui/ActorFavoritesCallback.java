/*
 * Bridges ActorFavoritesActivity events into a Kotlin one-argument function, with the behaviour
 * fixed at construction by kind. The argument's type depends on kind: kind 0 receives an
 * ActorResult and starts a search on its name; any other kind receives a List that replaces the
 * contents of the activity's actors adapter.
 */
package app.ui;

import app.cynovan.ActorResult;
import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.ActorFavoritesActivity;

import java.util.List;

/** Callback de {@link ActorFavoritesActivity} (kind 0 = acteur choisi, autre = page d'acteurs à afficher). */
public final class ActorFavoritesCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public ActorFavoritesCallback(ActorFavoritesActivity activity, int kind) {
        // The arity passed to Lambda is 1, matching the single parameter of Function1.invoke.
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    public final int kind;

    public final ActorFavoritesActivity activity;

    @Override
    public final Object invoke(Object p) {
        // Both branches return Unit.INSTANCE whatever the kind.
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                ActorResult actor = (ActorResult) p;
                this.activity.searchActor(actor.name);
                return unit;
            }
            default: {
                List page = (List) p;
                ActorsAdapter adapter = this.activity.actorsAdapter;
                if (adapter == null) {
                    StreamHelpers.throwUninitialized("actorsAdapter");
                }
                List items = adapter.actors;
                // The adapter's own list is cleared and refilled in place, so the adapter keeps
                // the same list object; for example, a page of 3 actors replaces whatever rows
                // were shown. notifyDataSetChanged then redraws every row.
                items.clear();
                items.addAll(page);
                adapter.notifyDataSetChanged();
                return unit;
            }
        }
    }
}
