// IpApiHost: a plain local stand-in for the IP location service (http://ip-api.com/json/,
// WeatherLocator when no place is saved), served by StubServer from the places of
// data/places.json (see PlacesHost).
//   GET /json/[?fields=a,b,…] -> {status:"success", query (the caller's IP), country, countryCode,
//        city, lat, lon, timezone} of the place set as ipPlace, only the fields asked for (status
//        always); {status:"fail", message:"private range"} when the setting is "none".
// Admin: /__admin/ip-api/{state, set {place: a place name | none}}.
package stubs.server.hosts;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;
import stubs.server.hosts.PlacesHost.Place;

public final class IpApiHost implements StubServer.Host {

    public static final String HOST = "ip-api.com";

    private PlacesHost.Places places;

    @Override
    public String id() {
        return "ip-api";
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
        if (!r.path.startsWith("/json")) return Response.json(404, Map.of("status", "fail", "message", "invalid query"));
        Place p = places.ipPlace;
        if (p == null) return Response.json(Map.of("status", "fail", "message", "private range", "query", "127.0.0.1"));
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("status", "success");
        all.put("country", p.country);
        all.put("countryCode", p.countryCode.toUpperCase(Locale.ROOT));
        all.put("city", p.name);
        all.put("lat", p.lat);
        all.put("lon", p.lon);
        all.put("timezone", p.timezone);
        // A documentation address, one per place.
        all.put("query", "198.51.100." + (10 + places.all.indexOf(p)));
        String fields = r.query().get("fields");
        if (fields == null || fields.isBlank()) return Response.json(all);
        List<String> wanted = Arrays.asList(fields.split(","));
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : all.entrySet()) {
            if (e.getKey().equals("status") || wanted.contains(e.getKey())) out.put(e.getKey(), e.getValue());
        }
        return Response.json(out);
    }

    /** Where the caller's IP is located: a place of the data file, or null/"none" for no location. Null on success, else the error. */
    public String setPlace(String name) {
        if (name == null || name.equalsIgnoreCase("none")) {
            places.ipPlace = null;
            return null;
        }
        Place p = places.byName(name);
        if (p == null) return "unknown place " + name;
        places.ipPlace = p;
        return null;
    }

    @Override
    public Response admin(String action, Request r) {
        switch (action) {
            case "state": {
                Place p = places.ipPlace;
                return Response.json(Map.of("ok", true, "place", p == null ? "none" : p.name));
            }
            case "set": {
                Map<String, Object> body = r.jsonObject();
                Object name = body != null ? body.get("place") : r.query().get("place");
                String err = setPlace(name == null ? null : String.valueOf(name));
                return err == null ? Response.json(Map.of("ok", true)) : Response.json(400, Map.of("ok", false, "error", err));
            }
            default:
                return null;
        }
    }
}
