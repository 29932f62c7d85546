// RealDebridHost: a plain local stand-in for the Real-Debrid REST API the app calls
// (app/cynovan/RealDebridApi, through HosterResolver's torrent path), served by StubServer, from
// data/realdebrid.json. Torrents are kept in memory. The bearer token is not checked (the app
// sends its placeholder); the last one seen is shown by the admin path.
//   POST   /rest/1.0/torrents/addMagnet         magnet=…  → 201 {id, uri}; no btih → 400 magnet_invalid;
//                                                a hash of refusedHashes → 451 infringing_file
//   GET    /rest/1.0/torrents/info/{id}         {id, filename, hash, bytes, progress, status, files[], links[], …}
//            status: magnet_conversion (conversionSeconds) → waiting_files_selection; after selectFiles
//            downloading (downloadSeconds) → downloaded, with one link per selected file;
//            a hash of deadHashes turns "dead" after the conversion
//   POST   /rest/1.0/torrents/selectFiles/{id}  files=all|1,2 → 204 (202 when already done, 404 unknown)
//   DELETE /rest/1.0/torrents/delete/{id}       → 204 (404 unknown)
//   POST   /rest/1.0/unrestrict/link            link=https://real-debrid.com/d/<LINK> → {download: https://rd-download.example/d/<LINK>/<file>, …}
//   GET    rd-download.example/d/<LINK>/<file>  the file: HosterHost's small MP4 (Range answered)
// Admin: /__admin/real-debrid/{torrents, set {conversionSeconds, downloadSeconds}, dead {hash}, reset}.
package stubs.server.hosts;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

public final class RealDebridHost implements StubServer.Host {

    public static final String API = "api.real-debrid.com";
    public static final String DOWNLOADS = "rd-download.example";
    static final String BASE = "/rest/1.0/";
    private static final Pattern BTIH = Pattern.compile("btih:([0-9a-zA-Z]+)");

    private final Map<String, Map<String, Object>> torrents = new LinkedHashMap<>();
    /** link id -> file name, for unrestrict and the download host. */
    private final Map<String, String> links = new LinkedHashMap<>();
    private final Set<String> dead = new LinkedHashSet<>();
    private final Set<String> refused = new LinkedHashSet<>();
    private final AtomicInteger counter = new AtomicInteger();
    private int conversionSeconds;
    private int downloadSeconds;
    private long videoBytes = 1_468_006_400L;
    private String lastToken;
    private Map<String, Object> data;

    @Override
    public String id() {
        return "real-debrid";
    }

