/*
 * Adapter whose whole list uses one layout, chosen once by the constructor's viewType. Mode 0
 * expects HistoryFilm items: it builds a "title (year)" label, loads the thumb, hides the two
 * badges and hands the card to FilmCardBinder with a FilmActionLambda. It then adds the device
 * badge and the focus highlight. Any other mode expects SagaResult items and builds fixed-width
 * item_result cards with a two-line title and a ClickDispatcher. Both modes load posters through
 * PosterImageLoader with the activity's logger, which must be set before the first bind, or the
 * bind throws.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;
import app.device.DeviceInfo;
import kotlin.jvm.functions.Function1;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.R;
import com.ixvevel.cerystreamv2.SagaFilmsActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

// ─────────────────────────────────────────────────────────────────────────────
// Adapter with two layouts selected by viewType: 0 binds history films,
// any other value binds saga results.
// ─────────────────────────────────────────────────────────────────────────────
public final class MixedResultsAdapter extends RecyclerView.Adapter {

	/**
	 * Fixed for the adapter's lifetime; getItemCount, onBindViewHolder and onCreateViewHolder all
	 * switch on this field, and the viewType parameter RecyclerView passes to onCreateViewHolder
	 * is not consulted.
	 */
	public final int viewType;
	public final SagaFilmsActivity activity;
	public final List items;
	public final Function1 onItemClick;

	public MixedResultsAdapter(SagaFilmsActivity activity, List<Object> items, Function1 onItemClick, int viewType) {
		super();
		this.viewType = viewType;
		this.activity = activity;
		this.items = items;
		this.onItemClick = onItemClick;
	}

	@Override
	public final int getItemCount() {
		// Both modes count the same list, so the result is items.size() whatever the mode.
		int viewType = this.viewType;
		List items = this.items;
		switch (viewType) {
			case 0: {
				return items.size();
			}
			default: {
				return items.size();
			}
		}
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = this.viewType;
		SagaFilmsActivity activity = this.activity;
		List items = this.items;
		switch (viewType) {
			case 0: {
				SearchResultViewHolder3 holder2 = (SearchResultViewHolder3) holder;
				StreamHelpers.checkParameterNotNull(holder2, "holder");
				Object item = items.get(position);
				HistoryFilm film = (HistoryFilm) item;
				// The year is added only when positive: title "T" with year 1999 gives "T (1999)",
				// while year 0 gives just "T".
				String label = film.getYear() > 0 ? film.getTitle() + " (" + film.getYear() + ")" : film.getTitle();
				holder2.title.setText(label);
				AtomicInteger posterRequestCounter = PosterImageLoader.requestCounter;
				String posterUrl = film.getThumb();
				RemoteLogger remoteLogger = activity.logger;
				// A null logger stops the bind with an exception, thrown by the helper that
				// reports "logger" as uninitialized or else by the throw that follows it.
				if (remoteLogger == null) {
					StreamHelpers.throwUninitialized("logger");
					throw null;
				}
				PosterImageLoader.loadInto(posterUrl, holder2.thumbnail, null, remoteLogger, 12);
				// Each badge is looked up by id and hidden only if found, so a history layout
				// without either badge still binds.
				View badgeNatif = holder2.itemView.findViewById(R.id.badgeNatif);
				if (badgeNatif != null) {
					badgeNatif.setVisibility(View.GONE);
				}
				View badgeTorrent = holder2.itemView.findViewById(R.id.badgeTorrent);
				if (badgeTorrent != null) {
					badgeTorrent.setVisibility(View.GONE);
				}
				FilmCardBinder binder = FilmCardBinder.instance;
				View itemView = holder2.itemView;
				StreamHelpers.checkNotNullExpression(itemView, "itemView");
				// The action captures this adapter and the film and goes to bindFilm, so the
				// card's behaviour is tied to this exact item.
				FilmActionLambda action = new FilmActionLambda(this, 13, film);
				// The logger is read and checked again here with the same abort rule, since
				// bindFilm gets its own reference.
				RemoteLogger remoteLogger2 = activity.logger;
				if (remoteLogger2 == null) {
					StreamHelpers.throwUninitialized("logger");
					throw null;
				}
				FilmCardBinder.bindFilm(itemView, activity, film, action, remoteLogger2, false, false, null, 224);
				View itemView2 = holder2.itemView;
				StreamHelpers.checkNotNullExpression(itemView2, "itemView");
				// The device badge is applied after bindFilm has filled the card.
				DeviceInfo.applyDeviceBadge(itemView2, activity, film);
				View itemView3 = holder2.itemView;
				StreamHelpers.checkNotNullExpression(itemView3, "itemView");
				AppUtils.applyFocusHighlight(itemView3);
				break;
			}
			default: {
				ResultViewHolder holder3 = (ResultViewHolder) holder;
				StreamHelpers.checkParameterNotNull(holder3, "holder");
				Object item2 = items.get(position);
				// In this mode each element must be a SagaResult, or the cast throws.
				SagaResult result = (SagaResult) item2;
				holder3.title.setText(result.name);
				// Saga titles are capped at two lines so that fixed-width cards keep a steady
				// height.
				holder3.title.setMaxLines(2);
				AtomicInteger posterRequestCounter2 = PosterImageLoader.requestCounter;
				RemoteLogger remoteLogger3 = activity.logger;
				if (remoteLogger3 == null) {
					StreamHelpers.throwUninitialized("logger");
					throw null;
				}
				PosterImageLoader.loadInto(result.posterUrl, holder3.thumbnail, null, remoteLogger3, 12);
				// The dispatcher carries this adapter and the result, replacing any listener left
				// by a recycled view.
				holder3.itemView.setOnClickListener(new ClickDispatcher(this, 9, result));
				View itemView4 = holder3.itemView;
				StreamHelpers.checkNotNullExpression(itemView4, "itemView");
				AppUtils.applyFocusHighlight(itemView4);
				break;
			}
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (this.viewType) {
			case 0: {
				View view = TextHelpers.inflateView(parent, "parent", R.layout.item_history_film, parent, false);
				StreamHelpers.checkNotNull(view);
				return new SearchResultViewHolder3(view);
			}
			default: {
				View view2 = TextHelpers.inflateView(parent, "parent", R.layout.item_result, parent, false);
				// The card width is 140dp converted to pixels, so a density of 2.0 gives 280px;
				// the -2 height below is WRAP_CONTENT.
				int dp = (int) (140 * this.activity.getResources().getDisplayMetrics().density);
				ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(dp, -2);
				// The end margin is 8dp in pixels, 16px at density 2.0, which spaces neighbouring
				// cards.
				params.setMarginEnd((int) (8 * this.activity.getResources().getDisplayMetrics().density));
				view2.setLayoutParams(params);
				return new ResultViewHolder(view2);
			}
		}
	}
}
