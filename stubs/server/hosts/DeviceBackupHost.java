// DeviceBackupHost: a plain local stand-in for the app's device-to-device transfer service,
// device-backup.php (http://203.0.113.10/app-share/device-backup.php and
// https://downloads.example/app-share/device-backup.php, DeviceBackupClient.backupUrls), served by
// StubServer. UpdateHost answers the other paths of those names. It keeps transfer sessions in
// memory (seeded from data/device-backup.json). A session moves one device's data (the "source",
// named by its machine id, DeviceInfo.transferKey) to another (the "target"):
//   pending_export -> (the source uploads) -> pending_restore -> (the target reports 100 %) -> done
// The user starts a session on the site; here a test calls startTransfer(source, target) or
// POSTs /__admin/device-backup/start {source, target}. Every request is a JSON POST with an "action":
//   status         {deviceId}                             -> {ok, transfer:{id, role, status, peer,
//                                                              sourceProgress, targetProgress, message}|null}
//   reportProgress {deviceId, role, percent, message}     -> {ok}                (DeviceBackupClient.reportProgress)
//   upload         {deviceId, transferId, files, prefs}   -> {ok} or {ok:false, error}  (the source's data)
//   download       {deviceId, transferId}                 -> {ok, files, prefs} or {ok:false, error}
// status, upload and download answer for the device's newest session that is not done.
// Admin: /__admin/device-backup/{transfers, start {source, target}, cancel {id}}.
package stubs.server.hosts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

public final class DeviceBackupHost implements StubServer.Host {

    public static final String PATH = "/app-share/device-backup.php";

    /** One transfer session. */
    public static final class Transfer {
        public final int id;
        public final String source, target;
        public String status = "pending_export";
        public int sourceProgress, targetProgress;
        public String sourceMessage = "", targetMessage = "";
        /** What the source uploaded: its files and its settings, as sent. */
        public Object files, prefs;

        Transfer(int id, String source, String target) {
            this.id = id;
            this.source = source;
            this.target = target;
        }

        Map<String, Object> toMap() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("source", source);
            m.put("target", target);
            m.put("status", status);
            m.put("sourceProgress", sourceProgress);
            m.put("targetProgress", targetProgress);
            m.put("sourceMessage", sourceMessage);
            m.put("targetMessage", targetMessage);
            m.put("uploaded", files != null);
            return m;
        }
    }

    private final List<Transfer> transfers = new ArrayList<>();
    private int nextId = 1;

    @Override
    public String id() {
        return "device-backup";
    }

    @Override
    public List<String> names() {
        return List.of(UpdateHost.DOWNLOADS, UpdateHost.IP);
    }

    @Override
    public boolean serves(String host, String path) {
        return path.equals(PATH);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(StubServer.Context context) throws Exception {
        Map<String, Object> data = (Map<String, Object>) context.readJson("device-backup.json");
        for (Object o : (List<Object>) data.getOrDefault("transfers", List.of())) {
            Map<String, Object> t = (Map<String, Object>) o;
            startTransfer(str(t.get("source")), str(t.get("target"))).status = str(t.get("status"));
        }
    }

    @Override
    public synchronized Response handle(Request r) {
        if (!"POST".equals(r.method)) return Response.json(405, Map.of("ok", false, "error", "POST attendu"));
        Map<String, Object> b = r.jsonObject();
        if (b == null) return Response.json(400, Map.of("ok", false, "error", "JSON invalide"));
        String device = str(b.get("deviceId")).trim();
        if (device.isEmpty()) return Response.json(Map.of("ok", false, "error", "deviceId manquant"));
        Transfer t = current(device);
        switch (str(b.get("action"))) {
            case "status": {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("ok", true);
                answer.put("transfer", t == null ? null : view(t, device));
                return Response.json(answer);
            }
            case "reportProgress": {
                if (t == null) return Response.json(Map.of("ok", false, "error", "Aucun transfert en cours"));
                int percent = Math.max(0, Math.min(100, ((Number) b.getOrDefault("percent", 0L)).intValue()));
                if ("source".equals(b.get("role")) && device.equals(t.source)) {
                    t.sourceProgress = percent;
                    t.sourceMessage = str(b.get("message"));
                } else if ("target".equals(b.get("role")) && device.equals(t.target)) {
                    t.targetProgress = percent;
                    t.targetMessage = str(b.get("message"));
                    if (percent >= 100 && t.status.equals("pending_restore")) t.status = "done";
                }
                return Response.json(Map.of("ok", true));
            }
            case "upload": {
                String err = t == null || !device.equals(t.source) ? "Aucun transfert à envoyer pour cet appareil"
                        : !t.status.equals("pending_export") ? "Transfert déjà envoyé"
                        : !sameId(t, b) ? "Transfert inconnu"
                        : !(b.get("files") instanceof Map) ? "Données manquantes" : null;
                if (err != null) return Response.json(Map.of("ok", false, "error", err));
                t.files = b.get("files");
                t.prefs = b.getOrDefault("prefs", Map.of());
                t.status = "pending_restore";
                return Response.json(Map.of("ok", true));
            }
            case "download": {
                String err = t == null || !device.equals(t.target) ? "Aucun transfert à recevoir pour cet appareil"
                        : !t.status.equals("pending_restore") ? "Les données de l'autre appareil ne sont pas encore envoyées"
                        : !sameId(t, b) ? "Transfert inconnu" : null;
                if (err != null) return Response.json(Map.of("ok", false, "error", err));
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("ok", true);
                answer.put("files", t.files);
                answer.put("prefs", t.prefs);
                return Response.json(answer);
            }
            default:
                return Response.json(Map.of("ok", false, "error", "Action inconnue"));
        }
    }

    /** The user asks, on the site, to move the source machine's data to the target machine. */
    public synchronized Transfer startTransfer(String source, String target) {
        Transfer t = new Transfer(nextId++, source, target);
        transfers.add(t);
        return t;
    }

    public synchronized List<Map<String, Object>> transfers() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Transfer t : transfers) list.add(t.toMap());
        return list;
    }

    /** The newest session of that machine that is neither done nor cancelled. */
    private Transfer current(String device) {
        for (int i = transfers.size() - 1; i >= 0; i--) {
            Transfer t = transfers.get(i);
            if ((device.equals(t.source) || device.equals(t.target)) && t.status.startsWith("pending_")) return t;
        }
        return null;
    }

    private static Map<String, Object> view(Transfer t, String device) {
        boolean source = device.equals(t.source);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("role", source ? "source" : "target");
        m.put("status", t.status);
        m.put("peer", source ? t.target : t.source);
        m.put("sourceProgress", t.sourceProgress);
        m.put("targetProgress", t.targetProgress);
        m.put("message", source ? t.sourceMessage : t.targetMessage);
        return m;
    }

    private static boolean sameId(Transfer t, Map<String, Object> b) {
        Object id = b.get("transferId");
        return id instanceof Number && ((Number) id).intValue() == t.id;
    }

    @Override
    public Response admin(String action, Request r) {
        Map<String, Object> b = r.jsonObject();
        if (b == null) b = new LinkedHashMap<>(r.query());
        switch (action) {
            case "transfers":
                return Response.json(Map.of("ok", true, "transfers", transfers()));
            case "start":
                return Response.json(Map.of("ok", true, "transfer", startTransfer(str(b.get("source")), str(b.get("target"))).toMap()));
            case "cancel":
                synchronized (this) {
                    for (Transfer t : transfers) if (String.valueOf(t.id).equals(str(b.get("id")))) t.status = "cancelled";
                }
                return Response.json(Map.of("ok", true));
            default:
                return null;
        }
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
