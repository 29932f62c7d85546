package app.cynovan;

import android.util.Log;

import app.ui.ActionRunnable;
import app.ui.CynoVanLogger;
import app.ui.FilmListCallback;
import app.ui.SearchResultCallback;
import app.ui.SourceSearchKt;

import com.ixvevel.cerystreamv2.sources.HosterResult;
import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Source French-Stream (site DLE) : recherche AJAX, recherche par acteur (xfsearch), catalogues
 * paginés, genres, épisodes par news id et lecteurs d'une page film.
 */
public final class CynoVanSource implements Resolver {

    public static final String BASE_URL = "https://french-stream.one/";
    public static final String USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:123.0) Gecko/20100101 Firefox/123.0";
    /** Pages read for one genre catalogue, as for the latest additions. */
    public static final int GENRE_MAX_PAGES = 30;
    /** Pages read for one actor on xfsearch. */
    public static final int ACTOR_MAX_PAGES = 5;
    /** A full catalogue page holds 18 entries; a shorter one is the last. */
    public static final int PAGE_SIZE = 18;
    /** News pages are named "<id>-<slug>.html", the id being the DLE news id. */
    public static final Pattern NEWS_ID_PATTERN = Pattern.compile("/(\\d+)-[^/?#]*\\.html");

    /** Held by CynoVanSearchTask around each actor search, so they run one at a time. */
    public final Object lock = new Object();

    @Override
    public final String getName() {
        return "French-Stream";
    }

    @Override
    public final void getHosters(String url, SearchResultCallback callback) {
        // The page is read on its own thread; the callback is invoked from that thread.
        new Thread(new ActionRunnable(url, this, callback, 8)).start();
    }

    public final String resolveBaseUrl() {
        return BASE_URL;
    }

    public static String sourceName(String url) {
        return SourceSearchKt.getSourceName(url);
    }

    /**
     * GET with the browser user agent and the site as referrer. Any failure, an HTTP error status
     * included, gives null.
     */
    public static Document fetchPosterDocument(String url) {
        try {
            return Jsoup.connect(url).userAgent(USER_AGENT).referrer(BASE_URL).timeout(15000).get();
        } catch (Exception e) {
            Log.w("CynoVan", "fetch " + url + ": " + e.getMessage());
            return null;
        }
    }

    /** Title search on its own thread; results go through searchOrKeep before the callback. */
    public final void search(String query, Function2 logger, Function1 callback) {
        new Thread(new CynoVanSearchTask(logger, query, this, new SearchResultCallback(callback, this, logger, 20))).start();
    }

    /**
     * Drops the entries that are not news pages of the site (the "all results" link of the AJAX
     * search, menu links). When that would leave nothing, the list is kept as it is.
     */
    public static List searchOrKeep(CynoVanSource site, List results, Function2 logger) {
        ArrayList<SearchResult> kept = new ArrayList<>();
        for (Object item : results) {
            SearchResult result = (SearchResult) item;
            if (extractNewsId(result.getUrl()) != null && !result.getTitle().trim().isEmpty()) {
                kept.add(result);
            }
        }
        if (kept.isEmpty() || kept.size() == results.size()) {
            return results;
        }
        if (logger != null) {
            logger.invoke("INFO", "Filtre " + site.getName() + ": " + results.size() + " → " + kept.size() + " résultat(s)");
        }
        return kept;
    }

    /**
     * The site sets dle_login_hash in an inline script of every page; the AJAX search wants it as
     * user_hash. Null when the page cannot be read or has no hash.
     */
    public final String fetchLoginHash(Function2 logger) {
        Document home = fetchPosterDocument(resolveBaseUrl());
        if (home == null) {
            if (logger != null) logger.invoke("WARN", "Page d'accueil inaccessible: " + resolveBaseUrl());
            return null;
        }
        Matcher matcher = Pattern.compile("dle_login_hash\\s*=\\s*['\"]([^'\"]+)['\"]").matcher(home.html());
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Results of the AJAX search, in page order, one per URL. */
    public final ArrayList<SearchResult> parseSearchResults(Document doc) {
        return collectResults(doc, true);
    }

    /**
     * Entries of one catalogue page. With includeCovers false the posters are left empty.
     */
    public final ArrayList<SearchResult> parseCatalogHtml(String html, boolean includeCovers) {
        return collectResults(Jsoup.parse(html, resolveBaseUrl()), includeCovers);
    }

    /**
     * Reads the "short" cards of a listing; when a page has none, every link to a news page is
     * taken instead, with the title from its heading span, its text or its image.
     */
    private static ArrayList<SearchResult> collectResults(Element root, boolean withCovers) {
        ArrayList<SearchResult> results = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        Elements cards = root.select("div.short, article.short, div.search-item");
        if (!cards.isEmpty()) {
            for (Element card : cards) {
                Element link = card.selectFirst("a[href]");
                if (link == null) continue;
                String url = link.absUrl("href");
                Element titleEl = card.selectFirst(".short-title, .search-title, .searchheading, h2, h3");
                Element img = card.selectFirst("img");
                String title = titleEl != null ? titleEl.text().trim() : "";
                if (title.isEmpty() && img != null) title = img.attr("alt").trim();
                if (title.isEmpty()) title = link.attr("title").trim();
                addResult(results, seen, title, url, withCovers ? posterOf(img) : "", yearOf(card));
            }
            return results;
        }
        for (Element link : root.select("a[href]")) {
            String url = link.absUrl("href");
            if (extractNewsId(url) == null) continue;
            Element titleEl = link.selectFirst(".searchheading, .search-title");
            Element img = link.selectFirst("img");
            String title = titleEl != null ? titleEl.text().trim() : link.ownText().trim();
            if (title.isEmpty() && img != null) title = img.attr("alt").trim();
            addResult(results, seen, title, url, withCovers ? posterOf(img) : "", yearOf(link));
        }
        return results;
    }

    private static void addResult(ArrayList<SearchResult> results, Set<String> seen, String title, String url, String thumb, int year) {
        // The first card with a given URL wins; cards without a title or a web URL are skipped.
        if (title.isEmpty() || !url.startsWith("http") || !seen.add(url)) return;
        results.add(new SearchResult(title, url, thumb, year));
    }

    private static String posterOf(Element img) {
        if (img == null) return "";
        String poster = img.absUrl("data-src");
        return poster.isEmpty() ? img.absUrl("src") : poster;
    }

    /** A year of 1900 to 2099 in the card's year label, else 0. */
    private static int yearOf(Element card) {
        Element yearEl = card.selectFirst(".film-year, .short-year, .year, .date");
        if (yearEl == null) return 0;
        Matcher matcher = Pattern.compile("\\b((?:19|20)\\d{2})\\b").matcher(yearEl.text());
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    /**
     * Page 1 is the listing URL itself, later pages follow the DLE form "page/N/". A blank listing
     * URL stands for the category under the site root.
     */
    public final String buildPageUrl(String pageUrl, int page, String category) {
        String base = pageUrl;
        if (base == null || base.trim().isEmpty()) {
            base = resolveBaseUrl() + category + "/";
        }
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return page <= 1 ? base : base + "page/" + page + "/";
    }

    /**
     * Finds the element whose own text is the heading (exactly, ignoring case) and reads the
     * links of the first following block that has some, else of its parent.
     */
    public final List<GenreResult> parseGenres(Document doc, String heading) {
        ArrayList<GenreResult> genres = new ArrayList<>();
        Element header = null;
        for (Element element : doc.getAllElements()) {
            if (element.ownText().trim().equalsIgnoreCase(heading)) {
                header = element;
                break;
            }
        }
        if (header == null) return genres;
        Element block = header.nextElementSibling();
        while (block != null && block.select("a[href]").isEmpty()) {
            block = block.nextElementSibling();
        }
        if (block == null) block = header.parent();
        if (block == null) return genres;
        Set<String> seen = new LinkedHashSet<>();
        for (Element link : block.select("a[href]")) {
            String name = link.text().trim();
            String url = link.absUrl("href");
            if (!name.isEmpty() && url.startsWith("http") && seen.add(url)) {
                genres.add(new GenreResult(name, url));
            }
        }
        return genres;
    }

    /** A film genre listing "…/films/<genre>/" has its series twin under "…/series/<genre>/". */
    public final String toSeriesUrl(String url) {
        return url.contains("/films/") ? url.replaceFirst("/films/", "/series/") : url;
    }

    /**
     * Progressive genre catalogue on its own thread. onProgress gets the growing list after each
     * page, onDone the final one.
     */
    public final void loadGenre(String url, boolean forSeries, CynoVanLogger logger, FilmListCallback onProgress, FilmListCallback onDone) {
        new Thread(new SearchPagesTask(GENRE_MAX_PAGES, this, url, forSeries ? "series" : "films", logger,
                forSeries ? "genre séries" : "genre films", true, true,
                new ResultsForwarder(true, this, logger, onProgress, 0),
                new ResultsForwarder(true, this, logger, onDone, 1))).start();
    }

    /** Paginated catalogue read on its own thread; callback gets the whole list at the end. */
    public final void fetchMultiPage(String pageUrl, String category, String logLabel, boolean includeCovers, int maxPages, boolean retryHomeOnEmpty, Function2 logger, Function1 callback) {
        new Thread(new SearchPagesTask(maxPages, this, pageUrl, category, logger, logLabel, includeCovers,
                retryHomeOnEmpty, null, callback)).start();
    }

    /**
     * Films and series of an actor, from the xfsearch listing of the site. Runs on the caller's
     * thread and always ends with one call to callback.
     */
    public final void searchByActor(String actor, Function2 logger, Function1 callback) throws Exception {
        String listUrl = resolveBaseUrl() + "xfsearch/actors/" + URLEncoder.encode(actor, "UTF-8") + "/";
        if (logger != null) logger.invoke("INFO", "Recherche acteur '" + actor + "': " + listUrl);
        ArrayList<SearchResult> results = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (int page = 1; page <= ACTOR_MAX_PAGES; page++) {
            Document doc = fetchPosterDocument(buildPageUrl(listUrl, page, ""));
            if (doc == null) break;
            ArrayList<SearchResult> pageResults = collectResults(doc, true);
            for (SearchResult result : pageResults) {
                if (seen.add(result.getUrl())) results.add(result);
            }
            if (pageResults.size() < PAGE_SIZE) break;
        }
        if (logger != null) logger.invoke("INFO", results.size() + " résultat(s) pour l'acteur '" + actor + "'");
        callback.invoke(results);
    }

    /** The DLE news id in a page URL, or null when the URL has none. */
    public static String extractNewsId(String url) {
        if (url == null) return null;
        Matcher matcher = NEWS_ID_PATTERN.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Episode data of a series season: "vf" and "vostfr" map each episode number to its players
     * (name → URL), "info" to its details. Null on any failure.
     */
    public final JSONObject fetchEpisodeData(String newsId) {
        try {
            String url = resolveBaseUrl() + "engine/ajax/controller.php?mod=episodes&news_id=" + URLEncoder.encode(newsId, "UTF-8");
            Connection.Response response = Jsoup.connect(url).userAgent(USER_AGENT).referrer(resolveBaseUrl())
                    .header("X-Requested-With", "XMLHttpRequest").timeout(15000)
                    .ignoreContentType(true).ignoreHttpErrors(true).execute();
            String body = response.body();
            if (response.statusCode() < 200 || response.statusCode() >= 300 || body == null || body.trim().isEmpty()) {
                Log.w("CynoVan", "episodes news_id=" + newsId + " HTTP " + response.statusCode());
                return null;
            }
            return new JSONObject(body);
        } catch (Exception e) {
            Log.e("CynoVan", "fetchEpisodeData error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Players of a film page: every element carrying a data-url (its data-lang or VF as language)
     * and every iframe, web URLs only, one per URL.
     */
    public final List<HosterResult> parseHosters(Document doc, String pageUrl) {
        ArrayList<HosterResult> hosters = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Element player : doc.select("[data-url]")) {
            String lang = player.attr("data-lang").trim();
            addHoster(hosters, seen, player.absUrl("data-url"), player.text().trim(),
                    lang.isEmpty() ? "VF" : lang.toUpperCase(Locale.ROOT), pageUrl);
        }
        for (Element frame : doc.select("iframe[src]")) {
            addHoster(hosters, seen, frame.absUrl("src"), "", "VF", pageUrl);
        }
        return hosters;
    }

    private void addHoster(ArrayList<HosterResult> hosters, Set<String> seen, String url, String label, String lang, String pageUrl) {
        if (!url.startsWith("http") || !seen.add(url)) return;
        String host;
        try {
            host = new URL(url).getHost();
        } catch (Exception e) {
            host = "unknown";
        }
        if (host.startsWith("www.")) host = host.substring(4);
        // Links back to the site itself (menus, trailers page) are not players.
        if (BASE_URL.contains("//" + host + "/")) return;
        String name = label.isEmpty() ? host : label;
        hosters.add(new HosterResult(url, host, name + " (" + lang + ")", lang, "HD", pageUrl, getName()));
    }
}
