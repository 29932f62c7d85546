/*
 * Immutable value describing a geocoded place: its coordinates, city, country, display label and
 * an optional provider. It defines field-by-field equality, a matching hash and a readable string
 * form.
 */
package app.ui;


import kotlin.jvm.internal.Intrinsics;

public final class GeoResult {

    public final double latitude;

    public final double longitude;

    public final String city;

    public final String country;

    public final String label;

    public final String provider;

    public GeoResult(double latitude, double longitude, String city, String country, String label, String provider) {
        // City, country and label are required. Only provider may be null, and equals, hashCode
        // and toString all handle that case.
        Intrinsics.checkNotNullParameter(city, "city");
        Intrinsics.checkNotNullParameter(country, "country");
        Intrinsics.checkNotNullParameter(label, "label");
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.country = country;
        this.label = label;
        this.provider = provider;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GeoResult)) {
            return false;
        }
        GeoResult geoResult = (GeoResult) other;
        // Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0, unlike ==,
        // which keeps equals consistent with Double.hashCode.
        return Double.compare(this.latitude, geoResult.latitude) == 0 && Double.compare(this.longitude, geoResult.longitude) == 0 && Intrinsics.areEqual(this.city, geoResult.city) && Intrinsics.areEqual(this.country, geoResult.country) && Intrinsics.areEqual(this.label, geoResult.label) && Intrinsics.areEqual(this.provider, geoResult.provider);
    }

    @Override
    public int hashCode() {
        // Multiplier-31 chain in field order: each step feeds the running value into the next.
        // Provider is added last and contributes 0 when it is null.
        int latitudeHash = Double.hashCode(this.latitude) * 31;
        int longitudeHash = (Double.hashCode(this.longitude) + latitudeHash) * 31;
        int cityHash = TextHelpers.hashMix(this.city, longitudeHash, 31);
        int countryHash = TextHelpers.hashMix(this.country, cityHash, 31);
        int labelHash = TextHelpers.hashMix(this.label, countryHash, 31);
        return (this.provider == null ? 0 : this.provider.hashCode()) + labelHash;
    }

    @Override
    public String toString() {
        // The text begins with "Result(" rather than the class name. TextHelpers.finish appends
        // the provider and the closing parenthesis.
        StringBuilder sb = new StringBuilder("Result(latitude=");
        sb.append(this.latitude);
        sb.append(", longitude=");
        sb.append(this.longitude);
        sb.append(", city=");
        sb.append(this.city);
        sb.append(", country=");
        sb.append(this.country);
        sb.append(", label=");
        sb.append(this.label);
        sb.append(", provider=");
        return TextHelpers.finish(sb, this.provider, ")");
    }
}
