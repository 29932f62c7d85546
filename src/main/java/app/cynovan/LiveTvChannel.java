/*
 * Serializable description of one live TV channel: name, stream URL, group, logo, source, country
 * and tvgId. Equality compares all seven fields null-safely, and toString lists them in
 * declaration order.
 */
package app.cynovan;

import java.io.Serializable;

import app.shared.StreamHelpers;
import app.ui.TextHelpers;
import app.ui.TextHelpers;

public final class LiveTvChannel implements Serializable {

    public final String name;
    public final String streamUrl;
    public final String group;
    public final String logo;
    public final String source;
    public final String country;
    public final String tvgId;

    /**
     * Arguments are stored as given, with no checks or defaults.
     */
    public LiveTvChannel(String name, String streamUrl, String group, String logo, String source, String country, String tvgId){
        this.name=name; this.streamUrl=streamUrl; this.group=group; this.logo=logo; this.source=source; this.country=country; this.tvgId=tvgId;
    }


    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LiveTvChannel)) return false;
        LiveTvChannel liveTvChannel = (LiveTvChannel) obj;
        if (!StreamHelpers.equalsNullSafe(this.name, liveTvChannel.name)) return false;
        if (!StreamHelpers.equalsNullSafe(this.streamUrl, liveTvChannel.streamUrl)) return false;
        if (!StreamHelpers.equalsNullSafe(this.group, liveTvChannel.group)) return false;
        if (!StreamHelpers.equalsNullSafe(this.logo, liveTvChannel.logo)) return false;
        if (!StreamHelpers.equalsNullSafe(this.source, liveTvChannel.source)) return false;
        if (!StreamHelpers.equalsNullSafe(this.country, liveTvChannel.country)) return false;
        if (!StreamHelpers.equalsNullSafe(this.tvgId, liveTvChannel.tvgId)) return false;
        return true;
    }


    /**
     * Starts from name's hash times 31, passes the running value through TextHelpers.hashMix with
     * factor 31 for each field from streamUrl to country in order, then adds tvgId's hash.
     * Reordering these steps changes every hash value.
     */
    @Override
    public final int hashCode() {
        return this.tvgId.hashCode() + TextHelpers.hashMix(this.country, TextHelpers.hashMix(this.source, TextHelpers.hashMix(this.logo, TextHelpers.hashMix(this.group, TextHelpers.hashMix(this.streamUrl, this.name.hashCode() * 31, 31), 31), 31), 31), 31);
    }


    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LiveTvChannel(name=");
        sb.append(this.name);
        sb.append(", streamUrl=");
        sb.append(this.streamUrl);
        sb.append(", group=");
        sb.append(this.group);
        sb.append(", logo=");
        sb.append(this.logo);
        sb.append(", source=");
        sb.append(this.source);
        sb.append(", country=");
        sb.append(this.country);
        sb.append(", tvgId=");
        // Ends the text with tvgId and a closing parenthesis, e.g. LiveTvChannel(name=A, ...,
        // tvgId=b).
        return TextHelpers.finish(sb, this.tvgId, ")");
    }
}
