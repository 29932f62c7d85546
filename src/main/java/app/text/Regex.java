package app.text;

import java.util.Set;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.RegexOption;

/**
 * kotlin.text.Regex as the app calls it from Java. find takes the start index first, and findAll
 * gives every match in order.
 */
public final class Regex {
    private final kotlin.text.Regex regex;

    public Regex(String pattern) {
        this.regex = new kotlin.text.Regex(pattern);
    }

    public Regex(String pattern, RegexOption option) {
        this.regex = new kotlin.text.Regex(pattern, option);
    }

    public Regex(String pattern, Set<RegexOption> options) {
        this.regex = new kotlin.text.Regex(pattern, options);
    }

    public RegexMatch find(int startIndex, String input) {
        MatchResult result = regex.find(input, startIndex);
        return result != null ? new RegexMatch(result) : null;
    }

    public boolean containsMatchIn(String input) {
        return regex.containsMatchIn(input);
    }

    public String replace(String input, String replacement) {
        return regex.replace(input, replacement);
    }

    public static Sequence<RegexMatch> findAll(Regex regex, String input) {
        return SequencesKt.map(regex.regex.findAll(input, 0), RegexMatch::new);
    }
}
