package sorting;

import android.support.v4.media.session.FilmMatcher;

import com.ixvevel.cerystreamv2.HistoryFilm;

import java.util.Comparator;

/**
 * Orders films by how well their title matches the query, best match first (see
 * FilmMatcher.matchScore). Equal scores compare as 0, so a chained comparator breaks the tie.
 */
public final class ScoreComparator implements Comparator {
    public final int mode;
    public final String query;

    public ScoreComparator(int mode, String query) {
        this.mode = mode;
        this.query = query;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // The right film is scored first, so the higher score sorts ahead.
        int rightScore = FilmMatcher.matchScore(((HistoryFilm) o2).getTitle(), this.query);
        int leftScore = FilmMatcher.matchScore(((HistoryFilm) o1).getTitle(), this.query);
        return Integer.compare(rightScore, leftScore);
    }
}
