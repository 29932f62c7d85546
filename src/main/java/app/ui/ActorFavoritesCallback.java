package app.ui;

import app.cynovan.ActorResult;
import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.ActorFavoritesActivity;

import java.util.List;

/** Callback de {@link ActorFavoritesActivity} (kind 0 = acteur choisi, autre = page d'acteurs à afficher). */
public final class ActorFavoritesCallback extends g2.i_2 implements f2.l_2 {

    public ActorFavoritesCallback(ActorFavoritesActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
        super(1);
    }

    public final int kind;

    public final ActorFavoritesActivity activity;

    @Override
    public final Object invoke(Object p) {
        // Both branches return t1.h_2.a whatever the kind.
        t1.h_2 unit = t1.h_2.a;
        switch (this.kind) {
            case 0: {
                ActorResult actor = (ActorResult) p;
                int defaultIndex = ActorFavoritesActivity.DEFAULT_INDEX;
                this.activity.openActor(actor.id);
                return unit;
            }
            default: {
                // The adapter list is replaced in place, cleared then refilled, and redrawn in
                // full. An empty page leaves the list empty.
                List page = (List) p;
                ActorsAdapter adapter = this.activity.actorsAdapter;
                if (adapter == null) {
                    StreamHelpers.throwUninitialized("actorsAdapter");
                }
                List items = adapter.items;
                items.clear();
                items.addAll(page);
                adapter.notifyDataSetChanged();
                return unit;
            }
        }
    }
}
