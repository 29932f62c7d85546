package app.text;

import kotlin.ranges.IntRange;
import kotlin.text.MatchResult;

/**
 * One match of a {@link Regex} (kotlin.text.MatchResult): its group values, range and text.
 */
public final class RegexMatch {
    private final MatchResult result;

    public RegexMatch(MatchResult result) {
        this.result = result;
    }

    public MatchGroups getGroupValues() {
        return new MatchGroups(result.getGroupValues());
    }

    public Range getRange() {
        IntRange range = result.getRange();
        return new Range(range.getFirst(), range.getLast());
    }

    public String getValue() {
        return result.getValue();
    }

    /**
     * The indices of a match: first and last (inclusive).
     */
    public static final class Range {
        public final int first;
        public final int last;

        Range(int first, int last) {
            this.first = first;
            this.last = last;
        }
    }
}
