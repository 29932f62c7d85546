package app.text;

import java.util.Set;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.RegexOption;

/**
 * kotlin.text.Regex as the app calls it from Java. find takes the start index first; matches,
 * containsMatch, matchesIn and a() all test for a match anywhere in the text, as containsMatchIn
 * does; d() is replace, and c()/findAll() give every match in order.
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

    public RegexMatch b(int startIndex, String input) {
        return find(startIndex, input);
    }

    public RegexMatch match(int startIndex, String input) {
        return find(startIndex, input);
    }

    public boolean matches(String input) {
        return regex.containsMatchIn(input);
    }

    public boolean containsMatchIn(String input) {
        return regex.containsMatchIn(input);
    }

    public boolean containsMatch(String input) {
        return regex.containsMatchIn(input);
    }

    public boolean matchesIn(String input) {
        return regex.containsMatchIn(input);
    }

    public boolean a(String input) {
        return regex.containsMatchIn(input);
    }

    public String replace(String input, String replacement) {
        return regex.replace(input, replacement);
    }

    public String d(String input, String replacement) {
        return regex.replace(input, replacement);
    }

    public static Sequence<RegexMatch> findAll(Regex regex, String input) {
        return SequencesKt.map(regex.regex.findAll(input, 0), RegexMatch::new);
    }

    public static Sequence<RegexMatch> c(Regex regex, String input) {
        return findAll(regex, input);
    }
}
