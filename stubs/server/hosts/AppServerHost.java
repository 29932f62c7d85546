// AppServerHost: a plain local stand-in for the app's own sign-in/device service
// (https://app-server.example and the fixed address http://203.0.113.10 the code also names),
// served by StubServer. It answers, from data/app-server.json and state kept in memory:
//   POST /app-share/device-check.php  {deviceId, pseudo}            -> {ok, blocked, accountRequired, message}
//   POST /app-share/link.php          {action:start, deviceId, machine, model} -> {ok, token, browserUrl}
//                                     {action:status, token}        -> {ok, status, username, password, compositePseudo}
//                                     {action:claim, token}         -> {ok, status}
//   GET/POST /account/link?token=...  the site page the app opens in the browser: the user signs in
//                                     (or creates the account) there, which completes the link.
// Admin (straight to the stand-in, no proxy): /__admin/app-server/{links, checks, accounts,
// link/complete, link/expire, block, unblock}.
package stubs.server.hosts;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

public final class AppServerHost implements StubServer.Host {

    public static final String HOST = "app-server.example";
    public static final String IP = "203.0.113.10";
    static final String DEVICE_CHECK = "/app-share/device-check.php";
    static final String LINK = "/app-share/link.php";
    static final String SITE_LINK_PAGE = "/account/link";

    /** A link between a device and a site account, from "start" to "claim". */
    public static final class Link {
        public final String token;
        public final String deviceId, machine, model;
        public final long created;
        /** pending, completed (the user signed in on the site), claimed (the app took the account) or expired. */
        public String state = "pending";
        public String username = "", password = "", compositePseudo = "";

        Link(String token, String deviceId, String machine, String model, long created) {
            this.token = token;
            this.deviceId = deviceId;
            this.machine = machine;
            this.model = model;
            this.created = created;
        }

        Map<String, Object> toMap() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("token", token);
            m.put("deviceId", deviceId);
            m.put("machine", machine);
            m.put("model", model);
            m.put("state", state);
            m.put("username", username);
            m.put("compositePseudo", compositePseudo);
            return m;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> blocked = new LinkedHashMap<>();
    private final Map<String, String> accounts = new LinkedHashMap<>();
    private final Map<String, Link> links = new LinkedHashMap<>();
    private final Deque<Map<String, Object>> checks = new ArrayDeque<>();
    private String pseudoTemplate = "{username}-{machine}";
    private long linkTtlMs = 600_000;
    private StubServer.Context context;

    @Override
    public String id() {
        return "app-server";
    }

    @Override
    public List<String> names() {
        return List.of(HOST, IP);
    }

