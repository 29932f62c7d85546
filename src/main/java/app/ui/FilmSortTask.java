/*
 * Sorts a film list and hands the result, together with the captured expanded, selected and count
 * values, to SortedListUpdater on the activity's UI thread. The SortMode ordinal picks the
 * comparator: ordinal 0 uses ItemComparator 11 directly, and ordinal 1 wraps ItemComparator 10 in
 * a SortingComparator.
 */
package app.ui;

import java.util.List;

public final class FilmSortTask implements Runnable {

    public final List films;
    public final SortMode sortMode;
    public final SortController host;
    public final boolean expanded;
    public final boolean selected;
    public final int count;

    public FilmSortTask(List films, SortMode sortMode, SortController host, boolean expanded, boolean selected, int count) {
        this.films = films;
        this.sortMode = sortMode;
        this.host = host;
        this.expanded = expanded;
        this.selected = selected;
        this.count = count;
    }

    @Override
    public void run() {
        final List films = this.films;
        final SortMode mode = this.sortMode;
        final SortController host = this.host;
        List sorted;
        switch (mode.ordinal()) {
            case 0:
                sorted = app.collections.CollectionUtils.sortedWith(films, new androidx.recyclerview.widget.ItemComparator(11));
                break;
            case 1:
                androidx.recyclerview.widget.ItemComparator comparator = new androidx.recyclerview.widget.ItemComparator(10);
                sorted = app.collections.CollectionUtils.sortedWith(films, new SortingComparator(comparator, 4));
                break;
            default:
                // Any ordinal above 1 throws NoWhenBranchMatchedException, so a new SortMode
                // constant needs its own case here.
                throw new kotlin.NoWhenBranchMatchedException();
        }
        // The sorted list, not the input list, goes to the updater, and the update is posted to
        // the UI thread instead of running inline.
        host.activity.runOnUiThread(new SortedListUpdater(host, sorted, expanded, selected, count));
    }
}
