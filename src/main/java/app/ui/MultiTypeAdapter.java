/*
 * Drives one RecyclerView in one of seventeen screen modes: each constructor fixes viewType to a
 * mode number from 0 to 16, keeps the owning screen as host, and either adopts the caller's list
 * or starts with an empty ArrayList. Every later call switches on that number, so setItems,
 * getItemCount, onCreateViewHolder and onBindViewHolder must agree on each mode's item class,
 * layout and holder class. Binding casts each item and the host back to the classes that mode's
 * constructor took, then fills the row's text, image and badges. Click, key and card behaviour is
 * handed to listener objects and FilmCardBinder calls built with this adapter. Lists are swapped
 * wholesale through setItems; the actor mode skips the redraw when nothing shown has changed.
 */
package app.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;
import app.device.DeviceInfo;
import app.cynovan.ActorResult;
import app.cynovan.LiveTvChannel;
import app.cynovan.PlaylistUtils;
import app.cynovan.XmltvEpgLoader;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import app.runtime.ResultHolder;
import kotlin.jvm.internal.Ref;
import app.shared.StreamHelpers;
import app.text.StringUtils;
import com.ixvevel.cerystreamv2.BoxOfficeActivity;
import com.ixvevel.cerystreamv2.FavoritesActivity;
import com.ixvevel.cerystreamv2.FilmInfoActivity;
import com.ixvevel.cerystreamv2.GenreFilmsActivity;
import com.ixvevel.cerystreamv2.HistoryActivity;
import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.LastAddedActivity;
import com.ixvevel.cerystreamv2.MangaFavoritesActivity;
import com.ixvevel.cerystreamv2.MangaHistoryActivity;
import com.ixvevel.cerystreamv2.R;
import com.ixvevel.cerystreamv2.SagaResultsActivity;
import com.ixvevel.cerystreamv2.SeriesFavoritesActivity;
import com.ixvevel.cerystreamv2.SeriesHistoryActivity;
import com.ixvevel.cerystreamv2.SeriesLastAddedActivity;
import com.ixvevel.cerystreamv2.TorrentHistoryActivity;
import com.ixvevel.cerystreamv2.TorrentsResultsActivity;
import com.ixvevel.cerystreamv2.TvOkActivity;
import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * All four fields are final and set only by the constructors, so an instance keeps its mode, its
 * host and its list object for its whole life. Only the contents of that list change, and they
 * change only through setItems.
 */
public final class MultiTypeAdapter extends RecyclerView.Adapter {

    /**
     * Mode number read by every switch below. onCreateViewHolder reads this field, not its own
     * viewType argument, so all rows of one instance share one layout and holder class. Mode 16
     * has no case in any switch and always runs the default branches; modes 2 and 7 also reach
     * setItems' default branch.
     */
    public final int viewType;
    /**
     * Owning screen, cast in onBindViewHolder back to the exact class its constructor took, for
     * example HistoryActivity in mode 4. In mode 5 it holds the second Function1 instead of a
     * screen. When adding a mode, keep constructor and bind case in step, or the first bind fails
     * its cast with a ClassCastException.
     */
    public final Object host;
    /**
     * Callback supplied by the caller. In mode 2 it holds a FilmInfoCallback through this
     * Function1-typed field. For the grouping TvOkActivity constructor it is a lambda built inside
     * that constructor.
     */
    public final Function1 listener;
    /**
     * Rows in display order. The list-taking constructors store the caller's list object itself,
     * so setItems clears and refills that same object and the caller sees the change too. The
     * other constructors start from a new empty ArrayList.
     */
    public final List items;

