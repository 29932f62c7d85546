/*
 * A list row pairing a label and subtitle with an optional payload and an optional WatchStatus,
 * all held in final fields. equals, hashCode and toString cover the same four fields, so two rows
 * built from equal values compare equal and hash alike.
 */
package app.ui;

import app.shared.StreamHelpers;

import java.io.Serializable;

public final class WatchStatusRow extends ListItem {
    public final String label;

    public final String subtitle;

    public final Object payload;

    public final WatchStatus watchStatus;

    /**
     * label and subtitle are checked for null; payload and watchStatus may be null.
     */
    public WatchStatusRow(String str, String str2, Serializable serializable, WatchStatus watchStatus) {
        super();
        StreamHelpers.checkParameterNotNull(str, "label");
        StreamHelpers.checkParameterNotNull(str2, "subtitle");
        this.label = str;
        this.subtitle = str2;
        this.payload = serializable;
        this.watchStatus = watchStatus;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WatchStatusRow)) {
            return false;
        }
        WatchStatusRow wS = (WatchStatusRow) obj;
        if (!StreamHelpers.equalsNullSafe(this.label, wS.label)) {
            return false;
        }
        if (!StreamHelpers.equalsNullSafe(this.subtitle, wS.subtitle)) {
            return false;
        }
        if (!StreamHelpers.equalsNullSafe(this.payload, wS.payload)) {
            return false;
        }
        // Comparing by identity is enough here, since each enum constant exists only once.
        return this.watchStatus == wS.watchStatus;
    }

    @Override
    public int hashCode() {
        // The label's hash times 31 is fed to hashMix with the subtitle. The payload's hash is
        // then added, that sum is multiplied by 31, and the status hash is added; a null payload
        // or status counts as 0. It must use the same fields as equals.
        return ((TextHelpers.hashMix(this.subtitle, this.label.hashCode() * 31, 31) + (this.payload == null ? 0 : this.payload.hashCode())) * 31) + (this.watchStatus == null ? 0 : this.watchStatus.hashCode());
    }

    @Override
    public String toString() {
        return "Row(label=" + this.label + ", subtitle=" + this.subtitle + ", payload=" + this.payload + ", watchStatus=" + this.watchStatus + ")";
    }
}
