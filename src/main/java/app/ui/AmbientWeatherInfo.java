/*
 * Immutable value holding a temperature in Celsius, a place label, a weather code and a day/night
 * flag. equals, hashCode and toString all cover the same four fields, so two instances built from
 * the same values compare equal and hash alike.
 */
package app.ui;

public final class AmbientWeatherInfo {
    public final int temperatureC;
    public final String placeLabel;
    public final int weatherCode;
    public final boolean isDay;

    /**
     * The argument order is temperature, weather code, label, day flag, which is not the field
     * order. For example, new AmbientWeatherInfo(21, 3, "Lyon", true) stores weatherCode 3 and
     * placeLabel "Lyon".
     */
    public AmbientWeatherInfo(int i, int i2, String str, boolean z) {
        this.temperatureC = i;
        this.placeLabel = str;
        this.weatherCode = i2;
        this.isDay = z;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AmbientWeatherInfo)) {
            return false;
        }
        AmbientWeatherInfo ambientWeatherInfo = (AmbientWeatherInfo) obj;
        return this.temperatureC == ambientWeatherInfo.temperatureC && app.shared.StreamHelpers.areEqual(this.placeLabel, ambientWeatherInfo.placeLabel) && this.weatherCode == ambientWeatherInfo.weatherCode && this.isDay == ambientWeatherInfo.isDay;
    }

    @Override
    public final int hashCode() {
        int i = Integer.hashCode(this.temperatureC) * 31;
        int hash = TextHelpers.hashMix(this.placeLabel, i, 31);
        int i2 = (Integer.hashCode(this.weatherCode) + hash) * 31;
        return Boolean.hashCode(this.isDay) + i2;
    }

    @Override
    public final String toString() {
        int i = this.temperatureC;
        String str = this.placeLabel;
        int i2 = this.weatherCode;
        boolean z = this.isDay;
        return "AmbientWeatherInfo(temperatureC=" + i + ", placeLabel=" + str + ", weatherCode=" + i2 + ", isDay=" + z + ")";
    }
}
