// ShareHost: a plain local stand-in for the app's share service, share.php
// (https://app-server.example/app-share/share.php and http://203.0.113.10/app-share/share.php, the
// two URLs of ShareApi.shareUrls), served by StubServer. AppServerHost answers the other paths of
// those names. It keeps in memory the devices that registered and one inbox of shares per pseudo,
// starting from the devices of data/share.json. Every request is a JSON POST with an "action":
//   register    {pseudo, deviceId, machine, model}        -> {ok}                 (ShareApi.registerDevice)
//   devices     {excludePseudo, deviceId}                 -> {ok, devices:[{pseudo, deviceId, model, username, lastSeen}]}
//   push        {id, fromPseudo, fromDeviceId, deviceId, toPseudo, film:{kind, title, thumb, year, entries}}
//                                                         -> {ok, id} or {ok:false, error}
//   list        {toPseudo, deviceId}                      -> {ok, shares:[{id, fromPseudo, fromDeviceId, toPseudo, ts, film, autoFavorite}]}
//   delete      {toPseudo, deviceId, id}                  -> {ok} or {ok:false, error}
//   status      {toPseudo, deviceId, id, status}          -> {ok}  ("received": the share leaves the inbox)
//   syncAccount {deviceId, pseudo}                        -> {ok, account:{username, compositePseudo}} for a known device
// The device list offers users: the app sends a device's username as toPseudo (a device's pseudo is
// taken too). A share to a username reaches every device of that user but the sender's. A device's
// username is its pseudo without the "-<machine>" the site appends (app-server.json's compositePseudo
// template "{username}-{machine}"), else the pseudo up to its first "-".
// Admin: /__admin/share/{devices, inboxes, register {pseudo, deviceId, machine, model}}.
package stubs.server.hosts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

public final class ShareHost implements StubServer.Host {

    static final String PATH = "/app-share/share.php";

    /** deviceId -> {pseudo, deviceId, machine, model, username, lastSeen}. */
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    /** Shares not yet deleted or received, oldest first. */
    private final List<Map<String, Object>> shares = new ArrayList<>();

    @Override
    public String id() {
        return "share";
    }

    @Override
    public List<String> names() {
        return List.of(AppServerHost.HOST, AppServerHost.IP);
    }

    @Override
    public boolean serves(String host, String path) {
        return path.equals(PATH);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(StubServer.Context context) throws Exception {
        Map<String, Object> data = (Map<String, Object>) context.readJson("share.json");
        for (Object o : (List<Object>) data.getOrDefault("devices", List.of())) {
            Map<String, Object> d = (Map<String, Object>) o;
            register(str(d.get("pseudo")), str(d.get("deviceId")), str(d.get("machine")), str(d.get("model")));
        }
    }

    @Override
    public Response handle(Request r) {
        if (!"POST".equals(r.method)) return Response.json(405, Map.of("ok", false, "error", "POST attendu"));
        Map<String, Object> b = r.jsonObject();
        if (b == null) return Response.json(400, Map.of("ok", false, "error", "JSON invalide"));
        String deviceId = str(b.get("deviceId")).trim();
        switch (str(b.get("action"))) {
            case "register": {
                String pseudo = str(b.get("pseudo")).trim();
                if (pseudo.isEmpty() || deviceId.isEmpty()) return Response.json(Map.of("ok", false, "error", "pseudo et deviceId requis"));
                register(pseudo, deviceId, str(b.get("machine")).trim(), str(b.get("model")).trim());
                return Response.json(Map.of("ok", true));
            }
            case "devices":
                return Response.json(Map.of("ok", true, "devices", devices(str(b.get("excludePseudo")).trim(), deviceId)));
            case "push":
                return push(b);
            case "list":
                return Response.json(Map.of("ok", true, "shares", inbox(str(b.get("toPseudo")).trim(), deviceId)));
            case "delete":
            case "status": {
                boolean gone = "delete".equals(b.get("action")) || "received".equals(str(b.get("status")));
                if (!gone) return Response.json(Map.of("ok", true));
                return remove(str(b.get("toPseudo")).trim(), deviceId, str(b.get("id")).trim())
                        ? Response.json(Map.of("ok", true))
                        : Response.json(Map.of("ok", false, "error", "Partage introuvable"));
            }
            case "syncAccount": {
                Map<String, Object> d;
                synchronized (this) {
                    d = devices.get(deviceId);
                }
                if (d == null) return Response.json(Map.of("ok", false, "error", "Appareil inconnu"));
                return Response.json(Map.of("ok", true, "account", Map.of("username", d.get("username"), "compositePseudo", d.get("pseudo"))));
            }
            default:
                return Response.json(Map.of("ok", false, "error", "Action inconnue"));
        }
    }

    /** A device registers (or is seen again) under its pseudo. */
    public synchronized void register(String pseudo, String deviceId, String machine, String model) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("pseudo", pseudo);
        d.put("deviceId", deviceId);
        d.put("machine", machine);
        d.put("model", model);
        String suffix = "-" + machine;
        d.put("username", !machine.isEmpty() && pseudo.endsWith(suffix) ? pseudo.substring(0, pseudo.length() - suffix.length()) : pseudo.split("-", 2)[0]);
        d.put("lastSeen", System.currentTimeMillis() / 1000);
        devices.put(deviceId, d);
    }

