/*
 * Value holder for a payload string, a raw list, a radix and a count. It has field-by-field
 * equals, a hashCode that matches it, and a toString that lists all four fields.
 */
package app.cynovan;

import java.util.List;

public final class PackerArgs {
    public final String payload;
    public final List symtab;
    public final int radix;
    public final int count;

    public PackerArgs(String payload, List symtab, int radix, int count) {
        this.payload = payload;
        this.symtab = symtab;
        this.radix = radix;
        this.count = count;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PackerArgs)) {
            return false;
        }

        PackerArgs packer = (PackerArgs) other;
        if (!app.shared.StreamHelpers.areEqual(this.payload, packer.payload)) {
            return false;
        }
        // The list is compared with its own equals, so two different List instances with equal
        // elements in the same order count as equal.
        if (!app.shared.StreamHelpers.areEqual(this.symtab, packer.symtab)) {
            return false;
        }
        if (this.radix != packer.radix) {
            return false;
        }
        return this.count == packer.count;
    }

    @Override
    public final int hashCode() {
        // Folds payload, symtab, radix and count with a multiplier of 31. For example, hashes 1,
        // 2, 10 and 3 give ((1*31+2)*31+10)*31+3 = 32026.
        return Integer.hashCode(this.count) + (Integer.hashCode(this.radix) + ((this.symtab.hashCode() + (this.payload.hashCode() * 31)) * 31)) * 31;
    }

    @Override
    public final String toString() {
        return "PackerArgs(payload=" + this.payload + ", symtab=" + this.symtab + ", radix=" + this.radix + ", count=" + this.count + ")";
    }
}
