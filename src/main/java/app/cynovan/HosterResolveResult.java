/*
 * Outcome of resolving a hoster link: an optional URL, a header map and an optional error message.
 * isSuccess treats a result as usable only when the URL is non-blank and
 * HosterResolver.isDirectVideoUrl accepts it.
 */
package app.cynovan;

import java.util.Map;

import kotlin.collections.MapsKt;
import app.shared.StreamHelpers;
import app.text.StringUtils;
import app.ui.TextHelpers;

public final class HosterResolveResult {

    public final String url;
    public final Map headers;
    public final String error;

    // Bits de defaults : 2 → en-têtes vides, 4 → pas d'erreur.
    public HosterResolveResult(String url, Map headers, String error, int defaults){
        // Bit 2 replaces the headers argument with an empty map even when a map was passed; e.g.
        // defaults 6 gives empty headers and a null error, and defaults 0 keeps both arguments.
        if ((defaults & 2) != 0) { headers = MapsKt.emptyMap(); }
        // Headers must be non-null once defaults are applied; hashCode calls headers.hashCode()
        // without a null check.
        StreamHelpers.checkParameterNotNull(headers, "headers");
        if ((defaults & 4) != 0) { error = null; }
        this.url=url; this.headers=headers; this.error=error;
    }


    /**
     * A null or blank URL fails before isDirectVideoUrl is reached, so a result that carries only
     * an error is never a success.
     */
    public final boolean isSuccess() {
        String str = this.url;
        if (str != null && !StringUtils.isBlank(str)) {
            return HosterResolver.isDirectVideoUrl(str);
        }
        return false;
    }


    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof HosterResolveResult)) return false;
        HosterResolveResult hosterResolveResult = (HosterResolveResult) obj;
        if (!StreamHelpers.equalsNullSafe(this.url, hosterResolveResult.url)) return false;
        if (!StreamHelpers.equalsNullSafe(this.headers, hosterResolveResult.headers)) return false;
        if (!StreamHelpers.equalsNullSafe(this.error, hosterResolveResult.error)) return false;
        return true;
    }


    @Override
    public final int hashCode() {
        // url and error may be null and then add 0; headers is non-null by construction.
        int i;
        String str = this.url;
        int iHashCode = (str == null ? 0 : str.hashCode()) * 31;
        int iHashCode2 = this.headers.hashCode();
        String str2 = this.error;
        if (str2 != null) {
            i = str2.hashCode();
        } else {
            i = 0;
        }
        return ((iHashCode2 + iHashCode) * 31) + i;
    }


    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("HosterResolveResult(url=");
        sb.append(this.url);
        sb.append(", headers=");
        sb.append(this.headers);
        sb.append(", error=");
        return TextHelpers.finish(sb, this.error, ")");
    }
}
