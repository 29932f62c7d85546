package app.cynovan;

import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Programme guide of the French TNT channels (XMLTV): keeps, for each channel, the title of the
 * programme on air when the guide was read.
 */
public final class XmltvEpgLoader {

    public static final String EPG_URL = "https://xmltvfr.fr/xmltv/xmltv_tnt.xml";

    /** True once a load has succeeded. */
    public static volatile boolean loaded;
    /** True while a load is running. */
    public static volatile boolean refreshing;
    /**
     * Title on air, keyed like the channel rows look it up: cleaned display name, lower-cased
     * with the French locale, trimmed.
     */
    public static final Map<String, String> programsByChannel = new ConcurrentHashMap<>();

    /**
     * Downloads and reads the guide, then replaces programsByChannel. Returns the number of
     * channels with a programme on air. Throws on a network or XML error, leaving the previous
     * guide in place.
     */
    public static int loadPrograms() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(EPG_URL).openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(60000);
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:125.0) Gecko/20100101 Firefox/125.0");
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            conn.disconnect();
            throw new IllegalStateException("HTTP " + code);
        }
        Map<String, List<String>> namesById = new HashMap<>();
        Map<String, String> onAirById = new HashMap<>();
        long now = System.currentTimeMillis();
        try (InputStream in = conn.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            String channelId = null;
            String programmeId = null;
            boolean programmeOnAir = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("channel".equals(tag)) {
                        channelId = parser.getAttributeValue(null, "id");
                    } else if ("display-name".equals(tag) && channelId != null) {
                        List<String> names = namesById.get(channelId);
                        if (names == null) {
                            names = new ArrayList<>();
                            namesById.put(channelId, names);
                        }
                        names.add(parser.nextText());
                    } else if ("programme".equals(tag)) {
                        programmeId = parser.getAttributeValue(null, "channel");
                        long start = parseTime(parser.getAttributeValue(null, "start"));
                        long stop = parseTime(parser.getAttributeValue(null, "stop"));
                        programmeOnAir = start >= 0 && start <= now && (stop < 0 || now < stop);
                    } else if ("title".equals(tag) && programmeId != null) {
                        String title = parser.nextText().trim();
                        // The first title of a programme is kept; later ones are translations.
                        if (programmeOnAir && !title.isEmpty() && !onAirById.containsKey(programmeId)) {
                            onAirById.put(programmeId, title);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("channel".equals(parser.getName())) channelId = null;
                    else if ("programme".equals(parser.getName())) programmeId = null;
                }
            }
        } finally {
            conn.disconnect();
        }
        Map<String, String> byName = new HashMap<>();
        for (Map.Entry<String, String> entry : onAirById.entrySet()) {
            List<String> names = namesById.get(entry.getKey());
            if (names == null) continue;
            for (String name : names) {
                String key = PlaylistUtils.cleanChannelName(name).toLowerCase(Locale.FRENCH).trim();
                if (!key.isEmpty()) byName.put(key, entry.getValue());
            }
        }
        programsByChannel.putAll(byName);
        programsByChannel.keySet().retainAll(byName.keySet());
        return onAirById.size();
    }

    /** XMLTV time "yyyyMMddHHmmss +zzzz" (zone optional) in ms, or -1 when absent or unreadable. */
    private static long parseTime(String value) {
        if (value == null) return -1;
        String text = value.trim();
        try {
            if (text.length() > 14) {
                return new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(text).getTime();
            }
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
