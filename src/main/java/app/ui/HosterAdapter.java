/*
 * Feeds a RecyclerView with a flat list mixing section headers (SectionKey) and hoster rows
 * (HosterRow). getItemViewType maps each item to type 0 or rowViewType, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. Each hoster row shows its label and
 * quality plus a watch-status badge read from the host HostersActivity, choosing movie or episode
 * status from the activity's season and episodeIndex. Click, long-click, focus and key listeners
 * are built on each bind around the activity, holder, adapter and hoster.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.collections.CollectionUtils;
import app.device.DeviceInfo;
import kotlin.jvm.functions.Function2;
import app.shared.StreamHelpers;
import app.text.StringUtils;
import com.ixvevel.cerystreamv2.HostersActivity;
import com.ixvevel.cerystreamv2.R;
import com.ixvevel.cerystreamv2.sources.EpisodeResult;
import com.ixvevel.cerystreamv2.sources.HosterResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

import java.util.List;

// Adaptateur RecyclerView des sections et des lignes d'hébergeurs, avec leur statut de visionnage.
public final class HosterAdapter extends RecyclerView.Adapter {
    public final HostersActivity activity;
    /**
     * Every element must be a SectionKey or a HosterRow; any other RowItem makes getItemViewType
     * throw.
     */
    public final List items;
    /**
     * Fixed at 1 by the constructor; onCreateViewHolder treats every non-zero type as a row.
     */
    public final int rowViewType;
    public final Function2 callback;

    public HosterAdapter(HostersActivity activity, List list, Function2<? super HosterResult, ? super String, kotlin.Unit> function1) {
        this.activity = activity;
        this.items = list;
        this.callback = function1;
        this.rowViewType = 1;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        RowItem item = (RowItem) items.get(position);
        if (item instanceof SectionKey) {
            return 0;
        }
        if (item instanceof HosterRow) {
            return rowViewType;
        }
        throw new kotlin.NoWhenBranchMatchedException();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int index) {
        StreamHelpers.checkParameterNotNull(recyclerViewHolder, "holder");
        RowItem item = (RowItem) items.get(index);
        if (item instanceof SectionKey) {
            HosterSectionViewHolder holder = (HosterSectionViewHolder) recyclerViewHolder;
            String sourceName = ((SectionKey) item).sourceName;
            holder.label.setText(sourceName);
            // Headers cannot take focus, so focus navigation lands only on hoster rows, which set
            // both flags to true below.
            holder.itemView.setFocusable(false);
            holder.itemView.setFocusableInTouchMode(false);
            return;
        }
        if (item instanceof HosterRow) {
            HosterRowHolder hosterRowHolder = (HosterRowHolder) recyclerViewHolder;
            HosterResult hoster = ((HosterRow) item).hoster;
            // An empty language is shown as "VF", and an empty name falls back to the hostname, so
            // a row with name "Host" and no language reads "Host (VF)".
            String lang = hoster.getLang();
            if (lang.length() == 0) {
                lang = "VF";
            }
            String name = hoster.getName().length() > 0 ? hoster.getName() : hoster.getHostname();
            String source = hoster.getSource();
            // A blank source is turned into null so no bracketed prefix is shown at all.
            if (StringUtils.isBlank(source)) {
                source = null;
            }
            String prefix;
            if (source == null || (prefix = TextHelpers.concatThree("[", source, "] ")) == null) {
                prefix = "";
            }
            hosterRowHolder.labelView.setText(prefix + name + " (" + lang + ")");
            hosterRowHolder.qualityView.setText(hoster.getQuality());
            HostersActivity activity = this.activity;
            SeasonResult season = activity.season;
            // A movie is recognised by having no season and a negative episodeIndex; every other
            // combination takes the episode branch.
            boolean isMovie = season == null && activity.episodeIndex < 0;
            // Default colour, kept for status ordinal 2; ordinals 0 and 1 replace it with the
            // unseen and in-progress colours.
            int statusColor = R.color.episode_watched;
            TextView statusView = hosterRowHolder.watchStatusView;
            if (isMovie) {
                WatchStatus movieStatus = DeviceInfo.getMovieStatus(activity, activity.movieTitle, activity.pageUrl);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(DeviceInfo.movieStatusLabel(movieStatus));
                int ordinal = movieStatus.ordinal();
                if (ordinal == 0) {
                    statusColor = R.color.episode_unseen;
                } else if (ordinal == 1) {
                    statusColor = R.color.episode_in_progress;
                } else if (ordinal != 2) {
                    // Any ordinal outside 0 to 2 throws rather than picking a colour.
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                statusView.setTextColor(activity.getColor(statusColor));
            } else {
                List episodes = activity.episodes;
                EpisodeResult episode = (EpisodeResult) CollectionUtils.getOrNull(activity.episodeIndex, episodes);
                // If either the season or the episode looked up at episodeIndex is null, the badge
                // is hidden.
                if (season != null && episode != null) {
                    WatchStatus episodeStatus = AppUtils.getEpisodeStatus(activity, season, episode);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(AppUtils.statusLabel(episodeStatus));
                    int ordinal = episodeStatus.ordinal();
                    if (ordinal == 0) {
                        statusColor = R.color.episode_unseen;
                    } else if (ordinal == 1) {
                        statusColor = R.color.episode_in_progress;
                    } else if (ordinal != 2) {
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                    statusView.setTextColor(activity.getColor(statusColor));
                } else {
                    // Set explicitly because holders are recycled; without it a row could keep the
                    // badge of the item it showed before.
                    statusView.setVisibility(View.GONE);
                }
            }
            hosterRowHolder.itemView.setFocusable(true);
            hosterRowHolder.itemView.setFocusableInTouchMode(true);
            // Listeners are recreated on every bind so they capture the hoster at this position,
            // not one a recycled holder showed earlier.
            hosterRowHolder.itemView.setOnClickListener(new ClickActionListener(activity, hosterRowHolder, this, hoster, 0));
            hosterRowHolder.itemView.setOnLongClickListener(new LongClickActions(activity, 1));
            hosterRowHolder.itemView.setOnFocusChangeListener(new FocusColorListener(activity, hosterRowHolder, hoster, 1));
            hosterRowHolder.itemView.setOnKeyListener(new KeyActionListener(activity, hosterRowHolder, this, hoster, 0));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        StreamHelpers.checkParameterNotNull(viewGroup, "parent");
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder hosterSectionViewHolder;
        // Type 0 gets the section layout; every other value, including rowViewType, gets the row
        // layout.
        if (viewType == 0) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View inflate = from.inflate(R.layout.item_hoster_section, viewGroup, false);
            StreamHelpers.checkNotNullExpression(inflate, "inflate(...)");
            hosterSectionViewHolder = new HosterSectionViewHolder(inflate);
        } else {
            View inflate2 = from.inflate(R.layout.item_hoster_row, viewGroup, false);
            StreamHelpers.checkNotNullExpression(inflate2, "inflate(...)");
            hosterSectionViewHolder = new HosterRowHolder(inflate2);
        }
        return hosterSectionViewHolder;
    }
}
