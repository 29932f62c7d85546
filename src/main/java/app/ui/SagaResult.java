/*
 * Serializable value object for one saga: id, name, overview, poster URL and genre tag. Equality
 * and hashing cover all five fields. copyWith produces a changed instance, since every field is
 * final and nothing can be mutated in place.
 */
package app.ui;

import app.shared.StreamHelpers;

import java.io.Serializable;

public final class SagaResult implements Serializable {
    public final int sagaId;
    public final String name;
    public final String overview;
    public final String posterUrl;
    public final String genreTag;

    public SagaResult(String name, String posterUrl, int sagaId, String overview, String genreTag) {
        StreamHelpers.checkParameterNotNull(posterUrl, "posterUrl");
        this.sagaId = sagaId;
        this.name = name;
        this.posterUrl = posterUrl;
        this.overview = overview;
        this.genreTag = genreTag;
    }

    /**
     * Keeps the source's id and genre tag and takes the new name, poster URL and overview. The
     * posterUrl and genreTag checks throw when either is null, before any object is built.
     */
    public static SagaResult copyWith(SagaResult source, String name, String posterUrl, String overview) {
        int sagaId = source.sagaId;
        String genreTag = source.genreTag;
        StreamHelpers.checkParameterNotNull(posterUrl, "posterUrl");
        StreamHelpers.checkParameterNotNull(genreTag, "genreTag");
        return new SagaResult(name, posterUrl, sagaId, overview, genreTag);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SagaResult)) {
            return false;
        }
        SagaResult sagaResult = (SagaResult) other;
        // Ids are compared directly and the four strings null-safely, so two instances with null
        // names and otherwise equal fields are equal.
        return this.sagaId == sagaResult.sagaId && StreamHelpers.equalsNullSafe(this.name, sagaResult.name) && StreamHelpers.equalsNullSafe(this.posterUrl, sagaResult.posterUrl) && StreamHelpers.equalsNullSafe(this.overview, sagaResult.overview) && StreamHelpers.equalsNullSafe(this.genreTag, sagaResult.genreTag);
    }

    @Override
    public final int hashCode() {
        // Folds the id, name, posterUrl and overview through TextHelpers.hashMix with factor 31,
        // then adds the genreTag hash. This covers the same fields equals compares.
        return this.genreTag.hashCode() + TextHelpers.hashMix(this.overview, TextHelpers.hashMix(this.posterUrl, TextHelpers.hashMix(this.name, Integer.hashCode(this.sagaId) * 31, 31), 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SagaResult(id=");
        sb.append(this.sagaId);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", posterUrl=");
        sb.append(this.posterUrl);
        sb.append(", overview=");
        sb.append(this.overview);
        sb.append(", genreTag=");
        return TextHelpers.finish(sb, this.genreTag, ")");
    }
}
