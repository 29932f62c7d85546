/*
 * Value type for a film shared by one user and device to another pseudo, with a ts value and an
 * autoFavorite flag; equality, hashing and printing cover all seven fields, in the style of a
 * Kotlin data class.
 */
package app.ui;

import com.ixvevel.cerystreamv2.HistoryFilm;

public final class SharedPoster {

    public final String id;
    public final String fromPseudo;
    public final String fromDeviceId;
    public final String toPseudo;
    public final long ts;
    public final HistoryFilm film;
    public final boolean autoFavorite;

    /**
     * Fields are stored as given, with no null or range checks.
     */
    public SharedPoster(String id, String fromPseudo, String fromDeviceId, String toPseudo, long ts, HistoryFilm film, boolean autoFavorite) {
        this.id = id;
        this.fromPseudo = fromPseudo;
        this.fromDeviceId = fromDeviceId;
        this.toPseudo = toPseudo;
        this.ts = ts;
        this.film = film;
        this.autoFavorite = autoFavorite;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SharedPoster)) {
            return false;
        }
        SharedPoster sharedPoster = (SharedPoster) obj;
        // ts and autoFavorite compare by value; the other fields go through StreamHelpers.areEqual.
        return app.shared.StreamHelpers.areEqual(this.id, sharedPoster.id) && app.shared.StreamHelpers.areEqual(this.fromPseudo, sharedPoster.fromPseudo) && app.shared.StreamHelpers.areEqual(this.fromDeviceId, sharedPoster.fromDeviceId) && app.shared.StreamHelpers.areEqual(this.toPseudo, sharedPoster.toPseudo) && this.ts == sharedPoster.ts && app.shared.StreamHelpers.areEqual(this.film, sharedPoster.film) && this.autoFavorite == sharedPoster.autoFavorite;
    }

    /**
     * Folds the fields in declaration order, multiplying by 31 between steps: id, then fromPseudo,
     * fromDeviceId and toPseudo via hashMix, then ts, film and autoFavorite. id and film have
     * hashCode called on them directly, so both must be non-null for this method.
     */
    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.autoFavorite) + ((this.film.hashCode() + ((Long.hashCode(this.ts) + TextHelpers.hashMix(this.toPseudo, TextHelpers.hashMix(this.fromDeviceId, TextHelpers.hashMix(this.fromPseudo, this.id.hashCode() * 31, 31), 31), 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "SharedPoster(id=" + this.id + ", fromPseudo=" + this.fromPseudo + ", fromDeviceId=" + this.fromDeviceId + ", toPseudo=" + this.toPseudo + ", ts=" + this.ts + ", film=" + this.film + ", autoFavorite=" + this.autoFavorite + ")";
    }
}
