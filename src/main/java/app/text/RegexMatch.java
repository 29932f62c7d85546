package app.text;

import kotlin.ranges.IntRange;
import kotlin.text.MatchResult;

/**
 * One match of a {@link Regex} (kotlin.text.MatchResult). a(), groups(), groupValues() and
 * getGroupValues() all give the group values; b() the range of the match; c() its text.
 */
public final class RegexMatch {
    private final MatchResult result;

    public RegexMatch(MatchResult result) {
        this.result = result;
    }

    public MatchGroups getGroupValues() {
        return new MatchGroups(result.getGroupValues());
    }

    public MatchGroups groupValues() {
        return getGroupValues();
    }

    public MatchGroups groups() {
        return getGroupValues();
    }

    public MatchGroups a() {
        return getGroupValues();
    }

    public Range b() {
        IntRange range = result.getRange();
        return new Range(range.getFirst(), range.getLast());
    }

    public String c() {
        return result.getValue();
    }

    /**
     * The indices of a match: a is the first, b the last (inclusive).
     */
    public static final class Range {
        public final int a;
        public final int b;

        Range(int first, int last) {
            this.a = first;
            this.b = last;
        }
    }
}
