package app.text;

import java.util.AbstractList;
import java.util.List;

/**
 * The group values of a regex match (MatchResult.groupValues): index 0 is the whole match, and a
 * group that took no part in the match is "".
 */
public final class MatchGroups extends AbstractList<String> {
    private final List<String> values;

    public MatchGroups(List<String> values) {
        this.values = values;
    }

    @Override
    public String get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }
}
