/*
 * Value holder that pairs the two favorite callbacks with series and manga flags. Equality,
 * hashing and toString all cover the four fields, and onRemove is the only one that may be null.
 */
package app.ui;

/**
 * Callbacks for adding an item to and removing it from the favorites,
 * together with the kind of the item (series or manga).
 * {@code onRemove} may be null.
 */
public final class FavoriteHandlers {
    public final boolean isSeries;

    public final boolean isManga;

    /**
     * Stored as a plain Function0 although the constructor takes an AddFavoriteAction. hashCode
     * dereferences it, so it must not be null.
     */
    public final kotlin.jvm.functions.Function0 onAdd;

    public final kotlin.jvm.functions.Function0 onRemove;

    public FavoriteHandlers(boolean isSeries, boolean isManga, AddFavoriteAction onAdd, FilmActionTask onRemove) {
        this.isSeries = isSeries;
        this.isManga = isManga;
        this.onAdd = onAdd;
        this.onRemove = onRemove;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FavoriteHandlers)) return false;

        FavoriteHandlers that = (FavoriteHandlers) other;
        if (this.isSeries != that.isSeries) return false;
        if (this.isManga != that.isManga) return false;
        if (!app.shared.StreamHelpers.areEqual(this.onAdd, that.onAdd)) return false;
        if (!app.shared.StreamHelpers.areEqual(this.onRemove, that.onRemove)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses a multiplier of 31. For example, isSeries false (1237) and isManga true (1231) give
        // 1237*31+1231 = 39578 before the callback hashes are folded in.
        int h = Boolean.hashCode(this.isSeries);
        h = h * 31 + Boolean.hashCode(this.isManga);
        h = h * 31 + this.onAdd.hashCode();
        // A null onRemove contributes 0, which matches areEqual treating two nulls as equal.
        h = h * 31 + (this.onRemove == null ? 0 : this.onRemove.hashCode());
        return h;
    }

    @Override
    public String toString() {
        return "FavoriteHandlers(isSeries=" + this.isSeries + ", isManga=" + this.isManga
                + ", onAdd=" + this.onAdd + ", onRemove=" + this.onRemove + ')';
    }
}
