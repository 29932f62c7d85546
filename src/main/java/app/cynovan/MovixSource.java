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
    public final void deliver(String query, SearchResultCallback callback) {
        // Each search runs on its own new thread; the callback is invoked from that thread.
        new Thread(new ActionRunnable(this, query, callback, 9)).start();
    }

    public static Connection buildRequest(String url) {
        Connection connection = Jsoup.connect(url);
        // With ignoreHttpErrors, 4xx and 5xx responses return their body instead of throwing. With
        // ignoreContentType, bodies that are not HTML are returned too. The timeout is 15000 ms.
        connection.userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:125.0) Gecko/20100101 Firefox/125.0").referrer("https://movix.bet/").timeout(15000).ignoreContentType(true).ignoreHttpErrors(true);
        t1.f_2.E(connection, "ignoreHttpErrors(...)");
        return connection;
    }

    public static ArrayList parseMovies(String html) {
        String baseUrl = n2.r_2.M2("https://movix.bet/", '/');

        // Parse films (entries whose category matches "Movie")
        n2.j_2 blockRegex = new n2.j_2("overflow-hidden\">.+?href=\"([^\"]+)\".+?data-src=\"([^\"]+)\" alt=\"([^\"]+)\".+?<span>([^<]+)</span>.+?ml-auto\">([^<>]+)", n2.k_2.DOT_MATCHES_ALL);
        Set<String> seenUrls = new LinkedHashSet<>();
        ArrayList<SearchResult> results = new ArrayList<>();

        for (Iterator iterator = n2.j_2.c(blockRegex, html).iterator(); iterator.hasNext();) {
            n2.f_2 match = (n2.f_2) iterator.next();
            // Only include films
            if (!n2.r_2.e2((String) ((n2.e_2) match.a()).get(5), "Movie", true)) {
                continue;
            }

            String href = n2.r_2.K2((String) ((n2.e_2) match.a()).get(1)).toString();
            String thumb = n2.r_2.K2((String) ((n2.e_2) match.a()).get(2)).toString();
            String title = n2.r_2.K2((String) ((n2.e_2) match.a()).get(3)).toString();

            if (n2.r_2.o2(title)) continue;

            String fullUrl = href.startsWith("http") 
                    ? href 
                    : TextHelpers.join(baseUrl, "/", n2.r_2.O2(href, '/'));

            // Duplicates are checked after the URL is made absolute, so relative and absolute
            // forms of one link collapse. The first occurrence wins and page order is kept.
            if (!seenUrls.add(fullUrl)) continue;

            String posterUrl;
            // Poster cases: "/img/a.jpg" is appended to the base as is, "img/a.jpg" gets a "/"
            // between, and absolute or empty values pass through unchanged.
            if (thumb.startsWith("/")) {
                posterUrl = TextHelpers.concat(baseUrl, thumb);
            } else if (!n2.r_2.o2(thumb) && !thumb.startsWith("http")) {
                posterUrl = TextHelpers.join(baseUrl, "/", thumb);
            } else {
                posterUrl = thumb;
            }

            results.add(new SearchResult(title, fullUrl, posterUrl, 0, 8, null));
        }

        return results;
    }

    public static ArrayList parseSeries(String html) {
        String baseUrl = n2.r_2.M2("https://movix.bet/", '/');

        // Parse TV shows/series (entries whose category matches "TV", "Serie" or "S\u00e9rie")
        n2.j_2 blockRegex = new n2.j_2("overflow-hidden\">.+?href=\"([^\"]+)\".+?data-src=\"([^\"]+)\" alt=\"([^\"]+)\".+?<span>([^<]+)</span>.+?ml-auto\">([^<>]+)", n2.k_2.DOT_MATCHES_ALL);
        Set<String> seenUrls = new LinkedHashSet<>();
        ArrayList<SearchResult> results = new ArrayList<>();

        for (Iterator iterator = n2.j_2.c(blockRegex, html).iterator(); iterator.hasNext();) {
            n2.f_2 match = (n2.f_2) iterator.next();
            String category = (String) ((n2.e_2) match.a()).get(5);
            
            // Only include TV shows/series
            if (!n2.r_2.e2(category, "TV", true) && 
                !n2.r_2.e2(category, "Serie", true) &&
                !n2.r_2.e2(category, "S\u00e9rie", true)) {
                continue;
            }

            String href = n2.r_2.K2((String) ((n2.e_2) match.a()).get(1)).toString();
            String thumbnail = n2.r_2.K2((String) ((n2.e_2) match.a()).get(2)).toString();
            String rawTitle = n2.r_2.K2((String) ((n2.e_2) match.a()).get(3)).toString();

            if (n2.r_2.o2(rawTitle)) continue;

            String fullUrl = href.startsWith("http") 
                    ? href 
                    : TextHelpers.join(baseUrl, "/", n2.r_2.O2(href, '/'));

            // The same URL dedup as parseMovies; the first card with a given URL is kept.
            if (!seenUrls.add(fullUrl)) continue;

            String posterUrl;
            if (thumbnail.startsWith("/")) {
                posterUrl = TextHelpers.concat(baseUrl, thumbnail);
            } else if (!n2.r_2.o2(thumbnail) && !thumbnail.startsWith("http")) {
                posterUrl = TextHelpers.join(baseUrl, "/", thumbnail);
            } else {
                posterUrl = thumbnail;
            }

            results.add(new SearchResult(rawTitle, fullUrl, posterUrl, 0, 8, null));
        }

        return results;
    }
}
