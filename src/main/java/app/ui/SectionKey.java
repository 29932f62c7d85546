/*
 * Row item that marks a section by its source name, with value equality, so two keys for the same
 * source are equal and hash alike.
 */
package app.ui;

import app.shared.StreamHelpers;

public final class SectionKey extends RowItem {
    public final String sourceName;

    public SectionKey(String str) {
        StreamHelpers.checkParameterNotNull(str, "sourceName");
        this.sourceName = str;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equality depends only on sourceName, and hashCode uses the same field. The constructor's
        // null check means hashCode never sees a null name.
        return (obj instanceof SectionKey) && StreamHelpers.equalsNullSafe(this.sourceName, ((SectionKey) obj).sourceName);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.sourceName.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return TextHelpers.finish(new StringBuilder("Section(sourceName="), this.sourceName, ")");
    }
}
