/*
 * Loads live TV channel lists from M3U playlists. It holds a fixed catalogue of playlist sources
 * and a parser that turns playlist text into LiveTvChannel objects. Helpers clean channel names,
 * translate English group names into French labels, score streams and derive a tvg-id.
 * parsePlaylist walks the lines once, keeping the attributes of each #EXTINF line in a
 * PendingEntry until the next stream line consumes it. For a playlist with id "freebox" it also
 * rewrites stream hosts, fills in logos from an asset map kept in the shared
 * StreamHelpers.pendingMap, and defaults the country.
 */
package app.cynovan;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import app.shared.StreamHelpers;
import app.ui.TextHelpers;
import kotlin.text.Charsets;
import app.text.MatchGroups;
import app.text.Regex;
import app.text.RegexMatch;
import kotlin.text.RegexOption;
import app.text.StringUtils;
import kotlin.sequences.SequencesKt;
import kotlin.sequences.Sequence;
import app.iterables.CollectionSizes;
import app.collections.CollectionUtils;
import kotlin.collections.MapsKt;

public abstract class PlaylistUtils {
    /**
     * The built-in playlists that findPlaylist searches. Only the first two ask for grouping by
     * country, and none has the id "freebox" that turns on the special handling in parsePlaylist.
     */
    public static final List<Playlist> PLAYLISTS = StreamHelpers.listOfVarargs(new Playlist[]{
        new Playlist("world", "iptv-org — Monde", "https://iptv-org.github.io/iptv/index.m3u", "IPTV-org", "~13 000 chaînes", true),
        new Playlist("freetv", "HD fiable", "https://raw.githubusercontent.com/Free-TV/IPTV/master/playlist.m3u8", "Free-TV", "~1 900 chaînes HD", true),
        new Playlist("fra", "TV", "https://iptv-org.github.io/iptv/languages/fra.m3u", "IPTV-org", "~540 chaînes", false),
        new Playlist("fr", "iptv-org — France", "https://iptv-org.github.io/iptv/countries/fr.m3u", "IPTV-org", "~250 chaînes FR", false)
    });

    public static final ConcurrentHashMap<String, List<LiveTvChannel>> channelCache = new ConcurrentHashMap<>();

    /**
     * Matching is exact and case-sensitive: "News" becomes "Info" but "news" comes back unchanged.
     * A blank group becomes "Autre", and any other value passes through as is.
     */
    public static String translateGroup(String group) {
        StreamHelpers.checkParameterNotNull(group, "group");
        switch (group) {
            case "News": return "Info";
            case "Entertainment": return "Divertissement";
            case "Movies": return "Cinéma";
            case "Sports": return "Sport";
            case "Documentary": return "Documentaire";
            case "Kids": return "Jeunesse";
            case "Music": return "Musique";
            case "Religious": return "Religion";
            case "Legislative": return "Institutionnel";
            case "Shop": return "Shopping";
            case "General": return "Général";
            case "Education": return "Éducation";
            case "Culture": return "Culture";
            default: return StringUtils.isBlank(group) ? "Autre" : group;
        }
    }

    public static String cleanChannelName(String rawName) {
        StreamHelpers.checkParameterNotNull(rawName, "rawName");
        // Keeps only the text after the first comma of an #EXTINF-style line.
        String name = StringUtils.substringAfter(rawName, ',');
        Regex numberPrefix = new Regex("^\\d+\\s*-\\s*");
        // Quality tags such as "(HD)" or "(TNT)" are stripped only when the name starts with a
        // number and a dash, so "12 - Name (HD)" becomes "Name"; without that prefix the tags
        // stay.
        if (numberPrefix.containsMatchIn(StringUtils.trim(name).toString())) {
            String trimmedName = StringUtils.trim(name).toString();
            String withoutNumber = new Regex("^\\d+\\s*-\\s*").replace(trimmedName, "");
            name = StringUtils.trim(new Regex("\\s*\\((HD|TNT HD|TNT|standard|auto|bas débit|bas debit)\\)\\s*", RegexOption.IGNORE_CASE).replace(withoutNumber, "")).toString();
        }
        // Resolution tags and bracketed notes are always removed. For example, ",News 24 (720p)
        // [Geo-blocked]" ends as "News 24" after the final trim.
        Regex resolution = new Regex("\\(\\d+p[^)]*\\)", RegexOption.IGNORE_CASE);
        String withoutResolution = resolution.replace(name, "");
        Regex brackets = new Regex("\\[[^\\]]*\\]");
        return StringUtils.trim(brackets.replace(withoutResolution, "")).toString();
    }

