// HosterHost: a plain local stand-in for the video hosters the film sites link to
// (https://hoster.example/e/<id>, the links of data/film-sites.json), served by StubServer, from
// data/hosters.json. The app reads these pages with HosterResolver (StreamResolverTask → resolve):
// an .mp4/.m3u8 URL in the page, else in a p.a.c.k.e.r-packed script once PackerDecoder unpacks it.
//   /e/<id>                  the player page; its shape follows the hoster's name in the catalogue
//                            (the "shapes" of the data file): "sources" (jwplayer setup, .mp4),
//                            "video-tag" (<source src="//…mp4">), "json-hls" (JSON-escaped .m3u8 and
//                            .mp4), "packed" (eval(function(p,a,c,k,e,d){while(c--)if(k[c])…} around
//                            the setup, .mp4) and "packed-full" (the packer's standard form, .mp4).
//                            The packing is done here from the real URL, with the packer's usual scheme
//                            (words numbered in base 36). "unresolvable" ids get a "file was deleted"
//                            page with no video; ids outside the catalogue get a 404.
//   /media/<id>.mp4          the video: one small MP4 (audio only, 16-bit PCM 'sowt', 8 kHz mono, the
//                            tone of IptvHost), made at start; Range requests are answered
//   /hls/<id>/master.m3u8    HLS (json-hls pages): master → index.m3u8 → init.mp4 (EXT-X-MAP) + seg-0.m4s
//                            (the same audio as fragmented MP4). Under Robolectric ExoPlayer loads it and
//                            knows its duration and tracks, but stays BUFFERING; the .mp4 reaches READY.
// Admin (straight to the stand-in): /__admin/hoster/{pages, page?id=, set-shape {id, shape}}.
package stubs.server.hosts;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

public final class HosterHost implements StubServer.Host {

    public static final String HOST = "hoster.example";
    static final List<String> SHAPES = List.of("sources", "video-tag", "json-hls", "packed", "packed-full", "unresolvable");
    static final int RATE = 8000;

    /** id -> hoster name, from the catalogue. */
    private final Map<String, String> names = new TreeMap<>();
    private final Map<String, String> shapeByName = new LinkedHashMap<>();
    private final Map<String, String> shapeById = new LinkedHashMap<>();
    private final Set<String> unresolvable = new LinkedHashSet<>();
    /** Ids set to "missing" at run time (404). */
    private final Set<String> extra = new LinkedHashSet<>();
    private String defaultShape = "sources";
    private byte[] mp4;
    private byte[] hlsInit;
    private byte[] hlsSegment;
    private int seconds = 10;

    @Override
    public String id() {
        return "hoster";
    }

