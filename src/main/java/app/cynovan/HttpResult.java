/*
 * Immutable holder for page HTML, a cookie string and a final URL, with equality, hashing and
 * toString over all three fields.
 */
package app.cynovan;

import app.shared.StreamHelpers;
import app.ui.TextHelpers;

public final class HttpResult {

    public final String html;
    public final String cookies;
    public final String finalUrl;

    public HttpResult(String html, String cookies, String finalUrl){
        this.html=html; this.cookies=cookies; this.finalUrl=finalUrl;
    }


    /**
     * Equal only when html, cookies and finalUrl all match, each compared null-safely.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof HttpResult)) return false;
        HttpResult httpResult = (HttpResult) obj;
        if (!StreamHelpers.equalsNullSafe(this.html, httpResult.html)) return false;
        if (!StreamHelpers.equalsNullSafe(this.cookies, httpResult.cookies)) return false;
        if (!StreamHelpers.equalsNullSafe(this.finalUrl, httpResult.finalUrl)) return false;
        return true;
    }


    /**
     * Computes (html * 31 + cookies) * 31 + finalUrl; only cookies is null-checked, and a null
     * value adds 0.
     */
    @Override
    public final int hashCode() {
        int i;
        int iHashCode = this.html.hashCode() * 31;
        String str = this.cookies;
        if (str == null) {
            i = 0;
        } else {
            i = str.hashCode();
        }
        return ((iHashCode + i) * 31) + this.finalUrl.hashCode();
    }


    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("HttpResult(html=");
        sb.append(this.html);
        sb.append(", cookies=");
        sb.append(this.cookies);
        sb.append(", finalUrl=");
        return TextHelpers.finish(sb, this.finalUrl, ")");
    }
}