    /**
     * Linear search that returns the first entry with an equal id, or null when none matches.
     */
    public static Playlist findPlaylist(String id) {
        for (Playlist playlist : PLAYLISTS) {
            if (StreamHelpers.equalsNullSafe(playlist.id, id)) {
                return playlist;
            }
        }
        return null;
    }

    /**
     * Blocking load of one playlist, for callers already off the main thread: the same download,
     * parsing and caching as the asynchronous load, with each log message passed to progress. A
     * failure gives an empty list.
     */
    public static List<LiveTvChannel> fetchChannels(Context context, Playlist playlist, String playlistId, kotlin.jvm.functions.Function1 progress) {
        // A one-element array lets the callback lambda replace the result; if the callback never
        // fires, the empty list is returned.
        final List[] loaded = {kotlin.collections.CollectionsKt.emptyList()};
        // The level argument is dropped, so only the message reaches progress.
        kotlin.jvm.functions.Function2 logger = (level, message) -> progress.invoke(message);
        kotlin.jvm.functions.Function1 callback = channels -> {
            loaded[0] = (List) channels;
            return kotlin.Unit.INSTANCE;
        };
        // run() is called directly, so all the work happens on the caller's thread, and loaded[0]
        // is read only after run() returns.
        new androidx.media3.exoplayer.audio.TaskRunnable(logger, playlist, context, playlistId, callback, 12).run();
        return loaded[0];
    }