    /** The registered devices but the asking one (by pseudo and by device id), most recently seen first. */
    public synchronized List<Map<String, Object>> devices(String excludePseudo, String excludeDeviceId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> d : devices.values()) {
            if (str(d.get("pseudo")).equalsIgnoreCase(excludePseudo) || d.get("deviceId").equals(excludeDeviceId)) continue;
            Map<String, Object> out = new LinkedHashMap<>(d);
            out.remove("machine");
            list.add(0, out);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private synchronized Response push(Map<String, Object> b) {
        String id = str(b.get("id")).trim();
        String to = str(b.get("toPseudo")).trim();
        Object film = b.get("film");
        if (id.isEmpty() || !(film instanceof Map) || str(((Map<String, Object>) film).get("title")).trim().isEmpty()) {
            return Response.json(Map.of("ok", false, "error", "Partage incomplet"));
        }
        boolean known = false;
        for (Map<String, Object> d : devices.values()) known |= str(d.get("pseudo")).equalsIgnoreCase(to) || str(d.get("username")).equalsIgnoreCase(to);
        if (!known) return Response.json(Map.of("ok", false, "error", "Destinataire inconnu : " + to));
        for (Map<String, Object> s : shares) if (s.get("id").equals(id)) return Response.json(Map.of("ok", true, "id", id));
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", id);
        s.put("fromPseudo", str(b.get("fromPseudo")).trim());
        s.put("fromDeviceId", str(b.containsKey("fromDeviceId") ? b.get("fromDeviceId") : b.get("deviceId")).trim());
        s.put("toPseudo", to);
        s.put("ts", System.currentTimeMillis() / 1000);
        s.put("film", film);
        s.put("autoFavorite", false);
        shares.add(s);
        return Response.json(Map.of("ok", true, "id", id));
    }

    /** The shares waiting for that device (its pseudo or its user), oldest first. */
    public synchronized List<Map<String, Object>> inbox(String pseudo, String deviceId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> s : shares) if (isFor(s, pseudo, deviceId)) list.add(s);
        return list;
    }

    private boolean isFor(Map<String, Object> share, String pseudo, String deviceId) {
        Map<String, Object> d = devices.get(deviceId);
        String to = str(share.get("toPseudo"));
        return !share.get("fromDeviceId").equals(deviceId)
                && (to.equalsIgnoreCase(pseudo) || (d != null && (to.equalsIgnoreCase(str(d.get("pseudo"))) || to.equalsIgnoreCase(str(d.get("username"))))));
    }

    /** Empties every inbox (a test's fresh start). */
    public synchronized void clearShares() {
        shares.clear();
    }

    private synchronized boolean remove(String pseudo, String deviceId, String id) {
        return shares.removeIf(s -> s.get("id").equals(id) && isFor(s, pseudo, deviceId));
    }

    @Override
    public Response admin(String action, Request r) {
        Map<String, Object> b = r.jsonObject();
        if (b == null) b = new LinkedHashMap<>(r.query());
        switch (action) {
            case "devices":
                return Response.json(Map.of("ok", true, "devices", devices("", "")));
            case "inboxes":
                synchronized (this) {
                    return Response.json(Map.of("ok", true, "shares", new ArrayList<>(shares)));
                }
            case "register":
                register(str(b.get("pseudo")), str(b.get("deviceId")), str(b.get("machine")), str(b.get("model")));
                return Response.json(Map.of("ok", true));
            default:
                return null;
        }
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
