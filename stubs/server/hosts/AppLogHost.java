// AppLogHost: a plain local stand-in for the app's log endpoint
// (https://app-server.example/app-logs/cerystreamv2.php, RemoteLogger), served by StubServer beside
// AppServerHost on the same host name (routed by path). It keeps what it receives, in memory, so it
// can be read back:
//   POST {app, level, message, machine, pseudo, deviceId, folder, device, sdk}   one line
//   POST {app, batch:true, lines:[…], machine, pseudo, deviceId, folder, device, sdk}   the log file
//     -> {ok:true, stored:N}; a body that is not a JSON object with a message or lines: 400.
// Admin: /__admin/app-logs/{received [?deviceId=…], clear}.
package stubs.server.hosts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

public final class AppLogHost implements StubServer.Host {

    public static final String HOST = "app-server.example";
    static final String PATH = "/app-logs/cerystreamv2.php";
    static final int KEEP = 20000;

    private final List<Map<String, Object>> received = new ArrayList<>();

    @Override
    public String id() {
        return "app-logs";
    }

    @Override
    public List<String> names() {
        return List.of(HOST);
    }

    @Override
    public boolean serves(String host, String path) {
        return path.equals(PATH);
    }

    @Override
    public Response handle(Request r) {
        if (!"POST".equals(r.method)) return Response.json(405, Map.of("ok", false, "error", "POST attendu"));
        Map<String, Object> body = r.jsonObject();
        if (body == null) return Response.json(400, Map.of("ok", false, "error", "JSON invalide"));
        List<Map<String, Object>> entries = new ArrayList<>();
        if (Boolean.TRUE.equals(body.get("batch")) && body.get("lines") instanceof List) {
            for (Object line : (List<?>) body.get("lines")) entries.add(entry(body, levelOf(String.valueOf(line)), String.valueOf(line), true));
        } else if (body.get("message") != null) {
            entries.add(entry(body, str(body.get("level")), str(body.get("message")), false));
        } else {
            return Response.json(400, Map.of("ok", false, "error", "message ou lines manquant"));
        }
        synchronized (received) {
            received.addAll(entries);
            while (received.size() > KEEP) received.remove(0);
        }
        return Response.json(Map.of("ok", true, "stored", entries.size()));
    }

    private static Map<String, Object> entry(Map<String, Object> body, String level, String message, boolean batch) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("at", System.currentTimeMillis());
        e.put("deviceId", str(body.get("deviceId")));
        e.put("pseudo", str(body.get("pseudo")));
        e.put("machine", str(body.get("machine")));
        e.put("device", str(body.get("device")));
        e.put("level", level);
        e.put("batch", batch);
        e.put("message", message);
        return e;
    }

    /** The level a file line carries ("[…] [ERROR] [Tag] …"), as the app marks it. */
    static String levelOf(String line) {
        for (String l : List.of("FATAL", "ERROR", "WARN", "INFO", "DEBUG")) if (line.contains("] [" + l + "]")) return l;
        return "LOG";
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** Everything received so far, oldest first (each batch line is one entry). */
    public List<Map<String, Object>> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The messages received so far, oldest first. */
    public List<String> messages() {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> e : received()) out.add(str(e.get("message")));
        return out;
    }

    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    @Override
    public Response admin(String action, Request r) {
        switch (action) {
            case "received": {
                String device = r.query().get("deviceId");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> e : received()) if (device == null || device.equals(e.get("deviceId"))) out.add(e);
                return Response.json(Map.of("ok", true, "count", out.size(), "received", out));
            }
            case "clear":
                clear();
                return Response.json(Map.of("ok", true));
            default:
                return null;
        }
    }
}
