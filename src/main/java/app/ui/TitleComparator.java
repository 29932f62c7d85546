/*
 * Two-stage comparator in which the delegate decides first, and only on a tie are both items cast
 * to HistoryFilm and scored. Items that are not HistoryFilm and reach the tie step throw
 * ClassCastException.
 */
package app.ui;

import com.ixvevel.cerystreamv2.HistoryFilm;

import app.shared.StreamHelpers;

import java.util.Comparator;

// Falls back to the titles' match score against the query when the delegate ties.
public final class TitleComparator implements Comparator {
    public final Comparator delegate;
    public final String query;
    public final int mode;

    public TitleComparator(androidx.recyclerview.widget.ItemComparator delegate, String query, int mode) {
        this.delegate = delegate;
        this.query = query;
        this.mode = mode;
    }

    public TitleComparator(androidx.recyclerview.widget.ItemComparator delegate, String query) {
        // The short form uses mode 0.
        this(delegate, query, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final int compare(Object lhs, Object rhs) {
        int primary = delegate.compare(lhs, rhs);
        if (primary != 0) return primary;
        HistoryFilm _rhs = (HistoryFilm) rhs;
        HistoryFilm _lhs = (HistoryFilm) lhs;
        switch (mode) {
            case 0: {
                int scoreRhs = android.support.v4.media.session.FilmMatcher.matchScore(_rhs.getTitle(), query);
                int scoreLhs = android.support.v4.media.session.FilmMatcher.matchScore(_lhs.getTitle(), query);
                // The arguments go rhs first, the reverse of compare's own order, so the score
                // comparison runs opposite to an lhs-first comparison; both mode branches are
                // identical.
                return StreamHelpers.compareNullable(scoreRhs, scoreLhs);
            }
            default: {
                int scoreRhs = android.support.v4.media.session.FilmMatcher.matchScore(_rhs.getTitle(), query);
                int scoreLhs = android.support.v4.media.session.FilmMatcher.matchScore(_lhs.getTitle(), query);
                return StreamHelpers.compareNullable(scoreRhs, scoreLhs);
            }
        }
    }
}
