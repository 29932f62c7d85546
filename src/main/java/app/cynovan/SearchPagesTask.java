/*
 * Loads a paged catalogue one page at a time inside run, merging the films into one list without
 * duplicate URLs. For each page the source builds the URL, a parsed document is fetched and parsed
 * into results, new results are appended, and a copy of the running list goes to onProgress.
 * Paging stops after maxPages, on a failed fetch, on an empty page or on a page with fewer than 18
 * entries. The callback then gets the merged list, or an empty list if an exception occurred.
 */
package app.cynovan;

import android.util.Log;

import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jsoup.nodes.Element;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import app.collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import app.text.StringTruncator;

/**
 * Parcourt les pages d'un catalogue CynoVan, dédoublonne les films par URL
 * et transmet la liste cumulée au callback.
 */
public final class SearchPagesTask implements Runnable {

    /**
     * Upper bound on pages requested; with a value below 1 the loop never runs and an empty list
     * is delivered.
     */
    public final int maxPages;
    public final CynoVanSource site;
    public final String pageUrl;
    public final String category;
    public final Function2 logger;
    /**
     * Label put into every log message to tell catalogues apart.
     */
    public final String logLabel;
    /**
     * Passed to parseCatalogHtml with each page's HTML.
     */
    public final boolean includeCovers;
    /**
     * When true, an empty first page is retried against the site's base URL before paging gives
     * up.
     */
    public final boolean retryHomeOnEmpty;
    /**
     * Optional; called after each page that yields results.
     */
    public final Function1 onProgress;
    public final Function1 callback;

    public SearchPagesTask(int maxPages, CynoVanSource site, String pageUrl, String category,
                           Function2 logger, String logLabel, boolean includeCovers, boolean retryHomeOnEmpty,
                           Function1 onProgress, Function1 callback){
        this.maxPages=maxPages; this.site=site; this.pageUrl=pageUrl; this.category=category; this.logger=logger; this.logLabel=logLabel;
        this.includeCovers=includeCovers; this.retryHomeOnEmpty=retryHomeOnEmpty; this.onProgress=onProgress; this.callback=callback;
    }

    @Override
    public final void run() {

                        // IMPORTANT : le callback doit TOUJOURS être invoqué, même en cas
                        // d'exception. On capture donc toute exception et on garantit un
                        // emptyList() en fallback.
                        try {
                            // Une page pleine compte 18 éléments ; une page plus courte
                            // signale la fin de la pagination.
                            final int PAGE_SIZE = 18;

                            ArrayList<SearchResult> allResults = new ArrayList<>();
                            // URLs already kept: a film whose URL repeats, on the same page or a
                            // later one, is dropped, and allResults keeps the order in which films
                            // were first seen.
                            Set<String> seenUrls = new LinkedHashSet<>();
                            int page = 1;
                            while (page <= maxPages) {
                                // The source builds the address from the base page URL, the page
                                // number and the category.
                                String url = site.buildPageUrl(pageUrl, page, category);
                                if (logger != null) logger.invoke("INFO", "Chargement " + logLabel + " page " + page + ": " + url);
                                Log.d("CynoVan", "Loading " + logLabel + " page " + page + ": " + url);

                                Element doc = CynoVanSource.fetchPosterDocument(url);
                                // A failed fetch ends paging without an error, and the films
                                // gathered so far are still delivered.
                                if (doc == null) break;

                                ArrayList<SearchResult> pageResults = site.parseCatalogHtml(doc.html(), includeCovers);

                                // The retry happens only on page 1. The home-page results then
                                // count as page 1, and paging goes on to page 2 if they reach 18
                                // entries.
                                if (pageResults.isEmpty() && page == 1 && retryHomeOnEmpty) {
                                    // Page 1 vide → repli sur la page d'accueil.
                                    if (logger != null) logger.invoke("WARN", logLabel + " vide page 1 — repli page d'accueil");
                                    Element home = CynoVanSource.fetchPosterDocument(site.resolveBaseUrl());
                                    if (home != null) pageResults = site.parseCatalogHtml(home.html(), includeCovers);
                                }
                                if (pageResults.isEmpty()) {
                                    if (logger != null)
                                        logger.invoke("INFO", logLabel + " page " + page + " vide — fin pagination");
                                    break;
                                }

                                // Counts only new URLs, so the log shows how many films the page
                                // really added; the short-page test below uses the parsed size,
                                // duplicates included.
                                int added = 0;
                                for (SearchResult r : pageResults) {
                                    if (!seenUrls.contains(r.getUrl())) {
                                        seenUrls.add(r.getUrl());
                                        allResults.add(r);
                                        added++;
                                    }
                                }
                                if (logger != null)
                                    logger.invoke("INFO", logLabel + " page " + page + ": +" + added + " film(s), total=" + allResults.size());

                                // Pousse une copie de la liste cumulée vers l'appelant pour
                                // un affichage progressif.
                                if (onProgress != null) {
                                    onProgress.invoke(CollectionUtils.toList(allResults));
                                }

                                // Dernière page partielle → fin de la pagination
                                if (pageResults.size() < PAGE_SIZE) break;
                                page++;
                            }

                            // Here page is the last page requested, or maxPages + 1 when every
                            // page was full; the log reports the number of pages requested.
                            Log.d("CynoVan", "Found " + allResults.size() + " films (" + logLabel + ")");
                            if (logger != null)
                                logger.invoke("INFO", allResults.size() + " film(s) " + logLabel + " avec jaquette (" + (page > maxPages ? page - 1 : page) + " page(s))");

                            int logged = 0;
                            for (SearchResult r : CollectionUtils.take(allResults, 5)) {
                                // Previews the first five films, each thumbnail cut to 60
                                // characters.
                                if (logger != null) logger.invoke("INFO", "  [" + logged + "] " + r.getTitle() + " | thumb=" + StringTruncator.truncate(60, r.getThumb()));
                                logged++;
                            }

                            // Delivers the merged list itself rather than a copy.
                            callback.invoke(allResults);
                        } catch (Exception e) {
                            Log.e("CynoVan", logLabel + " error: " + e.getMessage(), e);
                            if (logger != null) logger.invoke("ERROR", logLabel + ": " + e.getMessage());
                            // Results gathered before the exception are discarded, and the
                            // callback gets an empty list.
                            callback.invoke(CollectionsKt.emptyList());
                        }
                    }
}
