// UpdateHost: a plain local stand-in for the app's update servers, served by StubServer, from
// data/updates.json:
//   https://downloads.example/apks/CeryStream/version.json   (UpdateChecker, SplashActivity.versionUrl;
//   http://203.0.113.10/… and https://mirror.example/… the same) → {"CeryStreamV2":{version, versionCode, url, changes}}
//   https://updates.example/apks/app/version.json            (VersionChecker, the update alert; 203.0.113.10 and
//   mirror.example the same) → the same shape, from the feed "app"
//   …/apks/CeryStream/<name>.apk, …/apks/app/<name>.apk     the APK that url names: a zip (AndroidManifest.xml
//   and a stored padding entry) of apkBytes, past the app's 18 MB size check, made on the first request
// What is offered is a setting: the feeds of the data file, changed by the admin paths, so tests
// switch the offered versionCode. The cache-busting ?_= of the app is ignored.
// Admin: /__admin/update/{state, set {feed: cerystream|app|both, versionCode, version, changes, url},
//        apk {mode: ok|small|missing}, down {host}, up {host}, fetches}.
package stubs.server.hosts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

public final class UpdateHost implements StubServer.Host {

    public static final String DOWNLOADS = "downloads.example";
    public static final String UPDATES = "updates.example";
    public static final String MIRROR = "mirror.example";
    public static final String IP = "203.0.113.10";
    public static final List<String> APK_MODES = List.of("ok", "small", "missing");

    /** feed ("cerystream", "app") -> {version, versionCode, url, changes}. */
    private final Map<String, Map<String, Object>> feeds = new LinkedHashMap<>();
    private final Map<String, String> feedPaths = new LinkedHashMap<>();
    private final Set<String> down = new LinkedHashSet<>();
    private final Deque<Map<String, Object>> fetches = new ArrayDeque<>();
    private String apkMode = "ok";
    private int apkBytes = 18_500_000;
    private byte[] apk;
    private byte[] smallApk;

    @Override
    public String id() {
        return "update";
    }

    @Override
    public List<String> names() {
        return List.of(DOWNLOADS, UPDATES, MIRROR, IP);
    }

