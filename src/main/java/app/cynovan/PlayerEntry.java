/*
 * Holds one player entry as four strings, with equals, hashCode and toString based on their
 * values. videoId and quality are checked against null at construction, while the second field and
 * language may be null.
 */
package app.cynovan;

import app.ui.TextHelpers;
import app.shared.StreamHelpers;
import app.ui.TextHelpers;

public final class PlayerEntry {
    public final String videoId;
    public final String xField;
    public final String quality;
    public final String language;

    public PlayerEntry(String videoId, String str2, String qual, String str4) {
        StreamHelpers.checkParameterNotNull(videoId, "videoId");
        StreamHelpers.checkParameterNotNull(qual, "qual");
        this.videoId = videoId;
        this.xField = str2;
        this.quality = qual;
        this.language = str4;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlayerEntry)) {
            return false;
        }
        PlayerEntry playerEntry = (PlayerEntry) obj;
        // All four fields are compared null-safely, matching the fields that hashCode mixes.
        if (!StreamHelpers.equalsNullSafe(this.videoId, playerEntry.videoId)) {
            return false;
        }
        if (!StreamHelpers.equalsNullSafe(this.xField, playerEntry.xField)) {
            return false;
        }
        if (!StreamHelpers.equalsNullSafe(this.quality, playerEntry.quality)) {
            return false;
        }
        if (!StreamHelpers.equalsNullSafe(this.language, playerEntry.language)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // videoId.hashCode() is called without a null test, which relies on the constructor check.
        // language is added last and counts as 0 when null.
        return (this.language == null ? 0 : this.language.hashCode()) + TextHelpers.hashMix(this.quality, TextHelpers.hashMix(this.xField, this.videoId.hashCode() * 31, 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PlayerEntry(videoId=");
        sb.append(this.videoId);
        sb.append(", xfield=");
        sb.append(this.xField);
        sb.append(", qual=");
        sb.append(this.quality);
        sb.append(", lang=");
        return TextHelpers.finish(sb, this.language, ")");
    }
}
