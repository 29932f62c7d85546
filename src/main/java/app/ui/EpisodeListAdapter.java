/*
 * Shows a mixed list of section headers and hoster rows: getItemViewType maps Section to 0 and
 * WatchStatusRow to 1, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it. Section headers are made non-focusable so D-pad focus skips them. Rows get a label, a
 * subtitle and an optional badge whose text and color come from the row's WatchStatus through the
 * ordinal table in StatusSwitchMaps. Each row then receives click, long-click, focus and key
 * listeners that are handed this adapter and the row.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;
import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.R;

import java.util.ArrayList;
import java.util.List;

/** Adapter with section headers and hoster rows that show a watch-status badge. */
public final class EpisodeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AppCompatActivity activity;
    public final String title;
    /**
     * Long-press callback supplied by the caller; onSelect below is the plain-select callback.
     */
    public final Function1 onLongSelect;
    public final List<ListItem> items;
    public final Function1 onSelect;
    /**
     * The adapter only keeps this logger; no method here uses it directly.
     */
    public final RemoteLogger logger;

    public EpisodeListAdapter(AppCompatActivity appCompatActivity, ArrayList<ListItem> arrayList, String str, RemoteLogger remoteLogger, Function1 resultCallback, Function1 resultCallback2) {
        StreamHelpers.checkParameterNotNull(appCompatActivity, "activity");
        this.activity = appCompatActivity;
        this.items = arrayList;
        this.title = str;
        this.logger = remoteLogger;
        this.onSelect = resultCallback;
        this.onLongSelect = resultCallback2;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Any item that is neither a Section nor a WatchStatusRow throws, so the list must contain
     * only these two kinds.
     */
    @Override
    public final int getItemViewType(int i) {
        ListItem item = (ListItem) this.items.get(i);
        if (item instanceof Section) {
            return 0;
        }
        if (item instanceof WatchStatusRow) {
            return 1;
        }
        throw new kotlin.NoWhenBranchMatchedException();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int i) {
        StreamHelpers.checkParameterNotNull(recyclerViewHolder, "holder");
        ListItem item = (ListItem) this.items.get(i);
        // The holder casts rely on onCreateViewHolder returning the section holder for type 0 and
        // the row holder for every other type.
        if (item instanceof Section) {
            HosterSectionViewHolder2 hosterSectionViewHolder2 = (HosterSectionViewHolder2) recyclerViewHolder;
            String str = ((Section) item).label;
            hosterSectionViewHolder2.sectionLabel.setText(str);
            // Headers lose both focus modes so D-pad navigation moves straight between rows.
            hosterSectionViewHolder2.itemView.setFocusable(false);
            hosterSectionViewHolder2.itemView.setFocusableInTouchMode(false);
        } else if (item instanceof WatchStatusRow) {
            HosterRowHolder hosterRowHolder2 = (HosterRowHolder) recyclerViewHolder;
            WatchStatusRow watchStatusRow = (WatchStatusRow) item;
            String str2 = watchStatusRow.label;
            hosterRowHolder2.labelView.setText(str2);
            hosterRowHolder2.qualityView.setText(watchStatusRow.subtitle);
            WatchStatus watchStatus = watchStatusRow.watchStatus;
            // A null status gives -1 and hides the badge; otherwise the ordinal is mapped to case
            // 1, 2 or 3. For example ordinal 2 maps to 1, which shows "Fini" in the
            // episode_watched color.
            int i2 = watchStatus == null ? -1 : StatusSwitchMaps.$EnumSwitchMapping$1[watchStatus.ordinal()];
            TextView textView = hosterRowHolder2.watchStatusView;
            // A mapped value of 0, possible for an ordinal missing from the table, matches none of
            // these branches and leaves the badge's visibility and text as the recycled view had
            // them.
            if (i2 == -1) {
                textView.setVisibility(View.GONE);
            } else if (i2 == 1) {
                textView.setVisibility(View.VISIBLE);
                StreamHelpers.checkParameterNotNull(watchStatus, "status");
                // Repeats the same table lookup, so the text here always matches the outer branch;
                // the label variable is reused only after it was already set on the label view.
                switch (StatusSwitchMaps.$EnumSwitchMapping$1[watchStatus.ordinal()]) {
                    case 1:
                        str2 = "Fini";
                        break;
                    case 2:
                        str2 = "En cours";
                        break;
                    case 3:
                        str2 = "Non lu";
                        break;
                    default:
                        throw new kotlin.NoWhenBranchMatchedException();
                }
                textView.setText(str2);
                textView.setTextColor(this.activity.getColor(R.color.episode_watched));
            } else if (i2 == 2) {
                textView.setVisibility(View.VISIBLE);
                StreamHelpers.checkParameterNotNull(watchStatus, "status");
                switch (StatusSwitchMaps.$EnumSwitchMapping$1[watchStatus.ordinal()]) {
                    case 1:
                        str2 = "Fini";
                        break;
                    case 2:
                        str2 = "En cours";
                        break;
                    case 3:
                        str2 = "Non lu";
                        break;
                    default:
                        throw new kotlin.NoWhenBranchMatchedException();
                }
                textView.setText(str2);
                textView.setTextColor(this.activity.getColor(R.color.episode_in_progress));
            } else if (i2 == 3) {
                textView.setVisibility(View.VISIBLE);
                StreamHelpers.checkParameterNotNull(watchStatus, "status");
                switch (StatusSwitchMaps.$EnumSwitchMapping$1[watchStatus.ordinal()]) {
                    case 1:
                        str2 = "Fini";
                        break;
                    case 2:
                        str2 = "En cours";
                        break;
                    case 3:
                        str2 = "Non lu";
                        break;
                    default:
                        throw new kotlin.NoWhenBranchMatchedException();
                }
                textView.setText(str2);
                textView.setTextColor(this.activity.getColor(R.color.episode_unseen));
            }
            // Rows are set focusable on every bind, because a recycled view may carry any earlier
            // state.
            hosterRowHolder2.itemView.setFocusable(true);
            hosterRowHolder2.itemView.setFocusableInTouchMode(true);
            // Each listener is a new instance per bind, carrying this adapter and the current row,
            // so it acts on the row now shown rather than on an earlier item.
            hosterRowHolder2.itemView.setOnClickListener(new ClickDispatcher(this, 2, watchStatusRow));
            hosterRowHolder2.itemView.setOnLongClickListener(new LongClickHandler(this, 0, watchStatusRow));
            hosterRowHolder2.itemView.setOnFocusChangeListener(new FocusColorListener(this, watchStatusRow, hosterRowHolder2, 0));
            hosterRowHolder2.itemView.setOnKeyListener(new KeyNavigationListener(this, hosterRowHolder2, watchStatusRow, 0));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        StreamHelpers.checkParameterNotNull(viewGroup, "parent");
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        // Type 0 gets the section layout; every other value, in practice 1, gets the hoster row
        // layout.
        if (i == 0) {
            View inflate = from.inflate(R.layout.item_hoster_section, viewGroup, false);
            StreamHelpers.checkNotNullExpression(inflate, "inflate(...)");
            return new HosterSectionViewHolder2(inflate);
        }
        View inflate2 = from.inflate(R.layout.item_hoster_row, viewGroup, false);
        StreamHelpers.checkNotNullExpression(inflate2, "inflate(...)");
        return new HosterRowHolder(inflate2);
    }
}
