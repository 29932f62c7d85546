/*
 * An immutable value naming one episode position: series key, season, episode and source. equals
 * and hashCode cover all four fields, so cursors work as map keys or set members.
 */
package app.ui;

import app.shared.StreamHelpers;

public final class EpisodeCursor {
    public final String source;
    public final String seriesKey;
    public final int episodeNumber;
    public final int seasonNumber;
    
    public EpisodeCursor(int seasonNumber, int episodeNumber, String seriesKey, String source) {
        this.seriesKey = seriesKey;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.source = source;
    }
    
    @Override
    public String toString() {
            return "Cursor(seriesKey=" + 
            this.seriesKey + 
            ", seasonNumber=" + 
            this.seasonNumber + 
            ", episodeNumber=" + 
            this.episodeNumber + 
            ", source=" + 
            this.source + 
            ")";
    }
    
    @Override
    public int hashCode() {
            // Folds the fields in order with multiplier 31; Integer.hashCode of an int is the int
            // itself. Example: seriesKey hash 1, season 2, episode 3 and source hash 4 give ((1*31
            // + 2)*31 + 3)*31 + 4 = 31810. It calls hashCode on both strings directly, so both
            // must be non-null.
            int result = this.seriesKey.hashCode();
            result *= 31;
            result = (result + Integer.hashCode(this.seasonNumber)) * 31;
            result = (result + Integer.hashCode(this.episodeNumber)) * 31;
            result += this.source.hashCode();
            return result;
    }
    
    @Override
    public boolean equals(Object other) {
            if (this == other) {
                    return true;
            }
            if (!(other instanceof EpisodeCursor)) {
                    return false;
            }
            EpisodeCursor otherCursor = (EpisodeCursor)other;
            // The string fields use null-safe equality; the ints compare by value.
            if (!StreamHelpers.equalsNullSafe(this.seriesKey, otherCursor.seriesKey)) {
                    return false;
            }
            if (this.seasonNumber != otherCursor.seasonNumber) {
                    return false;
            }
            if (this.episodeNumber != otherCursor.episodeNumber) {
                    return false;
            }
            if (!StreamHelpers.equalsNullSafe(this.source, otherCursor.source)) {
                    return false;
            }
            return true;
    }
}
