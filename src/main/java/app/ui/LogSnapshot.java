/*
 * Holds a list of log lines as a value object whose equality, hash and text form all come from
 * that one list.
 */
package app.ui;

import app.shared.StreamHelpers;

import java.util.ArrayList;
import java.util.List;

/** Instantané des lignes du journal. */
public final class LogSnapshot {
    public final List lines;

    public LogSnapshot(ArrayList lines) {
        this.lines = lines;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LogSnapshot)) {
            return false;
        }
        LogSnapshot other = (LogSnapshot) obj;
        // Equality is delegated to StreamHelpers.equalsNullSafe on the two lists. hashCode below
        // is derived from the same field, so equals and hashCode rest on one value.
        if (!StreamHelpers.equalsNullSafe(this.lines, other.lines)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.lines.hashCode();
    }

    @Override
    public final String toString() {
        return "LogSnapshot(lines=" + this.lines + ")";
    }
}
