/*
 * Wraps one HosterResult as a list row item. Equality and hashing are delegated entirely to that
 * hoster, so two rows holding equal hosters compare equal.
 */
package app.ui;

import com.ixvevel.cerystreamv2.sources.HosterResult;

import kotlin.jvm.internal.Intrinsics;

public final class HosterRow extends RowItem {

    public final HosterResult hoster;

    public HosterRow(HosterResult hoster) {
        // The hoster is required, and hashCode depends on it being non-null.
        Intrinsics.checkNotNullParameter(hoster, "hoster");
        this.hoster = hoster;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HosterRow)) {
            return false;
        }
        return Intrinsics.areEqual(this.hoster, ((HosterRow) other).hoster);
    }

    @Override
    public int hashCode() {
        return this.hoster.hashCode();
    }

    @Override
    public String toString() {
        return "Row(hoster=" + this.hoster + ")";
    }
}
