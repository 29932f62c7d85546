/*
 * Value object for one settings row, made of a key, a title, a subtitle and a group. Two entries
 * are equal only when all four strings match, using a null-tolerant comparison.
 */
package app.ui;

import app.shared.StreamHelpers;

public final class SettingsEntry {
    public final String key;
    public final String title;
    public final String subtitle;
    public final String group;

    public SettingsEntry(String key, String title, String subtitle, String group) {
        this.key      = key;
        this.title    = title;
        this.subtitle = subtitle;
        this.group    = group;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SettingsEntry)) return false;
        SettingsEntry that = (SettingsEntry) o;
        return StreamHelpers.equalsNullSafe(key, that.key) &&
               StreamHelpers.equalsNullSafe(title, that.title) &&
               StreamHelpers.equalsNullSafe(subtitle, that.subtitle) &&
               StreamHelpers.equalsNullSafe(group, that.group);
    }

    @Override
    public final int hashCode() {
        // key.hashCode() and group.hashCode() are called directly, so hashCode throws on a null
        // key or null group even though equals accepts nulls.
        int result = key.hashCode() * 31;
        // The title and then the subtitle are folded into the running hash through
        // TextHelpers.hashMix with a multiplier of 31, and the group's hash is added last.
        result = TextHelpers.hashMix(title, result, 31);
        result = TextHelpers.hashMix(subtitle, result, 31);
        return group.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "SettingsEntry(key=" + key + ", title=" + title + ", subtitle=" + subtitle + ", group=" + group + ")";
    }
}
