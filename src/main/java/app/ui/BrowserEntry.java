/*
 * Immutable value describing one file-browser row: the file, its shown name, a detail line, and
 * three flags. Equality, hashing and toString cover all six fields, so two entries for the same
 * file with different detail text are not equal.
 */
package app.ui;

import app.shared.StreamHelpers;

import java.io.File;

/** One row in the built-in file browser. isParent marks the "..", isDirectory marks a navigable directory. */
public final class BrowserEntry {
    public final boolean isApk;
    public final boolean isDirectory;
    public final boolean isParent;
    public final String detail;
    public final String displayName;
    public final java.io.File file;

    /**
     * The file and the detail text are null-checked here, but displayName is not, so it may be
     * null.
     */
    public BrowserEntry(java.io.File file, String str, String str2, boolean z, boolean z2, boolean z3) {
        StreamHelpers.checkParameterNotNull(file, "file");
        StreamHelpers.checkParameterNotNull(str2, "detail");
        this.file = file;
        this.displayName = str;
        this.detail = str2;
        this.isParent = z;
        this.isDirectory = z2;
        this.isApk = z3;
    }

    /**
     * Compares every field; the file and the two strings go through the null-safe equality helper,
     * the three flags by value.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BrowserEntry)) {
            return false;
        }
        BrowserEntry browserEntry = (BrowserEntry) obj;
        return StreamHelpers.equalsNullSafe(this.file, browserEntry.file) && StreamHelpers.equalsNullSafe(this.displayName, browserEntry.displayName) && StreamHelpers.equalsNullSafe(this.detail, browserEntry.detail) && this.isParent == browserEntry.isParent && this.isDirectory == browserEntry.isDirectory && this.isApk == browserEntry.isApk;
    }

    public final int hashCode() {
        // Calls file.hashCode() directly, which relies on the constructor's non-null check on
        // file. Each further field is folded in after multiplying the running value by 31.
        int hashCode = this.file.hashCode() * 31;
        int m = TextHelpers.hashMix(this.displayName, hashCode, 31);
        int m2 = TextHelpers.hashMix(this.detail, m, 31);
        int i = (Boolean.hashCode(this.isParent) + m2) * 31;
        int i2 = (Boolean.hashCode(this.isDirectory) + i) * 31;
        return Boolean.hashCode(this.isApk) + i2;
    }

    public final String toString() {
        java.io.File file = this.file;
        StringBuilder sb = new StringBuilder("BrowserEntry(file=");
        sb.append(file);
        sb.append(", displayName=");
        sb.append(this.displayName);
        sb.append(", detail=");
        sb.append(this.detail);
        sb.append(", isParent=");
        sb.append(this.isParent);
        sb.append(", isDirectory=");
        sb.append(this.isDirectory);
        sb.append(", isApk=");
        sb.append(this.isApk);
        sb.append(")");
        return sb.toString();
    }
}
