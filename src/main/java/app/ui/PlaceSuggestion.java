/*
 * An immutable place-search result made of a display label, a city, a country that may be null,
 * and coordinates. Equality compares the strings null-safely and the doubles with Double.compare,
 * and the hash is built from the same five fields in the same order.
 */
package app.ui;

import app.shared.StreamHelpers;

public final class PlaceSuggestion {
    public final String label;
    public final String city;
    public final String country;
    public final double latitude;
    public final double longitude;

    public PlaceSuggestion(String label, String city, String country, double latitude, double longitude) {
        // Only label and city are checked, so country may be null, and equals and hashCode allow
        // for that.
        StreamHelpers.checkParameterNotNull(label, "label");
        StreamHelpers.checkParameterNotNull(city, "city");
        this.label = label;
        this.city = city;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaceSuggestion)) {
            return false;
        }
        PlaceSuggestion placeSuggestion = (PlaceSuggestion) obj;
        // Double.compare counts NaN as equal to itself and 0.0 as different from -0.0.
        return StreamHelpers.equalsNullSafe(this.label, placeSuggestion.label) && StreamHelpers.equalsNullSafe(this.city, placeSuggestion.city) && StreamHelpers.equalsNullSafe(this.country, placeSuggestion.country) && Double.compare(this.latitude, placeSuggestion.latitude) == 0 && Double.compare(this.longitude, placeSuggestion.longitude) == 0;
    }

    @Override
    public final int hashCode() {
        // The string fields are chained through TextHelpers.hashMix with multiplier 31: city on
        // top of label, then country.
        int dv = TextHelpers.hashMix(this.city, this.label.hashCode() * 31, 31);
        int countryHash = TextHelpers.hashMix(this.country, dv, 31);
        // Double.hashCode works on the same bit pattern that Double.compare uses, so two places
        // that are equal always hash alike.
        return Double.hashCode(this.longitude) + ((Double.hashCode(this.latitude) + countryHash) * 31);
    }

    @Override
    public final String toString() {
        String str = this.label;
        String str2 = this.city;
        String str3 = this.country;
        double d = this.latitude;
        double d2 = this.longitude;
        StringBuilder sb = new StringBuilder("PlaceSuggestion(label=");
        sb.append(str);
        sb.append(", city=");
        sb.append(str2);
        sb.append(", country=");
        sb.append(str3);
        sb.append(", latitude=");
        sb.append(d);
        sb.append(", longitude=");
        sb.append(d2);
        sb.append(")");
        return sb.toString();
    }
}
