/*
 * Immutable value with an ok flag, a status word, a username, a password, a composite pseudo and
 * an optional error. equals, hashCode and toString all cover the same six fields, so two results
 * with equal fields are interchangeable as map keys.
 */
package app.ui;

import app.shared.StreamHelpers;

public final class StatusResult {
    public final boolean ok;
    public final String status;
    public final String username;
    public final String password;
    public final String compositePseudo;
    public final String error;

    /**
     * Failure shortcut: status "missing", empty username, password and pseudo, ok false, and the
     * given error, which may be null.
     */
    public StatusResult(String error) {
        this("missing", "", "", "", error, false);
    }

    public StatusResult(String status, String username, String password, String compositePseudo, String error, boolean ok) {
        // Every string except error must be non-null; error alone may be null, and equals,
        // hashCode and toString each handle that case.
        StreamHelpers.checkParameterNotNull(status, "status");
        StreamHelpers.checkParameterNotNull(username, "username");
        StreamHelpers.checkParameterNotNull(password, "password");
        StreamHelpers.checkParameterNotNull(compositePseudo, "compositePseudo");
        this.ok = ok;
        this.status = status;
        this.username = username;
        this.password = password;
        this.compositePseudo = compositePseudo;
        this.error = error;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StatusResult)) {
            return false;
        }
        StatusResult other2 = (StatusResult) other;
        boolean otherOk = other2.ok;
        if (ok != otherOk) {
            return false;
        }
        if (!StreamHelpers.equalsNullSafe(status, other2.status)) {
            return false;
        }
        if (!StreamHelpers.equalsNullSafe(username, other2.username)) {
            return false;
        }
        if (!StreamHelpers.equalsNullSafe(password, other2.password)) {
            return false;
        }
        if (!StreamHelpers.equalsNullSafe(compositePseudo, other2.compositePseudo)) {
            return false;
        }
        if (!StreamHelpers.equalsNullSafe(error, other2.error)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash starts from Boolean.hashCode times 31, which is 1231 for true and 1237 for
        // false, so ok=false gives 38347. Each non-null string is then folded in through hashMix,
        // and error is added last, counting as 0 when null.
        int hc = Boolean.hashCode(ok) * 31;
        int hc2 = TextHelpers.hashMix(status, hc, 31);
        int hc3 = TextHelpers.hashMix(username, hc2, 31);
        int hc4 = TextHelpers.hashMix(password, hc3, 31);
        int hc5 = TextHelpers.hashMix(this.compositePseudo, hc4, 31);
        String str = this.error;
        return hc5 + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        // Prints every field, the password included, in the form StatusResult(ok=..., status=...,
        // ..., error=...).
        StringBuilder rs = new StringBuilder("StatusResult(ok=").append(ok).append(", status=").append(status).append(", username=").append(username).append(", password=").append(password).append(", compositePseudo=").append(compositePseudo).append(", error=");
        return TextHelpers.finish(rs, error, ")");
    }
}
