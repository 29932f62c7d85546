/*
 * Immutable value describing one channel playlist source: a lookup id, a display title, the
 * download URL, a source label that parsePlaylist copies onto every channel it builds, a short
 * hint text and a flag asking for grouping by country.
 */
package app.cynovan;

import app.ui.TextHelpers;
import app.shared.StreamHelpers;
import app.ui.TextHelpers;

public final class Playlist {
    public final String id;
    public final String title;
    public final String url;
    public final String sourceLabel;
    public final String hint;
    public final boolean groupByCountry;

    public Playlist(String id, String title, String url, String sourceLabel, String hint, boolean groupByCountry) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.sourceLabel = sourceLabel;
        this.hint = hint;
        this.groupByCountry = groupByCountry;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Playlist)) {
            return false;
        }
        Playlist playlist = (Playlist) obj;
        // Two playlists are equal only when all six fields match; the string fields are compared
        // with equalsNullSafe.
        return StreamHelpers.equalsNullSafe(this.id, playlist.id) && StreamHelpers.equalsNullSafe(this.title, playlist.title) && StreamHelpers.equalsNullSafe(this.url, playlist.url) && StreamHelpers.equalsNullSafe(this.sourceLabel, playlist.sourceLabel) && this.groupByCountry == playlist.groupByCountry && StreamHelpers.equalsNullSafe(this.hint, playlist.hint);
    }

    @Override
    public int hashCode() {
        // Folds id, title, url and sourceLabel through hashMix with factor 31, then
        // groupByCountry, then adds hint's hash. This covers the same six fields that equals
        // compares.
        return this.hint.hashCode() + ((Boolean.hashCode(this.groupByCountry) + TextHelpers.hashMix(this.sourceLabel, TextHelpers.hashMix(this.url, TextHelpers.hashMix(this.title, this.id.hashCode() * 31, 31), 31), 31)) * 31);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Playlist(id=");
        sb.append(this.id);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", url=");
        sb.append(this.url);
        sb.append(", sourceLabel=");
        sb.append(this.sourceLabel);
        sb.append(", groupByCountry=");
        sb.append(this.groupByCountry);
        sb.append(", hint=");
        // The text lists groupByCountry before hint, which differs from the constructor order.
        return TextHelpers.finish(sb, this.hint, ")");
    }
}
