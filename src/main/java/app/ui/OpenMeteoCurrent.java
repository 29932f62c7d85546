/*
 * An immutable value for current weather: an integer temperature in °C, a weather code and a day
 * flag, with equality and hashing over all three fields.
 */
package app.ui;

public final class OpenMeteoCurrent {
    public final int temperatureC;
    public final int weatherCode;
    public final boolean isDay;

    public OpenMeteoCurrent(int temperatureC, int weatherCode, boolean isDay) {
        this.temperatureC = temperatureC;
        this.weatherCode = weatherCode;
        this.isDay = isDay;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OpenMeteoCurrent)) {
            return false;
        }
        OpenMeteoCurrent openMeteoCurrent = (OpenMeteoCurrent) obj;
        return this.temperatureC == openMeteoCurrent.temperatureC && this.weatherCode == openMeteoCurrent.weatherCode && this.isDay == openMeteoCurrent.isDay;
    }

    @Override
    public final int hashCode() {
        // The hash folds the fields in order with multiplier 31. For example, temperature 20, code
        // 3 and isDay true give ((20·31)+3)·31 + 1231 = 19313 + 1231 = 20544.
        return Boolean.hashCode(this.isDay) + ((Integer.hashCode(this.weatherCode) + (Integer.hashCode(this.temperatureC) * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("OpenMeteoCurrent(temperatureC=");
        sb.append(this.temperatureC);
        sb.append(", weatherCode=");
        sb.append(this.weatherCode);
        sb.append(", isDay=");
        sb.append(this.isDay);
        sb.append(")");
        return sb.toString();
    }
}
