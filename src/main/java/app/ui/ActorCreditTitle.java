/*
 * Immutable value object for one film credit, holding year, title, original title and poster URL,
 * with field-by-field equality, a matching hash and a readable toString.
 */
package app.ui;

import app.shared.StreamHelpers;

public final class ActorCreditTitle {
    public final String originalTitle;
    public final String posterUrl;
    /**
     * May be null, unlike originalTitle and posterUrl, which the constructor passes to
     * checkParameterNotNull; equals and hashCode therefore treat it null-safely.
     */
    public final String title;
    public final int year;

    public ActorCreditTitle(int year, String title, String originalTitle, String posterUrl) {
        StreamHelpers.checkParameterNotNull(originalTitle, "originalTitle");
        StreamHelpers.checkParameterNotNull(posterUrl, "posterUrl");
        this.title = title;
        this.originalTitle = originalTitle;
        this.year = year;
        this.posterUrl = posterUrl;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActorCreditTitle)) {
            return false;
        }
        ActorCreditTitle actorCreditTitle = (ActorCreditTitle) obj;
        // All four fields take part, so two credits differing only in poster URL are not equal.
        if (!StreamHelpers.equalsNullSafe(this.title, actorCreditTitle.title) || !StreamHelpers.equalsNullSafe(this.originalTitle, actorCreditTitle.originalTitle) || this.year != actorCreditTitle.year) {
            return false;
        }
        return StreamHelpers.equalsNullSafe(this.posterUrl, actorCreditTitle.posterUrl);
    }

    @Override
    public final int hashCode() {
        // Combines title (0 when null), originalTitle, year and posterUrl in steps scaled by 31,
        // over the same fields equals compares, so equal credits hash alike; posterUrl is
        // dereferenced directly because the constructor already checked it.
        return this.posterUrl.hashCode() + ((Integer.hashCode(this.year) + TextHelpers.hashMix(this.originalTitle, (this.title == null ? 0 : this.title.hashCode()) * 31, 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ActorCreditTitle(title=");
        sb.append(this.title);
        sb.append(", originalTitle=");
        sb.append(this.originalTitle);
        sb.append(", year=");
        sb.append(this.year);
        sb.append(", posterUrl=");
        return TextHelpers.finish(sb, this.posterUrl, ")");
    }
}