    public static ArrayList parsePlaylist(String content, Playlist playlist, Context context) {
        List lines = SequencesKt.toList(StringUtils.lineSequence(content));
        ArrayList<LiveTvChannel> channels = new ArrayList<>();
        PendingEntry pendingEntry = null;
        boolean isFreebox = StreamHelpers.equalsNullSafe(playlist.id, "freebox");
        for (String rawLine : (List<String>) lines) {
            String line = StringUtils.trim(rawLine).toString();
            if (line.length() != 0) {
                if (!StringUtils.startsWith(line, "#EXTINF:", true)) {
                    if (!StringUtils.startsWith(line, "#", false) && pendingEntry != null) {
                        if (StringUtils.startsWith(line, "http://", true) || StringUtils.startsWith(line, "https://", true) || StringUtils.startsWith(line, "rtsp://", true)) {
                            // Freebox streams: point box addresses to its host name
                            if (isFreebox) {
                                line = StringUtils.replace(line, "212.27.38.253", "mafreebox.freebox.fr", false);
                                line = StringUtils.replace(line, "192.168.0.100", "mafreebox.freebox.fr", false);
                            }
                            String name = pendingEntry.name;
                            String logo = pendingEntry.logo;
                            if (isFreebox && context != null) {
                                StreamHelpers.checkParameterNotNull(logo, "rawLogo");
                                StreamHelpers.checkParameterNotNull(name, "channelName");
                                // Service id -> logo file map, loaded once from the bundled assets
                                if (StreamHelpers.pendingMap == null) {
                                    Map map;
                                    try {
                                        InputStream open = context.getAssets().open("freebox_logos.json");
                                        StreamHelpers.checkNotNullExpression(open, "open(...)");
                                        java.io.Reader inputStreamReader = new InputStreamReader(open, Charsets.UTF_8);
                                        BufferedReader bufferedReader = inputStreamReader instanceof BufferedReader ? (BufferedReader) inputStreamReader : new BufferedReader(inputStreamReader, 8192);
                                        try {
                                            JSONObject jsonObject = new JSONObject(StreamHelpers.readAllText(bufferedReader));
                                            Iterator<String> keys = jsonObject.keys();
                                            StreamHelpers.checkNotNullExpression(keys, "keys(...)");
                                            Sequence keySequence = CollectionSizes.asSequence(keys);
                                            map = new LinkedHashMap();
                                            Iterator keyIterator = keySequence.iterator();
                                            while (keyIterator.hasNext()) {
                                                Object key = keyIterator.next();
                                                map.put(key, jsonObject.getString((String) key));
                                            }
                                        } catch (Throwable th) {
                                            try {
                                                throw th;
                                            } catch (Throwable th2) {
                                                StreamHelpers.closeFinally(bufferedReader, th);
                                                throw th2;
                                            }
                                        }
                                        StreamHelpers.closeFinally(bufferedReader, null);
                                    } catch (Exception unused) {
                                        map = MapsKt.emptyMap();
                                    }
                                    StreamHelpers.pendingMap = map;
                                }
                                // Logo resolution for the "freebox" playlist works in order. A
                                // logo already starting with "http" (any case) is kept. A
                                // non-blank relative logo is rebuilt from a fixed base plus its
                                // last path segment. A blank logo is looked up by the stream's
                                // service number and, failing that, derived from the channel name.
                                if (!StringUtils.startsWith(logo, "http", true)) {
                                    if (!StringUtils.isBlank(logo)) {
                                        logo = TextHelpers.concatTwo("http://logos.example/programmes/kodi/M3U/FreeboxTV/logos/", StringUtils.substringAfterLast(logo, '/'));
                                    } else {
                                        Map logoMap = StreamHelpers.pendingMap;
                                        String logoFile = null;
                                        if (logoMap != null) {
                                            // Group 1 captures the digits of a service query
                                            // parameter, so "...?service=201&..." gives the key
                                            // "201". With no match, the lookup key is null and
                                            // nothing is found.
                                            RegexMatch serviceMatch = TextHelpers.newQuery("[?&]service=(\\d+)", 0, line);
                                            logoFile = (String) logoMap.get(serviceMatch != null ? (String) ((MatchGroups) serviceMatch.getGroupValues()).get(1) : null);
                                        }
                                        if (logoFile != null) {
                                            logo = "http://logos.example/programmes/kodi/M3U/FreeboxTV/logos/".concat(logoFile);
                                        } else {
                                            // Builds a slug from the name. A leading "N - " number
                                            // and any quality tag are dropped (unlike
                                            // cleanChannelName, the tags go even without the
                                            // number). The result is uppercased in the French
                                            // locale, "+" becomes "PLUS", apostrophes go, É and È
                                            // become E, and spaces become dashes. For example, "5
                                            // - M+ Info (HD)" gives "MPLUS-INFO" and the file
                                            // "MPLUS-INFO.SD.png".
                                            String trimmedName = StringUtils.trim(name).toString();
                                            Regex numberPrefix = new Regex("^\\d+\\s*-\\s*");
                                            String withoutNumber = numberPrefix.replace(trimmedName, "");
                                            String baseName = StringUtils.trim(new Regex("\\s*\\((HD|TNT HD|TNT|standard|auto|bas débit|bas debit)\\)\\s*", RegexOption.IGNORE_CASE).replace(withoutNumber, "")).toString();
                                            Locale locale = Locale.FRENCH;
                                            StreamHelpers.checkNotNullExpression(locale, "FRENCH");
                                            String upperCase = baseName.toUpperCase(locale);
                                            StreamHelpers.checkNotNullExpression(upperCase, "toUpperCase(...)");
                                            String slug = StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(upperCase, "+", "PLUS", false), "'", "", false), "É", "E", false), "È", "E", false), " ", "-", false);
                                            // A blank slug, as from a name that was only "12 - ",
                                            // leaves no logo.
                                            if (StringUtils.isBlank(slug)) {
                                                logo = null;
                                            } else {
                                                logo = TextHelpers.concatThree("http://logos.example/programmes/kodi/M3U/FreeboxTV/logos/", slug, ".SD.png");
                                            }
                                        }
                                    }
                                }
                                // For the "freebox" playlist, a missing logo is stored as an empty
                                // string rather than null.
                                if (logo == null) {
                                    logo = "";
                                }
                            }
                            String group = pendingEntry.group;
                            String sourceLabel = playlist.sourceLabel;
                            String country = pendingEntry.country;
                            // A blank country falls back to "fr" for the "freebox" playlist and to
                            // an empty string otherwise.
                            if (StringUtils.isBlank(country)) {
                                country = isFreebox ? "fr" : "";
                            }
                            // The stream line, after any host rewrite, becomes the channel URL,
                            // and the playlist's sourceLabel is copied onto the channel.
                            LiveTvChannel liveTvChannel = new LiveTvChannel(name, line, group, logo, sourceLabel, country, pendingEntry.tvgId);
                            channels.add(liveTvChannel);
                        }
                        // The pending entry is dropped after any non-comment line, so a stray
                        // non-URL line between #EXTINF and its URL loses that entry.
                        pendingEntry = null;
                    }
                } else {
                    Regex groupRegex = new Regex("group-title=\"([^\"]*)\"", RegexOption.IGNORE_CASE);
                    RegexMatch groupMatch = groupRegex.find(0, line);
                    String groupTitle;
                    String firstGroup;
                    // Only the first ";"-separated value of group-title is kept, trimmed:
                    // group-title="News;Kids" gives "News", and a missing attribute gives an empty
                    // group.
                    String group = (groupMatch == null || (groupTitle = (String) ((MatchGroups) groupMatch.getGroupValues()).get(1)) == null || (firstGroup = (String) CollectionUtils.firstOrNull(StringUtils.split(groupTitle, new char[]{';'}))) == null) ? null : StringUtils.trim(firstGroup).toString();
                    if (group == null) {
                        group = "";
                    }
                    // A missing tvg-logo, tvg-id or tvg-name attribute each becomes an empty
                    // string, never null.
                    Regex logoRegex = new Regex("tvg-logo=\"([^\"]*)\"", RegexOption.IGNORE_CASE);
                    RegexMatch logoMatch = logoRegex.find(0, line);
                    String logoValue = logoMatch == null ? null : (String) ((MatchGroups) logoMatch.getGroupValues()).get(1);
                    String logo = logoValue == null ? "" : logoValue;
                    Regex idRegex = new Regex("tvg-id=\"([^\"]*)\"", RegexOption.IGNORE_CASE);
                    RegexMatch idMatch = idRegex.find(0, line);
                    String idValue = idMatch == null ? null : (String) ((MatchGroups) idMatch.getGroupValues()).get(1);
                    String tvgId = idValue == null ? "" : idValue;
                    Regex tvgNameRegex = new Regex("tvg-name=\"([^\"]*)\"", RegexOption.IGNORE_CASE);
                    RegexMatch tvgNameMatch = tvgNameRegex.find(0, line);
                    String tvgNameValue = tvgNameMatch == null ? null : (String) ((MatchGroups) tvgNameMatch.getGroupValues()).get(1);
                    String tvgName = tvgNameValue == null ? "" : tvgNameValue;
                    // Country code taken from the tvg-id suffix, else from tvg-country
                    Regex idCountryRegex = new Regex("\\.([a-z]{2})@", RegexOption.IGNORE_CASE);
                    // tvg-id="Channel.fr@SD" yields "fr". The pattern needs a dot, two letters and
                    // "@", so "Channel.fr" without a suffix falls through to tvg-country.
                    RegexMatch idCountryMatch = idCountryRegex.find(0, tvgId);
                    String country = "";
                    String idCountry;
                    if (idCountryMatch == null || (idCountry = (String) ((MatchGroups) idCountryMatch.getGroupValues()).get(1)) == null) {
                        // tvg-country must be exactly two letters: "FR" becomes "fr", but a list
                        // such as "FR;BE" does not match and the country stays empty.
                        Regex countryRegex = new Regex("tvg-country=\"([a-z]{2})\"", RegexOption.IGNORE_CASE);
                        RegexMatch countryMatch = countryRegex.find(0, line);
                        String attrCountry = countryMatch == null ? null : (String) ((MatchGroups) countryMatch.getGroupValues()).get(1);
                        if (attrCountry != null) {
                            country = attrCountry.toLowerCase(Locale.ROOT);
                            StreamHelpers.checkNotNullExpression(country, "toLowerCase(...)");
                        }
                    } else {
                        String lowerCase = idCountry.toLowerCase(Locale.ROOT);
                        StreamHelpers.checkNotNullExpression(lowerCase, "toLowerCase(...)");
                        country = lowerCase;
                    }
                    // The display name is the text after the first comma. When that is blank,
                    // tvg-name is used, and failing that "Chaîne N", where N is one more than the
                    // channels already added, so dropped entries do not advance N.
                    String channelName = StringUtils.trim(StringUtils.substringAfter(line, ',')).toString();
                    if (StringUtils.isBlank(channelName)) {
                        if (StringUtils.isBlank(tvgName)) {
                            channelName = TextHelpers.concatInt("Chaîne ", channels.size() + 1);
                        } else {
                            channelName = tvgName;
                        }
                    }
                    pendingEntry = new PendingEntry(channelName, group, logo, country, tvgId, tvgName);
                }
            }
        }
        return channels;
    }

    public static final int priorityScore(LiveTvChannel liveTvChannel) {
        int score = StringUtils.contains(liveTvChannel.tvgId, "@HD", true) ? 100 : 0;
        if (StringUtils.contains(liveTvChannel.tvgId, "@FHD", true)) {
            score += 120;
        }
        String name = liveTvChannel.name;
        if (StringUtils.contains(name, "1080", true)) {
            score += 50;
        } else if (StringUtils.contains(name, "720", true)) {
            score += 30;
        } else if (StringUtils.contains(name, "576", true)) {
            score += 10;
        }
        if (StringUtils.containsText(liveTvChannel.country, "fr")) {
            score += 20;
        }
        return StringUtils.contains(name, "geo-block", true) ? score - 40 : score;
    }

    /**
     * Returns the trimmed tvg-id part before "@", so "Channel.fr@SD" gives "Channel.fr". Only when
     * that is blank is an id guessed: the cleaned name, lowercased in the French locale, is
     * matched against a fixed prefix table, and an unmatched name gives an empty string.
     */
    public static final String tvgId(LiveTvChannel liveTvChannel) {
        String id;
        String tvgBase = StringUtils.trim(StringUtils.substringBefore(liveTvChannel.tvgId, "@")).toString();
        if (!StringUtils.isBlank(tvgBase)) {
            return tvgBase;
        }
        String cleanName = cleanChannelName(liveTvChannel.name);
        Locale locale = Locale.FRENCH;
        StreamHelpers.checkNotNullExpression(locale, "FRENCH");
        String lowerCase = cleanName.toLowerCase(locale);
        StreamHelpers.checkNotNullExpression(lowerCase, "toLowerCase(...)");
        // Order matters here: the series variant must be tested before the bare prefix it shares,
        // or such names would get the general id.
        if (StringUtils.startsWith(lowerCase, "tf1", false) && (StringUtils.contains(lowerCase, "serie", false) || StringUtils.contains(lowerCase, "série", false))) {
            id = "TF1SeriesFilms.fr";
        } else {
            if (StringUtils.startsWith(lowerCase, "tf1", false)) {
                id = "TF1.fr";
            } else if (StringUtils.startsWith(lowerCase, "france 2", false)) {
                id = "France2.fr";
            } else if (StringUtils.startsWith(lowerCase, "france 3", false)) {
                id = "France3.fr";
            } else if (StringUtils.startsWith(lowerCase, "canal+", false) && !StringUtils.contains(lowerCase, "cinema", false) && !StringUtils.contains(lowerCase, "sport", false) && !StringUtils.contains(lowerCase, "family", false) && !StringUtils.contains(lowerCase, "foot", false)) {
                id = "CanalPlus.fr";
            } else if (StringUtils.startsWith(lowerCase, "france 5", false)) {
                id = "France5.fr";
            } else if (StreamHelpers.equalsNullSafe(lowerCase, "m6") || StringUtils.startsWith(lowerCase, "m6 ", false)) {
                id = "M6.fr";
            } else if (StringUtils.startsWith(lowerCase, "arte", false)) {
                id = "Arte.fr";
            } else if (StringUtils.startsWith(lowerCase, "w9", false)) {
                id = "W9.fr";
            } else if (StringUtils.startsWith(lowerCase, "tmc", false)) {
                id = "TMC.fr";
            } else if (StringUtils.startsWith(lowerCase, "tfx", false)) {
                id = "TFX.fr";
            } else if (StringUtils.contains(lowerCase, "nrj 12", false) || StringUtils.contains(lowerCase, "nrj12", false)) {
                id = "NRJ12.fr";
            } else if (StringUtils.startsWith(lowerCase, "lcp", false)) {
                id = "LCP.fr";
            } else if (StringUtils.contains(lowerCase, "public sénat", false) || StringUtils.contains(lowerCase, "public senat", false)) {
                id = "PublicSenat.fr";
            } else if (StringUtils.startsWith(lowerCase, "france 4", false)) {
                id = "France4.fr";
            } else if (StringUtils.startsWith(lowerCase, "bfm tv", false)) {
                id = "BFMTV.fr";
            } else if (StringUtils.startsWith(lowerCase, "cnews", false)) {
                id = "CNews.fr";
            } else if (StringUtils.startsWith(lowerCase, "c star", false) || StringUtils.startsWith(lowerCase, "cstar", false)) {
                id = "CStar.fr";
            } else if (StringUtils.startsWith(lowerCase, "gulli", false)) {
                id = "Gulli.fr";
            } else if (StringUtils.startsWith(lowerCase, "l'equipe", false) || StringUtils.startsWith(lowerCase, "l'équipe", false)) {
                id = "LEquipe.fr";
            } else if (StringUtils.startsWith(lowerCase, "6ter", false)) {
                id = "6ter.fr";
            } else if (StringUtils.startsWith(lowerCase, "rmc story", false)) {
                id = "RMCStory.fr";
            } else if (StringUtils.startsWith(lowerCase, "rmc decouverte", false) || StringUtils.startsWith(lowerCase, "rmc découverte", false)) {
                id = "RMCDecouverte.fr";
            } else if (StringUtils.startsWith(lowerCase, "cherie 25", false) || StringUtils.startsWith(lowerCase, "chérie 25", false)) {
                id = "Cherie25.fr";
            } else if (StringUtils.startsWith(lowerCase, "lci", false)) {
                id = "LCI.fr";
            } else {
                id = StringUtils.startsWith(lowerCase, "franceinfo", false) ? "Franceinfo.fr" : "";
            }
        }
        return id;
    }
}
