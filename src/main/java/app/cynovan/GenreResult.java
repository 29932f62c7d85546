/*
 * Serializable name and URL pair, equal only when both fields match.
 */
package app.cynovan;

import java.io.Serializable;

import app.shared.StreamHelpers;
import app.ui.TextHelpers;

public final class GenreResult implements Serializable {

    public final String name;
    public final String url;

    public GenreResult(String name, String url){
        this.name=name; this.url=url;
    }


    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof GenreResult)) return false;
        GenreResult genreResult = (GenreResult) obj;
        if (!StreamHelpers.equalsNullSafe(this.name, genreResult.name)) return false;
        if (!StreamHelpers.equalsNullSafe(this.url, genreResult.url)) return false;
        return true;
    }


    /**
     * Name hash times 31 plus url hash, so equal objects hash alike; both fields are dereferenced
     * directly.
     */
    @Override
    public final int hashCode() {
        return (this.name.hashCode() * 31) + this.url.hashCode();
    }


    /**
     * Renders GenreResult(name=..., url=...).
     */
    @Override
    public final String toString() {
        return TextHelpers.finish(new StringBuilder("GenreResult(name=").append(this.name).append(", url="), this.url, ")");
    }
}