    @Override
    public List<String> names() {
        return List.of(API, DOWNLOADS);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(StubServer.Context context) throws Exception {
        data = (Map<String, Object>) context.readJson("realdebrid.json");
        reset();
    }

    @SuppressWarnings("unchecked")
    private synchronized void reset() {
        torrents.clear();
        links.clear();
        dead.clear();
        refused.clear();
        for (Object o : (List<Object>) data.getOrDefault("deadHashes", List.of())) dead.add(String.valueOf(o).toLowerCase(Locale.ROOT));
        for (Object o : (List<Object>) data.getOrDefault("refusedHashes", List.of())) refused.add(String.valueOf(o).toLowerCase(Locale.ROOT));
        conversionSeconds = ((Number) data.getOrDefault("conversionSeconds", 0)).intValue();
        downloadSeconds = ((Number) data.getOrDefault("downloadSeconds", 0)).intValue();
        if (data.get("videoBytes") != null) videoBytes = ((Number) data.get("videoBytes")).longValue();
    }

    @Override
    public synchronized Response handle(Request r) {
        if (r.host.equals(DOWNLOADS)) {
            String[] parts = r.path.split("/");
            if (parts.length >= 4 && parts[1].equals("d") && links.containsKey(parts[2])) {
                return HosterHost.ranged(r, "video/mp4", media());
            }
            return Response.text(404, "Not Found");
        }
        String auth = r.header("authorization");
        if (auth != null) lastToken = auth.replaceFirst("^Bearer ", "");
        if (!r.path.startsWith(BASE)) return null;
        String rest = r.path.substring(BASE.length());
        if (rest.equals("torrents/addMagnet") && r.method.equals("POST")) return addMagnet(r.form().get("magnet"));
        if (rest.startsWith("torrents/info/") && r.method.equals("GET")) {
            Map<String, Object> t = torrents.get(rest.substring("torrents/info/".length()));
            return t == null ? unknown() : Response.json(view(t));
        }
        if (rest.startsWith("torrents/selectFiles/") && r.method.equals("POST")) {
            return selectFiles(rest.substring("torrents/selectFiles/".length()), r.form().get("files"));
        }
        if (rest.startsWith("torrents/delete/") && r.method.equals("DELETE")) {
            return torrents.remove(rest.substring("torrents/delete/".length())) == null ? unknown() : new Response(204, "application/json", new byte[0]);
        }
        if (rest.equals("unrestrict/link") && r.method.equals("POST")) return unrestrict(r.form().get("link"));
        return Response.json(404, error("unknown_ressource", 7));
    }

    private static Map<String, Object> error(String error, int code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", error);
        m.put("error_code", code);
        return m;
    }

    private static Response unknown() {
        return Response.json(404, error("unknown_ressource", 7));
    }

    private Response addMagnet(String magnet) {
        if (magnet == null || magnet.isBlank()) return Response.json(400, error("parameter_missing", 2));
        Matcher m = BTIH.matcher(magnet);
        if (!m.find()) return Response.json(400, error("magnet_invalid", 29));
        String hash = m.group(1).toLowerCase(Locale.ROOT);
        if (refused.contains(hash)) return Response.json(451, error("infringing_file", 35));
        String name = displayName(magnet, hash);
        String id = String.format("STUB%08X", counter.incrementAndGet());
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", id);
        t.put("hash", hash);
        t.put("filename", name);
        t.put("added", java.time.Instant.now().toString());
        t.put("addedAt", System.currentTimeMillis());
        String video = name.matches("(?i).*\\.(mp4|mkv|avi|m4v|webm)$") ? name : name + ".mp4";
        List<Map<String, Object>> files = new ArrayList<>();
        files.add(file(1, "/" + name + "/" + video, videoBytes));
        files.add(file(2, "/" + name + "/" + name + ".nfo", 2_048));
        files.add(file(3, "/" + name + "/Sample/sample.mkv", 12_582_912));
        t.put("files", files);
        torrents.put(id, t);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id);
        out.put("uri", "https://" + API + BASE + "torrents/info/" + id);
        return Response.json(201, out);
    }

