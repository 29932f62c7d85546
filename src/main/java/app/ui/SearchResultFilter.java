/*
 * Receives a list of search results, keeps those whose title matches one of the allowed titles,
 * stores the kept list in the shared result holder, and counts down the latch. Kind 0 filters only
 * by title. Any other kind also drops results whose URL is a series URL or whose title is a season
 * title. Another thread waiting on the latch can read the holder once await returns.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.runtime.ResultHolder;
import app.shared.StreamHelpers;
import kotlin.Unit;
import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Keeps the search results whose title matches one of the allowed titles (other kinds also drop
 * series URLs and season titles), stores the list in the shared holder and releases the latch.
 */
public final class SearchResultFilter extends Lambda implements Function1 {
    public final CountDownLatch latch;
    public final Set<String> allowedTitles;
    public final ResultHolder resultHolder;
    public final int kind;

    public SearchResultFilter(ResultHolder resultHolder, CountDownLatch latch, LinkedHashSet allowedTitles, int kind) {
        super(1);
        this.kind = kind;
        this.resultHolder = resultHolder;
        this.latch = latch;
        this.allowedTitles = allowedTitles;
    }

    /**
     * An empty input still stores an empty list and releases the latch, so a waiting thread is
     * never left hanging for lack of results.
     */
    public final void filterResults(List<? extends SearchResult> list) {
        int i = this.kind;
        CountDownLatch latch = this.latch;
        ResultHolder resultHolder = this.resultHolder;
        Set<String> allowedTitles = this.allowedTitles;
        switch (i) {
            case 0:
                StreamHelpers.checkParameterNotNull(list, "list");
                ArrayList arrayList = new ArrayList();
                for (Object obj : list) {
                    SearchResult searchResult = (SearchResult) obj;
                    if (SourceSearchKt.titlesMatch(searchResult.getTitle(), allowedTitles)) {
                        arrayList.add(obj);
                    }
                }
                // The holder is written before countDown, and CountDownLatch makes writes before
                // countDown visible to a thread returning from await.
                resultHolder.value = arrayList;
                latch.countDown();
                break;
            default:
                StreamHelpers.checkParameterNotNull(list, "list");
                ArrayList arrayList2 = new ArrayList();
                for (Object obj2 : list) {
                    SearchResult searchResult2 = (SearchResult) obj2;
                    // A result is kept only if its URL is not a series URL, its title is not a
                    // season title, and its title matches the allowed set, in that order.
                    if (!AppUtils.isSeriesUrl(searchResult2.getUrl())) {
                        if (!AppUtils.isSeasonTitle(searchResult2.getTitle())) {
                            if (SourceSearchKt.titlesMatch(searchResult2.getTitle(), allowedTitles)) {
                                arrayList2.add(obj2);
                            }
                        }
                    }
                }
                resultHolder.value = arrayList2;
                latch.countDown();
                break;
        }
    }

    @Override
    public final Object invoke(Object obj) {
        int i = kind;
        switch (i) {
            case 0:
                filterResults((List) obj);
                return Unit.INSTANCE;
            default:
                filterResults((List) obj);
                return Unit.INSTANCE;
        }
    }
}
