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
//   /media/<id>.mp4          the video: one small MP4 of mediaSeconds (or the id's own length, see
//                            setMediaSeconds), made once per length: two audio tracks, French and
//                            English (16-bit PCM 'sowt', 8 kHz mono, the tone of IptvHost, one after
//                            the other in mdat, as a player reads them in order), French subtitles
//                            (tx3g, one cue every 2 s, "Sous-titre N") and two H.264 picture tracks,
//                            720p and 480p (a real SPS/PPS, one placeholder frame a second: no
//                            picture to see); Range requests are answered
//   /hls/<id>/master.m3u8    HLS (json-hls pages): master → index.m3u8 → init.mp4 (EXT-X-MAP) + seg-0.m4s
//                            (the same audio as fragmented MP4). Under Robolectric ExoPlayer loads it and
//                            knows its duration and tracks, but stays BUFFERING; the .mp4 reaches READY.
// Admin (straight to the stand-in): /__admin/hoster/{pages, page?id=, set-shape {id, shape},
// media-seconds {id, seconds}}.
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
    /** Media lengths other than mediaSeconds, per id, and the files made for them. */
    private final Map<String, Integer> secondsById = new LinkedHashMap<>();
    private final Map<Integer, byte[]> mp4BySeconds = new LinkedHashMap<>();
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
        if (path.startsWith("/media/") && path.endsWith(".mp4")) return ranged(r, "video/mp4", mp4(path.substring(7, path.length() - 4)));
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

    /** The video file of one id: mediaSeconds long, unless setMediaSeconds gave that id its own length. */
    public synchronized byte[] mp4(String id) {
        Integer s = secondsById.get(id);
        if (s == null || s == seconds) return mp4;
        return mp4BySeconds.computeIfAbsent(s, n -> mp4(Arrays.copyOfRange(IptvHost.wav(n), 44, 44 + n * RATE * 2)));
    }

    /** Gives one id's video its own length in seconds (a film longer than the default short file). Null on success, else the error. */
    public synchronized String setMediaSeconds(String id, int length) {
        if (!names.containsKey(id)) return "unknown id " + id;
        if (length < 1 || length > 600) return "seconds out of 1..600: " + length;
        secondsById.put(id, length);
        return null;
    }

    static final int CUE_MS = 2000;
    static final int LANG_FRA = 0x1A41, LANG_ENG = 0x15C7, LANG_UND = 0x55C4;

    static byte[] mp4(byte[] pcm) {
        int frames = pcm.length / 2;
        long ms = frames * 1000L / RATE;
        List<byte[]> cues = new ArrayList<>();
        for (int i = 0; i * (long) CUE_MS < ms; i++) {
            byte[] text = ("Sous-titre " + (i + 1)).getBytes(StandardCharsets.UTF_8);
            cues.add(cat(i16(text.length), text));
        }
        byte[] ftyp = box("ftyp", ascii("isom"), i32(512), ascii("isom"), ascii("iso2"), ascii("mp41"));
        // stco needs the offset of the samples, which follows moov: build moov once to know its size.
        byte[] moov = moov(frames, ms, cues, 0);
        int offset = ftyp.length + moov.length + 8;
        moov = moov(frames, ms, cues, offset);
        return cat(ftyp, moov, box("mdat", pcm, pcm, cat(cues.toArray(new byte[0][])), frames(ms), frames(ms)));
    }

    /** The picture tracks: width, height and the bit rate they declare (btrt), 720p then 480p. */
    static final int[][] VIDEO = {{1280, 720, 2_500_000}, {640, 480, 1_000_000}};
    /** One placeholder frame: a 4-byte length and an IDR slice header. */
    static final byte[] FRAME = cat(i32(4), new byte[]{0x65, (byte) 0x88, (byte) 0x84, 0x00});

    private static byte[] frames(long ms) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (long t = 0; t < ms; t += 1000) out.writeBytes(FRAME);
        return out.toByteArray();
    }

    /** Exp-Golomb bits of an H.264 parameter set, with the stop bit and the byte alignment. */
    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int cur, n;

        Bits u(int bits, int v) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((v >> i) & 1);
                if (++n == 8) { out.write(cur); cur = 0; n = 0; }
            }
            return this;
        }

        Bits ue(int v) {
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            return u(len - 1, 0).u(len, v + 1);
        }

        byte[] done() {
            u(1, 1);
            while (n != 0) u(1, 0);
            return out.toByteArray();
        }
    }

    /** Baseline profile, level 3.0 (avc1.42C01E): width and height in 16-pixel macroblocks, no cropping. */
    static byte[] sps(int width, int height) {
        return new Bits().u(8, 0x67).u(8, 66).u(8, 0xC0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                .ue(width / 16 - 1).ue(height / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0).done();
    }

    static byte[] pps() {
        return new Bits().u(8, 0x68).ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
                .ue(0).ue(0).ue(0).u(1, 1).u(1, 0).u(1, 0).done();
    }

    private static byte[] videoStbl(int width, int height, int bitrate, int samples, int dataOffset) {
        byte[] sps = sps(width, height), pps = pps();
        byte[] avcC = box("avcC", new byte[]{1, 66, (byte) 0xC0, 30, (byte) 0xFF, (byte) 0xE1}, i16(sps.length), sps,
                new byte[]{1}, i16(pps.length), pps);
        byte[] avc1 = box("avc1", new byte[6], i16(1), new byte[16], i16(width), i16(height), i32(0x00480000), i32(0x00480000),
                i32(0), i16(1), new byte[32], i16(0x18), i16(-1), avcC, box("btrt", i32(0), i32(bitrate), i32(bitrate)));
        ByteArrayOutputStream sizes = new ByteArrayOutputStream(), offsets = new ByteArrayOutputStream();
        for (int i = 0; i < samples; i++) {
            sizes.writeBytes(i32(FRAME.length));
            offsets.writeBytes(i32(dataOffset + i * FRAME.length));
        }
        return box("stbl", full("stsd", 0, 0, i32(1), avc1),
                full("stts", 0, 0, i32(1), i32(samples), i32(1000)),
                full("stsc", 0, 0, i32(1), i32(1), i32(1), i32(1)),
                full("stsz", 0, 0, i32(0), i32(samples), sizes.toByteArray()),
                full("stco", 0, 0, i32(samples), offsets.toByteArray()));
    }

    /** Tracks 1 (French) and 2 (English) are one chunk of audio each; track 3 holds the cues after them. */
    private static byte[] moov(int frames, long ms, List<byte[]> cues, int dataOffset) {
        ByteArrayOutputStream sizes = new ByteArrayOutputStream(), offsets = new ByteArrayOutputStream();
        int at = dataOffset + 2 * frames * 2;
        for (byte[] c : cues) {
            sizes.writeBytes(i32(c.length));
            offsets.writeBytes(i32(at));
            at += c.length;
        }
        // tx3g: reserved, data reference 1, display flags, justification, background, box record, style record.
        byte[] tx3g = box("tx3g", new byte[6], i16(1), i32(0), new byte[]{1, -1}, i32(0), new byte[8],
                i16(0), i16(0), i16(1), new byte[]{0, 18}, i32(0xFFFFFFFF));
        byte[] text = box("stbl", full("stsd", 0, 0, i32(1), tx3g),
                full("stts", 0, 0, i32(1), i32(cues.size()), i32(CUE_MS)),
                full("stsc", 0, 0, i32(1), i32(1), i32(1), i32(1)),
                full("stsz", 0, 0, i32(0), i32(cues.size()), sizes.toByteArray()),
                full("stco", 0, 0, i32(cues.size()), offsets.toByteArray()));
        int samples = (int) ((ms + 999) / 1000);
        byte[][] video = new byte[VIDEO.length][];
        for (int v = 0; v < VIDEO.length; v++) {
            video[v] = trak(4 + v, ms, 1000, samples * 1000L, LANG_UND, "vide", full("vmhd", 0, 1, i16(0), i16(0), i16(0), i16(0)),
                    videoStbl(VIDEO[v][0], VIDEO[v][1], VIDEO[v][2], samples, at + v * samples * FRAME.length), VIDEO[v][0], VIDEO[v][1]);
        }
        return box("moov", mvhd(ms, 4 + VIDEO.length),
                trak(1, ms, RATE, frames, LANG_FRA, "soun", full("smhd", 0, 0, i16(0), i16(0)), audioStbl(frames, dataOffset)),
                trak(2, ms, RATE, frames, LANG_ENG, "soun", full("smhd", 0, 0, i16(0), i16(0)), audioStbl(frames, dataOffset + frames * 2)),
                trak(3, ms, 1000, cues.size() * (long) CUE_MS, LANG_FRA, "text", full("nmhd", 0, 0), text), cat(video));
    }

    /** One chunk of frames 2-byte samples at dataOffset. */
    private static byte[] audioStbl(int frames, int dataOffset) {
        return box("stbl", stsd(),
                full("stts", 0, 0, i32(1), i32(frames), i32(1)),
                full("stsc", 0, 0, i32(1), i32(1), i32(frames), i32(1)),
                full("stsz", 0, 0, i32(2), i32(frames)),
                full("stco", 0, 0, i32(1), i32(dataOffset)));
    }

    private static byte[] fragmentedInit() {
        byte[] stbl = box("stbl", stsd(), full("stts", 0, 0, i32(0)), full("stsc", 0, 0, i32(0)),
                full("stsz", 0, 0, i32(0), i32(0)), full("stco", 0, 0, i32(0)));
        byte[] mvex = box("mvex", full("trex", 0, 0, i32(1), i32(1), i32(1024), i32(2048), i32(0)));
        return cat(box("ftyp", ascii("iso6"), i32(0), ascii("iso6"), ascii("mp41")),
                box("moov", mvhd(0, 2), trak(1, 0, RATE, 0, LANG_UND, "soun", full("smhd", 0, 0, i16(0), i16(0)), stbl), mvex));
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

    private static byte[] mvhd(long ms, int nextTrack) {
        return full("mvhd", 0, 0, i32(0), i32(0), i32(1000), i32((int) ms), i32(0x00010000), i16(0x0100), new byte[10], matrix(), new byte[24], i32(nextTrack));
    }

    /** One track: its id, length (ms), media timescale and duration, packed ISO 639-2 language, handler and media header. */
    private static byte[] trak(int id, long ms, int timescale, long duration, int language, String handler, byte[] mediaHeader, byte[] stbl) {
        return trak(id, ms, timescale, duration, language, handler, mediaHeader, stbl, 0, 0);
    }

    private static byte[] trak(int id, long ms, int timescale, long duration, int language, String handler, byte[] mediaHeader, byte[] stbl, int width, int height) {
        int group = handler.equals("soun") ? 1 : handler.equals("text") ? 2 : 3;
        byte[] tkhd = full("tkhd", 0, 7, i32(0), i32(0), i32(id), i32(0), i32((int) ms), new byte[8], i16(0), i16(group), i16(handler.equals("soun") ? 0x0100 : 0), i16(0), matrix(), i32(width << 16), i32(height << 16));
        byte[] mdhd = full("mdhd", 0, 0, i32(0), i32(0), i32(timescale), i32((int) duration), i16(language), i16(0));
        byte[] hdlr = full("hdlr", 0, 0, i32(0), ascii(handler), new byte[12], (handler.equals("soun") ? "SoundHandler\0" : handler.equals("vide") ? "VideoHandler\0" : "TextHandler\0").getBytes(StandardCharsets.US_ASCII));
        byte[] dinf = box("dinf", full("dref", 0, 0, i32(1), full("url ", 0, 1)));
        byte[] minf = box("minf", mediaHeader, dinf, stbl);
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
            case "media-seconds": {
                Object n = body.get("seconds");
                String err = n == null ? "seconds missing" : setMediaSeconds(String.valueOf(body.get("id")), (int) Double.parseDouble(String.valueOf(n)));
                return err == null ? Response.json(Map.of("ok", true)) : Response.json(400, Map.of("ok", false, "error", err));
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
