/*
 * Backs a RecyclerView with either history films (viewType 0) or search results (any other value).
 * The choice is fixed at construction and decides both the row layout and how a row is bound. The
 * item list given to the constructor is stored as is, and replaceItems empties and refills it
 * before rebinding every row. Binding sets the title, shows a placeholder poster and starts a
 * thread to load the thumbnail if one exists. It then attaches the card actions, device hooks and
 * focus highlight.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.DeviceInfo;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.R;
import com.ixvevel.cerystreamv2.SearchResultsActivity;
import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ResultsAdapter extends RecyclerView.Adapter {
    // 0 lists history films, any other value lists search results
    public final int viewType;
    public final SearchResultsActivity activity;
    public final List items;
    public final kotlin.jvm.functions.Function1 listener;

    /**
     * Both branches do the same thing. If the argument is this adapter's own list, clear empties
     * it before addAll runs, so the list ends up empty.
     */
    public void replaceItems(List list) {
        int i = this.viewType;
        List list2 = this.items;
        switch (i) {
            case 0:
                list2.clear();
                list2.addAll(list);
                break;
            default:
                list2.clear();
                list2.addAll(list);
                break;
        }
        // A full data change is reported, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int i = this.viewType;
        List list = this.items;
        switch (i) {
            case 0:
                return list.size();
            default:
                return list.size();
        }
    }

    /**
     * i becomes the fixed viewType that selects between the history and search-result branches
     * everywhere else.
     */
    public ResultsAdapter(SearchResultsActivity searchResultsActivity, ArrayList<Object> arrayList, SearchResultsCallback searchResultsCallback, int i) {
        super();
        this.viewType = i;
        this.activity = searchResultsActivity;
        this.items = arrayList;
        this.listener = searchResultsCallback;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int i = this.viewType;
        SearchResultsActivity searchResultsActivity = this.activity;
        List list = this.items;
        switch (i) {
            case 0:
                ResultViewHolder5 historyHolder = (ResultViewHolder5) holder;
                HistoryFilm indexFilm = (HistoryFilm) list.get(position);
                String title = indexFilm.getTitle();
                TextView textView = historyHolder.titleView;
                String nativeString = title;
                textView.setText(nativeString);
                ImageView thumb = historyHolder.thumbView;
                // The placeholder is set before any loading starts, so a reused row does not keep
                // showing its previous poster.
                thumb.setImageResource(R.drawable.poster_placeholder);
                boolean hasThumb = indexFilm.getThumb().length() > 0;
                if (hasThumb) {
                    String url = indexFilm.getThumb();
                    // Each bind with a non-empty thumbnail URL starts a new background thread, so
                    // scrolling back over a row starts another load.
                    new Thread(new ThumbnailLoader(url, searchResultsActivity, thumb, 0)).start();
                }
                int size = indexFilm.nativeEntries().size();
                // 0 is View.VISIBLE and 8 is View.GONE. A film with 3 native entries shows the
                // badge "3 SRC", and a film with none hides it.
                int nativeVisibility = size > 0 ? 0 : 8;
                TextView nativeBadge = historyHolder.nativeBadge;
                nativeBadge.setVisibility(nativeVisibility);
                nativeBadge.setText(size + " SRC");
                int torrentVisibility = indexFilm.hasTorrent() ? 0 : 8;
                historyHolder.torrentBadge.setVisibility(torrentVisibility);
                if (searchResultsActivity.isManga) {
                    int series = 1;
                    String pageUrl = indexFilm.primaryPageUrl();
                    String lowerCase = pageUrl.toLowerCase(Locale.ROOT);
                    boolean seriesMatch = app.text.StringUtils.startsWith(lowerCase, "cerystream://manga-series/", false) || app.text.StringUtils.contains(lowerCase, "/animes/", false);
                    if (!(seriesMatch) && !app.text.StringUtils.contains(lowerCase, "/anime/", false)) {
                        series = 0;
                    }
                    TextView mangaBadge = historyHolder.mangaBadge;
                    mangaBadge.setVisibility(View.VISIBLE);
                    mangaBadge.setText(series != 0 ? "SAISON" : "FILM");
                } else {
                    TextView mangaBadge2 = historyHolder.mangaBadge;
                    mangaBadge2.setVisibility(View.GONE);
                }
                FilmCardBinder filmCardBinder = FilmCardBinder.instance;
                View view = historyHolder.itemView;
                FilmActionLambda filmActionLambda = new FilmActionLambda(this, 14, indexFilm);
                RemoteLogger remoteLogger = searchResultsActivity.logger;
                // The card binder receives the film, the click action, the activity's logger and
                // the manga flag. The row's device hooks and focus highlight are applied after it.
                FilmCardBinder.bindFilm(view, searchResultsActivity, indexFilm, filmActionLambda, remoteLogger, searchResultsActivity.isManga, false, null, 192);
                View view2 = historyHolder.itemView;
                DeviceInfo.attachFilm(view2, searchResultsActivity, indexFilm);
                View view3 = historyHolder.itemView;
                AppUtils.applyFocusHighlight(view3);
                break;
            default:
                SearchResultViewHolder resultHolder = (SearchResultViewHolder) holder;
                SearchResult searchResult = (SearchResult) list.get(position);
                String resultTitle = searchResult.getTitle();
                TextView textView2 = resultHolder.title;
                String findReleaseTailString = resultTitle;
                textView2.setText(findReleaseTailString);
                ImageView thumb2 = resultHolder.thumb;
                thumb2.setImageResource(R.drawable.poster_placeholder);
                // An empty thumbnail string leaves the placeholder in place and starts no thread.
                boolean hasResultThumb = searchResult.getThumb().length() > 0;
                if (hasResultThumb) {
                    String thumb3 = searchResult.getThumb();
                    new Thread(new ThumbnailLoader(thumb3, searchResultsActivity, thumb2, 1)).start();
                }
                FilmCardBinder filmCardBinder2 = FilmCardBinder.instance;
                View view4 = resultHolder.itemView;
                SearchResultsActivity searchResultsActivity2 = this.activity;
                String cardTitle = searchResult.getTitle();
                FilmActionLambda filmActionLambda2 = new FilmActionLambda(this, 15, searchResult);
                RemoteLogger remoteLogger2 = searchResultsActivity.logger;
                FilmCardBinder.bindSearchResult(view4, searchResultsActivity2, cardTitle, searchResult, filmActionLambda2, remoteLogger2);
                View view5 = resultHolder.itemView;
                // Device hooks for a search result receive its title and URL instead of a film
                // object.
                DeviceInfo.attachResult(view5, searchResultsActivity, searchResult.getTitle(), searchResult.getUrl());
                View view6 = resultHolder.itemView;
                AppUtils.applyFocusHighlight(view6);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int i = this.viewType;
        switch (i) {
            case 0:
                View view = TextHelpers.inflateView(parent, "parent", R.layout.item_history_film, parent, false);
                return new ResultViewHolder5(view);
            default:
                View view2 = TextHelpers.inflateView(parent, "parent", R.layout.item_result, parent, false);
                return new SearchResultViewHolder(view2);
        }
    }
}
