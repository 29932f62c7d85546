// PlacesHost: the shared list of places (data/places.json) behind three stand-ins, a host with no
// name of its own: NominatimHost (place search), IpApiHost (IP location) and OpenMeteoHost
// (weather and time zone worked out from the place). It holds the places, the search (every word
// of the query starts a word of the name, case and accents ignored), the nearest place to a
// position, and the place the caller's IP is located at (a setting: ipPlace, changed by
// /__admin/ip-api/set).
package stubs.server.hosts;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

public final class PlacesHost implements StubServer.Host {

    /** One place of the data file. */
    public static final class Place {
        public final String name, kind, type, county, state, country, countryCode, timezone;
        public final double lat, lon;
        public final long population;

        Place(Map<String, Object> m) {
            name = str(m.get("name"));
            kind = str(m.getOrDefault("class", "place"));
            type = str(m.getOrDefault("type", "city"));
            county = str(m.get("county"));
            state = str(m.get("state"));
            country = str(m.get("country"));
            countryCode = str(m.get("countryCode"));
            timezone = str(m.getOrDefault("timezone", "GMT"));
            lat = ((Number) m.get("lat")).doubleValue();
            lon = ((Number) m.get("lon")).doubleValue();
            population = m.get("population") instanceof Number ? ((Number) m.get("population")).longValue() : 0;
        }

        /** A settlement, as nominatim's featuretype=settlement keeps it. */
        public boolean settlement() {
            return kind.equals("place") || (kind.equals("boundary") && type.equals("administrative"));
        }
    }

    /** The places and the IP location setting, shared by the three hosts. */
    public static final class Places {
        public final List<Place> all = new ArrayList<>();
        public volatile Place ipPlace;

        /** Places whose name has a word starting with each word of the query, most populated first. */
        public List<Place> search(String query) {
            List<String> words = words(query);
            List<Place> found = new ArrayList<>();
            if (words.isEmpty()) return found;
            for (Place p : all) {
                List<String> nameWords = words(p.name);
                boolean every = true;
                for (String w : words) {
                    if (nameWords.stream().noneMatch(n -> n.startsWith(w))) {
                        every = false;
                        break;
                    }
                }
                if (every) found.add(p);
            }
            found.sort((a, b) -> Long.compare(b.population, a.population));
            return found;
        }

        public Place byName(String name) {
            for (Place p : all) if (fold(p.name).equals(fold(name))) return p;
            return null;
        }

        /** The settlement nearest to a position (great-circle distance). */
        public Place nearest(double lat, double lon) {
            Place best = null;
            double bestKm = Double.MAX_VALUE;
            for (Place p : all) {
                if (!p.settlement()) continue;
                double km = distanceKm(lat, lon, p.lat, p.lon);
                if (km < bestKm) {
                    bestKm = km;
                    best = p;
                }
            }
            return best;
        }
    }

    private static final Map<String, Places> loaded = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized Places load(StubServer.Context ctx) throws Exception {
        String key = ctx.dataDir.toString();
        Places places = loaded.get(key);
        if (places != null) return places;
        places = new Places();
        Map<String, Object> data = (Map<String, Object>) ctx.readJson("places.json");
        for (Object o : (List<Object>) data.get("places")) places.all.add(new Place((Map<String, Object>) o));
        places.ipPlace = places.byName(ctx.option("ip-place", str(data.getOrDefault("ipPlace", "Paris"))));
        loaded.put(key, places);
        return places;
    }

    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static List<String> words(String s) {
        List<String> out = new ArrayList<>();
        for (String w : fold(s == null ? "" : s).split("[^a-z0-9]+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    @Override
    public String id() {
        return "places";
    }

    @Override
    public List<String> names() {
        return List.of();
    }

    @Override
    public Response handle(Request request) {
        return Response.text(404, "not found");
    }

    @Override
    public void init(StubServer.Context context) throws Exception {
        load(context);
    }

    /** Admin: /__admin/places/list. */
    @Override
    public Response admin(String action, Request r) {
        return action.equals("list") ? Response.json(Map.of("ok", true, "places", Arrays.asList(loadedNames()))) : null;
    }

    private static synchronized String[] loadedNames() {
        List<String> names = new ArrayList<>();
        for (Places ps : loaded.values()) for (Place p : ps.all) names.add(p.name);
        return names.toArray(new String[0]);
    }
}