    @Override
    public boolean serves(String host, String path) {
        // device-backup.php on downloads.example is DeviceBackupHost's.
        return (!host.equals(IP) && !path.equals(DeviceBackupHost.PATH)) || path.startsWith("/apks/");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(StubServer.Context context) throws Exception {
        Map<String, Object> data = (Map<String, Object>) context.readJson("updates.json");
        for (Map.Entry<String, Object> e : ((Map<String, Object>) data.getOrDefault("feeds", Map.of())).entrySet()) {
            Map<String, Object> f = new LinkedHashMap<>((Map<String, Object>) e.getValue());
            feedPaths.put(String.valueOf(f.remove("path")), e.getKey());
            feeds.put(e.getKey(), f);
        }
        if (data.get("apk") != null) apkMode = String.valueOf(data.get("apk"));
        if (data.get("apkBytes") != null) apkBytes = ((Number) data.get("apkBytes")).intValue();
        for (Object o : (List<Object>) data.getOrDefault("down", List.of())) down.add(String.valueOf(o));
    }

    @Override
    public synchronized Response handle(Request r) throws IOException {
        Map<String, Object> seen = new LinkedHashMap<>();
        seen.put("url", r.url());
        fetches.addLast(seen);
        while (fetches.size() > 200) fetches.removeFirst();
        if (down.contains(r.host)) {
            seen.put("status", 503);
            return Response.text(503, "Service Unavailable");
        }
        String feed = feedPaths.get(r.path);
        if (feed != null) {
            seen.put("feed", feed);
            seen.put("versionCode", feeds.get(feed).get("versionCode"));
            return Response.json(Map.of("CeryStreamV2", offer(feed)));
        }
        if (r.path.startsWith("/apks/") && r.path.endsWith(".apk")) {
            seen.put("apk", apkMode);
            switch (apkMode) {
                case "missing":
                    return Response.text(404, "Not Found");
                case "small":
                    if (smallApk == null) smallApk = zip(300_000);
                    return Response.bytes("application/vnd.android.package-archive", smallApk);
                default:
                    if (apk == null) apk = zip(apkBytes);
                    return Response.bytes("application/vnd.android.package-archive", apk);
            }
        }
        return null;
    }

    /** What the feed offers now, its url with {version} filled in. */
    public synchronized Map<String, Object> offer(String feed) {
        Map<String, Object> f = new LinkedHashMap<>(feeds.get(feed));
        f.put("url", String.valueOf(f.get("url")).replace("{version}", String.valueOf(f.get("version"))));
        return f;
    }

    /**
     * Sets what a feed ("cerystream", "app", or "both") offers; null arguments are left as they
     * are. Null on success, else the error.
     */
    public synchronized String setOffer(String feed, Long versionCode, String version, List<Object> changes, String url) {
        List<String> which = "both".equals(feed) || feed == null ? new ArrayList<>(feeds.keySet()) : List.of(feed);
        for (String k : which) if (!feeds.containsKey(k)) return "unknown feed " + k + " (known: " + feeds.keySet() + ", both)";
        for (String k : which) {
            Map<String, Object> f = feeds.get(k);
            if (versionCode != null) f.put("versionCode", versionCode);
            if (version != null) f.put("version", version);
            if (changes != null) f.put("changes", changes);
            if (url != null) f.put("url", url);
        }
        return null;
    }

    public synchronized String setApkMode(String mode) {
        if (!APK_MODES.contains(mode)) return "unknown apk mode " + mode + " (known: " + APK_MODES + ")";
        apkMode = mode;
        return null;
    }

    public synchronized void setDown(String host, boolean isDown) {
        if (isDown) down.add(host); else down.remove(host);
    }

    /** A zip of about size bytes: a text AndroidManifest.xml and a stored (uncompressed) padding entry. */
    private byte[] zip(int size) throws IOException {
        Map<String, Object> f = feeds.getOrDefault("cerystream", Map.of());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(size + 4096);
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
                    + "    package=\"com.ixvevel.cerystreamv2\" android:versionCode=\"" + f.get("versionCode") + "\" android:versionName=\""
                    + f.get("version") + "\"/>\n<!-- plain stand-in: not a real APK -->\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.setLevel(Deflater.NO_COMPRESSION);
            zip.putNextEntry(new ZipEntry("assets/stand-in-padding.bin"));
            byte[] block = new byte[65536];
            for (int i = 0; i < block.length; i++) block[i] = (byte) (i * 31 + 7);
            for (int left = size; left > 0; left -= block.length) zip.write(block, 0, Math.min(left, block.length));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Response admin(String action, Request r) {
        Map<String, Object> body = r.jsonObject();
        if (body == null) body = new LinkedHashMap<>(r.query());
        switch (action) {
            case "state": {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("ok", true);
                Map<String, Object> offers = new LinkedHashMap<>();
                for (String k : feeds.keySet()) offers.put(k, offer(k));
                out.put("feeds", offers);
                out.put("paths", feedPaths);
                out.put("apk", apkMode);
                out.put("down", new ArrayList<>(down));
                return Response.json(out);
            }
            case "set": {
                Object code = body.get("versionCode");
                Object ch = body.get("changes");
                String err = setOffer(body.get("feed") == null ? "both" : String.valueOf(body.get("feed")),
                        code == null ? null : Long.valueOf(String.valueOf(code).replaceAll("\\.0$", "")),
                        body.get("version") == null ? null : String.valueOf(body.get("version")),
                        ch instanceof List ? (List<Object>) ch : ch == null ? null : List.of(String.valueOf(ch)),
                        body.get("url") == null ? null : String.valueOf(body.get("url")));
                return err == null ? admin("state", r) : Response.json(400, Map.of("ok", false, "error", err));
            }
            case "apk": {
                String err = setApkMode(String.valueOf(body.get("mode")));
                return err == null ? Response.json(Map.of("ok", true, "apk", apkMode)) : Response.json(400, Map.of("ok", false, "error", err));
            }
            case "down":
            case "up": {
                Object h = body.get("host");
                if (h == null || !names().contains(String.valueOf(h))) return Response.json(400, Map.of("ok", false, "error", "host: one of " + names()));
                setDown(String.valueOf(h), action.equals("down"));
                return Response.json(Map.of("ok", true, "down", new ArrayList<>(down)));
            }
            case "fetches":
                synchronized (this) {
                    return Response.json(Map.of("ok", true, "fetches", new ArrayList<>(fetches)));
                }
            default:
                return null;
        }
    }
}
