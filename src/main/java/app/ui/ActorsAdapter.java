/*
 * Binds the favorite actors list to rows built from the item_result layout, one row per entry in
 * the list given at construction. Each bind sets the name, shows the default profile drawable, and
 * for a non-blank photo URL starts a background thread to load the image. It also attaches a click
 * dispatcher carrying the actor, and applies the focus highlight to the row. The list is held by
 * reference, so its size at call time drives getItemCount.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;
import app.cynovan.ActorResult;
import app.shared.StreamHelpers;
import app.text.StringUtils;
import com.ixvevel.cerystreamv2.ActorFavoritesActivity;
import com.ixvevel.cerystreamv2.R;

import java.util.ArrayList;
import java.util.List;

/** Adapter showing one row per favorite actor with name and photo. */
public final class ActorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ActorFavoritesActivity activity;
    public final List<ActorResult> actors;
    public final Function1 onActorClick;

    public ActorsAdapter(ActorFavoritesActivity actorFavoritesActivity, ArrayList<ActorResult> arrayList, ActorFavoritesCallback httpResult) {
        this.activity = actorFavoritesActivity;
        this.actors = arrayList;
        this.onActorClick = httpResult;
    }

    @Override
    public final int getItemCount() {
        return this.actors.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever returns ResultViewHolder7.
        ResultViewHolder7 resultViewHolder7 = (ResultViewHolder7) recyclerViewHolder;
        StreamHelpers.checkParameterNotNull(resultViewHolder7, "holder");
        ActorResult actorResult = (ActorResult) this.actors.get(i);
        String str = actorResult.name;
        resultViewHolder7.title.setText(str);
        // Built per bind and handed to the image-loading thread together with the URL and the
        // target view.
        ResultHandler2 resultHandler2 = new ResultHandler2(this.activity, 0, actorResult);
        String str2 = actorResult.photo;
        StreamHelpers.checkParameterNotNull(str2, "url");
        ImageView imageView = resultViewHolder7.thumb;
        StreamHelpers.checkParameterNotNull(imageView, "imageView");
        // The URL is stored as the view's tag on every bind, so a recycled view always carries the
        // URL of its latest actor.
        imageView.setTag(str2);
        // Both branches first set the default drawable, so a recycled row never keeps the previous
        // actor's photo; only a non-blank URL also starts a loader thread.
        if (StringUtils.isNullOrBlank(str2)) {
            imageView.setImageResource(R.drawable.ic_actor_profile_default);
        } else {
            imageView.setImageResource(R.drawable.ic_actor_profile_default);
            new Thread(new androidx.emoji2.text.UiRunnable(str2, imageView, resultHandler2, 7)).start();
        }
        resultViewHolder7.itemView.setOnClickListener(new ClickDispatcher(this, 0, actorResult));
        View view = resultViewHolder7.itemView;
        StreamHelpers.checkNotNullExpression(view, "itemView");
        AppUtils.applyFocusHighlight(view);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attach set to false because RecyclerView attaches the row view itself.
        View view = TextHelpers.inflateView(viewGroup, "parent", R.layout.item_result, viewGroup, false);
        StreamHelpers.checkNotNull(view);
        return new ResultViewHolder7(view);
    }
}
