/*
 * Serializable value holder for the details of a film or series page, with equality over its
 * fields. The plain constructor requires every field except title to be non-null; the mask
 * constructor substitutes defaults (empty strings, an empty cast list, false) for fields whose bit
 * is set before delegating to it. copy builds a new instance from an existing one, keeping fields
 * by bit. equals, hashCode and toString all cover the same eleven fields.
 */
package app.ui;

import kotlin.collections.CollectionsKt;
import app.shared.StreamHelpers;

import java.io.Serializable;
import java.util.List;

public final class FilmInfo implements Serializable {
    public final String actors;
    public final List cast;
    public final String director;
    public final boolean isSeries;
    public final String summary;
    public final String thumb;
    public final String title;
    public final String originalTitle;
    public final String genre;
    public final String year;
    public final String pageUrl;

    /**
     * Title is the only field not checked, so it may be null; equals and hashCode allow for that.
     */
    public FilmInfo(String title, String originalTitle, String director, String actors, String year, String genre, String summary, String thumb, String pageUrl, List cast, boolean isSeries) {
        StreamHelpers.checkParameterNotNull(originalTitle, "originalTitle");
        StreamHelpers.checkParameterNotNull(director, "director");
        StreamHelpers.checkParameterNotNull(actors, "actors");
        StreamHelpers.checkParameterNotNull(year, "year");
        StreamHelpers.checkParameterNotNull(genre, "genre");
        StreamHelpers.checkParameterNotNull(summary, "summary");
        StreamHelpers.checkParameterNotNull(thumb, "thumb");
        StreamHelpers.checkParameterNotNull(pageUrl, "pageUrl");
        StreamHelpers.checkParameterNotNull(cast, "cast");
        this.title = title;
        this.originalTitle = originalTitle;
        this.director = director;
        this.actors = actors;
        this.year = year;
        this.genre = genre;
        this.summary = summary;
        this.thumb = thumb;
        this.pageUrl = pageUrl;
        this.cast = cast;
        this.isSeries = isSeries;
    }

    // Each set bit in mask keeps the source's value; a clear bit takes the argument (null where none is passed).
    public static FilmInfo copy(FilmInfo source, String title, String thumb, String pageUrl, boolean isSeries, int mask) {
        // Only title, thumb, pageUrl and isSeries have arguments; for the others a clear bit
        // yields null going into the checks below, so those bits need to be set. Example: mask
        // 0x77E keeps every field from source except title and thumb, which come from the
        // arguments.
        String newTitle = (mask & 1) != 0 ? source.title : title;
        String newOriginalTitle = (mask & 2) != 0 ? source.originalTitle : null;
        String newDirector = (mask & 4) != 0 ? source.director : null;
        String newActors = (mask & 8) != 0 ? source.actors : null;
        String newYear = (mask & 0x10) != 0 ? source.year : null;
        String newGenre = (mask & 0x20) != 0 ? source.genre : null;
        String newSummary = (mask & 0x40) != 0 ? source.summary : null;
        String newThumb = (mask & 0x80) != 0 ? source.thumb : thumb;
        String newPageUrl = (mask & 0x100) != 0 ? source.pageUrl : pageUrl;
        List newCast = (mask & 0x200) != 0 ? source.cast : null;
        boolean newIsSeries = (mask & 0x400) != 0 ? source.isSeries : isSeries;
        StreamHelpers.checkParameterNotNull(newTitle, "title");
        StreamHelpers.checkParameterNotNull(newOriginalTitle, "originalTitle");
        StreamHelpers.checkParameterNotNull(newDirector, "director");
        StreamHelpers.checkParameterNotNull(newActors, "actors");
        StreamHelpers.checkParameterNotNull(newYear, "year");
        StreamHelpers.checkParameterNotNull(newGenre, "genre");
        StreamHelpers.checkParameterNotNull(newSummary, "summary");
        StreamHelpers.checkParameterNotNull(newThumb, "thumb");
        StreamHelpers.checkParameterNotNull(newPageUrl, "pageUrl");
        StreamHelpers.checkParameterNotNull(newCast, "cast");
        return new FilmInfo(newTitle, newOriginalTitle, newDirector, newActors, newYear, newGenre, newSummary, newThumb, newPageUrl, newCast, newIsSeries);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Also returns false for null, since null is never an instance.
        if (!(o instanceof FilmInfo)) {
            return false;
        }
        FilmInfo other = (FilmInfo) o;
        // Fields are compared in declaration order, stopping at the first difference; areEqual
        // allows the nullable title.
        if (!StreamHelpers.areEqual(title, other.title)) {
            return false;
        }
        if (!StreamHelpers.areEqual(originalTitle, other.originalTitle)) {
            return false;
        }
        if (!StreamHelpers.areEqual(director, other.director)) {
            return false;
        }
        if (!StreamHelpers.areEqual(actors, other.actors)) {
            return false;
        }
        if (!StreamHelpers.areEqual(year, other.year)) {
            return false;
        }
        if (!StreamHelpers.areEqual(genre, other.genre)) {
            return false;
        }
        if (!StreamHelpers.areEqual(summary, other.summary)) {
            return false;
        }
        if (!StreamHelpers.areEqual(thumb, other.thumb)) {
            return false;
        }
        if (!StreamHelpers.areEqual(pageUrl, other.pageUrl)) {
            return false;
        }
        // The cast lists are compared by content through their own equals, not by identity.
        if (!StreamHelpers.areEqual(cast, other.cast)) {
            return false;
        }
        return isSeries == other.isSeries;
    }

