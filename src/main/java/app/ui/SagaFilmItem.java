/*
 * Immutable value for one film in a saga: a non-null title and thumb plus a year. equals, hashCode
 * and toString all use exactly these three fields, so equal items always hash alike.
 */
package app.ui;

import app.shared.StreamHelpers;

public final class SagaFilmItem {
    public final String title;
    public final String thumb;
    public final int year;

    public SagaFilmItem(String str, String thumb, int i) {
        // The null checks reject a missing title or thumb at construction, so the other members
        // can use both without testing for null.
        StreamHelpers.checkParameterNotNull(str, "title");
        StreamHelpers.checkParameterNotNull(thumb, "thumb");
        this.title = str;
        this.thumb = thumb;
        this.year = i;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SagaFilmItem)) {
            return false;
        }
        SagaFilmItem otherItem = (SagaFilmItem) other;
        String otherTitle = otherItem.title;
        if (!StreamHelpers.equalsNullSafe(this.title, otherTitle)) {
            return false;
        }
        if (!StreamHelpers.equalsNullSafe(this.thumb, otherItem.thumb)) {
            return false;
        }
        // Items with the same title and thumb but different years are not equal.
        return this.year == otherItem.year;
    }

    @Override
    public final int hashCode() {
        // The title's hash is multiplied by 31 and mixed with thumb through TextHelpers.hashMix,
        // then the year's hash is added; Integer.hashCode of an int is the int itself.
        return Integer.hashCode(this.year) + TextHelpers.hashMix(this.thumb, this.title.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SagaFilmItem(title=");
        sb.append(this.title);
        sb.append(", thumb=");
        sb.append(this.thumb);
        sb.append(", year=");
        // TextHelpers.finish appends the year and then the closing parenthesis.
        return TextHelpers.finish(sb, this.year, ")");
    }
}