    @Override
    public List<String> names() {
        return List.of(HOST);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(StubServer.Context context) throws Exception {
        Map<String, Object> data = (Map<String, Object>) context.readJson("hosters.json");
        for (Map.Entry<String, Object> e : ((Map<String, Object>) data.getOrDefault("shapes", Map.of())).entrySet()) {
            shapeByName.put(e.getKey().toLowerCase(), String.valueOf(e.getValue()));
        }
        if (data.get("defaultShape") != null) defaultShape = String.valueOf(data.get("defaultShape"));
        for (Object o : (List<Object>) data.getOrDefault("unresolvable", List.of())) unresolvable.add(String.valueOf(o));
        if (data.get("mediaSeconds") != null) seconds = ((Number) data.get("mediaSeconds")).intValue();
        collect(context.readJson(String.valueOf(data.getOrDefault("catalogue", "film-sites.json"))));
        byte[] wav = IptvHost.wav(seconds);
        byte[] pcm = Arrays.copyOfRange(wav, 44, wav.length);
        mp4 = mp4(pcm);
        int frames = (pcm.length / 2) / 1024 * 1024;
        hlsInit = fragmentedInit();
        hlsSegment = fragment(Arrays.copyOf(pcm, frames * 2));
    }

    /** Every {name, url: https://hoster.example/e/<id>} of the catalogue. */
    @SuppressWarnings("unchecked")
    private void collect(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) o;
            Object url = m.get("url");
            if (url instanceof String && ((String) url).startsWith("https://" + HOST + "/e/")) {
                names.put(((String) url).substring(("https://" + HOST + "/e/").length()), String.valueOf(m.get("name")));
            }
            for (Object v : m.values()) collect(v);
        } else if (o instanceof List) {
            for (Object v : (List<Object>) o) collect(v);
        }
    }

    /** The page shape of an id, or null when it has no page (404). */
    public synchronized String shape(String id) {
        if (!names.containsKey(id) || extra.contains(id) && !shapeById.containsKey(id)) return null;
        if (shapeById.containsKey(id)) return shapeById.get(id);
        if (unresolvable.contains(id)) return "unresolvable";
        return shapeByName.getOrDefault(names.get(id).toLowerCase(), defaultShape);
    }

    /** Sets one id's shape (one of SHAPES), or "missing" for a 404. Null on success, else the error. */
    public synchronized String setShape(String id, String shape) {
        if (!names.containsKey(id)) return "unknown id " + id;
        if (!SHAPES.contains(shape) && !"missing".equals(shape)) return "unknown shape " + shape + " (known: " + SHAPES + ", missing)";
        if ("missing".equals(shape)) {
            shapeById.remove(id);
            extra.add(id);
        } else {
            shapeById.put(id, shape);
        }
        return null;
    }

    public static String mediaUrl(String id) {
        return "https://" + HOST + "/media/" + id + ".mp4";
    }

    public static String hlsUrl(String id) {
        return "https://" + HOST + "/hls/" + id + "/master.m3u8";
    }

    /** The URL the page of id resolves to (null when it resolves to none). */
    public String resolvesTo(String id) {
        String s = shape(id);
        if (s == null || s.equals("unresolvable")) return null;
        return s.equals("json-hls") ? hlsUrl(id) : mediaUrl(id);
    }

    @Override
    public Response handle(Request r) {
        String path = r.path;
        if (path.startsWith("/e/")) {
            String id = path.substring(3);
            String shape = shape(id);
            if (shape == null) {
                return Response.html(404, "<!doctype html><html><head><title>File not found</title></head><body><h1>404</h1><p>File not found.</p></body></html>");
            }
            return Response.html(200, page(id, shape)).header("Set-Cookie", "hsid=" + Integer.toHexString(id.hashCode()) + "; Path=/");
        }
        if (path.startsWith("/media/") && path.endsWith(".mp4")) return ranged(r, "video/mp4", mp4);
        if (path.startsWith("/hls/")) {
            String file = path.substring(path.lastIndexOf('/') + 1);
            switch (file) {
                case "master.m3u8":
                    return Response.bytes("application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-INDEPENDENT-SEGMENTS\n"
                            + "#EXT-X-STREAM-INF:BANDWIDTH=140000,NAME=\"auto\"\nindex.m3u8\n").getBytes(StandardCharsets.UTF_8));
                case "index.m3u8":
                    double d = (hlsSegment.length > 0 ? (double) ((seconds * RATE) / 1024 * 1024) / RATE : 0);
                    return Response.bytes("application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(d)
                            + "\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-MAP:URI=\"init.mp4\"\n#EXTINF:"
                            + String.format(java.util.Locale.ROOT, "%.3f", d) + ",\nseg-0.m4s\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
                case "init.mp4":
                    return Response.bytes("video/mp4", hlsInit);
                case "seg-0.m4s":
                    return ranged(r, "video/iso.segment", hlsSegment);
                default:
                    return null;
            }
        }
        return null;
    }

    // ─── Pages ──────────────────────────────

    String page(String id, String shape) {
        String name = names.get(id);
        String head = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + StubServer.escapeHtml(name) + " - " + id
                + "</title></head><body><div id=\"vplayer\" style=\"width:100%;height:100%\"></div>\n";
        String tail = "</body></html>\n";
        String setupMp4 = "var player=jwplayer(\"vplayer\");player.setup({sources:[{file:\"" + mediaUrl(id) + "\",type:\"mp4\"}],"
                + "image:\"https://" + HOST + "/thumb/" + id + ".jpg\",width:\"100%\",height:\"100%\",preload:\"none\"});";
                switch (shape) {
            case "video-tag":
                return head + "<video id=\"player\" controls preload=\"metadata\"><source src=\"//" + HOST + "/media/" + id
                        + ".mp4\" type=\"video/mp4\"></video>\n" + tail;
            case "json-hls":
                return head + "<script>var sources = {\"mp4\":\"" + mediaUrl(id).replace("/", "\\/") + "\",\"hls\":\""
                        + hlsUrl(id).replace("/", "\\/") + "\",\"video_height\":720};</script>\n" + tail;
            case "packed":
                return head + "<script type=\"text/javascript\">" + pack(setupMp4, true) + "\n</script>\n" + tail;
            case "packed-full":
                return head + "<script type=\"text/javascript\">" + pack(setupMp4, false) + "\n</script>\n" + tail;
            case "unresolvable":
                return head.replace("<div id=\"vplayer\" style=\"width:100%;height:100%\"></div>\n", "")
                        + "<h1>File was deleted</h1><p>The file you are looking for was deleted by its owner or for a copyright violation.</p>\n" + tail;
            default:
                return head + "<script type=\"text/javascript\">" + setupMp4 + "</script>\n" + tail;
        }
    }

    private static final Pattern WORD = Pattern.compile("\\b\\w+\\b");

    /**
     * p.a.c.k.e.r, radix 36: every word becomes its number in base 36, the words go into the
     * table k, and the packed function puts them back. A word that is itself a number below the
     * word count keeps its own place with an empty entry, as the packer does, so decoding from the
     * last number down never rewrites a word already put back. compact: the short function
     * (while(c--)if(k[c])…), else the standard one with e and d.
     */
    public static String pack(String source, boolean compact) {
        List<String> words = new ArrayList<>();
        Matcher m = WORD.matcher(source);
        while (m.find()) if (!words.contains(m.group())) words.add(m.group());
        int count = words.size();
        String[] table = new String[count];
        Map<String, Integer> index = new LinkedHashMap<>();
        List<String> rest = new ArrayList<>();
        for (String w : words) {
            int v = asCode(w);
            if (v >= 0 && v < count) {
                table[v] = "";
                index.put(w, v);
            } else {
                rest.add(w);
            }
        }
        int slot = 0;
        for (String w : rest) {
            while (table[slot] != null) slot++;
            table[slot] = w;
            index.put(w, slot);
        }
        StringBuilder payload = new StringBuilder();
        m = WORD.matcher(source);
        int last = 0;
        while (m.find()) {
            payload.append(source, last, m.start()).append(Integer.toString(index.get(m.group()), 36));
            last = m.end();
        }
        payload.append(source.substring(last));
        String p = payload.toString().replace("\\", "\\\\").replace("'", "\\'");
        String k = String.join("|", table);
        String unpacked = unpackLikeJs(p.replace("\\'", "'").replace("\\\\", "\\"), table);
        if (!unpacked.equals(source)) throw new IllegalStateException("packing does not round-trip: " + unpacked);
        if (compact) {
            return "eval(function(p,a,c,k,e,d){while(c--)if(k[c])p=p.replace(new RegExp('\\\\b'+c.toString(a)+'\\\\b','g'),k[c]);return p}('"
                    + p + "'," + 36 + "," + count + ",'" + k + "'.split('|')))";
        }
        return "eval(function(p,a,c,k,e,d){e=function(c){return c.toString(36)};if(!''.replace(/^/,String)){while(c--){d[c.toString(a)]=k[c]||c.toString(a)}"
                + "k=[function(e){return d[e]}];e=function(){return'\\\\w+'};c=1};while(c--){if(k[c]){p=p.replace(new RegExp('\\\\b'+e(c)+'\\\\b','g'),k[c])}}return p}('"
                + p + "'," + 36 + "," + count + ",'" + k + "'.split('|'),0,{}))";
    }

    /** The word's value when it is written as a base-36 number the packer would make, else -1. */
    private static int asCode(String w) {
        if (w.length() > 5 || !w.matches("0|[1-9a-z][0-9a-z]*")) return -1;
        return Integer.parseInt(w, 36);
    }

    /** What the compact JS function does: from the last number down, each word put back in turn. */
    static String unpackLikeJs(String p, String[] k) {
        for (int c = k.length - 1; c >= 0; c--) {
            if (k[c] == null || k[c].isEmpty()) continue;
            p = p.replaceAll("\\b" + Pattern.quote(Integer.toString(c, 36)) + "\\b", Matcher.quoteReplacement(k[c]));
        }
        return p;
    }

    // ─── Media ──────────────────────────────

    /** The whole file, or the byte range asked for. */
    public static Response ranged(Request r, String type, byte[] media) {
        String range = r.header("range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).split("-", -1);
            try {
                long start = se[0].isEmpty() ? media.length - Long.parseLong(se[1]) : Long.parseLong(se[0]);
                long end = se[0].isEmpty() || se[1].isEmpty() ? media.length - 1 : Math.min(Long.parseLong(se[1]), media.length - 1);
                if (start < 0 || start >= media.length || end < start) {
                    return new Response(416, type, new byte[0]).header("Content-Range", "bytes */" + media.length);
                }
                return new Response(206, type, Arrays.copyOfRange(media, (int) start, (int) end + 1))
                        .header("Content-Range", "bytes " + start + "-" + end + "/" + media.length).header("Accept-Ranges", "bytes");
            } catch (NumberFormatException e) {
                // an unreadable range gets the whole file
            }
        }
        return Response.bytes(type, media).header("Accept-Ranges", "bytes");
    }

    /** The stand-in's video file: an MP4 of one audio track, 16-bit little-endian PCM ('sowt'), 8 kHz mono. */
    public byte[] mp4() {
        return mp4;
    }

    static byte[] mp4(byte[] pcm) {
        int frames = pcm.length / 2;
        byte[] ftyp = box("ftyp", ascii("isom"), i32(512), ascii("isom"), ascii("iso2"), ascii("mp41"));
        // stco needs the offset of the samples, which follows moov: build moov once to know its size.
        byte[] moov = moov(frames, 0);
        int offset = ftyp.length + moov.length + 8;
        moov = moov(frames, offset);
        return cat(ftyp, moov, box("mdat", pcm));
    }

    private static byte[] moov(int frames, int dataOffset) {
        long ms = frames * 1000L / RATE;
        byte[] stbl = box("stbl", stsd(),
                full("stts", 0, 0, i32(1), i32(frames), i32(1)),
                full("stsc", 0, 0, i32(1), i32(1), i32(frames), i32(1)),
                full("stsz", 0, 0, i32(2), i32(frames)),
                full("stco", 0, 0, i32(1), i32(dataOffset)));
        return box("moov", mvhd(ms), trak(ms, frames, stbl));
    }

    private static byte[] fragmentedInit() {
        byte[] stbl = box("stbl", stsd(), full("stts", 0, 0, i32(0)), full("stsc", 0, 0, i32(0)),
                full("stsz", 0, 0, i32(0), i32(0)), full("stco", 0, 0, i32(0)));
        byte[] mvex = box("mvex", full("trex", 0, 0, i32(1), i32(1), i32(1024), i32(2048), i32(0)));
        return cat(box("ftyp", ascii("iso6"), i32(0), ascii("iso6"), ascii("mp41")), box("moov", mvhd(0), trak(0, 0, stbl), mvex));
    }

    /** One media segment: moof (default-base-is-moof, one trun of 1024-frame samples) + mdat. */
    private static byte[] fragment(byte[] pcm) {
        int samples = pcm.length / 2048;
        byte[] moof = moof(samples, 0);
        moof = moof(samples, moof.length + 8);
        return cat(moof, box("mdat", pcm));
    }

    private static byte[] moof(int samples, int dataOffset) {
        return box("moof", full("mfhd", 0, 0, i32(1)),
                box("traf", full("tfhd", 0, 0x020000, i32(1)), full("tfdt", 1, 0, i64(0)),
                        full("trun", 0, 0x000001, i32(samples), i32(dataOffset))));
    }

    private static byte[] mvhd(long ms) {
        return full("mvhd", 0, 0, i32(0), i32(0), i32(1000), i32((int) ms), i32(0x00010000), i16(0x0100), new byte[10], matrix(), new byte[24], i32(2));
    }

    private static byte[] trak(long ms, int frames, byte[] stbl) {
        byte[] tkhd = full("tkhd", 0, 7, i32(0), i32(0), i32(1), i32(0), i32((int) ms), new byte[8], i16(0), i16(0), i16(0x0100), i16(0), matrix(), i32(0), i32(0));
        byte[] mdhd = full("mdhd", 0, 0, i32(0), i32(0), i32(RATE), i32(frames), i16(0x55C4), i16(0));
        byte[] hdlr = full("hdlr", 0, 0, i32(0), ascii("soun"), new byte[12], "SoundHandler\0".getBytes(StandardCharsets.US_ASCII));
        byte[] dinf = box("dinf", full("dref", 0, 0, i32(1), full("url ", 0, 1)));
        byte[] minf = box("minf", full("smhd", 0, 0, i16(0), i16(0)), dinf, stbl);
        return box("trak", tkhd, box("mdia", mdhd, hdlr, minf));
    }

    private static byte[] stsd() {
        byte[] sowt = box("sowt", new byte[6], i16(1), new byte[8], i16(1), i16(16), i16(0), i16(0), i32(RATE << 16));
        return full("stsd", 0, 0, i32(1), sowt);
    }

    private static byte[] matrix() {
        return cat(i32(0x00010000), i32(0), i32(0), i32(0), i32(0x00010000), i32(0), i32(0), i32(0), i32(0x40000000));
    }

    static byte[] box(String type, byte[]... parts) {
        byte[] body = cat(parts);
        return cat(i32(body.length + 8), ascii(type), body);
    }

    static byte[] full(String type, int version, int flags, byte[]... parts) {
        return box(type, cat(i32((version << 24) | flags), cat(parts)));
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    static byte[] i32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    static byte[] i64(long v) {
        return ByteBuffer.allocate(8).putLong(v).array();
    }

    static byte[] i16(int v) {
        return ByteBuffer.allocate(2).putShort((short) v).array();
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public Response admin(String action, Request r) {
        Map<String, Object> body = r.jsonObject();
        if (body == null) body = new LinkedHashMap<>(r.query());
        switch (action) {
            case "pages": {
                Map<String, Object> pages = new LinkedHashMap<>();
                for (String id : names.keySet()) {
                    Map<String, Object> p = new LinkedHashMap<>();
                    p.put("name", names.get(id));
                    p.put("shape", shape(id) == null ? "missing" : shape(id));
                    p.put("resolvesTo", resolvesTo(id));
                    pages.put(id, p);
                }
                return Response.json(Map.of("ok", true, "pages", pages, "mp4Bytes", mp4.length));
            }
            case "page": {
                String id = String.valueOf(body.get("id"));
                String shape = shape(id);
                return shape == null ? Response.json(404, Map.of("ok", false, "error", "no page for " + id)) : Response.html(200, page(id, shape));
            }
            case "set-shape": {
                String err = setShape(String.valueOf(body.get("id")), String.valueOf(body.get("shape")));
                return err == null ? Response.json(Map.of("ok", true)) : Response.json(400, Map.of("ok", false, "error", err));
            }
            default:
                return null;
        }
    }
}
