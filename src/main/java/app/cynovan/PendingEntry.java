/*
 * Immutable record of six pieces of channel metadata: name, group, logo, country, tvgId and
 * tvgName. It holds no stream URL, and equality, hashing and toString cover all six fields.
 */
package app.cynovan;

import app.shared.StreamHelpers;
import app.ui.TextHelpers;
import app.ui.TextHelpers;

public final class PendingEntry {

    public final String name;
    public final String group;
    public final String logo;
    public final String country;
    public final String tvgId;
    public final String tvgName;

    /**
     * Fields are stored as passed; no value is checked or defaulted.
     */
    public PendingEntry(String name, String group, String logo, String country, String tvgId, String tvgName){
        this.name=name; this.group=group; this.logo=logo; this.country=country; this.tvgId=tvgId; this.tvgName=tvgName;
    }


    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PendingEntry)) return false;
        PendingEntry pendingEntry = (PendingEntry) obj;
        if (!StreamHelpers.equalsNullSafe(this.name, pendingEntry.name)) return false;
        if (!StreamHelpers.equalsNullSafe(this.group, pendingEntry.group)) return false;
        if (!StreamHelpers.equalsNullSafe(this.logo, pendingEntry.logo)) return false;
        if (!StreamHelpers.equalsNullSafe(this.country, pendingEntry.country)) return false;
        if (!StreamHelpers.equalsNullSafe(this.tvgId, pendingEntry.tvgId)) return false;
        if (!StreamHelpers.equalsNullSafe(this.tvgName, pendingEntry.tvgName)) return false;
        return true;
    }


    /**
     * Starts from name's hash times 31, feeds group, logo, country and tvgId in turn through
     * TextHelpers.hashMix with factor 31, then adds tvgName's hash. name and tvgName are
     * dereferenced without a null check.
     */
    @Override
    public final int hashCode() {
        return this.tvgName.hashCode() + TextHelpers.hashMix(this.tvgId, TextHelpers.hashMix(this.country, TextHelpers.hashMix(this.logo, TextHelpers.hashMix(this.group, this.name.hashCode() * 31, 31), 31), 31), 31);
    }


    /**
     * Prints with the prefix Pending, e.g. Pending(name=A, group=B, logo=null, country=C, tvgId=x,
     * tvgName=y).
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Pending(name=");
        sb.append(this.name);
        sb.append(", group=");
        sb.append(this.group);
        sb.append(", logo=");
        sb.append(this.logo);
        sb.append(", country=");
        sb.append(this.country);
        sb.append(", tvgId=");
        sb.append(this.tvgId);
        sb.append(", tvgName=");
        return TextHelpers.finish(sb, this.tvgName, ")");
    }
}
