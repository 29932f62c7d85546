/*
 * Search source that scrapes listing pages from movix.bet. getHosters hands the query and callback
 * to an ActionRunnable on a new thread, and buildRequest prepares the Jsoup connection used for
 * fetching. parseMovies and parseSeries match the same card regex over the HTML and keep cards by
 * category text. They turn relative links and posters into absolute URLs, drop duplicate URLs, and
 * return SearchResult lists.
 */
package app.cynovan;

import app.ui.ActionRunnable;
import app.ui.SearchResultCallback;
import app.ui.TextHelpers;

import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public final class MovixSource implements Resolver {
    @Override
    public final String getName() {
        return "Movix";
    }

    @Override
    public final void getHosters(String query, SearchResultCallback callback) {
        // Returns at once. The work runs on a freshly started thread, so the caller is never
        // blocked.
        new Thread(new ActionRunnable(this, query, callback, 9)).start();
    }

    public static Connection buildRequest(String url) {
        Connection connection = Jsoup.connect(url);
        // Because content type and HTTP errors are ignored, non-HTML bodies and 4xx/5xx responses
        // come back as responses instead of exceptions. The timeout is 15 seconds.
        connection.userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:125.0) Gecko/20100101 Firefox/125.0").referrer("https://movix.bet/").timeout(15000).ignoreContentType(true).ignoreHttpErrors(true);
        app.shared.StreamHelpers.checkNotNullExpression(connection, "ignoreHttpErrors(...)");
        return connection;
    }

    public static ArrayList parseMovies(String html) {
        String baseUrl = app.text.StringUtils.trimEnd("https://movix.bet/", '/');

        // Parse films (entries whose category matches "Movie")
        app.text.Regex blockRegex = new app.text.Regex("overflow-hidden\">.+?href=\"([^\"]+)\".+?data-src=\"([^\"]+)\" alt=\"([^\"]+)\".+?<span>([^<]+)</span>.+?ml-auto\">([^<>]+)", kotlin.text.RegexOption.DOT_MATCHES_ALL);
        // Keeps only the first card for each absolute URL. LinkedHashSet.add returns false for a
        // URL already seen.
        Set<String> seenUrls = new LinkedHashSet<>();
        ArrayList<SearchResult> results = new ArrayList<>();

        // The regex groups are 1 href, 2 data-src thumbnail, 3 alt title, 4 span text and 5
        // category text. DOT_MATCHES_ALL lets the lazy .+? steps run across line breaks.
        for (Iterator iterator = app.text.Regex.findAll(blockRegex, html).iterator(); iterator.hasNext();) {
            app.text.RegexMatch match = (app.text.RegexMatch) iterator.next();
            // Only include films
            if (!app.text.StringUtils.contains((String) ((app.text.MatchGroups) match.getGroupValues()).get(5), "Movie", true)) {
                continue;
            }

            String href = app.text.StringUtils.trim((String) ((app.text.MatchGroups) match.getGroupValues()).get(1)).toString();
            String thumb = app.text.StringUtils.trim((String) ((app.text.MatchGroups) match.getGroupValues()).get(2)).toString();
            String title = app.text.StringUtils.trim((String) ((app.text.MatchGroups) match.getGroupValues()).get(3)).toString();

            // A blank title is skipped before its URL is recorded, so a later card with the same
            // link can still be kept.
            if (app.text.StringUtils.isNullOrBlank(title)) continue;

            String fullUrl = href.startsWith("http") 
                    ? href 
                    : TextHelpers.concatThree(baseUrl, "/", app.text.StringUtils.trimStart(href, '/'));

            if (!seenUrls.add(fullUrl)) continue;

            String posterUrl;
            // For example, "/img/p.jpg" becomes base + "/img/p.jpg" and "img/p.jpg" becomes base +
            // "/" + "img/p.jpg". Blank or absolute thumbnails pass through unchanged.
            if (thumb.startsWith("/")) {
                posterUrl = TextHelpers.concatTwo(baseUrl, thumb);
            } else if (!app.text.StringUtils.isNullOrBlank(thumb) && !thumb.startsWith("http")) {
                posterUrl = TextHelpers.concatThree(baseUrl, "/", thumb);
            } else {
                posterUrl = thumb;
            }

            results.add(new SearchResult(title, fullUrl, posterUrl, 0));
        }

        return results;
    }

    /**
     * Uses the same card parsing and URL building as parseMovies. Only the category filter
     * differs.
     */
    public static ArrayList parseSeries(String html) {
        String baseUrl = app.text.StringUtils.trimEnd("https://movix.bet/", '/');

        // Parse TV shows/series (entries whose category matches "TV", "Serie" or "S\u00e9rie")
        app.text.Regex blockRegex = new app.text.Regex("overflow-hidden\">.+?href=\"([^\"]+)\".+?data-src=\"([^\"]+)\" alt=\"([^\"]+)\".+?<span>([^<]+)</span>.+?ml-auto\">([^<>]+)", kotlin.text.RegexOption.DOT_MATCHES_ALL);
        Set<String> seenUrls = new LinkedHashSet<>();
        ArrayList<SearchResult> results = new ArrayList<>();

        for (Iterator iterator = app.text.Regex.findAll(blockRegex, html).iterator(); iterator.hasNext();) {
            app.text.RegexMatch match = (app.text.RegexMatch) iterator.next();
            // The category is group 5. All three checks ignore case, so "Séries TV" passes while
            // "Movie" fails every test and is skipped.
            String category = (String) ((app.text.MatchGroups) match.getGroupValues()).get(5);
            
            // Only include TV shows/series
            if (!app.text.StringUtils.contains(category, "TV", true) && 
                !app.text.StringUtils.contains(category, "Serie", true) &&
                !app.text.StringUtils.contains(category, "S\u00e9rie", true)) {
                continue;
            }

            String href = app.text.StringUtils.trim((String) ((app.text.MatchGroups) match.getGroupValues()).get(1)).toString();
            String thumbnail = app.text.StringUtils.trim((String) ((app.text.MatchGroups) match.getGroupValues()).get(2)).toString();
            String rawTitle = app.text.StringUtils.trim((String) ((app.text.MatchGroups) match.getGroupValues()).get(3)).toString();

            if (app.text.StringUtils.isNullOrBlank(rawTitle)) continue;

            String fullUrl = href.startsWith("http") 
                    ? href 
                    : TextHelpers.concatThree(baseUrl, "/", app.text.StringUtils.trimStart(href, '/'));

            if (!seenUrls.add(fullUrl)) continue;

            String posterUrl;
            if (thumbnail.startsWith("/")) {
                posterUrl = TextHelpers.concatTwo(baseUrl, thumbnail);
            } else if (!app.text.StringUtils.isNullOrBlank(thumbnail) && !thumbnail.startsWith("http")) {
                posterUrl = TextHelpers.concatThree(baseUrl, "/", thumbnail);
            } else {
                posterUrl = thumbnail;
            }

            results.add(new SearchResult(rawTitle, fullUrl, posterUrl, 0));
        }

        return results;
    }
}
