/*
 * Immutable record of an IP geolocation result, with address, country, country code and city plus
 * the time it was fetched, compared and hashed by all five fields.
 */
package app.ui;

import app.shared.StreamHelpers;

public final class GeoSnapshot {
    public final String ip;
    public final String country;
    public final String countryCode;
    public final String city;
    /**
     * Fetch time in milliseconds; two snapshots with the same place data but different times are
     * unequal.
     */
    public final long fetchedAtMs;

    public GeoSnapshot(String ip, String country, String countryCode, String city, long fetchedAtMs) {
        this.ip = ip;
        this.country  = country;
        this.countryCode = countryCode;
        this.city    = city;
        this.fetchedAtMs = fetchedAtMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GeoSnapshot)) return false;
        GeoSnapshot that = (GeoSnapshot) other;
        return StreamHelpers.equalsNullSafe(this.ip, that.ip)
            && StreamHelpers.equalsNullSafe(this.country, that.country)
            && StreamHelpers.equalsNullSafe(this.countryCode, that.countryCode)
            && StreamHelpers.equalsNullSafe(this.city, that.city)
            && this.fetchedAtMs == that.fetchedAtMs;
    }

    @Override
    public final int hashCode() {
        // The ip hash starts the chain, the three place strings are mixed in through
        // TextHelpers.hashMix, and the Long hash of the fetch time is added at the end.
        int h = this.ip.hashCode() * 31;
        h = TextHelpers.hashMix(this.country, h, 31);
        h = TextHelpers.hashMix(this.countryCode, h, 31);
        h = TextHelpers.hashMix(this.city, h, 31);
        return Long.hashCode(this.fetchedAtMs) + h;
    }

    @Override
    public final String toString() {
        return "GeoSnapshot(ip=" + this.ip + ", country=" + this.country
            + ", countryCode=" + this.countryCode + ", city=" + this.city
            + ", fetchedAtMs=" + this.fetchedAtMs + ")";
    }
}
