package app.cynovan;

import android.util.Log;

import app.ui.ActionRunnable;
import app.ui.SearchResultCallback;

import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Source CineStream : page de recherche, pages film et lecteurs.
 */
public final class CineStreamSource implements Resolver {

    public static final String BASE_URL = "https://cinestream.info/";
    public static final String USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:125.0) Gecko/20100101 Firefox/125.0";

    @Override
    public final String getName() {
        return "CineStream";
    }

    @Override
    public final void getHosters(String url, SearchResultCallback callback) {
        // The film page and its players are read on their own thread.
        new Thread(new ActionRunnable(this, url, callback, 6)).start();
    }

    /**
     * Body of a GET with the site as referrer, or null when the request fails or the status is
     * not 2xx.
     */
    public final String fetchPage(String url) {
        try {
            Connection.Response response = Jsoup.connect(url).userAgent(USER_AGENT).referrer(BASE_URL)
                    .timeout(15000).ignoreContentType(true).ignoreHttpErrors(true).execute();
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                Log.w("CineStream", "fetchPage HTTP " + response.statusCode() + " " + url);
                return null;
            }
            return response.body();
        } catch (Exception e) {
            Log.e("CineStream", "fetchPage error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Every link of the page that holds a poster image is a result: the title is the image alt
     * (else the card heading), the year the first 19xx/20xx in the card. Links to the site root or
     * to the search page itself are skipped. A null page gives an empty list.
     */
    public static ArrayList<SearchResult> parseSearchResults(String html) {
        ArrayList<SearchResult> results = new ArrayList<>();
        if (html == null) return results;
        Document doc = Jsoup.parse(html, BASE_URL);
        Set<String> seen = new LinkedHashSet<>();
        Pattern yearPattern = Pattern.compile("\\b((?:19|20)\\d{2})\\b");
        for (Element link : doc.select("a[href]:has(img)")) {
            String url = link.absUrl("href");
            String path = url.startsWith(BASE_URL) ? url.substring(BASE_URL.length()) : "";
            if (path.isEmpty() || path.startsWith("search")) continue;
            Element img = link.selectFirst("img");
            String title = img.attr("alt").trim();
            Element card = link.parent() != null ? link.parent() : link;
            if (title.isEmpty()) {
                Element heading = card.selectFirst("h2, h3, .title");
                title = heading != null ? heading.text().trim() : "";
            }
            if (title.isEmpty() || !seen.add(url)) continue;
            String thumb = img.absUrl("data-src");
            if (thumb.isEmpty()) thumb = img.absUrl("src");
            Matcher matcher = yearPattern.matcher(card.text());
            int year = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
            results.add(new SearchResult(title, url, thumb, year));
        }
        return results;
    }
}