    private static Map<String, Object> file(int id, String path, long bytes) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", id);
        f.put("path", path);
        f.put("bytes", bytes);
        f.put("selected", 0);
        return f;
    }

    private static String displayName(String magnet, String hash) {
        Matcher dn = Pattern.compile("[?&]dn=([^&]+)").matcher(magnet);
        String name = dn.find() ? URLDecoder.decode(dn.group(1), StandardCharsets.UTF_8).trim() : "";
        name = name.replaceAll("[/\\\\]", " ");
        return name.isEmpty() ? "Torrent." + hash.substring(0, Math.min(8, hash.length())) : name;
    }

    /** The torrent as info shows it, its status worked out from the time. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> view(Map<String, Object> t) {
        long now = System.currentTimeMillis();
        long added = (Long) t.get("addedAt");
        List<Map<String, Object>> files = (List<Map<String, Object>>) t.get("files");
        long selectedBytes = 0;
        for (Map<String, Object> f : files) if ((Integer) f.get("selected") == 1) selectedBytes += ((Number) f.get("bytes")).longValue();
        String status;
        int progress = 0;
        List<String> out = new ArrayList<>();
        Long selectedAt = (Long) t.get("selectedAt");
        if (now - added < conversionSeconds * 1000L) {
            status = "magnet_conversion";
        } else if (dead.contains(t.get("hash"))) {
            status = "dead";
        } else if (selectedAt == null) {
            status = "waiting_files_selection";
        } else if (now - selectedAt < downloadSeconds * 1000L) {
            status = "downloading";
            progress = (int) ((now - selectedAt) * 100 / (downloadSeconds * 1000L));
        } else {
            status = "downloaded";
            progress = 100;
            out.addAll((List<String>) t.get("links"));
        }
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", t.get("id"));
        v.put("filename", t.get("filename"));
        v.put("original_filename", t.get("filename"));
        v.put("hash", t.get("hash"));
        v.put("bytes", selectedBytes);
        v.put("original_bytes", videoBytes + 2_048 + 12_582_912);
        v.put("host", "real-debrid.com");
        v.put("split", 2000);
        v.put("progress", progress);
        v.put("status", status);
        v.put("added", t.get("added"));
        v.put("files", files);
        v.put("links", out);
        if (status.equals("downloading")) {
            v.put("speed", 12_500_000);
            v.put("seeders", 42);
        }
        if (status.equals("magnet_conversion")) v.put("seeders", 42);
        if (status.equals("downloaded")) v.put("ended", java.time.Instant.now().toString());
        return v;
    }

    @SuppressWarnings("unchecked")
    private Response selectFiles(String id, String param) {
        Map<String, Object> t = torrents.get(id);
        if (t == null) return unknown();
        if (param == null || param.isBlank()) return Response.json(400, error("parameter_missing", 2));
        if (t.get("selectedAt") != null) return new Response(202, "application/json", new byte[0]);
        if (!view(t).get("status").equals("waiting_files_selection")) return Response.json(400, error("action_already_done", 10));
        List<Map<String, Object>> files = (List<Map<String, Object>>) t.get("files");
        Set<Integer> chosen = new LinkedHashSet<>();
        if (param.equals("all")) {
            for (Map<String, Object> f : files) chosen.add((Integer) f.get("id"));
        } else {
            try {
                for (String s : param.split(",")) chosen.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                return Response.json(400, error("parameter_value_unknown", 2));
            }
        }
        List<String> made = new ArrayList<>();
        for (Map<String, Object> f : files) {
            if (!chosen.contains((Integer) f.get("id"))) continue;
            f.put("selected", 1);
            String link = String.format("STUBL%07X", counter.incrementAndGet());
            String path = String.valueOf(f.get("path"));
            links.put(link, path.substring(path.lastIndexOf('/') + 1));
            made.add("https://real-debrid.com/d/" + link);
        }
        if (made.isEmpty()) return Response.json(400, error("parameter_value_unknown", 2));
        t.put("links", made);
        t.put("selectedAt", System.currentTimeMillis());
        return new Response(204, "application/json", new byte[0]);
    }

    private Response unrestrict(String link) {
        if (link == null || link.isBlank()) return Response.json(400, error("parameter_missing", 2));
        String prefix = "https://real-debrid.com/d/";
        String id = link.startsWith(prefix) ? link.substring(prefix.length()) : null;
        if (id == null || !links.containsKey(id)) return Response.json(503, error("unavailable_file", 24));
        String name = links.get(id);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id);
        out.put("filename", name);
        out.put("mimeType", name.endsWith(".mkv") ? "video/x-matroska" : "video/mp4");
        out.put("filesize", media().length);
        out.put("link", link);
        out.put("host", "real-debrid.com");
        out.put("chunks", 32);
        out.put("crc", 1);
        out.put("download", "https://" + DOWNLOADS + "/d/" + id + "/" + java.net.URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
        out.put("streamable", 1);
        return Response.json(out);
    }

    private byte[] media;

    private byte[] media() {
        if (media == null) {
            byte[] wav = IptvHost.wav(10);
            media = HosterHost.mp4(java.util.Arrays.copyOfRange(wav, 44, wav.length));
        }
        return media;
    }

    /** The torrents as info shows them. */
    public synchronized List<Map<String, Object>> torrents() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : torrents.values()) out.add(view(t));
        return out;
    }

    public synchronized void markDead(String hash) {
        dead.add(hash.toLowerCase(Locale.ROOT));
    }

    public synchronized void setTimes(Integer conversion, Integer download) {
        if (conversion != null) conversionSeconds = conversion;
        if (download != null) downloadSeconds = download;
    }

    @Override
    public Response admin(String action, Request r) {
        Map<String, Object> body = r.jsonObject();
        if (body == null) body = new LinkedHashMap<>(r.query());
        switch (action) {
            case "torrents": {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("ok", true);
                out.put("torrents", torrents());
                out.put("lastToken", lastToken);
                return Response.json(out);
            }
            case "set": {
                Object c = body.get("conversionSeconds"), d = body.get("downloadSeconds");
                setTimes(c == null ? null : Integer.valueOf(String.valueOf(c).replaceAll("\\.0$", "")), d == null ? null : Integer.valueOf(String.valueOf(d).replaceAll("\\.0$", "")));
                return Response.json(Map.of("ok", true, "conversionSeconds", conversionSeconds, "downloadSeconds", downloadSeconds));
            }
            case "dead": {
                Object h = body.get("hash");
                if (h == null) return Response.json(400, Map.of("ok", false, "error", "hash missing"));
                markDead(String.valueOf(h));
                return Response.json(Map.of("ok", true, "dead", new ArrayList<>(dead)));
            }
            case "reset":
                reset();
                return Response.json(Map.of("ok", true));
            default:
                return null;
        }
    }
}
