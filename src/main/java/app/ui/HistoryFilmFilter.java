/*
 * Works as a Function1 predicate over HistoryFilm values. invoke casts its argument and forwards
 * it to matches, which returns a boxed Boolean from a null-safe equality test. A film matches only
 * when the key computed from it equals the stored target.
 */
package app.ui;

import android.support.v4.media.session.FilmMatcher;
import app.collections.CollectionUtils;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;

/**
 * Predicate that compares a key built from a film's title with $this_findExactMatch. Variant 1
 * normalises the title together with the first entry's URL. Variant 0 and all others use FilmMatcher.cleanTitle of
 * the title.
 */
public final class HistoryFilmFilter extends Lambda implements Function1 {
    /**
     * Chosen at construction. It selects which key variant matches computes, while Lambda always
     * receives 1 through super.
     */
    public final int $arity;
    /**
     * Target key fixed at construction. Every call compares the film's computed key with it.
     */
    public final String $this_findExactMatch;

    public final Boolean matches(HistoryFilm historyFilm) {
        switch ($arity) {
            case 0:
                StreamHelpers.checkParameterNotNull(historyFilm, "it");
                return Boolean.valueOf(StreamHelpers.equalsNullSafe(FilmMatcher.cleanTitle(historyFilm.getTitle()), $this_findExactMatch));
            case 1:
                StreamHelpers.checkParameterNotNull(historyFilm, "it");
                AppUtils appUtils = AppUtils.tertiaryInstance;
                String title = historyFilm.getTitle();
                // When there is no first entry, or its URL is null, an empty string is passed to
                // normalizeTitle in place of the URL.
                HistorySourceEntry historySourceEntry = (HistorySourceEntry) CollectionUtils.firstOrNull(historyFilm.getEntries());
                String url = historySourceEntry != null ? historySourceEntry.getUrl() : null;
                if (url == null) {
                    url = "";
                }
                return Boolean.valueOf(StreamHelpers.equalsNullSafe(appUtils.normalizeTitle(title, url), $this_findExactMatch));
            default:
                StreamHelpers.checkParameterNotNull(historyFilm, "it");
                return Boolean.valueOf(StreamHelpers.equalsNullSafe(FilmMatcher.cleanTitle(historyFilm.getTitle()), $this_findExactMatch));
        }
    }

    public HistoryFilmFilter(String str, int i) {
        super(1);
        this.$arity = i;
        this.$this_findExactMatch = str;
    }

    @Override
    public final Object invoke(Object obj) {
        // Every branch forwards to matches, which does the variant switch itself. A
        // non-HistoryFilm argument fails here with a ClassCastException.
        switch (this.$arity) {
            case 0:
                return matches((HistoryFilm) obj);
            case 1:
                return matches((HistoryFilm) obj);
            default:
                return matches((HistoryFilm) obj);
        }
    }
}
