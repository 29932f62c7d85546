/*
 * Immutable outcome of a start request, holding a success flag, a token, a browser URL and an
 * optional error text. equals, hashCode and toString cover all four fields, and a null error
 * hashes as 0.
 */
package app.ui;

public final class StartResult {
    public final boolean ok;
    public final String token;
    public final String browserUrl;
    public final String error;

    // mask bits 2, 4 and 8 select the defaults for token, browserUrl and error.
    public StartResult(boolean z, String str, String str2, String str3, int i) {
        // Example: with mask 6, the token and browserUrl arguments are ignored and both become "",
        // while the error argument is kept. With mask 14, error also becomes null. ok is never
        // defaulted.
        if ((i & 2) != 0) {
            str = "";
        }
        if ((i & 4) != 0) {
            str2 = "";
        }
        // The non-null checks run after defaulting, so a null token is accepted only when bit 2 is
        // set.
        app.shared.StreamHelpers.checkParameterNotNull(str, "token");
        app.shared.StreamHelpers.checkParameterNotNull(str2, "browserUrl");
        String str4 = (i & 8) != 0 ? null : str3;
        this.ok = z;
        this.token = str;
        this.browserUrl = str2;
        this.error = str4;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StartResult)) {
            return false;
        }
        StartResult startResult = (StartResult) obj;
        return this.ok == startResult.ok && app.shared.StreamHelpers.areEqual(this.token, startResult.token) && app.shared.StreamHelpers.areEqual(this.browserUrl, startResult.browserUrl) && app.shared.StreamHelpers.areEqual(this.error, startResult.error);
    }

    @Override
    public final int hashCode() {
        int i = Boolean.hashCode(this.ok) * 31;
        int hash = TextHelpers.hashMix(this.token, i, 31);
        int hash2 = TextHelpers.hashMix(this.browserUrl, hash, 31);
        String str = this.error;
        return hash2 + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        boolean z = this.ok;
        String str = this.token;
        String str2 = this.browserUrl;
        String str3 = this.error;
        return "StartResult(ok=" + z + ", token=" + str + ", browserUrl=" + str2 + ", error=" + str3 + ")";
    }
}
