// NominatimHost: a plain local stand-in for OpenStreetMap's place search
// (https://nominatim.openstreetmap.org/search, PlaceSearch.fetchNominatim), served by StubServer
// from the places of data/places.json (see PlacesHost).
//   GET /search?q=…&format=json&limit=N&addressdetails=1[&countrycodes=cc,…][&featuretype=settlement]
//     -> a JSON array of the places matching the query (every word of q starts a word of the name,
//        case and accents ignored; most populated first), each with place_id, lat and lon (strings
//        as nominatim writes them), class, type, name, display_name and address {city|village,
//        county, state, country, country_code}; featuretype=settlement keeps cities, towns and
//        villages only.
// Admin: /__admin/nominatim/searches (the last queries and how many places each got).
package stubs.server.hosts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;
import stubs.server.hosts.PlacesHost.Place;

public final class NominatimHost implements StubServer.Host {

    public static final String HOST = "nominatim.openstreetmap.org";

    private PlacesHost.Places places;
    private final Deque<Map<String, Object>> searches = new ArrayDeque<>();

    @Override
    public String id() {
        return "nominatim";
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
        if (!r.path.equals("/search")) return Response.json(404, Map.of("error", "not found"));
        String q = r.query().getOrDefault("q", "");
        int limit = parseInt(r.query().get("limit"), 10);
        String codes = r.query().getOrDefault("countrycodes", "").trim().toLowerCase(Locale.ROOT);
        boolean settlements = "settlement".equals(r.query().get("featuretype"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Place p : places.search(q)) {
            if (settlements && !p.settlement()) continue;
            if (!codes.isEmpty() && !Arrays.asList(codes.split(",")).contains(p.countryCode)) continue;
            if (out.size() >= limit) break;
            out.add(answer(p, places.all.indexOf(p)));
        }
        synchronized (searches) {
            Map<String, Object> seen = new LinkedHashMap<>();
            seen.put("q", q);
            seen.put("featuretype", settlements ? "settlement" : "");
            seen.put("found", out.size());
            searches.addLast(seen);
            while (searches.size() > 100) searches.removeFirst();
        }
        return Response.json(out);
    }

    /** The settlement nearest to a position, as a reverse lookup names it (the tests' device geocoder uses it). */
    public Place nearest(double lat, double lon) {
        return places.nearest(lat, lon);
    }

    private static Map<String, Object> answer(Place p, int index) {
        Map<String, Object> address = new LinkedHashMap<>();
        address.put(p.type.equals("village") ? "village" : p.settlement() ? "city" : "road", p.name);
        if (!p.county.isEmpty() && !p.county.equals(p.name)) address.put("county", p.county);
        address.put("state", p.state);
        address.put("country", p.country);
        address.put("country_code", p.countryCode);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("place_id", 100000 + index);
        m.put("lat", String.valueOf(p.lat));
        m.put("lon", String.valueOf(p.lon));
        m.put("class", p.kind);
        m.put("type", p.type);
        m.put("name", p.name);
        m.put("display_name", String.join(", ", new ArrayList<>(new java.util.LinkedHashSet<>(List.of(p.name, p.county, p.state, p.country)))));
        m.put("address", address);
        return m;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    @Override
    public Response admin(String action, Request r) {
        if (!action.equals("searches")) return null;
        synchronized (searches) {
            return Response.json(Map.of("ok", true, "searches", new ArrayList<>(searches)));
        }
    }
}