    /**
     * Mode 10: SagaResult items in item_result rows drawn by ResultViewHolder3, with posters
     * loaded through PosterImageLoader and clicks sent through ClickDispatcher.
     */
    public MultiTypeAdapter(SagaResultsActivity activity, List<Object> items, Function1 listener) {
        this.viewType = 10;
        this.host = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Mode 8: HistoryFilm items in item_history_film rows. The native badge always reads "NATIF"
     * and the torrent badge is always hidden.
     */
    public MultiTypeAdapter(MangaFavoritesActivity activity, ArrayList items, Function1 listener) {
        this.viewType = 8;
        this.host = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Mode 1: HistoryFilm items with a source-count badge and a torrent badge that follows
     * hasTorrent, bound through bindFilmWithCallback.
     */
    public MultiTypeAdapter(FavoritesActivity activity, ArrayList items, Function1 listener) {
        this.viewType = 1;
        this.host = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Mode 15: SearchResult items in item_result rows. Thumbnails are fetched with ActionRunnable
     * rather than UiRunnable.
     */
    public MultiTypeAdapter(TorrentsResultsActivity activity, ArrayList<Object> items, Function1 listener) {
        this.viewType = 15;
        this.host = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Mode 11: HistoryFilm items with the torrent badge always hidden, bound through bindFilmCard.
     */
    public MultiTypeAdapter(SeriesFavoritesActivity activity, ArrayList items, Function1 listener) {
        this.viewType = 11;
        this.host = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Mode 0: SearchResult items in item_result rows, bound through bindSearchResult and
     * showResultDetails.
     */
    public MultiTypeAdapter(BoxOfficeActivity activity, ArrayList items, Function1 listener) {
        this.viewType = 0;
        this.host = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Mode 13: SearchResult items. It is the only mode that draws its rows with
     * ResultTitleFirstHolder.
     */
    public MultiTypeAdapter(SeriesLastAddedActivity activity, ArrayList items, Function1 listener) {
        this.viewType = 13;
        this.host = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Mode 9: HistoryFilm items with a fixed "NATIF" badge. Rows among the first spanCount
     * positions send focus up to the clear button.
     */
    public MultiTypeAdapter(MangaHistoryActivity activity, ArrayList items, Function1 listener) {
        this.viewType = 9;
        this.host = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Mode 6: SearchResult items bound the same way as mode 0, with LastAddedActivity as host.
     */
    public MultiTypeAdapter(LastAddedActivity activity, ArrayList<Object> items, Function1 listener) {
        this.viewType = 6;
        this.host = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Mode 14: HistoryFilm items in SearchResultViewHolder rows, with a fixed "TORRENT" badge and
     * the natif badge hidden.
     */
    public MultiTypeAdapter(TorrentHistoryActivity activity, ArrayList<Object> items, Function1 listener) {
        this.viewType = 14;
        this.host = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Mode 4: HistoryFilm items. Rows among the first spanCount positions route focus up to
     * btnClearHistory while the page container is hidden.
     */
    public MultiTypeAdapter(HistoryActivity activity, List<Object> items, Function1 listener) {
        this.viewType = 4;
        this.host = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Mode 12: HistoryFilm items with a source-count badge, a hidden torrent badge and first-row
     * focus routing to the clear button.
     */
    public MultiTypeAdapter(SeriesHistoryActivity activity, List<Object> items, Function1 listener) {
        this.viewType = 12;
        this.host = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Mode 5: ActorResult items, starting empty. Here host is a Function1 rather than a screen.
     * setItems compares names and photos before it redraws.
     */
    public MultiTypeAdapter(Function1 listener, Function1 host) {
        this.viewType = 5;
        this.listener = listener;
        this.host = host;
        this.items = new ArrayList<>();
    }

    /**
     * Mode 16 with the caller's own click callback. Items start empty and must be LiveTvChannel
     * objects, or binding fails its cast.
     */
    public MultiTypeAdapter(TvOkActivity activity, Function1 listener) {
        this.viewType = 16;
        this.host = activity;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    /**
     * Live TV as TvOkActivity builds it: a tile opens its channel's group. onGroup gets the
     * group's label from PlaylistUtils.translateGroup and every shown channel with that label, in
     * display order.
     */
    public MultiTypeAdapter(TvOkActivity activity, kotlin.jvm.functions.Function2<? super String, ? super List<LiveTvChannel>, kotlin.Unit> onGroup) {
        // Same mode 16 as the other TvOkActivity constructor, so setItems, holder creation and
        // binding behave the same; only the listener differs.
        this.viewType = 16;
        this.host = activity;
        this.items = new ArrayList<>();
        // The lambda reads this.items when it runs, not when the adapter is built, so it groups
        // whatever list setItems last installed. Every item must be a LiveTvChannel, or the cast
        // in the loop throws.
        this.listener = channel -> {
            String label = PlaylistUtils.translateGroup(((LiveTvChannel) channel).group);
            ArrayList<LiveTvChannel> groupChannels = new ArrayList<>();
            for (Object item : this.items) {
                LiveTvChannel other = (LiveTvChannel) item;
                // Channels are grouped by translated label, not by raw group text. If two channels
                // have different raw groups that translate to the same label, each one's click
                // passes both channels. A clicked channel taken from items matches its own label,
                // so it is in the list as well.
                if (label.equals(PlaylistUtils.translateGroup(other.group))) {
                    groupChannels.add(other);
                }
            }
            // Whatever onGroup returns becomes this Function1's result. The collected list keeps
            // items' order.
            return onGroup.invoke(label, groupChannels);
        };
    }

    /**
     * Mode 3: HistoryFilm items whose posters load through PosterImageLoader under the label
     * "GenreFilms".
     */
    public MultiTypeAdapter(GenreFilmsActivity activity, List<Object> items, Function1 listener) {
        this.viewType = 3;
        this.host = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Mode 2: ActorResult items in ThumbTitleViewHolder rows. The holder keeps this adapter as its
     * owner so binding can reach the FilmInfoActivity host.
     */
    public MultiTypeAdapter(FilmInfoActivity activity, List items, FilmInfoCallback listener) {
        this.viewType = 2;
        this.host = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Mode 7: PlaceSuggestion items, starting empty, drawn in item_location_suggestion rows.
     */
    public MultiTypeAdapter(LocationFragment host, Function1 listener) {
        this.viewType = 7;
        this.host = host;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    /**
     * Replaces the rows with the contents of newItems. In every mode except 5 it then calls
     * notifyDataSetChanged unconditionally. A null argument is rejected by checkParameterNotNull
     * before the list is touched. newItems must not be this adapter's own list: clear() would
     * empty it before addAll copies anything, leaving zero rows.
     */
    public final void setItems(List newItems) {
        // Apart from mode 5, every branch does the same clear, addAll and notify. The branches
        // differ only in the name given to the null check.
        switch(this.viewType) {
            case 0:
                StreamHelpers.checkParameterNotNull(newItems, "newItems");
                items.clear();
                items.addAll(newItems);
                this.notifyDataSetChanged();
                break;
            case 1:
                StreamHelpers.checkParameterNotNull(newItems, "newItems");
                items.clear();
                items.addAll(newItems);
                this.notifyDataSetChanged();
                break;
            case 3:
                StreamHelpers.checkParameterNotNull(newItems, "newItems");
                items.clear();
                items.addAll(newItems);
                this.notifyDataSetChanged();
                break;
            case 4:
                StreamHelpers.checkParameterNotNull(newItems, "newItems");
                items.clear();
                items.addAll(newItems);
                this.notifyDataSetChanged();
                break;
            case 5:
                StreamHelpers.checkParameterNotNull(newItems, "newItems");
                // A size change always means a full replace, for example 4 actors becoming 5, with
                // no per-item comparison.
                if (items.size() != newItems.size()) {
                    items.clear();
                    items.addAll(newItems);
                    this.notifyDataSetChanged();
                } else {
                    // Same size: only refresh when an actor's name or photo differs
                    IntProgression indices = new IntRange(0, items.size() - 1);
                    // With both lists empty the range 0..-1 has no indices, so nothing is replaced
                    // or notified, whether this check or the empty loop ends it.
                    if (indices instanceof Collection && ((Collection)indices).isEmpty()) {
                        return;
                    }
                    IntIterator iterator = indices.iterator();
                    while(iterator.hasNext()) {
                        int index = iterator.next();
                        // Stops at the first index whose name differs by sameText or whose photo
                        // differs by equalsNullSafe, then replaces the whole list once. Example
                        // with 3 actors on each side where only index 1 has a new photo: indices 0
                        // and 1 are checked, the list is swapped at 1, and the return skips index
                        // 2. If all three match, the old list and views stay, so changes outside
                        // name and photo are not shown.
                        if (!StringUtils.sameText(((ActorResult)items.get(index)).name, ((ActorResult)newItems.get(index)).name) || !StreamHelpers.equalsNullSafe(((ActorResult)items.get(index)).photo, ((ActorResult)newItems.get(index)).photo)) {
                            items.clear();
                            items.addAll(newItems);
                            this.notifyDataSetChanged();
                            return;
                        }
                    }
                }
                break;
            case 6:
                StreamHelpers.checkParameterNotNull(newItems, "newItems");
                items.clear();
                items.addAll(newItems);
                this.notifyDataSetChanged();
                break;
            case 8:
                StreamHelpers.checkParameterNotNull(newItems, "newItems");
                items.clear();
                items.addAll(newItems);
                this.notifyDataSetChanged();
                break;
            case 9:
                StreamHelpers.checkParameterNotNull(newItems, "newItems");
                items.clear();
                items.addAll(newItems);
                this.notifyDataSetChanged();
                break;
            case 10:
                StreamHelpers.checkParameterNotNull(newItems, "newItems");
                items.clear();
                items.addAll(newItems);
                this.notifyDataSetChanged();
                break;
            case 11:
                StreamHelpers.checkParameterNotNull(newItems, "newItems");
                items.clear();
                items.addAll(newItems);
                this.notifyDataSetChanged();
                break;
            case 12:
                StreamHelpers.checkParameterNotNull(newItems, "newItems");
                items.clear();
                items.addAll(newItems);
                this.notifyDataSetChanged();
                break;
            case 13:
                StreamHelpers.checkParameterNotNull(newItems, "newItems");
                items.clear();
                items.addAll(newItems);
                this.notifyDataSetChanged();
                break;
            case 14:
                StreamHelpers.checkParameterNotNull(newItems, "newItems");
                items.clear();
                items.addAll(newItems);
                this.notifyDataSetChanged();
                break;
            case 15:
                StreamHelpers.checkParameterNotNull(newItems, "newItems");
                items.clear();
                items.addAll(newItems);
                this.notifyDataSetChanged();
                break;
            default:
                // Modes 2, 7 and 16 land here. The check reports a null list under the name
                // "channels" whichever of those modes is active.
                StreamHelpers.checkParameterNotNull(newItems, "channels");
                items.clear();
                items.addAll(newItems);
                this.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Every branch, including the fall-through after the switch, returns items.size(). The count
     * is therefore the same rule in all modes, and an empty list gives zero rows.
     */
    @Override
    public final int getItemCount() {
        switch(this.viewType) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            case 2:
                return this.items.size();
            case 3:
                return this.items.size();
            case 4:
                return this.items.size();
            case 5:
                return this.items.size();
            case 6:
                return this.items.size();
            case 7:
                return this.items.size();
            case 8:
                return this.items.size();
            case 9:
                return this.items.size();
            case 10:
                return this.items.size();
            case 11:
                return this.items.size();
            case 12:
                return this.items.size();
            case 13:
                return this.items.size();
            case 14:
                return this.items.size();
            case 15:
                return this.items.size();
        }
        return this.items.size();
    }

    /**
     * Inflates the layout for this.viewType with false as the last argument, so the view is not
     * attached to parent; RecyclerView attaches it itself. checkNotNull guards the inflated view
     * before it reaches the holder constructor.
     */
    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate;
        switch(this.viewType) {
            case 0:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_result, parent, false);
                StreamHelpers.checkNotNull(inflate);
                return new ResultViewHolder3(inflate);
            case 1:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_history_film, parent, false);
                StreamHelpers.checkNotNull(inflate);
                return new ResultViewHolder4(inflate);
            case 2:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_result, parent, false);
                StreamHelpers.checkNotNull(inflate);
                // Mode 2 is the only mode that passes the adapter into its holder.
                // onBindViewHolder reads it back as holder3.owner to reach the host.
                return new ThumbTitleViewHolder(this, inflate);
            case 3:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_history_film, parent, false);
                StreamHelpers.checkNotNull(inflate);
                return new ResultViewHolder4(inflate);
            case 4:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_history_film, parent, false);
                StreamHelpers.checkNotNull(inflate);
                return new ResultViewHolder4(inflate);
            case 5:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_result, parent, false);
                StreamHelpers.checkNotNull(inflate);
                return new ResultViewHolder3(inflate);
            case 6:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_result, parent, false);
                StreamHelpers.checkNotNull(inflate);
                return new ResultViewHolder3(inflate);
            case 7:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_location_suggestion, parent, false);
                StreamHelpers.checkNotNull(inflate);
                return new LocationSuggestionViewHolder(inflate);
            case 8:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_history_film, parent, false);
                StreamHelpers.checkNotNull(inflate);
                return new ResultViewHolder4(inflate);
            case 9:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_history_film, parent, false);
                StreamHelpers.checkNotNull(inflate);
                return new ResultViewHolder4(inflate);
            case 10:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_result, parent, false);
                StreamHelpers.checkNotNull(inflate);
                return new ResultViewHolder3(inflate);
            case 11:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_history_film, parent, false);
                StreamHelpers.checkNotNull(inflate);
                return new ResultViewHolder4(inflate);
            case 12:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_history_film, parent, false);
                StreamHelpers.checkNotNull(inflate);
                return new ResultViewHolder4(inflate);
            case 13:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_result, parent, false);
                StreamHelpers.checkNotNull(inflate);
                // Mode 13 uses item_result like modes 0, 6, 10 and 15, but draws it with
                // ResultTitleFirstHolder.
                return new ResultTitleFirstHolder(inflate);
            case 14:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_history_film, parent, false);
                StreamHelpers.checkNotNull(inflate);
                // Mode 14 uses the item_history_film layout but SearchResultViewHolder, whose
                // badge fields bind reads as natifBadge and torrentBadge.
                return new SearchResultViewHolder(inflate);
            case 15:
                inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_result, parent, false);
                StreamHelpers.checkNotNull(inflate);
                return new ResultViewHolder3(inflate);
        }
        // Mode 16, and any number without a case, gets the TV channel row with ChannelViewHolder.
        inflate = TextHelpers.inflateView(parent, "parent", R.layout.item_tv_channel, parent, false);
        StreamHelpers.checkNotNull(inflate);
        return new ChannelViewHolder(inflate);
    }

