// IptvHost: a plain local stand-in for the live-TV hosts the app reads (PlaylistUtils, its loader
// TaskRunnable case 12, XmltvEpgLoader, ImageDownloader), served by StubServer, from data/iptv.json:
//   iptv-org.github.io  /iptv/index.m3u, /iptv/languages/fra.m3u, /iptv/countries/fr.m3u
//   raw.githubusercontent.com  /Free-TV/IPTV/master/playlist.m3u8
//   mafreebox.freebox.fr  /freeboxtv/playlist.m3u, /freeboxtv/stream?service=N (the media file), / (a page)
//   tv-streams.example  /live/<name>.mp4: the stream of every playlist channel, one small MP4
//                       (HosterHost's file around a tone, made at start; Range requests are answered)
//   logos.example       any *.png: a small placeholder image (colour from the file name)
//   xmltvfr.fr          /xmltv/xmltv_tnt.xml: an XMLTV guide made at each request, with hour-long
//                       programmes around the current time
// The M3U files are kept in data/iptv/. Admin: /__admin/iptv/{playlists, epg}.
package stubs.server.hosts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

public final class IptvHost implements StubServer.Host {

    public static final String IPTV_ORG = "iptv-org.github.io";
    public static final String GITHUB_RAW = "raw.githubusercontent.com";
    public static final String FREEBOX = "mafreebox.freebox.fr";
    public static final String LOGOS = "logos.example";
    public static final String EPG_HOST = "xmltvfr.fr";
    static final String EPG_PATH = "/xmltv/xmltv_tnt.xml";
    static final DateTimeFormatter XMLTV_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC);

    /** host + path -> file of data/. */
    private final Map<String, String> playlists = new LinkedHashMap<>();
    private final List<Map<String, Object>> epg = new ArrayList<>();
    private String streamHost = "tv-streams.example";
    private byte[] media;
    private Path dataDir;

    @Override
    public String id() {
        return "iptv";
    }

    @Override
    public List<String> names() {
        return List.of(IPTV_ORG, GITHUB_RAW, FREEBOX, LOGOS, EPG_HOST, streamHost);
    }

    @Override
    public boolean serves(String host, String path) {
        if (host.equals(GITHUB_RAW)) return playlists.containsKey(host + path);
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(StubServer.Context context) throws Exception {
        dataDir = context.dataDir;
        Map<String, Object> data = (Map<String, Object>) context.readJson("iptv.json");
        if (data.get("streamHost") != null) streamHost = String.valueOf(data.get("streamHost"));
        for (Object o : (List<Object>) data.getOrDefault("playlists", List.of())) {
            Map<String, Object> p = (Map<String, Object>) o;
            playlists.put(p.get("host") + String.valueOf(p.get("path")), String.valueOf(p.get("file")));
        }
        for (Object o : (List<Object>) data.getOrDefault("epg", List.of())) epg.add((Map<String, Object>) o);
        int seconds = data.get("mediaSeconds") == null ? 20 : ((Number) data.get("mediaSeconds")).intValue();
        byte[] tone = wav(seconds);
        media = HosterHost.mp4(java.util.Arrays.copyOfRange(tone, 44, tone.length));
    }

    @Override
    public Response handle(Request r) throws IOException {
        String file = playlists.get(r.host + r.path);
        if (file != null) {
            return Response.bytes("audio/x-mpegurl; charset=utf-8", Files.readAllBytes(dataDir.resolve(file)));
        }
        if (r.host.equals(streamHost) && r.path.startsWith("/live/")) return mediaResponse(r);
        if (r.host.equals(FREEBOX)) {
            if (r.path.equals("/freeboxtv/stream")) return mediaResponse(r);
            if (r.path.equals("/")) return Response.html(200, "<!doctype html><html><head><title>Freebox OS</title></head><body><h1>Freebox OS</h1></body></html>");
            return null;
        }
        if (r.host.equals(LOGOS) && r.path.toLowerCase().endsWith(".png")) {
            return Response.bytes("image/png", placeholderPng(r.path, 128, 72));
        }
        if (r.host.equals(EPG_HOST) && r.path.equals(EPG_PATH)) {
            return Response.bytes("application/xml; charset=utf-8", guide(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    /** The media file, whole or the byte range asked for. */
    private Response mediaResponse(Request r) {
        String range = r.header("range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).split("-", -1);
            try {
                long start = se[0].isEmpty() ? media.length - Long.parseLong(se[1]) : Long.parseLong(se[0]);
                long end = se[0].isEmpty() || se[1].isEmpty() ? media.length - 1 : Math.min(Long.parseLong(se[1]), media.length - 1);
                if (start < 0 || start >= media.length || end < start) {
                    return new Response(416, "video/mp4", new byte[0]).header("Content-Range", "bytes */" + media.length);
                }
                byte[] part = java.util.Arrays.copyOfRange(media, (int) start, (int) end + 1);
                return new Response(206, "video/mp4", part).header("Content-Range", "bytes " + start + "-" + end + "/" + media.length)
                        .header("Accept-Ranges", "bytes");
            } catch (NumberFormatException e) {
                // an unreadable range gets the whole file
            }
        }
        return Response.bytes("video/mp4", media).header("Accept-Ranges", "bytes");
    }

    /** XMLTV guide: the data's channels, hour-long programmes from 3 h before to 9 h after the current hour. */
    @SuppressWarnings("unchecked")
    String guide(long now) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE tv SYSTEM \"xmltv.dtd\">\n")
                .append("<tv source-info-name=\"stand-in\" generator-info-name=\"IptvHost\">\n");
        for (Map<String, Object> ch : epg) {
            sb.append("  <channel id=\"").append(StubServer.escapeHtml(String.valueOf(ch.get("id")))).append("\">\n");
            for (Object n : (List<Object>) ch.getOrDefault("names", List.of())) {
                sb.append("    <display-name>").append(StubServer.escapeHtml(String.valueOf(n))).append("</display-name>\n");
            }
            sb.append("    <icon src=\"http://").append(LOGOS).append("/iptv/").append(StubServer.escapeHtml(String.valueOf(ch.get("id")).replace(".fr", ""))).append(".png\"/>\n");
            sb.append("  </channel>\n");
        }
        long hour = now / 3_600_000L;
        int c = 0;
        for (Map<String, Object> ch : epg) {
            List<Object> titles = (List<Object>) ch.getOrDefault("titles", List.of());
            if (titles.isEmpty()) continue;
            for (long h = hour - 3; h < hour + 9; h++) {
                String title = String.valueOf(titles.get((int) Math.floorMod(h + c, titles.size())));
                sb.append("  <programme start=\"").append(XMLTV_TIME.format(Instant.ofEpochMilli(h * 3_600_000L)))
                        .append("\" stop=\"").append(XMLTV_TIME.format(Instant.ofEpochMilli((h + 1) * 3_600_000L)))
                        .append("\" channel=\"").append(StubServer.escapeHtml(String.valueOf(ch.get("id")))).append("\">\n")
                        .append("    <title lang=\"fr\">").append(StubServer.escapeHtml(title)).append("</title>\n")
                        .append("    <desc lang=\"fr\">Programme du stand-in.</desc>\n")
                        .append("  </programme>\n");
            }
            c++;
        }
        return sb.append("</tv>\n").toString();
    }

    /** A PCM WAV (8 kHz, 16 bit, mono) of a quiet 440 Hz tone. */
    static byte[] wav(int seconds) {
        int rate = 8000, samples = rate * seconds, dataLen = samples * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        for (int i = 0; i < samples; i++) b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 3000));
        return b.array();
    }

    /** A small PNG of one solid colour (taken from the seed), for logos and posters. */
    public static byte[] placeholderPng(String seed, int width, int height) {
        int hash = seed.hashCode();
        int r = 64 + (hash & 0x7f), g = 64 + ((hash >> 8) & 0x7f), bl = 64 + ((hash >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(bl);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    @Override
    public Response admin(String action, Request r) {
        switch (action) {
            case "playlists":
                return Response.json(Map.of("ok", true, "playlists", playlists, "streamHost", streamHost, "mediaBytes", media.length));
            case "epg":
                return Response.bytes("application/xml; charset=utf-8", guide(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
            default:
                return null;
        }
    }
}
