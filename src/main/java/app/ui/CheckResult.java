/*
 * Immutable result of a check: three flags (ok, blocked, accountRequired) and a message, compared
 * by value, so two results with equal fields are equal and hash alike.
 */
package app.ui;

import app.shared.StreamHelpers;

public final class CheckResult {
    public final boolean accountRequired;
    public final boolean blocked;
    public final String message;
    public final boolean ok;

    /**
     * Arguments run ok, blocked, accountRequired, message, which is not the field declaration
     * order, so swapped boolean arguments still compile.
     */
    public CheckResult(boolean z, boolean z2, boolean z3, String str) {
        this.ok = z;
        this.blocked = z2;
        this.accountRequired = z3;
        this.message = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CheckResult)) {
            return false;
        }
        CheckResult checkResult = (CheckResult) obj;
        if (this.ok != checkResult.ok) {
            return false;
        }
        if (this.blocked != checkResult.blocked) {
            return false;
        }
        if (this.accountRequired != checkResult.accountRequired) {
            return false;
        }
        return StreamHelpers.equalsNullSafe(this.message, checkResult.message);
    }

    @Override
    public final int hashCode() {
        // Expands to ((ok·31 + blocked)·31 + accountRequired)·31 + message hash, with
        // Boolean.hashCode giving 1231 for true and 1237 for false.
        return this.message.hashCode() + ((Boolean.hashCode(this.accountRequired) + ((Boolean.hashCode(this.blocked) + (Boolean.hashCode(this.ok) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Printed under the prefix Result, not the class name.
        return "Result(ok=" + this.ok + ", blocked=" + this.blocked + ", accountRequired=" + this.accountRequired + ", message=" + this.message + ")";
    }
}
