// IpCheckHost: a plain local stand-in for the app's IP/location service
// (https://ip-service.example/app-share/ip-check.php, and the fixed address
// http://203.0.113.10/app-share/ip-check.php the code also names; the Host header the app sets there
// is dropped by HttpURLConnection, so it is routed by path), served by StubServer.
//   GET /app-share/ip-check.php  -> {status:"success", query (IP), country, countryCode, city, vpn}
//                                   or {status:"fail", message, query, vpn} (no location)
//                                   or HTTP 503 when the setting is "down" (service unreachable)
// The answer is the setting "current" of data/ip-check.json: FR, ES, none or down.
// Admin (straight to the stand-in, no proxy): /__admin/ip-check/{state, set, checks};
// set takes {"country":"FR"|"ES"|"none"|"down"} (JSON body or ?country=).
package stubs.server.hosts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

public final class IpCheckHost implements StubServer.Host {

    public static final String HOST = "ip-service.example";
    public static final String IP = "203.0.113.10";
    static final String PATH = "/app-share/ip-check.php";
    public static final String DOWN = "down";

    private final Map<String, Map<String, Object>> answers = new LinkedHashMap<>();
    private final Deque<Map<String, Object>> checks = new ArrayDeque<>();
    private String current = "FR";

    @Override
    public String id() {
        return "ip-check";
    }

    @Override
    public List<String> names() {
        return List.of(HOST, IP);
    }

    @Override
    public boolean serves(String host, String path) {
        return path.equals(PATH);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(StubServer.Context context) throws Exception {
        Map<String, Object> data = (Map<String, Object>) context.readJson("ip-check.json");
        for (Map.Entry<String, Object> e : ((Map<String, Object>) data.getOrDefault("answers", Map.of())).entrySet()) {
            answers.put(e.getKey(), (Map<String, Object>) e.getValue());
        }
        if (data.get("current") != null) current = key(String.valueOf(data.get("current")));
        String opt = context.option("ip-country", null);
        if (opt != null) current = key(opt);
    }

    @Override
    public synchronized Response handle(Request r) {
        Map<String, Object> seen = new LinkedHashMap<>();
        seen.put("url", r.url());
        seen.put("setting", current);
        checks.addLast(seen);
        while (checks.size() > 200) checks.removeFirst();
        if (current.equals(DOWN)) return Response.text(503, "Service Unavailable");
        Map<String, Object> answer = answers.get(current);
        if (answer == null) return Response.json(Map.of("status", "fail", "message", "aucune réponse pour " + current));
        return Response.json(answer);
    }

    /** Sets the answer: "FR", "ES" (any key of answers), "none" (no location) or "down" (503). Null on success, else the error. */
    public synchronized String setCountry(String country) {
        String k = key(country == null ? "" : country);
        if (!k.equals(DOWN) && !answers.containsKey(k)) return "unknown setting " + country + " (known: " + answers.keySet() + ", down)";
        current = k;
        return null;
    }

    public synchronized String country() {
        return current;
    }

    public synchronized List<Map<String, Object>> checks() {
        return new ArrayList<>(checks);
    }

    /** "fr" -> "FR", "NONE" -> "none", "Down" -> "down"; other keys as written in the data file. */
    private String key(String s) {
        String t = s.trim();
        if (t.equalsIgnoreCase(DOWN)) return DOWN;
        for (String k : answers.keySet()) if (k.equalsIgnoreCase(t)) return k;
        return t.toUpperCase(Locale.ROOT);
    }

    @Override
    public Response admin(String action, Request r) {
        Map<String, Object> body = r.jsonObject();
        if (body == null) body = new LinkedHashMap<>(r.query());
        switch (action) {
            case "state":
                return Response.json(Map.of("ok", true, "country", country(), "settings", new ArrayList<>(answers.keySet())));
            case "set": {
                Object c = body.get("country");
                String err = setCountry(c == null ? "" : String.valueOf(c));
                return err == null ? Response.json(Map.of("ok", true, "country", country())) : Response.json(400, Map.of("ok", false, "error", err));
            }
            case "checks":
                return Response.json(Map.of("ok", true, "checks", checks()));
            default:
                return null;
        }
    }
}
