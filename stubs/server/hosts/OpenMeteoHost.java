// OpenMeteoHost: a plain local stand-in for the Open-Meteo forecast API
// (https://api.open-meteo.com/v1/forecast: WeatherLocator.fetchWeather for the screensaver's
// weather, StreamHelpers.fetchTimezone for a saved place's time zone), served by StubServer.
//   GET /v1/forecast?latitude=…&longitude=…[&current=temperature_2m,weather_code,is_day][&timezone=auto]
//     -> {latitude, longitude, timezone, utc_offset_seconds, current_units, current {time, interval,
//        and the variables asked for}}. Nothing is canned; the answer is worked out from the place:
//        the time zone is the nearest place's of data/places.json (within 500 km, else GMT); is_day
//        from the local solar hour and that day's daylight at that latitude; temperature_2m from the latitude, the season of
//        that hemisphere and the hour; weather_code (WMO) from the position and the day, snow
//        below 1 °C. Bad coordinates: 400 {error:true, reason}.
// Admin: /__admin/open-meteo/requests (the last positions asked).
package stubs.server.hosts;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;
import stubs.server.hosts.PlacesHost.Place;

public final class OpenMeteoHost implements StubServer.Host {

    public static final String HOST = "api.open-meteo.com";
    /** Clear, mainly clear, partly cloudy, overcast, fog, drizzle, rain, heavy rain, showers, thunderstorm. */
    static final int[] CODES = {0, 1, 2, 3, 45, 51, 61, 63, 80, 95};

    private PlacesHost.Places places;
    private final Deque<Map<String, Object>> requests = new ArrayDeque<>();

    @Override
    public String id() {
        return "open-meteo";
    }

    @Override
    public List<String> names() {
        return List.of(HOST);
    }

    @Override
    public void init(StubServer.Context context) throws Exception {
        places = PlacesHost.load(context);
    }

    @Override
    public Response handle(Request r) {
        if (!r.path.equals("/v1/forecast")) return Response.json(404, Map.of("error", true, "reason", "Not Found"));
        double lat, lon;
        try {
            lat = Double.parseDouble(r.query().get("latitude"));
            lon = Double.parseDouble(r.query().get("longitude"));
        } catch (RuntimeException e) {
            return Response.json(400, Map.of("error", true, "reason", "Parameter 'latitude' and 'longitude' must be numbers"));
        }
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            return Response.json(400, Map.of("error", true, "reason", "Latitude must be in range of -90 to 90°. Given: " + lat + "."));
        }
        Place near = places.nearest(lat, lon);
        String zone = near != null && PlacesHost.distanceKm(lat, lon, near.lat, near.lon) < 500 ? near.timezone : "GMT";
        ZonedDateTime now = Instant.now().atZone(ZoneId.of(zone));
        synchronized (requests) {
            requests.addLast(new LinkedHashMap<>(Map.of("latitude", lat, "longitude", lon, "timezone", zone)));
            while (requests.size() > 100) requests.removeFirst();
        }

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("latitude", Math.round(lat * 100) / 100.0);
        out.put("longitude", Math.round(lon * 100) / 100.0);
        out.put("generationtime_ms", 0.1);
        out.put("utc_offset_seconds", now.getOffset().getTotalSeconds());
        out.put("timezone", "auto".equals(r.query().get("timezone")) ? zone : "GMT");
        String current = r.query().get("current");
        if (current == null || current.isBlank()) return Response.json(out);

        Instant t = Instant.now();
        double solarHour = ((t.atZone(ZoneOffset.UTC).getHour() + t.atZone(ZoneOffset.UTC).getMinute() / 60.0 + lon / 15.0) % 24 + 24) % 24;
        LocalDate date = now.toLocalDate();
        // Daylight from the sun's declination that day at that latitude (polar day and night included).
        double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (date.getDayOfYear() + 10) / 365.0));
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        double halfDay = cosH <= -1 ? 12 : cosH >= 1 ? 0 : Math.toDegrees(Math.acos(cosH)) / 15.0;
        boolean day = Math.abs(solarHour - 12) < halfDay;
        // Season: coldest mid-January in the north, mid-July in the south; colder with latitude.
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.0) * (lat >= 0 ? 1 : -1);
        double temp = 27 - 0.45 * Math.abs(lat) - season * Math.abs(lat) / 4.5 + (day ? 2.5 : -2.5);
        temp = Math.round(temp * 10) / 10.0;
        int code = CODES[Math.floorMod(Arrays.hashCode(new long[]{Math.round(lat * 10), Math.round(lon * 10), date.toEpochDay()}), CODES.length)];
        if (temp < 1 && code >= 51 && code <= 80) code = 71;

        Map<String, Object> units = new LinkedHashMap<>();
        Map<String, Object> values = new LinkedHashMap<>();
        String time = now.withSecond(0).withNano(0).withMinute(now.getMinute() / 15 * 15).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm"));
        units.put("time", "iso8601");
        units.put("interval", "seconds");
        values.put("time", time);
        values.put("interval", 900);
        for (String v : current.split(",")) {
            switch (v.trim()) {
                case "temperature_2m":
                    units.put(v, "°C");
                    values.put(v, temp);
                    break;
                case "weather_code":
                    units.put(v, "wmo code");
                    values.put(v, code);
                    break;
                case "is_day":
                    units.put(v, "");
                    values.put(v, day ? 1 : 0);
                    break;
                default:
                    return Response.json(400, Map.of("error", true, "reason", "Cannot initialize WeatherVariable from invalid String value " + v));
            }
        }
        out.put("current_units", units);
        out.put("current", values);
        return Response.json(out);
    }

    @Override
    public Response admin(String action, Request r) {
        if (!action.equals("requests")) return null;
        synchronized (requests) {
            return Response.json(Map.of("ok", true, "requests", new ArrayList<>(requests)));
        }
    }
}