    @Override
    public final int hashCode() {
        // Title is null-guarded because the constructor does not check it; the same fields as
        // equals are folded in so equal instances give equal hashes.
        int result = (title == null ? 0 : title.hashCode()) * 31;
        result = TextHelpers.hashMix(originalTitle, result, 31);
        result = TextHelpers.hashMix(director, result, 31);
        result = TextHelpers.hashMix(actors, result, 31);
        result = TextHelpers.hashMix(year, result, 31);
        result = TextHelpers.hashMix(genre, result, 31);
        result = TextHelpers.hashMix(summary, result, 31);
        result = TextHelpers.hashMix(thumb, result, 31);
        result = TextHelpers.hashMix(pageUrl, result, 31);
        // Cast is hashed without a null guard because both constructors pass it through a non-null
        // check.
        result = (cast.hashCode() + result) * 31;
        return Boolean.hashCode(isSeries) + result;
    }

    @Override
    public final String toString() {
        // Lists every field, including the full summary and cast.
        return "FilmInfo(title=" + title + ", originalTitle=" + originalTitle + ", director=" + director + ", actors=" + actors + ", year=" + year
                + ", genre=" + genre + ", summary=" + summary + ", thumb=" + thumb + ", pageUrl=" + pageUrl + ", cast=" + cast + ", isSeries="
                + isSeries + ")";
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public FilmInfo(String title, String originalTitle, String director, String actors, String year, String genre, String summary, String thumb, String pageUrl,
            List cast, boolean isSeries, int mask) {
        // Title has no default and always passes through, so bit 1 has no effect. Example: mask
        // 0x600 gives an empty cast and isSeries false while keeping all the other arguments.
        this(title, (mask & 2) != 0 ? "" : originalTitle, (mask & 4) != 0 ? "" : director, (mask & 8) != 0 ? "" : actors, (mask & 0x10) != 0 ? "" : year,
                (mask & 0x20) != 0 ? "" : genre, (mask & 0x40) != 0 ? "" : summary, (mask & 0x80) != 0 ? "" : thumb,
                (mask & 0x100) != 0 ? "" : pageUrl, (mask & 0x200) != 0 ? CollectionsKt.emptyList() : cast, (mask & 0x400) != 0 ? false : isSeries);
    }
}
