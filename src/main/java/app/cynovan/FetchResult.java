/*
 * Immutable holder for a fetch outcome: page HTML, a cookie string, a final URL and an integer
 * code, compared and printed field by field.
 */
package app.cynovan;

import app.shared.StreamHelpers;
import app.ui.TextHelpers;
import app.ui.TextHelpers;

public final class FetchResult {

    public final String html;
    public final String cookies;
    public final String finalUrl;
    public final int code;

    public FetchResult(String html, String cookies, String finalUrl, int code){
        this.html=html; this.cookies=cookies; this.finalUrl=finalUrl; this.code=code;
    }


    /**
     * Two results are equal only when all four fields match, with the three strings compared
     * null-safely.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FetchResult)) return false;
        FetchResult fetchResult = (FetchResult) obj;
        if (!StreamHelpers.equalsNullSafe(this.html, fetchResult.html)) return false;
        if (!StreamHelpers.equalsNullSafe(this.cookies, fetchResult.cookies)) return false;
        if (!StreamHelpers.equalsNullSafe(this.finalUrl, fetchResult.finalUrl)) return false;
        if (this.code != fetchResult.code) return false;
        return true;
    }


    /**
     * Folds html, then cookies, through multiplier 31, with a null cookie string counting as 0,
     * then mixes in finalUrl and adds code's hash.
     */
    @Override
    public final int hashCode() {
        int i;
        int iHashCode = this.html.hashCode() * 31;
        String str2 = this.cookies;
        if (str2 == null) {
            i = 0;
        } else {
            i = str2.hashCode();
        }
        return Integer.hashCode(this.code) + TextHelpers.hashMix(this.finalUrl, (iHashCode + i) * 31, 31);
    }


    /**
     * The printed prefix is Result, e.g. Result(html=..., cookies=null, finalUrl=..., code=200).
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Result(html=");
        sb.append(this.html);
        sb.append(", cookies=");
        sb.append(this.cookies);
        sb.append(", finalUrl=");
        sb.append(this.finalUrl);
        sb.append(", code=");
        return TextHelpers.finish(sb, this.code, ")");
    }
}
