/*
 * Value object for one source in a catalog: its name, its category and whether it is active. The
 * constructor requires name and category to be non-null, and equality, hashing and toString all
 * cover these three fields.
 */
package app.ui;

import app.shared.StreamHelpers;

public final class SourceCatalogEntry {
    public final String name;
    public final String category;
    public final boolean active;

    public SourceCatalogEntry(String name, String category, boolean active) {
        StreamHelpers.checkParameterNotNull(name, "name");
        StreamHelpers.checkParameterNotNull(category, "category");
        this.name = name;
        this.category = category;
        this.active = active;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SourceCatalogEntry)) {
            return false;
        }
        SourceCatalogEntry other = (SourceCatalogEntry) o;
        if (!StreamHelpers.areEqual(name, other.name)) {
            return false;
        }
        if (!StreamHelpers.areEqual(category, other.category)) {
            return false;
        }
        return active == other.active;
    }

    @Override
    public final int hashCode() {
        // Name is hashed without a null guard because the constructor checks it; fields are folded
        // in the same order equals compares them, so equal entries give equal hashes.
        int result = name.hashCode() * 31;
        result = TextHelpers.hashMix(category, result, 31);
        return Boolean.hashCode(active) + result;
    }

    @Override
    public final String toString() {
        return "SourceCatalogEntry(name=" + name + ", category=" + category + ", active=" + active + ")";
    }
}
