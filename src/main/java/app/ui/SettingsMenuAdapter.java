/*
 * Settings side menu with one selected row and group headers. A header shows only on the first row
 * of each run of entries with the same group. A full bind sets the texts, the styling for
 * selection and the click, focus-zoom and key listeners for that position. setSelectedPosition
 * sends the "selection" payload for both the old and the new row. The payload overload then runs
 * bindSelection alone and leaves texts and listeners as they are.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;
import androidx.core.content.ContextCompat;

import com.ixvevel.cerystreamv2.R;
import com.ixvevel.cerystreamv2.SettingsActivity;

import java.util.List;
import java.util.Locale;

public final class SettingsMenuAdapter extends RecyclerView.Adapter {

	public final SettingsActivity activity;
	public final List items;
	/**
	 * Starts at 0, so the first row is selected until setSelectedPosition moves it.
	 */
	public int selectedPosition;

	public SettingsMenuAdapter(SettingsActivity activity, List items) { 
		super();
		StreamHelpers.checkParameterNotNull(items, "items");
		this.activity = activity;
		this.items = items;
	}

	/**
	 * A selected row gets a gold bold label and a gold hint; every other row gets a white regular
	 * label and a dark gray hint.
	 */
	public final void bindSelection(SettingsMenuViewHolder holder, int position) {
		boolean selected = position == this.selectedPosition;
		holder.label.setActivated(selected);
		int textColorRes = selected ? R.color.gold : R.color.white;
		SettingsActivity context = this.activity;
		holder.label.setTextColor(ContextCompat.getColor(context, textColorRes));
		holder.label.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		int hintColorRes = !selected ? android.R.color.darker_gray : R.color.gold;
		holder.hint.setTextColor(ContextCompat.getColor(context, hintColorRes));
	}

	/**
	 * Moving from 2 to 5 rebinds rows 2 and 5 with the payload, so row 2 loses its highlight; the
	 * same position does nothing.
	 */
	public final void setSelectedPosition(int position) { 
		int oldPosition = this.selectedPosition;
		if (position == oldPosition) return;
		this.selectedPosition = position;
		notifyItemChanged(oldPosition, "selection");
		notifyItemChanged(this.selectedPosition, "selection");
	}

	@Override
	public final int getItemCount() {
		return items.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SettingsMenuViewHolder holder2 = (SettingsMenuViewHolder) holder;
		StreamHelpers.checkParameterNotNull(holder2, "holder");
		Object item = this.items.get(position);
		SettingsEntry entry = (SettingsEntry) item;
		// Groups "A", "A", "B" show headers on rows 0 and 2 only. Row 0 always shows its header,
		// and 8/0 are GONE/VISIBLE.
		boolean hideHeader = position != 0 && StreamHelpers.equalsNullSafe(((SettingsEntry)this.items.get(position - 1)).group, entry.group);
		holder2.group.setVisibility(hideHeader ? 8 : 0);
		// Locale.ROOT keeps the upper-case header the same whatever the device language.
		String upperCase = entry.group.toUpperCase(Locale.ROOT);
		StreamHelpers.checkNotNullExpression(upperCase, "toUpperCase(...)");
		holder2.group.setText(upperCase);
		holder2.label.setText(entry.title);
		holder2.hint.setVisibility(View.VISIBLE);
		holder2.hint.setText(entry.subtitle);
		// Selection styling comes after the texts, so a full rebind also gets the right colours
		// and typeface.
		this.bindSelection(holder2, position);
		SettingsActivity context = this.activity;
		holder2.label.setOnClickListener(new SettingsTabListener(context, position));
		AppUtils.applyFocusZoom(holder2.label, 1.08f, true, new MenuGainHandler(context, position, holder2, entry, this), 4);
		holder2.label.setOnKeyListener(new SettingsKeyListener(context, 1));
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = TextHelpers.inflateView(parent, "parent", R.layout.item_settings_menu, parent, false);
		StreamHelpers.checkNotNull(view);
		return new SettingsMenuViewHolder(view);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
		SettingsMenuViewHolder holder2 = (SettingsMenuViewHolder) holder;
		StreamHelpers.checkParameterNotNull(holder2, "holder");
		StreamHelpers.checkParameterNotNull(payloads, "payloads");
		// A "selection" payload restyles the row without touching texts or listeners; any other
		// payload list falls back to RecyclerView's default, which does a full bind.
		if (payloads.contains("selection")) {
			this.bindSelection(holder2, position);
		} else {
			super.onBindViewHolder(holder2, position, payloads);
		}
	}
}
