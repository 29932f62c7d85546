/*
 * Shows actor search results as rows built from the item_result layout. Each bind writes the
 * actor's name and sets the default profile drawable on the thumbnail. When the photo URL is not
 * blank, it also starts a new thread that gets the URL, the image view and a ResultHandler2 built
 * for that actor. Every row also gets a ClickDispatcher carrying its actor and a focus highlight.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.cynovan.ActorResult;
import app.shared.StreamHelpers;
import kotlin.jvm.functions.Function1;
import app.text.StringUtils;

import com.ixvevel.cerystreamv2.ActorResultsActivity;
import com.ixvevel.cerystreamv2.R;

import java.util.ArrayList;
import java.util.List;

// ─────────────────────────────────────────────────────────────────────────────
// ActorResultsAdapter
//   Liste des acteurs ; les photos sont chargées sur un thread séparé.
// ─────────────────────────────────────────────────────────────────────────────
public final class ActorResultsAdapter extends RecyclerView.Adapter {

	public final ActorResultsActivity activity;
	/**
	 * Bind casts each element to ActorResult, so every entry must be one; the item count is simply
	 * this list's size.
	 */
	public final List actors;
	public final Function1 onActorClick;

	public ActorResultsAdapter(ActorResultsActivity activity, ArrayList<Object> actors, ActorResultsCallback onActorClick) {
		super();
		this.activity = activity;
		this.actors = actors;
		this.onActorClick = onActorClick;
	}

	@Override
	public final int getItemCount() {
		return this.actors.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SearchResultRowViewHolder holder2 = (SearchResultRowViewHolder) holder;
		StreamHelpers.checkParameterNotNull(holder2, "holder");
		Object actorData = this.actors.get(position);
		ActorResult actor = (ActorResult) actorData;
		holder2.title.setText(actor.name);
		ResultHandler2 imageCallback = new ResultHandler2(this.activity, 1, actor);
		String url = actor.photo;
		StreamHelpers.checkParameterNotNull(url, "url");
		ImageView imageView = holder2.thumbnail;
		StreamHelpers.checkParameterNotNull(imageView, "imageView");
		// The tag is written before the blank check, so a recycled view never keeps the URL of the
		// row it showed before, even when the new actor has no photo.
		imageView.setTag(url);
		if (StringUtils.isBlank(url)) {
			imageView.setImageResource(R.drawable.ic_actor_profile_default);
		} else {
			// The default drawable goes in first, so a recycled row shows no earlier actor's photo
			// while the thread is still working.
			imageView.setImageResource(R.drawable.ic_actor_profile_default);
			// Each bind with a URL starts its own thread, and nothing here stops one started by an
			// earlier bind of the same view.
			new Thread(new androidx.emoji2.text.UiRunnable(url, imageView, imageCallback, 7)).start();
		}
		// The listener is replaced on every bind so that it holds the actor now at this position,
		// not one from a recycled row.
		holder2.itemView.setOnClickListener(new ClickDispatcher(this, 1, actor));
		View itemView = holder2.itemView;
		StreamHelpers.checkNotNullExpression(itemView, "itemView");
		AppUtils.applyFocusHighlight(itemView);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = TextHelpers.inflateView(parent, "parent", R.layout.item_result, parent, false);
		StreamHelpers.checkNotNull(view);
		return new SearchResultRowViewHolder(view);
	}
}
