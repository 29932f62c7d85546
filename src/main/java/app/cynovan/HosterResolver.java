package app.cynovan;

import android.util.Log;

import api.ApiSession;
import app.runtime.ResultHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import kotlin.jvm.functions.Function3;

import org.json.JSONObject;

/**
 * Turns a hoster link into a URL the player can open. Torrents (magnet or bare info hash) go
 * through Real-Debrid; any other link is either already a video file, or a player page whose
 * source (possibly p.a.c.k.e.r-packed) names the video.
 */
public final class HosterResolver {

    public static final HosterResolver INSTANCE = new HosterResolver();

    public static final String USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:120.0) Gecko/20100101 Firefox/120.0";
    /** Errors that mean the next torrent of the queue may be tried. */
    public static final String RD_REFUSED = "Real-Debrid: torrent refusé";
    public static final String RD_NOT_READY = "Real-Debrid: torrent non disponible";
    public static final String RD_NO_LINK = "Real-Debrid: aucun lien vidéo";
    /** Errors that no other torrent would cure. */
    public static final String RD_AUTH = "Real-Debrid: jeton refusé (HTTP 401)";
    public static final String RD_REQUIRED = "Real-Debrid requis pour lire les torrents";

    private static final Pattern BTIH_PATTERN = Pattern.compile("btih:([0-9a-zA-Z]+)");
    private static final Pattern HASH_PATTERN = Pattern.compile("^(?:[0-9a-fA-F]{40}|[A-Za-z2-7]{32})$");
    private static final Pattern VIDEO_PATTERN =
            Pattern.compile("((?:https?:)?//[^\"'\\s<>()]+?\\.(?:m3u8|mp4)(?:\\?[^\"'\\s<>()]*)?)", Pattern.CASE_INSENSITIVE);

    /**
     * Sends one resolver log line to the caller's sink as (level, tag, message); scope holds the
     * host being resolved and prefixes the message.
     */
    public static void logEvent(Function3 context, ResultHolder scope, String level, String message) {
        Object host = scope != null ? scope.value : null;
        String text = host != null ? "[" + host + "] " + message : message;
        Log.d("HosterResolver", level + " " + text);
        if (context != null) {
            context.invoke(level, "Resolver", text);
        }
    }

    /** The path (query left out) ends with a known video extension, HLS playlists included. */
    public static boolean isDirectVideoUrl(String url) {
        String path = url.toLowerCase(Locale.ROOT);
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        if (!path.startsWith("http")) return false;
        for (String extension : RealDebridApi.INSTANCE.getVIDEO_EXTENSIONS()) {
            if (path.endsWith(extension)) return true;
        }
        return false;
    }

    /** True for the Real-Debrid failures tied to one torrent, which another torrent may avoid. */
    public static boolean isRetryableError(String error) {
        return error != null
                && (error.startsWith(RD_REFUSED) || error.startsWith(RD_NOT_READY) || error.startsWith(RD_NO_LINK));
    }

    /** Lower-case info hash of a magnet link or of a bare hash, else the trimmed link itself. */
    public static String infoHash(String url) {
        String link = url.trim();
        Matcher btih = BTIH_PATTERN.matcher(link);
        if (btih.find()) return btih.group(1).toLowerCase(Locale.ROOT);
        if (HASH_PATTERN.matcher(link).matches()) return link.toLowerCase(Locale.ROOT);
        return link.toLowerCase(Locale.ROOT);
    }

    /**
     * Never throws: every failure comes back as a result with a null url and an error message.
     * token and useDebrid only matter for torrents.
     */
    public final HosterResolveResult resolve(String url, String host, String name, String token, String pageUrl, boolean useDebrid, Function3 logContext) {
        ResultHolder scope = new ResultHolder();
        scope.value = host;
        LogForwarder logger = new LogForwarder(logContext, scope, 0);
        logger.log("INFO", "Résolution " + name + " debrid=" + useDebrid + " url=" + take(url, 120));
        try {
            String link = url.trim();
            boolean torrent = link.toLowerCase(Locale.ROOT).startsWith("magnet:") || HASH_PATTERN.matcher(link).matches();
            if (torrent) {
                if (!useDebrid) {
                    return new HosterResolveResult(null, null, RD_REQUIRED, 2);
                }
                return resolveTorrent(link, token, logger);
            }
            if (isDirectVideoUrl(link)) {
                logger.log("INFO", "Lien vidéo direct");
                return new HosterResolveResult(link, refererHeaders(pageUrl), null, 4);
            }
            return resolvePlayerPage(link, pageUrl, host, logger);
        } catch (Exception e) {
            logger.log("ERROR", "Résolution: " + e.getMessage());
            return new HosterResolveResult(null, null, "Erreur de résolution " + host + ": " + e.getMessage(), 2);
        }
    }

    /**
     * addMagnet → conversion → file selection → download → unrestrict. A torrent Real-Debrid
     * refuses is blocklisted and removed from the account.
     */
    private HosterResolveResult resolveTorrent(String link, String token, LogForwarder logger) {
        String hash = infoHash(link);
        String magnet = link.toLowerCase(Locale.ROOT).startsWith("magnet:") ? link : "magnet:?xt=urn:btih:" + hash;
        ApiSession session = new ApiSession(token, logger);
        RealDebridApi rd = RealDebridApi.INSTANCE;
        String torrentId = rd.addMagnet(magnet, session, logger);
        if (torrentId == null) {
            if (session.statusCode == 401) {
                return new HosterResolveResult(null, null, RD_AUTH, 2);
            }
            HosterFilter.rdBlocklist.add(hash);
            String reason = session.lastError != null ? session.lastError : "HTTP " + session.statusCode;
            return new HosterResolveResult(null, null, RD_REFUSED + " (" + reason + ")", 2);
        }
        String error;
        JSONObject info = rd.waitForConversion(torrentId, session, logger);
        if (info == null) {
            error = RD_REFUSED + " (conversion)";
        } else if (!rd.selectFiles(torrentId, session, -1, info, logger)) {
            error = RD_REFUSED + " (sélection des fichiers)";
        } else {
            JSONObject ready = rd.waitForDownload(torrentId, session, logger);
            String file = ready != null ? rd.pickLink(ready) : null;
            String download = file != null ? rd.unrestrictLink(file, session, logger) : null;
            if (download != null) {
                logger.log("INFO", "Torrent débridé torrentId=" + torrentId);
                return new HosterResolveResult(download, null, null, 6);
            }
            error = ready == null ? RD_NOT_READY : RD_NO_LINK;
        }
        if (error.startsWith(RD_REFUSED)) {
            HosterFilter.rdBlocklist.add(hash);
        }
        rd.deleteTorrent(torrentId, session, logger);
        return new HosterResolveResult(null, null, error, 2);
    }

    /**
     * Reads the player page (referrer: the film page) and looks for an .m3u8 or .mp4 URL in it,
     * then in each packed script once unpacked. The player page becomes the video's Referer.
     */
    private HosterResolveResult resolvePlayerPage(String link, String pageUrl, String host, LogForwarder logger) throws Exception {
        FetchResult page = fetch(link, pageUrl);
        logger.log("INFO", "Page lecteur HTTP " + page.code + " len=" + page.html.length());
        if (page.code < 200 || page.code >= 300) {
            return new HosterResolveResult(null, null, "Lecteur " + host + " inaccessible (HTTP " + page.code + ")", 2);
        }
        String video = findVideoUrl(page.html);
        if (video == null) {
            List<String> scripts = PackerDecoder.extractScripts(page.html);
            logger.log("INFO", scripts.size() + " script(s) packé(s)");
            for (String script : scripts) {
                video = findVideoUrl(PackerDecoder.unpack(script));
                if (video != null) break;
            }
        }
        if (video == null) {
            return new HosterResolveResult(null, null, "Aucun flux vidéo trouvé sur " + host, 2);
        }
        logger.log("INFO", "Flux trouvé: " + take(video, 120));
        Map<String, String> headers = refererHeaders(page.finalUrl);
        if (page.cookies != null) headers.put("Cookie", page.cookies);
        return new HosterResolveResult(video, headers, null, 4);
    }

    private static String findVideoUrl(String text) {
        if (text == null) return null;
        Matcher matcher = VIDEO_PATTERN.matcher(text.replace("\\/", "/"));
        String mp4 = null;
        while (matcher.find()) {
            String found = matcher.group(1);
            if (found.startsWith("//")) found = "https:" + found;
            // An HLS playlist is preferred to a progressive file found earlier.
            if (found.toLowerCase(Locale.ROOT).contains(".m3u8")) return found;
            if (mp4 == null) mp4 = found;
        }
        return mp4;
    }

    private static Map<String, String> refererHeaders(String referer) {
        Map<String, String> headers = new LinkedHashMap<>();
        if (referer != null && !referer.trim().isEmpty()) headers.put("Referer", referer);
        headers.put("User-Agent", USER_AGENT);
        return headers;
    }

    /**
     * GET following redirects, with any certificate accepted (player hosts often serve broken
     * chains). Cookies set by the page are joined as one Cookie header value.
     */
    private static FetchResult fetch(String url, String referer) throws Exception {
        String current = url;
        for (int hop = 0; ; hop++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(current).openConnection();
            try {
            if (conn instanceof HttpsURLConnection) {
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[]{new CertTrustManager(0)}, null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
                ((HttpsURLConnection) conn).setHostnameVerifier((hostname, session) -> true);
            }
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            if (referer != null && !referer.trim().isEmpty()) conn.setRequestProperty("Referer", referer);
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null && hop < 5) {
                conn.disconnect();
                current = new URL(new URL(current), location).toString();
                continue;
            }
            StringBuilder cookies = new StringBuilder();
            List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
            if (setCookies != null) {
                for (String cookie : setCookies) {
                    if (cookies.length() > 0) cookies.append("; ");
                    int end = cookie.indexOf(';');
                    cookies.append(end >= 0 ? cookie.substring(0, end) : cookie);
                }
            }
            InputStream stream = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (stream != null) {
                try (InputStream in = stream) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) body.write(buffer, 0, read);
                }
            }
            conn.disconnect();
            return new FetchResult(new String(body.toByteArray(), StandardCharsets.UTF_8),
                    cookies.length() > 0 ? cookies.toString() : null, current, code);
            } finally {
                conn.disconnect();
            }
        }
    }

    private static String take(String text, int max) {
        return text.length() > max ? text.substring(0, max) : text;
    }
}
