/*
 * Finds films or series on a mirrored streaming site and extracts player links from it.
 * fetchSearchHtml probes the mirror list, records the first one that answers with result markup in
 * the shared volatile baseUrl, and then posts the site's search form using cookies taken from that
 * mirror's home page. parseSearchResults turns the returned HTML into SearchResult entries,
 * reading baseUrl to make relative links absolute, so it should run after a search has settled the
 * mirror. The resolve and extract helpers post ajax requests for episode or season players and
 * pull a playable URL out of the reply. addHosterResult and parseLanguageTag shape the final
 * HosterResult entries.
 */
package app.cynovan;

import kotlin.jvm.functions.Function2;
import app.ui.ActionRunnable;
import app.ui.SearchResultCallback;
import app.ui.TextHelpers;

import android.util.Log;

import com.ixvevel.cerystreamv2.sources.HosterResult;
import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Source DuLourd : recherche sur les miroirs du site et extraction des liens de lecteurs.
 */
public final class VideoProvider implements Resolver {

    /**
     * Order matters: the first entry is the starting mirror, and the rest are probed in this order
     * whenever a search runs.
     */
    public static final List<String> mirrorUrls = app.shared.StreamHelpers.listOfVarargs(new String[]{
            "https://www.dulourd.hair/",
            "https://dulourd.hair/",
            "https://www.dulourd.cash/",
            "https://www.dulourd.day/",
            "https://www.dulourd.boo/"});
    /**
     * Shared across threads and rewritten by fetchSearchHtml when a different mirror answers.
     * volatile makes the change visible to later parses and ajax calls on other threads.
     */
    public volatile String baseUrl = (String) app.collections.CollectionUtils.first(mirrorUrls);
    /**
     * Desktop browser identity sent with every request this class makes, including probes,
     * searches and ajax posts.
     */
    public final String userAgent =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:125.0) Gecko/20100101 Firefox/125.0";

    @Override public final String getName() { return "DuLourd"; }

    @Override
    public final void getHosters(String keyword, SearchResultCallback onComplete) {
        // The work runs on a new thread, so onComplete is invoked off the calling thread.
        new Thread(new ActionRunnable(this, keyword, onComplete, 7)).start();
    }


    public final String fetchSearchHtml(String keyword, Function2 logger) {
        // The current mirror is put last in the try order, so the other mirrors are probed first.
        // With the second mirror current, the order is mirrors 1, 3, 4, 5 and then 2.
        List<String> current = app.shared.StreamHelpers.singletonListOf(baseUrl);
        ArrayList<String> others = new ArrayList<>();
        for (String mirror : mirrorUrls) {
            if (!app.shared.StreamHelpers.areEqual(mirror, baseUrl)) {
                others.add(mirror);
            }
        }
        List<String> tryOrder = app.collections.CollectionUtils.plus(others, current);
        String workingBase = null;
        for (String mirror : tryOrder) {
            try {
                // Each probe fetches the mirror's home page. A mirror counts as working only with
                // a 2xx status and a page containing "movie-box" or "voir-series" markup, which
                // screens out parking or error pages that still answer 200.
                Connection.Response probe = buildConnection(mirror, mirror).execute();
                String html = probe.body() != null ? probe.body() : "";
                if (probe.statusCode() >= 200 && probe.statusCode() < 300
                        && (html.contains("movie-box") || app.text.StringUtils.contains(html, "voir-series", true))) {
                    workingBase = mirror;
                    if (!app.shared.StreamHelpers.areEqual(workingBase, baseUrl)) {
                        baseUrl = workingBase;
                        if (logger != null) logger.invoke("INFO", "Miroir DuLourd actif: " + workingBase);
                    }
                    // Stops at the first working mirror, so later mirrors are not contacted.
                    break;
                }
                if (logger != null) logger.invoke("WARN", "Miroir DuLourd KO " + mirror
                        + " (HTTP " + probe.statusCode() + ", len=" + html.length() + ")");
            } catch (Exception e) {
                if (logger != null) logger.invoke("WARN", "Miroir DuLourd KO " + mirror + ": " + e.getMessage());
            }
        }
        if (workingBase == null) {
            // When every probe fails, the search still goes ahead against the unchanged baseUrl
            // instead of giving up.
            if (logger != null) TextHelpers.reportViaCallback("Aucun miroir DuLourd OK — fallback ", baseUrl, logger, "WARN");
            workingBase = baseUrl;
        }

        try {
            // A fresh home-page request supplies session cookies that the search POST sends back
            // as a single header joined with "; ".
            Connection.Response homepage = buildConnection(workingBase, workingBase).execute();
            Map<String, String> cookies = homepage.cookies();
            String cookieHeader = app.collections.CollectionUtils.joinToString(cookies.entrySet(), "; ", null, null, ResultMapper.ENTRY_KEY_VALUE, 30);
            String enc = URLEncoder.encode(app.text.StringUtils.trim(keyword).toString(), "UTF-8");
            // Form fields of the site's search endpoint; only story varies and carries the
            // trimmed, URL-encoded keyword.
            String body = "do=search&subaction=search&search_start=0&full_search=0&result_from=1&story=" + enc;
            Connection.Response resp = Jsoup.connect(workingBase + "index.php?do=search")
                    .userAgent(userAgent)
                    .referrer(workingBase)
                    .header("Origin", app.text.StringUtils.trimEnd(workingBase, '/'))
                    .header("Cookie", cookieHeader)
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                    .header("Accept-Language", "fr,fr-FR;q=0.8,en-US;q=0.5,en;q=0.3")
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .requestBody(body).method(Connection.Method.POST)
                    .timeout(15000).ignoreContentType(true).ignoreHttpErrors(true)
                    .execute();

            String html = resp.body() != null ? resp.body() : "";
            if (logger != null) logger.invoke("INFO", "Recherche DuLourd HTTP " + resp.statusCode()
                    + " len=" + html.length() + " movie-box=" + (app.text.StringUtils.split(html, new String[]{"movie-box"}).size() - 1)
                    + " story='" + enc + "' base=" + workingBase);
            // A browser-challenge page is only logged. Its HTML is still returned and will
            // normally parse to no results.
            if (app.text.StringUtils.contains(html, "Just a moment", true) || app.text.StringUtils.contains(html, "cf-browser-verification", true)) {
                if (logger != null) logger.invoke("WARN", "DuLourd: page Cloudflare — résultats vides possibles");
            }
            // Blank bodies become null so callers treat them like a failed request.
            return app.text.StringUtils.isNullOrBlank(html) ? null : html;
        } catch (Exception e) {
            Log.e("DuLourd", "fetchSearchHtml error: " + e.getMessage());
            if (logger != null) TextHelpers.reportViaCallback("fetchSearchHtml: ", e.getMessage(), logger, "ERROR");
            return null;
        }
    }

    /**
     * HTTP errors are not thrown, so callers must check statusCode themselves. A null referrer
     * falls back to the current baseUrl.
     */
    public final Connection buildConnection(String url, String referrer) {
        Connection conn = Jsoup.connect(url).userAgent(userAgent)
                .referrer(referrer != null ? referrer : baseUrl)
                .timeout(15000)
                .ignoreContentType(true)
                .ignoreHttpErrors(true);
        return conn;
    }

    public final List parseSearchResults(String html, String filter, boolean seriesOnly) {
        // Null or blank HTML yields an empty list without touching baseUrl.
        if (html == null || app.text.StringUtils.isNullOrBlank(html)) return kotlin.collections.CollectionsKt.emptyList();
        String domain = app.text.StringUtils.trimEnd(baseUrl, '/');
        // Holds absolute result URLs added so far, so the same title appearing twice is kept once,
        // in first-seen order.
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        ArrayList<SearchResult> out = new ArrayList<>();

        try {
            Document doc = Jsoup.parse(html, baseUrl);
            Elements boxes = doc.select("article.movie-box");
            for (Element box : boxes) {
                Element link = box.selectFirst("a[href]");
                if (link == null) continue;
                String href = link.attr("href");
                Element img = box.selectFirst("img[data-src], img[src]");
                // The lazy-load attribute data-src is preferred, and src is used when it is absent
                // or blank.
                String poster = img != null ? img.attr("data-src") : null;
                if (poster == null || app.text.StringUtils.isNullOrBlank(poster)) {
                    poster = img != null ? img.attr("src") : null;
                    if (poster == null) poster = "";
                }
                String title = img != null ? img.attr("alt") : null;
                if (title == null || app.text.StringUtils.isNullOrBlank(title)) {
                    Element titleEl = box.selectFirst(".movie-title, .title, h2, h3");
                    title = titleEl != null ? titleEl.text() : null;
                    if (title == null) title = "";
                }
                Element yearEl = box.selectFirst(".icon-hd, [title=''], .year, .quality");
                String year = null;
                if (yearEl != null) {
                    String yearText = yearEl.text();
                    if (yearText != null) {
                        // Keeps a 4-digit year starting with 19 or 20 found in the badge text: "HD
                        // 2019" gives "2019", while "1080p" gives none.
                        app.text.RegexMatch yearMatch = new app.text.Regex("\\b(19|20)\\d{2}\\b").find(0, yearText);
                        if (yearMatch != null) year = yearMatch.getValue();
                    }
                }

                addSearchResult(this, seriesOnly, filter, domain, seen, out, href,
                        year != null ? year : "", poster, title);
            }
        } catch (Exception ignored) {}

        if (out.isEmpty()) {
            // First fallback when the DOM pass found nothing. Groups 1 to 4 are link, optional
            // year, data-src poster and alt title, matched across line breaks.
            app.text.Regex block = new app.text.Regex("<article class=\"movie-box.+?href=\"([^\"]+).+?(?:title=\"\">(\\d+)<.+?)?img[^>]+data-src=\"([^\"]+).+?alt=\"([^\"]+).+?", kotlin.text.RegexOption.DOT_MATCHES_ALL);
            Iterator<?> it = app.text.Regex.findAll(block, html).iterator();
            while (it.hasNext()) {
                app.text.RegexMatch r = (app.text.RegexMatch) it.next();
                addSearchResult(this, seriesOnly, filter, domain, seen, out,
                        (String) ((app.text.MatchGroups) r.getGroupValues()).get(1), (String) ((app.text.MatchGroups) r.getGroupValues()).get(2),
                        (String) ((app.text.MatchGroups) r.getGroupValues()).get(3), (String) ((app.text.MatchGroups) r.getGroupValues()).get(4));
            }
        }

        if (out.isEmpty()) {
            // Last-resort pattern: a link followed within 400 characters by an image with a src or
            // data-src and an alt. Year is left empty.
            app.text.Regex imgBlock = new app.text.Regex("href=\"([^\"]+)\"[^>]*>[\\s\\S]{0,400}?<img[^>]+(?:data-src|src)=\"([^\"]+)\"[^>]*alt=\"([^\"]+)\"", kotlin.text.RegexOption.IGNORE_CASE);
            Iterator<?> it2 = app.text.Regex.findAll(imgBlock, html).iterator();
            while (it2.hasNext()) {
                app.text.RegexMatch r2 = (app.text.RegexMatch) it2.next();
                addSearchResult(this, seriesOnly, filter, domain, seen, out,
                        (String) ((app.text.MatchGroups) r2.getGroupValues()).get(1), "",
                        (String) ((app.text.MatchGroups) r2.getGroupValues()).get(2), (String) ((app.text.MatchGroups) r2.getGroupValues()).get(3));
            }
        }

        return out;
    }

    public final String postForEmbed(String url, String body, String referer, String cookies) {
        try {
            String respBody = Jsoup.connect(url).userAgent(userAgent).referrer(referer)
                    .header("Cookie", cookies)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .header("Accept", "*/*")
                    .header("X-Requested-With", "XMLHttpRequest")
                    .requestBody(body).method(Connection.Method.POST)
                    .timeout(15000).ignoreContentType(true).ignoreHttpErrors(true)
                    .execute().body();
            // The reply body, whether a bare URL, an iframe snippet or other text, is reduced to
            // one URL by extractVideoUrl.
            return extractVideoUrl(respBody);
        } catch (Exception e) {
            Log.d("DuLourd", "postForEmbed fail " + url + ": " + e.getMessage());
            // Network or parsing failures give null, which resolveEpisodeUrl treats as "try the
            // next endpoint".
            return null;
        }
    }

    public final String resolveEpisodeUrl(String dataId, String xfield, String episodeUrl, String cookies) {
        // Two ajax endpoints tried in this order. The first one whose reply yields a URL wins, and
        // null means both failed.
        List<String> endpoints = app.shared.StreamHelpers.listOfVarargs(new String[]{
                TextHelpers.concatPair(baseUrl, "engine/ajax/controller.php?mod=getxfield"),
                TextHelpers.concatPair(baseUrl, "engine/ajax/getxfield.php")});
        String encId;
        String encXf;
        try {
            encId = URLEncoder.encode(dataId, "UTF-8");
            encXf = URLEncoder.encode(xfield, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this wrap only satisfies the checked-exception
            // rule.
            throw new RuntimeException(e);
        }
        String body = "id=" + encId + "&xfield=" + encXf + "&action=playEpisode";
        for (String url : endpoints) {
            String r = postForEmbed(url, body, episodeUrl, cookies);
            if (r != null) return r;
        }
        return null;
    }

    public final String resolveSeasonUrl(String dataId, String seriesEpId, String referer, String cookies) {
        String seriesApi = TextHelpers.concatPair(baseUrl, "engine/inc/serial/app/ajax/Season.php");
        String body;
        try {
            body = "id=" + URLEncoder.encode(dataId, "UTF-8")
                    + "&xfield=" + URLEncoder.encode(seriesEpId, "UTF-8")
                    + "&action=playEpisode";
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // Single endpoint with no fallback, unlike episode resolution. The reply is sent through
        // the same URL extraction.
        return postForEmbed(seriesApi, body, referer, cookies);
    }

    /**
     * Tries three steps in order: the whole trimmed body if it starts with "http", then the first
     * iframe src that starts with "http", then the first http(s) URL anywhere. That last match
     * stops at whitespace, quotes or angle brackets. Null when none applies.
     */
    public static String extractVideoUrl(String html) {
        String trimmed = app.text.StringUtils.trim(html).toString();
        if (app.text.StringUtils.startsWith(trimmed, "http", false)) return trimmed;

        app.text.Regex iframe = new app.text.Regex("<iframe[^>]+src=\"([^\"]+)", kotlin.text.RegexOption.IGNORE_CASE);
        app.text.RegexMatch m = iframe.find(0, trimmed);
        if (m != null) {
            String url = (String) ((app.text.MatchGroups) m.getGroupValues()).get(1);
            if (url != null && app.text.StringUtils.startsWith(app.text.StringUtils.trim(url).toString(), "http", false)) {
                return app.text.StringUtils.trim(url).toString();
            }
        }
        app.text.RegexMatch http = TextHelpers.newQuery("https?://[^\\s\"'<>]+", 0, trimmed);
        if (http != null) return http.getValue();
        return null;
    }

    public static String extractPlayerSection(String html) {
        // Start markers are checked in list order and the first one present wins, so the exact
        // list tag takes priority over looser class matches.
        List<String> startMarkers = app.shared.StreamHelpers.listOfVarargs(new String[]{
                "<ul class=\"player-list\">",
                "class=\"player-list\"",
                "class=\"lien"});
        for (String startMarker : startMarkers) {
            if (app.text.StringUtils.contains(html, startMarker, true)) {
                String section = app.text.StringUtils.substringAfter(html, startMarker, "");
                List<String> endMarkers = app.shared.StreamHelpers.listOfVarargs(new String[]{
                        "<div class=\"full-ser-keywords\">",
                        "class=\"tagstitle\"",
                        "class=\"footer"});
                List<Integer> positions = new ArrayList<>();
                for (String end : endMarkers) {
                    // Collects each end marker's position in the text after the start marker;
                    // markers not found are dropped.
                    int idx = app.text.StringUtils.indexOf(section, end, 0, false, 6);
                    Integer stored = idx >= 0 ? Integer.valueOf(idx) : null;
                    if (stored != null) positions.add(stored);
                }
                // Plus petite position de fin trouvée
                Integer cut = null;
                for (Integer position : positions) {
                    if (cut == null || cut.compareTo(position) > 0) cut = position;
                }
                // Cuts at the earliest end marker: with markers at 1200 and 800, the section keeps
                // 800 characters. With no end marker it is capped at 50000 characters.
                int endIdx = cut != null ? cut.intValue() : Math.min(section.length(), 50000);
                section = section.substring(0, endIdx);
                return section;
            }
        }
        // Without any start marker the full HTML is returned, so callers always get text to
        // search.
        return html;
    }

    public static boolean isSeriesUrl(String href) {
        // Lowercased first, so the substring markers match regardless of the link's case.
        String r = href.toLowerCase(Locale.ROOT);
        return app.text.StringUtils.contains(r, "voir-series", false)
                || app.text.StringUtils.contains(r, "series-gratos", false)
                || app.text.StringUtils.contains(r, "/series-", false)
                || app.text.StringUtils.contains(r, "serie-gratos", false)
                || app.text.StringUtils.contains(r, "-saison", false)
                || app.text.StringUtils.contains(r, "-episode", false);
    }

    public static final void addSearchResult(VideoProvider videoProvider, boolean seriesOnly, String filter, String domain, LinkedHashSet set, ArrayList list, String href, String year, String poster, String title) {
        String href2 = app.text.StringUtils.trim(href).toString();
        boolean isSeries = isSeriesUrl(href2);
        // In series mode, only series links are kept, and season or episode pages are rejected so
        // each show appears once.
        if (seriesOnly) {
            if (!isSeries || app.text.StringUtils.contains(href2, "-saison", false) || app.text.StringUtils.contains(href2, "-episode", false)) {
                return;
            }
        } else {
            String url = href2.toLowerCase(Locale.ROOT);
            // Otherwise a link must carry a film marker and no series marker. Links with neither
            // marker are dropped.
            boolean isFilm = app.text.StringUtils.contains(url, "/films-", false) || app.text.StringUtils.contains(url, "films-gratos", false) || app.text.StringUtils.contains(url, "/film/", false) || app.text.StringUtils.contains(url, "voir-films", false);
            if (isSeries || !isFilm) {
                return;
            }
        }

        String name = app.text.StringUtils.trim(title).toString();
        // Decodes the five HTML entities most common in titles, in order. "&amp;" goes first, so
        // "&amp;quot;" ends as "&quot;" and not as a quote mark.
        String name2 = app.text.StringUtils.replace(name, "&amp;", "&", false);
        String name3 = app.text.StringUtils.replace(name2, "&#039;", "'", false);
        String name4 = app.text.StringUtils.replace(name3, "&quot;", "\"", false);
        String name5 = app.text.StringUtils.replace(name4, "&lt;", "<", false);
        String name6 = app.text.StringUtils.replace(name5, "&gt;", ">", false);
        if (app.text.StringUtils.isNullOrBlank(name6)) return;

        String yearStr = app.text.StringUtils.trim(year).toString();
        // The year is appended only if the title does not already contain it in parentheses:
        // "Dune" with 2021 becomes "Dune (2021)", and "Dune (2021)" stays as is.
        if (!app.text.StringUtils.isNullOrBlank(yearStr) && !app.text.StringUtils.contains(name6, "(" + yearStr + ")", false)) {
            name6 = name6 + " (" + yearStr + ")";
        }
        // A blank filter keeps everything; otherwise FilmMatcher.titleMatches decides on the
        // year-suffixed title.
        if (!app.text.StringUtils.isNullOrBlank(filter) && !android.support.v4.media.session.FilmMatcher.titleMatches(name6, filter)) return;

        String url = app.text.StringUtils.startsWith(href2, "http", false) ? href2
                : TextHelpers.concatThree(domain, "/", app.text.StringUtils.trimStart(href2, '/'));
        // Deduplication runs on the final absolute URL, after filtering, so a link rejected above
        // does not block a later duplicate.
        if (!set.add(url)) return;

        String posterTrim = app.text.StringUtils.trim(poster).toString();
        String posterUrl = "";
        if (!app.text.StringUtils.isNullOrBlank(posterTrim)) {
            // Absolute posters are kept as they are. Root-relative ones are appended to the
            // domain, and others get a "/" in between. A blank poster stays "".
            if (app.text.StringUtils.startsWith(posterTrim, "http", false)) posterUrl = posterTrim;
            else if (app.text.StringUtils.startsWith(posterTrim, "/", false)) posterUrl = TextHelpers.concatPair(domain, posterTrim);
            else posterUrl = TextHelpers.concatThree(domain, "/", posterTrim);
        }

        Integer y = app.text.NumberParser.toIntOrNull(yearStr);
        // A missing or non-numeric year is stored as 0.
        int yearInt = y != null ? y.intValue() : 0;
        list.add(new SearchResult(name6, url, posterUrl, yearInt));
    }

    public static void addHosterResult(List out, java.util.Set seen, String url, String quality, String quoteFR, String lang) {
        // A URL already in seen is skipped, so each player link yields one result.
        if (!seen.add(url)) return;
        String host = "unknown";
        try {
            host = app.text.StringUtils.removePrefix("www.", new URL(url).getHost());
        } catch (Exception ignored) {}
        String q = quality.toUpperCase(Locale.ROOT);
        out.add(new HosterResult(url, host,
                host + " (" + q + ")", quality.toUpperCase(Locale.ROOT), app.text.StringUtils.isNullOrBlank(quoteFR) ? "HD" : quoteFR, lang, "DuLourd"));
    }

    public static kotlin.Pair<String, String> parseLanguageTag(String text) {
        // Splits at the last underscore: "player_vostfr" gives ("player", "VOSTFR"). An underscore
        // at index 0 or none at all returns the whole text with "VF".
        int lastIndexOf = app.text.StringUtils.lastIndexOf(text, '_', false, 6);
        if (lastIndexOf > 0) {
            String name = text.substring(0, lastIndexOf);
            String suffix = text.substring(lastIndexOf + 1);
            String language = suffix.toUpperCase(Locale.ROOT);
            return new kotlin.Pair(name, language);
        }
        return new kotlin.Pair(text, "VF");
    }

}