    @Override
    public boolean serves(String host, String path) {
        return path.equals(DEVICE_CHECK) || path.equals(LINK) || (host.equals(HOST) && path.equals(SITE_LINK_PAGE));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(StubServer.Context context) throws Exception {
        this.context = context;
        Map<String, Object> data = (Map<String, Object>) context.readJson("app-server.json");
        for (Object o : (List<Object>) data.getOrDefault("blockedDevices", List.of())) {
            Map<String, Object> b = (Map<String, Object>) o;
            blocked.put(str(b.get("deviceId")), str(b.get("reason")));
        }
        for (Object o : (List<Object>) data.getOrDefault("accounts", List.of())) {
            Map<String, Object> a = (Map<String, Object>) o;
            accounts.put(str(a.get("username")), str(a.get("password")));
        }
        if (data.get("compositePseudo") != null) pseudoTemplate = str(data.get("compositePseudo"));
        if (data.get("linkTtlSeconds") != null) linkTtlMs = ((Number) data.get("linkTtlSeconds")).longValue() * 1000;
    }

    @Override
    public Response handle(Request r) {
        if (r.path.equals(SITE_LINK_PAGE)) return sitePage(r);
        if (!"POST".equals(r.method)) return Response.json(405, Map.of("ok", false, "error", "POST attendu"));
        Map<String, Object> body = r.jsonObject();
        if (body == null) return Response.json(400, Map.of("ok", false, "error", "JSON invalide"));
        return r.path.equals(DEVICE_CHECK) ? deviceCheck(body) : link(body);
    }

    // ── device-check.php ────────────────────────────────────────────────

    private synchronized Response deviceCheck(Map<String, Object> body) {
        String deviceId = str(body.get("deviceId")).trim();
        String pseudo = str(body.get("pseudo")).trim();
        Map<String, Object> answer = new LinkedHashMap<>();
        if (deviceId.isEmpty()) {
            answer.put("ok", false);
            answer.put("blocked", false);
            answer.put("accountRequired", false);
            answer.put("message", "deviceId manquant");
        } else {
            String reason = blocked.get(deviceId);
            answer.put("ok", true);
            answer.put("blocked", reason != null);
            answer.put("accountRequired", pseudo.isEmpty());
            answer.put("message", reason != null ? reason : "");
        }
        Map<String, Object> seen = new LinkedHashMap<>();
        seen.put("deviceId", deviceId);
        seen.put("pseudo", pseudo);
        seen.put("blocked", answer.get("blocked"));
        checks.addLast(seen);
        while (checks.size() > 200) checks.removeFirst();
        return Response.json(answer);
    }

    // ── link.php ────────────────────────────────────────────────────────

    private synchronized Response link(Map<String, Object> body) {
        String action = str(body.get("action"));
        switch (action) {
            case "start": {
                String deviceId = str(body.get("deviceId")).trim();
                if (deviceId.isEmpty()) return Response.json(Map.of("ok", false, "error", "deviceId manquant"));
                String token = newToken();
                Link link = new Link(token, deviceId, str(body.get("machine")).trim(), str(body.get("model")).trim(), System.currentTimeMillis());
                links.put(token, link);
                String auto = context.option("auto-link", null);
                if (auto != null && !auto.equals("true")) {
                    long delay = Long.parseLong(context.option("auto-link-delay", "3"));
                    context.timer.schedule(() -> {
                        String err = completeLink(token, auto, "");
                        context.log("auto-link " + token.substring(0, 8) + "… as " + auto + (err == null ? ": completed" : ": " + err));
                    }, delay, TimeUnit.SECONDS);
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("ok", true);
                answer.put("token", token);
                answer.put("browserUrl", "https://" + HOST + SITE_LINK_PAGE + "?token=" + token);
                answer.put("expiresIn", linkTtlMs / 1000);
                return Response.json(answer);
            }
            case "status": {
                Link link = find(str(body.get("token")));
                Map<String, Object> answer = new LinkedHashMap<>();
                if (link == null || link.state.equals("expired")) {
                    answer.put("ok", false);
                    answer.put("status", link == null ? "missing" : "expired");
                    answer.put("error", link == null ? "Jeton inconnu" : "Jeton expiré");
                    return Response.json(answer);
                }
                answer.put("ok", true);
                answer.put("status", link.state);
                if (link.state.equals("completed")) {
                    answer.put("username", link.username);
                    answer.put("password", link.password);
                    answer.put("compositePseudo", link.compositePseudo);
                } else if (link.state.equals("claimed")) {
                    answer.put("username", link.username);
                    answer.put("compositePseudo", link.compositePseudo);
                }
                return Response.json(answer);
            }
            case "claim": {
                Link link = find(str(body.get("token")));
                if (link == null || link.state.equals("expired")) {
                    return Response.json(Map.of("ok", false, "status", link == null ? "missing" : "expired"));
                }
                if (link.state.equals("pending")) {
                    return Response.json(Map.of("ok", false, "status", "pending", "error", "Compte pas encore créé sur le site"));
                }
                link.state = "claimed";
                return Response.json(Map.of("ok", true, "status", "claimed"));
            }
            default:
                return Response.json(Map.of("ok", false, "error", "Action inconnue"));
        }
    }

    /** The link of that token, its state brought up to date (an unclaimed link expires after the TTL). */
    private Link find(String token) {
        Link link = links.get(token.trim());
        if (link != null && !link.state.equals("claimed") && System.currentTimeMillis() - link.created > linkTtlMs) {
            link.state = "expired";
        }
        return link;
    }

    /**
     * What the user does on the site page: signs in with an account (or creates it, when the name
     * is new) and so completes the link. An empty password signs in to an existing account as is
     * (admin and auto-link), or gives a new account a random one. Null on success, else the error.
     */
    public synchronized String completeLink(String token, String username, String password) {
        Link link = find(token == null ? "" : token);
        if (link == null) return "missing";
        if (!link.state.equals("pending")) return link.state;
        String user = username == null ? "" : username.trim();
        if (user.isEmpty()) return "username required";
        String pass = password == null ? "" : password;
        String known = accounts.get(user);
        if (known != null) {
            if (!pass.isEmpty() && !pass.equals(known)) return "wrong password";
            pass = known;
        } else {
            if (pass.isEmpty()) pass = newToken().substring(0, 12);
            accounts.put(user, pass);
        }
        String machine = link.machine.isEmpty() ? link.deviceId.substring(0, Math.min(6, link.deviceId.length())) : link.machine;
        link.username = user;
        link.password = pass;
        link.compositePseudo = pseudoTemplate.replace("{username}", user).replace("{machine}", machine).replace("{deviceId}", link.deviceId);
        link.state = "completed";
        return null;
    }

    /** The newest link a device started (any state), or null. */
    public synchronized Link latestLink(String deviceId) {
        Link found = null;
        for (Link l : links.values()) if (deviceId == null || l.deviceId.equals(deviceId)) found = l;
        if (found != null) find(found.token);
        return found;
    }

    public synchronized void block(String deviceId, String reason) {
        blocked.put(deviceId, reason == null ? "" : reason);
    }

    public synchronized void unblock(String deviceId) {
        blocked.remove(deviceId);
    }

    public synchronized List<Map<String, Object>> deviceChecks() {
        return new ArrayList<>(checks);
    }

    // ── the site page the app opens ─────────────────────────────────────

    private Response sitePage(Request r) {
        String token = r.param("token");
        String err = null;
        synchronized (this) {
            Link link = find(token == null ? "" : token);
            if (link == null) return Response.html(404, page("Lien inconnu", "<p>Ce lien de liaison n'existe pas.</p>"));
            if (link.state.equals("expired")) return Response.html(410, page("Lien expiré", "<p>Relancez « Se connecter » sur l'appareil.</p>"));
            if (!link.state.equals("pending")) {
                return Response.html(200, page("Appareil lié", "<p>" + StubServer.escapeHtml(link.machine) + " est lié au compte "
                        + StubServer.escapeHtml(link.username) + ".</p>"));
            }
            if ("POST".equals(r.method)) {
                Map<String, String> form = r.form();
                String pass = form.getOrDefault("password", "");
                err = pass.isEmpty() ? "Mot de passe requis" : completeLink(token, form.get("username"), pass);
                if (err == null) {
                    return Response.html(200, page("Appareil lié", "<p>" + StubServer.escapeHtml(link.machine) + " est lié au compte "
                            + StubServer.escapeHtml(link.username) + ". Vous pouvez revenir sur l'appareil.</p>"));
                }
            }
            String form = (err == null ? "" : "<p class=\"error\">" + StubServer.escapeHtml(err) + "</p>")
                    + "<p>Appareil : " + StubServer.escapeHtml(link.machine) + " (" + StubServer.escapeHtml(link.model) + ")</p>"
                    + "<form method=\"post\" action=\"" + SITE_LINK_PAGE + "\">"
                    + "<input type=\"hidden\" name=\"token\" value=\"" + StubServer.escapeHtml(link.token) + "\">"
                    + "<label>Pseudo <input name=\"username\"></label> <label>Mot de passe <input type=\"password\" name=\"password\"></label>"
                    + "<button type=\"submit\">Créer / lier le compte</button></form>";
            return Response.html(err == null ? 200 : 403, page("Lier l'appareil", form));
        }
    }

    private static String page(String title, String body) {
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    // ── admin ───────────────────────────────────────────────────────────

    @Override
    public Response admin(String action, Request r) {
        Map<String, Object> body = r.jsonObject();
        if (body == null) body = new LinkedHashMap<>(r.query());
        switch (action) {
            case "links": {
                List<Object> list = new ArrayList<>();
                synchronized (this) {
                    for (Link l : links.values()) list.add(find(l.token).toMap());
                }
                return Response.json(Map.of("ok", true, "links", list));
            }
            case "checks":
                return Response.json(Map.of("ok", true, "checks", deviceChecks()));
            case "accounts":
                synchronized (this) {
                    return Response.json(Map.of("ok", true, "accounts", new ArrayList<>(accounts.keySet())));
                }
            case "link/complete": {
                String token = str(body.get("token"));
                if (token.isEmpty()) {
                    Link l = latestLink(body.get("deviceId") == null ? null : str(body.get("deviceId")));
                    token = l == null ? "" : l.token;
                }
                String err = completeLink(token, str(body.get("username")), str(body.get("password")));
                return err == null ? Response.json(Map.of("ok", true, "token", token)) : Response.json(409, Map.of("ok", false, "error", err));
            }
            case "link/expire": {
                synchronized (this) {
                    Link l = find(str(body.get("token")));
                    if (l == null) return Response.json(404, Map.of("ok", false, "error", "missing"));
                    l.state = "expired";
                }
                return Response.json(Map.of("ok", true));
            }
            case "block":
                block(str(body.get("deviceId")), str(body.get("reason")));
                return Response.json(Map.of("ok", true));
            case "unblock":
                unblock(str(body.get("deviceId")));
                return Response.json(Map.of("ok", true));
            default:
                return null;
        }
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