    /**
     * Casts holder to the class onCreateViewHolder made for the same mode, and items.get(position)
     * to that mode's item class; a list holding another class throws ClassCastException here.
     * Because RecyclerView reuses holders across positions, each branch rewrites the title, image
     * and badges for the new item.
     */
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ResultViewHolder3 holder0;
        ResultViewHolder4 holder1;
        ResultViewHolder3 holder2;
        ThumbTitleViewHolder holder3;
        ResultViewHolder4 holder4;
        ResultViewHolder4 holder5;
        ResultViewHolder3 holder6;
        LocationSuggestionViewHolder holder8;
        ResultViewHolder4 holder9;
        ResultViewHolder4 holder10;
        ResultViewHolder3 holder11;
        ResultViewHolder4 holder12;
        ResultViewHolder4 holder13;
        ResultTitleFirstHolder holder14;
        SearchResultViewHolder holder15;
        ResultViewHolder3 holder16;
        ChannelViewHolder holder17;
        SearchResult item;
        String title;
        switch(this.viewType) {
            case 0:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder0 = (ResultViewHolder3)holder;
                item = (SearchResult)this.items.get(position);
                title = item.getTitle();
                holder0.title.setText(title);
                // The placeholder is set first so a reused row never shows the previous item's
                // poster while this one loads. The tag then records which URL this bind asked for.
                holder0.thumb.setImageResource(R.drawable.poster_placeholder);
                ImageView image0 = holder0.thumb;
                image0.setTag(item.getThumb());
                // An empty thumb starts no background thread, and the placeholder stays.
                if (item.getThumb().length() > 0) {
                    new Thread(new androidx.emoji2.text.UiRunnable(item.getThumb(), (BoxOfficeActivity)this.host, image0, 10)).start();
                }
                // The logger is read from the host on every bind. If it is unset,
                // throwUninitialized reports the field by name, and the throw null still ends the
                // bind with a NullPointerException should that call return.
                RemoteLogger logger0 = ((BoxOfficeActivity)this.host).logger;
                if (logger0 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                // Card actions come from FilmCardBinder with a FilmActionLambda bound to this
                // adapter and item. DeviceInfo details and the focus highlight are applied after
                // it.
                FilmCardBinder.bindSearchResult(holder0.itemView, (BoxOfficeActivity)this.host, item.getTitle(), item, new FilmActionLambda(this, 0, item), logger0);
                DeviceInfo.showResultDetails(holder0.itemView, (BoxOfficeActivity)this.host, item.getTitle(), item.getUrl());
                AppUtils.applyFocusHighlight(holder0.itemView);
                break;
            case 1:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder1 = (ResultViewHolder4)holder;
                HistoryFilm item0 = (HistoryFilm)this.items.get(position);
                title = item0.getTitle();
                holder1.title.setText(title);
                holder1.thumb.setImageResource(R.drawable.poster_placeholder);
                ImageView image1 = holder1.thumb;
                image1.setTag(item0.getThumb());
                if (item0.getThumb().length() > 0) {
                    new Thread(new androidx.emoji2.text.UiRunnable(item0.getThumb(), (FavoritesActivity)this.host, image1, 13)).start();
                }
                // Source badge example: 3 native entries shows "3 SRC". With 0 entries the badge
                // is hidden, though its text is still set to "0 SRC".
                int badge0 = item0.nativeEntries().size();
                holder1.nativeBadge.setVisibility(badge0 > 0 ? View.VISIBLE : View.GONE);
                holder1.nativeBadge.setText(badge0 + " SRC");
                // The torrent badge shows only when hasTorrent is true, and is hidden again when a
                // reused row gets an item without one.
                holder1.torrentBadge.setVisibility(item0.hasTorrent() ? View.VISIBLE : View.GONE);
                RemoteLogger logger1 = ((FavoritesActivity)this.host).logger;
                if (logger1 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                // bindFilmWithCallback also takes a NoArgAction built on the host and false as its
                // last flag; mode 8 passes true there.
                FilmCardBinder.instance.bindFilmWithCallback(holder1.itemView, (FavoritesActivity)this.host, item0, new FilmActionLambda(this, 1, item0), new androidx.lifecycle.NoArgAction(2, (FavoritesActivity)this.host), logger1, false);
                DeviceInfo.showDetails(holder1.itemView, (FavoritesActivity)this.host, item0);
                AppUtils.applyFocusHighlight(holder1.itemView);
                break;
            case 2:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder3 = (ThumbTitleViewHolder)holder;
                ActorResult item2 = (ActorResult)this.items.get(position);
                // A null actor fails here before the row changes. A null photo fails at the url
                // check only after the name has been written.
                StreamHelpers.checkParameterNotNull(item2, "actor");
                holder3.title.setText(item2.name);
                // owner is the adapter handed to ThumbTitleViewHolder in onCreateViewHolder, which
                // is this adapter, so owner.host is the FilmInfoActivity from mode 2's
                // constructor.
                MultiTypeAdapter owner = holder3.owner;
                FilmInfoCallback loadImage = new FilmInfoCallback((FilmInfoActivity)owner.host, 0);
                String photo0 = item2.photo;
                StreamHelpers.checkParameterNotNull(photo0, "url");
                ImageView image2 = holder3.thumb;
                image2.setTag(photo0);
                StreamHelpers.checkParameterNotNull(image2, "imageView");
                // Both branches show the default profile image first. Only a photo that is not
                // null or blank starts a thread, so a whitespace URL keeps the default.
                if (StringUtils.isNullOrBlank(photo0)) {
                    image2.setImageResource(R.drawable.ic_actor_profile_default);
                } else {
                    image2.setImageResource(R.drawable.ic_actor_profile_default);
                    new Thread(new androidx.emoji2.text.UiRunnable(photo0, image2, loadImage, 7)).start();
                }
                // Making the row focusable, also in touch mode, lets it hold focus and receive key
                // events. Click, long click and key events each get their own handler bound to
                // this actor and host.
                holder3.itemView.setFocusable(true);
                holder3.itemView.setFocusableInTouchMode(true);
                holder3.itemView.setClickable(true);
                holder3.itemView.setLongClickable(true);
                holder3.itemView.setOnClickListener(new ViewClickListener((FilmInfoActivity)owner.host, owner, item2, 2));
                holder3.itemView.setOnLongClickListener(new LongClickHandler((FilmInfoActivity)owner.host, 2, item2));
                holder3.itemView.setOnKeyListener(new KeyNavigationListener((FilmInfoActivity)owner.host, owner, item2, 1));
                AppUtils.applyFocusHighlight(holder3.itemView);
                break;
            case 3:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder4 = (ResultViewHolder4)holder;
                HistoryFilm item3 = (HistoryFilm)this.items.get(position);
                title = item3.getTitle();
                holder4.title.setText(title);
                String thumb0 = item3.getThumb();
                ImageView image3 = holder4.thumb;
                RemoteLogger logger2 = ((GenreFilmsActivity)this.host).logger;
                if (logger2 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                // Unlike the other HistoryFilm modes, no placeholder or tag is set here.
                // PosterImageLoader.loadInto receives the URL, the view, the "GenreFilms" label
                // and the logger directly.
                PosterImageLoader.loadInto(thumb0, image3, "GenreFilms", logger2, 4);
                int badge1 = item3.nativeEntries().size();
                holder4.nativeBadge.setVisibility(badge1 > 0 ? View.VISIBLE : View.GONE);
                holder4.nativeBadge.setText(badge1 + " SRC");
                holder4.torrentBadge.setVisibility(item3.hasTorrent() ? View.VISIBLE : View.GONE);
                // bindFilm here gets both flags false and null where modes 4, 9, 12 and 14 pass a
                // second FilmActionLambda built on the host.
                FilmCardBinder.bindFilm(holder4.itemView, (GenreFilmsActivity)this.host, item3, new FilmActionLambda(this, 5, item3), logger2, false, false, null, 224);
                DeviceInfo.showDetails(holder4.itemView, (GenreFilmsActivity)this.host, item3);
                AppUtils.applyFocusHighlight(holder4.itemView);
                break;
            case 4:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder5 = (ResultViewHolder4)holder;
                HistoryFilm item4 = (HistoryFilm)this.items.get(position);
                title = item4.getTitle();
                holder5.title.setText(title);
                holder5.thumb.setImageResource(R.drawable.poster_placeholder);
                ImageView image4 = holder5.thumb;
                image4.setTag(item4.getThumb());
                if (item4.getThumb().length() > 0) {
                    new Thread(new androidx.emoji2.text.UiRunnable(item4.getThumb(), (HistoryActivity)this.host, image4, 17)).start();
                }
                int badge2 = item4.nativeEntries().size();
                holder5.nativeBadge.setVisibility(badge2 > 0 ? View.VISIBLE : View.GONE);
                holder5.nativeBadge.setText(badge2 + " SRC");
                holder5.torrentBadge.setVisibility(item4.hasTorrent() ? View.VISIBLE : View.GONE);
                RemoteLogger logger3 = ((HistoryActivity)this.host).logger;
                if (logger3 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                // The second FilmActionLambda is built on the host rather than the adapter,
                // alongside the one built on this adapter.
                FilmCardBinder.bindFilm(holder5.itemView, (HistoryActivity)this.host, item4, new FilmActionLambda(this, 6, item4), logger3, false, false, new FilmActionLambda((HistoryActivity)this.host, 7, item4), 96);
                PaginationController pagination0 = ((HistoryActivity)this.host).pagination;
                if (pagination0 == null) {
                    StreamHelpers.throwUninitialized("pagination");
                    throw null;
                }
                // Items in the first row move focus up to the clear button
                if (!pagination0.isPageContainerVisible() && position < ((HistoryActivity)this.host).spanCount) {
                    // Example: with spanCount 4, positions 0 to 3 route Up to btnClearHistory, but
                    // only while the page container is hidden.
                    holder5.itemView.setNextFocusUpId(R.id.btnClearHistory);
                } else {
                    // Resetting matters because holders are reused: a view first bound at position
                    // 1 and later at 40 would otherwise keep the jump to the button.
                    holder5.itemView.setNextFocusUpId(View.NO_ID);
                }
                DeviceInfo.showDetails(holder5.itemView, (HistoryActivity)this.host, item4);
                AppUtils.applyFocusHighlight(holder5.itemView);
                break;
            case 5:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder2 = (ResultViewHolder3)holder;
                final ActorResult actor1 = (ActorResult)this.items.get(position);
                title = actor1.name;
                holder2.title.setText(title);
                // The image callback is the fixed UNIT_CHECK value, where mode 2 builds a
                // FilmInfoCallback on its host.
                TextTransformFunctions imageCallback = TextTransformFunctions.UNIT_CHECK;
                String photo1 = actor1.photo;
                StreamHelpers.checkParameterNotNull(photo1, "url");
                ImageView image14 = holder2.thumb;
                image14.setTag(photo1);
                StreamHelpers.checkParameterNotNull(image14, "imageView");
                if (StringUtils.isNullOrBlank(photo1)) {
                    image14.setImageResource(R.drawable.ic_actor_profile_default);
                } else {
                    image14.setImageResource(R.drawable.ic_actor_profile_default);
                    new Thread(new androidx.emoji2.text.UiRunnable(photo1, image14, imageCallback, 7)).start();
                }
                final MultiTypeAdapter adapter0 = this;
                // The Handler, the LongRef and the ResultHolder are new for each bind and are
                // shared only with this row's LongPressKeyListener. State kept between that
                // listener's key events therefore never carries over to the next actor bound into
                // the same view.
                final Handler handler = new Handler(Looper.getMainLooper());
                Ref.LongRef ref = new Ref.LongRef();
                ResultHolder np = new ResultHolder();
                holder2.itemView.setOnKeyListener(new LongPressKeyListener(ref, np, handler, adapter0, actor1));
                // The click goes through ClickDispatcher with this actor, separately from the key
                // listener above.
                holder2.itemView.setOnClickListener(new ClickDispatcher(this, 5, actor1));
                AppUtils.applyFocusHighlight(holder2.itemView);
                break;
            case 6:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder6 = (ResultViewHolder3)holder;
                final SearchResult result = (SearchResult)this.items.get(position);
                title = result.getTitle();
                holder6.title.setText(title);
                holder6.thumb.setImageResource(R.drawable.poster_placeholder);
                ImageView image5 = holder6.thumb;
                image5.setTag(result.getThumb());
                if (result.getThumb().length() > 0) {
                    new Thread(new androidx.emoji2.text.UiRunnable(result.getThumb(), (LastAddedActivity)this.host, image5, 18)).start();
                }
                RemoteLogger logger4 = ((LastAddedActivity)this.host).logger;
                if (logger4 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                FilmCardBinder.bindSearchResult(holder6.itemView, (LastAddedActivity)this.host, result.getTitle(), result, new FilmActionLambda(this, 8, result), logger4);
                DeviceInfo.showResultDetails(holder6.itemView, (LastAddedActivity)this.host, result.getTitle(), result.getUrl());
                AppUtils.applyFocusHighlight(holder6.itemView);
                break;
            case 7:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder8 = (LocationSuggestionViewHolder)holder;
                // Only the label is shown. The click dispatcher receives the suggestion itself,
                // and focus uses applyFocusZoom instead of applyFocusHighlight.
                final PlaceSuggestion suggestion = (PlaceSuggestion)this.items.get(position);
                title = suggestion.label;
                holder8.suggestionText.setText(title);
                holder8.itemView.setOnClickListener(new ClickDispatcher(this, 6, suggestion));
                AppUtils.applyFocusZoom(holder8.itemView, 1.06F, false, null, 28);
                break;
            case 8:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder9 = (ResultViewHolder4)holder;
                final HistoryFilm historyFilm = (HistoryFilm)this.items.get(position);
                title = historyFilm.getTitle();
                holder9.title.setText(title);
                holder9.thumb.setImageResource(R.drawable.poster_placeholder);
                ImageView image6 = holder9.thumb;
                image6.setTag(historyFilm.getThumb());
                if (historyFilm.getThumb().length() > 0) {
                    new Thread(new androidx.emoji2.text.UiRunnable(historyFilm.getThumb(), (MangaFavoritesActivity)this.host, image6, 23)).start();
                }
                TextView view0 = holder9.nativeBadge;
                // Manga favourites always show "NATIF" and never the torrent badge, whatever the
                // item holds.
                view0.setVisibility(View.VISIBLE);
                view0.setText("NATIF");
                holder9.torrentBadge.setVisibility(View.GONE);
                RemoteLogger logger5 = ((MangaFavoritesActivity)this.host).logger;
                if (logger5 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                FilmCardBinder.instance.bindFilmWithCallback(holder9.itemView, (MangaFavoritesActivity)this.host, historyFilm, new FilmActionLambda(this, 10, historyFilm), new androidx.lifecycle.NoArgAction(4, (MangaFavoritesActivity)this.host), logger5, true);
                DeviceInfo.showDetails(holder9.itemView, (MangaFavoritesActivity)this.host, historyFilm);
                AppUtils.applyFocusHighlight(holder9.itemView);
                break;
            case 9:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder10 = (ResultViewHolder4)holder;
                final HistoryFilm historyFilm0 = (HistoryFilm)this.items.get(position);
                title = historyFilm0.getTitle();
                holder10.title.setText(title);
                holder10.thumb.setImageResource(R.drawable.poster_placeholder);
                ImageView image7 = holder10.thumb;
                image7.setTag(historyFilm0.getThumb());
                if (historyFilm0.getThumb().length() > 0) {
                    new Thread(new androidx.emoji2.text.UiRunnable(historyFilm0.getThumb(), (MangaHistoryActivity)this.host, image7, 24)).start();
                }
                TextView view1 = holder10.nativeBadge;
                view1.setVisibility(View.VISIBLE);
                view1.setText("NATIF");
                holder10.torrentBadge.setVisibility(View.GONE);
                RemoteLogger logger6 = ((MangaHistoryActivity)this.host).logger;
                if (logger6 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                // First flag true here, as mode 8 passes true to bindFilmWithCallback; the other
                // bindFilm calls pass false in that place.
                FilmCardBinder.bindFilm(holder10.itemView, (MangaHistoryActivity)this.host, historyFilm0, new FilmActionLambda(this, 11, historyFilm0), logger6, true, false, new FilmActionLambda((MangaHistoryActivity)this.host, 12, historyFilm0), 64);
                PaginationController pagination1 = ((MangaHistoryActivity)this.host).pagination;
                if (pagination1 == null) {
                    StreamHelpers.throwUninitialized("pagination");
                    throw null;
                }
                // Same first-row rule as mode 4: only the first spanCount positions go up to the
                // clear button, and only while the page container is hidden.
                if (!pagination1.isPageContainerVisible() && position < ((MangaHistoryActivity)this.host).spanCount) {
                    holder10.itemView.setNextFocusUpId(R.id.btnClearHistory);
                } else {
                    holder10.itemView.setNextFocusUpId(View.NO_ID);
                }
                DeviceInfo.showDetails(holder10.itemView, (MangaHistoryActivity)this.host, historyFilm0);
                AppUtils.applyFocusHighlight(holder10.itemView);
                break;
            case 10:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder11 = (ResultViewHolder3)holder;
                // SagaResult supplies name and posterUrl. No tag or placeholder is set before
                // PosterImageLoader runs, and the click hands the saga to ClickDispatcher.
                final SagaResult result0 = (SagaResult)this.items.get(position);
                title = result0.name;
                holder11.title.setText(title);
                RemoteLogger logger7 = ((SagaResultsActivity)this.host).logger;
                if (logger7 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                String thumb3 = result0.posterUrl;
                ImageView image8 = holder11.thumb;
                PosterImageLoader.loadInto(thumb3, image8, null, logger7, 12);
                holder11.itemView.setOnClickListener(new ClickDispatcher(this, 10, result0));
                AppUtils.applyFocusHighlight(holder11.itemView);
                break;
            case 11:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder12 = (ResultViewHolder4)holder;
                final HistoryFilm historyFilm1 = (HistoryFilm)this.items.get(position);
                title = historyFilm1.getTitle();
                holder12.title.setText(title);
                holder12.thumb.setImageResource(R.drawable.poster_placeholder);
                ImageView image9 = holder12.thumb;
                image9.setTag(historyFilm1.getThumb());
                if (historyFilm1.getThumb().length() > 0) {
                    new Thread(new androidx.emoji2.text.UiRunnable(historyFilm1.getThumb(), (SeriesFavoritesActivity)this.host, image9, 27)).start();
                }
                int badge3 = historyFilm1.nativeEntries().size();
                holder12.nativeBadge.setVisibility(badge3 > 0 ? View.VISIBLE : View.GONE);
                holder12.nativeBadge.setText(badge3 + " SRC");
                // Series favourites always hide the torrent badge, whatever the item holds; only
                // the native count is shown.
                holder12.torrentBadge.setVisibility(View.GONE);
                RemoteLogger logger8 = ((SeriesFavoritesActivity)this.host).logger;
                if (logger8 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                FilmCardBinder.instance.bindFilmCard(holder12.itemView, (SeriesFavoritesActivity)this.host, historyFilm1, logger8, new FilmActionLambda(this, 16, historyFilm1), new androidx.lifecycle.NoArgAction(6, (SeriesFavoritesActivity)this.host));
                DeviceInfo.showDetails(holder12.itemView, (SeriesFavoritesActivity)this.host, historyFilm1);
                AppUtils.applyFocusHighlight(holder12.itemView);
                break;
            case 12:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder13 = (ResultViewHolder4)holder;
                final HistoryFilm historyFilm2 = (HistoryFilm)this.items.get(position);
                title = historyFilm2.getTitle();
                holder13.title.setText(title);
                holder13.thumb.setImageResource(R.drawable.poster_placeholder);
                ImageView image10 = holder13.thumb;
                image10.setTag(historyFilm2.getThumb());
                if (historyFilm2.getThumb().length() > 0) {
                    new Thread(new androidx.emoji2.text.UiRunnable(historyFilm2.getThumb(), (SeriesHistoryActivity)this.host, image10, 28)).start();
                }
                int badge4 = historyFilm2.nativeEntries().size();
                holder13.nativeBadge.setVisibility(badge4 > 0 ? View.VISIBLE : View.GONE);
                holder13.nativeBadge.setText(badge4 + " SRC");
                holder13.torrentBadge.setVisibility(View.GONE);
                RemoteLogger logger9 = ((SeriesHistoryActivity)this.host).logger;
                if (logger9 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                // The second flag is true only in this bindFilm call; modes 3, 4, 9 and 14 pass
                // false there.
                FilmCardBinder.bindFilm(holder13.itemView, (SeriesHistoryActivity)this.host, historyFilm2, new FilmActionLambda(this, 17, historyFilm2), logger9, false, true, new FilmActionLambda((SeriesHistoryActivity)this.host, 18, historyFilm2), 32);
                PaginationController pagination2 = ((SeriesHistoryActivity)this.host).pagination;
                if (pagination2 == null) {
                    StreamHelpers.throwUninitialized("pagination");
                    throw null;
                }
                if (!pagination2.isPageContainerVisible() && position < ((SeriesHistoryActivity)this.host).spanCount) {
                    holder13.itemView.setNextFocusUpId(R.id.btnClearHistory);
                }
                DeviceInfo.showDetails(holder13.itemView, (SeriesHistoryActivity)this.host, historyFilm2);
                AppUtils.applyFocusHighlight(holder13.itemView);
                break;
            case 13:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder14 = (ResultTitleFirstHolder)holder;
                final SearchResult searchResult = (SearchResult)this.items.get(position);
                title = searchResult.getTitle();
                holder14.title.setText(title);
                ImageView image11 = holder14.thumb;
                image11.setTag(searchResult.getThumb());
                // Here the tag is set before the placeholder, and both are in place before any
                // thread starts.
                image11.setImageResource(R.drawable.poster_placeholder);
                if (searchResult.getThumb().length() > 0) {
                    new Thread(new androidx.emoji2.text.UiRunnable(searchResult.getThumb(), (SeriesLastAddedActivity)this.host, image11, 29)).start();
                }
                RemoteLogger logger10 = ((SeriesLastAddedActivity)this.host).logger;
                if (logger10 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                FilmCardBinder.bindSearchResult(holder14.itemView, (SeriesLastAddedActivity)this.host, searchResult.getTitle(), searchResult, new FilmActionLambda(this, 19, searchResult), logger10);
                DeviceInfo.showResultDetails(holder14.itemView, (SeriesLastAddedActivity)this.host, searchResult.getTitle(), searchResult.getUrl());
                AppUtils.applyFocusHighlight(holder14.itemView);
                break;
            case 14:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder15 = (SearchResultViewHolder)holder;
                final HistoryFilm historyFilm3 = (HistoryFilm)this.items.get(position);
                title = historyFilm3.getTitle();
                holder15.title.setText(title);
                holder15.thumb.setImageResource(R.drawable.poster_placeholder);
                ImageView image12 = holder15.thumb;
                image12.setTag(historyFilm3.getThumb());
                if (historyFilm3.getThumb().length() > 0) {
                    // Torrent modes 14 and 15 fetch thumbnails with ActionRunnable on a new thread
                    // instead of UiRunnable.
                    new Thread(new ActionRunnable(historyFilm3.getThumb(), (TorrentHistoryActivity)this.host, image12, 2)).start();
                }
                // Torrent history always hides the natif badge and always shows "TORRENT".
                holder15.natifBadge.setVisibility(View.GONE);
                TextView view2 = holder15.torrentBadge;
                view2.setVisibility(View.VISIBLE);
                view2.setText("TORRENT");
                RemoteLogger logger11 = ((TorrentHistoryActivity)this.host).logger;
                if (logger11 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                FilmCardBinder.bindFilm(holder15.itemView, (TorrentHistoryActivity)this.host, historyFilm3, new FilmActionLambda(this, 20, historyFilm3), logger11, false, false, new FilmActionLambda((TorrentHistoryActivity)this.host, 21, historyFilm3), 96);
                PaginationController pagination3 = ((TorrentHistoryActivity)this.host).pagination;
                if (pagination3 == null) {
                    StreamHelpers.throwUninitialized("pagination");
                    throw null;
                }
                if (!pagination3.isPageContainerVisible() && position < ((TorrentHistoryActivity)this.host).spanCount) {
                    holder15.itemView.setNextFocusUpId(R.id.btnClearHistory);
                }
                DeviceInfo.showDetails(holder15.itemView, (TorrentHistoryActivity)this.host, historyFilm3);
                AppUtils.applyFocusHighlight(holder15.itemView);
                break;
            case 15:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder16 = (ResultViewHolder3)holder;
                final SearchResult searchResult0 = (SearchResult)this.items.get(position);
                title = searchResult0.getTitle();
                holder16.title.setText(title);
                ImageView image13 = holder16.thumb;
                image13.setTag(searchResult0.getThumb());
                image13.setImageResource(R.drawable.poster_placeholder);
                if (searchResult0.getThumb().length() > 0) {
                    new Thread(new ActionRunnable(searchResult0.getThumb(), (TorrentsResultsActivity)this.host, image13, 3)).start();
                }
                RemoteLogger logger12 = ((TorrentsResultsActivity)this.host).logger;
                if (logger12 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                FilmCardBinder.bindSearchResult(holder16.itemView, (TorrentsResultsActivity)this.host, searchResult0.getTitle(), searchResult0, new FilmActionLambda(this, 22, searchResult0), logger12);
                DeviceInfo.showResultDetails(holder16.itemView, (TorrentsResultsActivity)this.host, searchResult0.getTitle(), searchResult0.getUrl());
                AppUtils.applyFocusHighlight(holder16.itemView);
                break;
            default:
                StreamHelpers.checkParameterNotNull(holder, "holder");
                holder17 = (ChannelViewHolder)holder;
                final LiveTvChannel channel = (LiveTvChannel)this.items.get(position);
                // The shown name is the cleanChannelName form, and the guide key below starts from
                // that same cleaned text.
                title = PlaylistUtils.cleanChannelName(channel.name);
                holder17.nameView.setText(title);
                // Current programme looked up by the lower-cased, trimmed channel name
                String channelKey = PlaylistUtils.cleanChannelName(channel.name).toLowerCase(Locale.FRENCH);
                // Lower-casing with the fixed Locale.FRENCH rather than the device locale gives
                // the same key on every device; trimming comes afterwards. Example: a cleaned name
                // " News HD " becomes the key "news hd".
                StreamHelpers.checkNotNullExpression(channelKey, "toLowerCase(...)");
                channelKey = StringUtils.trim(channelKey).toString();
                // "Direct" is shown when the key is blank or programsByChannel has no entry for
                // it. A blank key is never looked up.
                String program = "Direct";
                if (!StringUtils.isNullOrBlank(channelKey)) {
                    String current = (String)XmltvEpgLoader.programsByChannel.get(channelKey);
                    if (current != null) {
                        program = current;
                    }
                }
                holder17.programView.setText(program);
                RemoteLogger logger13 = ((TvOkActivity)this.host).logger;
                if (logger13 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                String logoUrl = channel.logo;
                // A null logo fails this check; an empty or blank logo takes the placeholder path.
                StreamHelpers.checkParameterNotNull(logoUrl, "url");
                ImageView logoView = holder17.logoView;
                StreamHelpers.checkParameterNotNull(logoView, "imageView");
                if (StringUtils.isNullOrBlank(logoUrl)) {
                    logoView.setImageResource(R.drawable.tv_logo_placeholder);
                    // Clearing the tag marks that this view waits for no download, so a URL left
                    // from the row's previous channel is dropped.
                    logoView.setTag(null);
                } else {
                    // A bitmap already in ImageDownloader.cache is shown at once, and no task is
                    // queued.
                    Bitmap cached = (Bitmap)ImageDownloader.cache.get(logoUrl);
                    if (cached != null) {
                        logoView.setImageBitmap(cached);
                        logoView.setTag(logoUrl);
                    } else {
                        // The tag marks which URL the view currently expects
                        logoView.setImageResource(R.drawable.tv_logo_placeholder);
                        logoView.setTag(logoUrl);
                        // The value of ImageDownloader.generation at bind time goes to the task
                        // together with the URL, the view and the logger. The download runs on
                        // ImageDownloader.executor rather than on a new Thread as in the poster
                        // modes.
                        int generation = ImageDownloader.generation.get();
                        ImageDownloader.executor.execute(new ProgressOrLogoTask(generation, logoUrl, logoView, logger13));
                    }
                }
                // Click and key listeners both receive this channel and this adapter. With the
                // grouping constructor, the listener field holds the lambda that collects the
                // channel's group.
                holder17.itemView.setOnClickListener(new ClickDispatcher(this, 11, channel));
                holder17.itemView.setOnKeyListener(new KeyDispatchListener(this, 3, channel));
                AppUtils.applyFocusHighlight(holder17.itemView);
                break;
        }
    }
}
