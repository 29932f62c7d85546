/*
 * Searches several streaming resolvers, merges their results into HistoryFilm entries, and routes
 * season and hoster lookups to the resolver a URL belongs to. searchAllProviders runs searchSource
 * once per resolver, and searchSource dispatches one search per keyword. searchAll and
 * searchAllSeries collect per-source results under a caller-supplied lock and counter, and the
 * call that brings the counter to zero groups and delivers everything. URL helpers
 * (isRemovedSource, isTorrentUrl, sourceFor, getSourceName) decide which branch each lookup takes.
 * The four resolver instances are static and shared by every call.
 */
package app.ui;

import android.content.Context;
import android.support.v4.media.session.FilmMatcher;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.functions.Function1;
import app.collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import app.device.DeviceInfo;
import app.cynovan.CineStreamSource;
import app.cynovan.VideoProvider;
import app.cynovan.CynoVanSource;
import app.cynovan.MovixSource;
import app.cynovan.Resolver;
import app.iterables.CollectionSizes;
import kotlin.jvm.internal.Ref;
import app.runtime.Counter;
import app.runtime.ResultHolder;
import app.shared.StreamHelpers;
import app.text.Regex;
import app.text.StringTruncator;
import app.text.StringUtils;
import com.ixvevel.cerystreamv2.GenreFilmsActivity;
import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;
import com.ixvevel.cerystreamv2.sources.EpisodeResult;
import com.ixvevel.cerystreamv2.sources.SearchResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class SourceSearchKt {
    /**
     * Shared resolver instances; every search and hoster lookup in this class goes through one of
     * these four.
     */
    public static final CynoVanSource cynoVan = new CynoVanSource();
    public static final CineStreamSource cineStream = new CineStreamSource();
    public static final MovixSource movixSource = new MovixSource();
    public static final VideoProvider dulourdSource = new VideoProvider();

    /**
     * Collects one source's film results into the shared list. Every source of one search must
     * receive the same lock, list and counter, with the counter set to the number of sources. Only
     * the call that brings the counter to zero passes the merged list to FilmMatcher.searchFilms
     * and resultCallback. Example: with the counter at 4, the first three calls only append and
     * the fourth groups and delivers.
     */
    public static final void searchAll(Object obj, Context context, List<SearchResult> list, Counter counter, String str, Function1 resultCallback, String str2, List<SearchResult> results) {
        synchronized (obj) {
            ArrayList<SearchResult> arrayList = new ArrayList<>();
            for (SearchResult searchResult : results) {
                // Drops anything that looks like a series, judged by its URL or by a season-style
                // title, so only films enter the merge.
                if (true ^ (AppUtils.isSeriesUrl(searchResult.getUrl()) || AppUtils.isSeasonTitle(searchResult.getTitle()))) {
                    arrayList.add(searchResult);
                }
            }
            logInfo(context, "INFO", "SearchAll", str2 + " → " + arrayList.size() + " résultats film (" + results.size() + " bruts)");
            int i = 0;
            for (SearchResult searchResult2 : arrayList) {
                int i2 = i + 1;
                logInfo(context, "INFO", "SearchAll", "  [" + str2 + "][" + i + "] " + searchResult2.getTitle() + " | " + StringTruncator.take(90, searchResult2.getUrl()));
                i = i2;
            }
            list.addAll(arrayList);
            // Decrementing inside the synchronized block stops two sources from reading the same
            // count, which would make both of them deliver or neither.
            counter.value--;
            // the last source to finish groups and delivers all results
            if (counter.value == 0) {
                List<HistoryFilm> listSearchFilms = FilmMatcher.searchFilms(str, list);
                logInfo(context, "INFO", "SearchAll", "Terminé: " + listSearchFilms.size() + " film(s) (" + list.size() + " résultats bruts) pour '" + str + '\'');
                int i3 = 0;
                for (HistoryFilm historyFilm : listSearchFilms) {
                    int i4 = i3 + 1;
                    logInfo(context, "INFO", "SearchAll", "  film[" + i3 + "] " + historyFilm.getTitle() + " | " + historyFilm.getEntries().size() + " source(s): " + CollectionUtils.joinToString(historyFilm.getEntries(), null, null, null, TextTransformFunctions.FILM_ENTRY_LABEL, 31));
                    i3 = i4;
                }
                resultCallback.invoke(listSearchFilms);
            }
        }
    }

    /**
     * Series counterpart of searchAll with the same lock, list and counter rules. It keeps every
     * result unfiltered and groups them with FilmMatcher.groupResults.
     */
    public static final void searchAllSeries(Object obj, Context context, List<SearchResult> list, Counter counter, String str, Function1 resultCallback, String str2, List<? extends SearchResult> list2) {
        synchronized (obj) {
            logInfo(context, "INFO", "SearchAllSeries", str2 + " → " + list2.size() + " résultats série");
            int i = 0;
            for (SearchResult searchResult : list2) {
                int i2 = i + 1;
                logInfo(context, "INFO", "SearchAllSeries", "  [" + str2 + "][" + i + "] " + searchResult.getTitle() + " | " + StringTruncator.take(90, searchResult.getUrl()));
                i = i2;
            }
            list.addAll(list2);
            counter.value--;
            // the last source to finish groups and delivers all results
            if (counter.value == 0) {
                ArrayList<HistoryFilm> listGroupResults = FilmMatcher.groupResults(str, list);
                logInfo(context, "INFO", "SearchAllSeries", "Terminé: " + listGroupResults.size() + " série(s) (" + list.size() + " résultats bruts) pour '" + str + '\'');
                int i3 = 0;
                for (HistoryFilm historyFilm : listGroupResults) {
                    int i4 = i3 + 1;
                    logInfo(context, "INFO", "SearchAllSeries", "  série[" + i3 + "] " + historyFilm.getTitle() + " | " + historyFilm.getEntries().size() + " source(s): " + CollectionUtils.joinToString(historyFilm.getEntries(), null, null, null, TextTransformFunctions.SERIES_ENTRY_LABEL, 31));
                    i3 = i4;
                }
                resultCallback.invoke(listGroupResults);
            }
        }
    }

    public static final ArrayList<HistoryFilm> toHistoryFilms(List<SearchResult> list) {
        // Presized to the input size. Each result becomes one HistoryFilm holding a single source
        // entry, named by getSourceName from its URL.
        ArrayList<HistoryFilm> arrayList = new ArrayList<>(CollectionSizes.sizeOrDefault(list));
        for (SearchResult searchResult : list) {
            arrayList.add(new HistoryFilm(searchResult.getTitle(), searchResult.getThumb(), StreamHelpers.singletonListOf(new HistorySourceEntry(searchResult.getUrl(), getSourceName(searchResult.getUrl()))), searchResult.getYear()));
        }
        return arrayList;
    }

    /**
     * Builds keywords from credit titles. For each credit it takes the cleaned and the
     * article-stripped forms of both the title and the original title, and keeps only forms of at
     * least two characters. The LinkedHashSet drops repeats and keeps first-seen order, so a title
     * whose cleaned and stripped forms coincide gives one entry.
     */
    public static LinkedHashSet<String> titleKeywords(List<ActorCreditTitle> list) {
        LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
        for (ActorCreditTitle actorCreditTitle : list) {
            String strB = FilmMatcher.cleanTitle(actorCreditTitle.title);
            if (!(strB.length() < 2)) {
                linkedHashSet.add(strB);
            }
            String str = actorCreditTitle.originalTitle;
            String strB2 = FilmMatcher.cleanTitle(str);
            if (!(strB2.length() < 2)) {
                linkedHashSet.add(strB2);
            }
            String strY0 = FilmMatcher.stripArticle(actorCreditTitle.title);
            if (!(strY0.length() < 2)) {
                linkedHashSet.add(strY0);
            }
            String strY02 = FilmMatcher.stripArticle(str);
            if (!(strY02.length() < 2)) {
                linkedHashSet.add(strY02);
            }
        }
        return linkedHashSet;
    }

    /**
     * Picks the hoster lookup by URL. The season URL is checked first, and cynoVan seasons fetch
     * the episode by number on a new thread. The remaining checks use the episode URL. Every
     * branch reports through the same searchResultCallback.
     */
    public static void getEpisodeHosters(Context context, SeasonResult seasonResult, EpisodeResult episodeResult, Function1 resultCallback) {
        logInfo(context, "INFO", "GetEpisodeHosters", "source=" + episodeResult.getSource() + " ép. " + episodeResult.getEpisodeNumber() + " url=" + StringTruncator.take(100, episodeResult.getUrl()));
        MultiActionFunction multiActionFunction = new MultiActionFunction(context, 1, episodeResult);
        SearchResultCallback searchResultCallback = new SearchResultCallback(context, episodeResult, resultCallback, 13);
        String strW0 = DeviceInfo.normalizeUrl(seasonResult.getUrl());
        String strW02 = DeviceInfo.normalizeUrl(episodeResult.getUrl());
        if (AppUtils.isCynoVanUrl(strW0)) {
            int episodeNumber = episodeResult.getEpisodeNumber();
            CynoVanSource cynoVanSource = cynoVan;
            new Thread(new androidx.media3.exoplayer.drm.BackgroundLoad(cynoVanSource, strW0, searchResultCallback, episodeNumber, multiActionFunction)).start();
        } else if (isRemovedSource(strW02)) {
            // Removed hosts answer at once with an empty list and start no request.
            searchResultCallback.invoke(CollectionsKt.emptyList());
        } else if (AppUtils.isMovixUrl(strW02)) {
            movixSource.getHosters(strW02, searchResultCallback);
        } else if (AppUtils.isDuLourdUrl(strW02)) {
            dulourdSource.getHosters(strW02, searchResultCallback);
        } else {
            // The fallback uses the episode URL, or the season URL when the episode URL is blank.
            // It goes through getHosters, which repeats the removed-host check and picks a
            // resolver with sourceFor.
            getHosters(context, episodeResult.getTitle(), !StringUtils.isBlank(strW02) ? strW02 : strW0, searchResultCallback);
        }
    }

    /**
     * Looks up the seasons of one source entry. Removed hosts and cinestream URLs answer with an
     * empty list. movix and dulourd URLs load on a new thread. Any other URL runs a cynoVan title
     * search, whose results go to a MultiActionLambda together with searchResultCallback.
     */
    public static void getSeasons(AppCompatActivity appCompatActivity, String str, HistorySourceEntry historySourceEntry, SeasonCollector seasonCollector) {
        String strW0 = DeviceInfo.normalizeUrl(historySourceEntry.getUrl());
        String source = historySourceEntry.getSource();
        String strQ2 = StringTruncator.take(100, strW0);
        StringBuilder sb = new StringBuilder();
        sb.append("source=");
        sb.append(source);
        sb.append(" série='");
        sb.append(str);
        sb.append("' url=");
        logInfo(appCompatActivity, "INFO", "GetSeasons", sb.append(strQ2).toString());
        MultiActionFunction multiActionFunction = new MultiActionFunction(appCompatActivity, 3, historySourceEntry);
        SearchResultCallback searchResultCallback = new SearchResultCallback(appCompatActivity, historySourceEntry, seasonCollector, 15);
        boolean removed = isRemovedSource(strW0);
        List empty = CollectionsKt.emptyList();
        if (removed) {
            searchResultCallback.invoke(empty);
        } else if (AppUtils.isMovixUrl(strW0)) {
            MovixSource movix = movixSource;
            new Thread(new androidx.media3.exoplayer.audio.TaskRunnable(multiActionFunction, str, strW0, movix, searchResultCallback, 14)).start();
        } else if (AppUtils.isDuLourdUrl(strW0)) {
            VideoProvider dulourdSource2 = dulourdSource;
            new Thread(new androidx.media3.exoplayer.audio.TaskRunnable(multiActionFunction, str, strW0, dulourdSource2, searchResultCallback, 10)).start();
        } else {
            String lowerCase = strW0.toLowerCase(Locale.ROOT);
            if (StringUtils.contains(lowerCase, "cinestream", false)) {
                searchResultCallback.invoke(empty);
            } else {
                CynoVanSource cynoVanSource2 = cynoVan;
                // The normalized key is only logged; the search itself uses the title with its
                // year stripped.
                String strW02 = AppUtils.normalizeTitle(str, "");
                String strB = FilmMatcher.stripYear(str);
                multiActionFunction.logForSource("INFO", "Saisons pour '" + str + "' (clé=" + strW02 + ')');
                cynoVanSource2.search(strB, multiActionFunction, new MultiActionLambda(str, cynoVanSource2, multiActionFunction, searchResultCallback, 2));
            }
        }
    }

    /**
     * True when the normalized, lower-cased URL contains any of six fixed host substrings. Callers
     * treat such URLs as empty and reply with empty lists. The match is by substring, so the text
     * anywhere in the URL, path included, counts.
     */
    public static boolean isRemovedSource(String str) {
        String lowerCase = DeviceInfo.normalizeUrl(str).toLowerCase(Locale.ROOT);
        return StringUtils.contains(lowerCase, "coflix", false) || StringUtils.contains(lowerCase, "apiflix", false) || StringUtils.contains(lowerCase, "wiflix", false) || StringUtils.contains(lowerCase, "flemmix", false) || StringUtils.contains(lowerCase, "sadisflix", false) || StringUtils.contains(lowerCase, "filmoflix", false);
    }

    public static boolean isTorrentUrl(String str) {
        String lowerCase = str.toLowerCase(Locale.ROOT);
        if (!StringUtils.startsWith(lowerCase, "mf://movie/", false)) {
            String lowerCase2 = str.toLowerCase(Locale.ROOT);
            if (!StringUtils.startsWith(lowerCase2, "mf://movie/", false)) {
                String lowerCase3 = str.toLowerCase(Locale.ROOT);
                if (!StringUtils.startsWith(lowerCase3, "abn://", false)) {
                    String lowerCase4 = str.toLowerCase(Locale.ROOT);
                    return StringUtils.startsWith(lowerCase4, "torrentio://", false);
                }
                return true;
            }
            return true;
        }
        return true;
    }

    /**
     * Runs one source's search for every distinct non-blank keyword and reports once through
     * sourceDoneCallback under the source name. Only exact duplicates are removed, so "Dune" and
     * "dune" both stay. Example: keywords ["Dune", "Dune", " "] leave one keyword, so the counter
     * starts at 1.
     */
    public static void searchSource(Context context, String sourceName, List list, LogCallback sourceLogger, SearchFunctionAdapter searchFunctionAdapter, SourceDoneCallback sourceDoneCallback) {
        Iterable keywords = CollectionUtils.toList(CollectionUtils.toMutableSet(list));
        ArrayList<String> arrayList = new ArrayList<>();
        for (Object obj : keywords) {
            if (!StringUtils.isBlank((String) obj)) {
                arrayList.add((String) obj);
            }
        }
        if (arrayList.isEmpty()) {
            // With no keywords left the source still reports, with an empty list, so a caller
            // counting sources down is not left waiting.
            sourceDoneCallback.invoke(sourceName, CollectionsKt.emptyList());
            return;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap<>();
        Counter counter = new Counter();
        counter.value = arrayList.size();
        // The lock, flag, map and counter are shared only by the watchdog and the ListCallbacks of
        // this one source; each source gets its own set.
        Ref.BooleanRef completionFlag = new Ref.BooleanRef();
        Object lock = new Object();
        // background watchdog for this source's keyword searches
        Thread thread = new Thread(new BackgroundTaskRunnable(lock, completionFlag, context, sourceName, arrayList, sourceDoneCallback, linkedHashMap));
        // Daemon, so a watchdog that is still waiting does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
        for (String keyword : arrayList) {
            // The watchdog is started before any dispatch and handed to each ListCallback, so
            // every callback gets a thread that is already running.
            searchFunctionAdapter.dispatch(keyword, sourceLogger, new ListCallback(lock, completionFlag, linkedHashMap, counter, thread, sourceDoneCallback, sourceName));
        }
    }

    /**
     * Always writes to logcat at debug priority, whatever the level string. The level only reaches
     * the remote logger, which is skipped when context is null.
     */
    public static void logInfo(Context context, String level, String tag, String message) {
        Log.d(tag, message);
        if (context != null) {
            RemoteLogger.Companion.getInstance(context).log(level, tag, message, null);
        }
    }

    /**
     * Decides whether a title matches any keyword. An empty set accepts everything. A title whose
     * cleaned and article-stripped forms are both under two characters is rejected. Beyond exact
     * membership, each keyword of three or more characters is tried in turn, and the first one
     * that matches returns true.
     */
    public static boolean titlesMatch(String str, Set<String> set) {
        if (set.isEmpty()) {
            return true;
        }
        String strB = FilmMatcher.cleanTitle(str);
        String strY0 = FilmMatcher.stripArticle(str);
        if (strB.length() < 2 && strY0.length() < 2) {
            return false;
        }
        if (!set.contains(strB) && !set.contains(strY0)) {
            for (String str2 : set) {
                if (str2.length() >= 3) {
                    // Equal forms match, and so does one form being the other followed by more
                    // words (a prefix plus a space): keyword "alien" already matches title "alien
                    // romulus" here.
                    if (!StreamHelpers.areEqual(strB, str2) && !StreamHelpers.areEqual(strY0, str2)
                            && !StringUtils.startsWith(strB, str2.concat(" "), false)
                            && !StringUtils.startsWith(str2, strB.concat(" "), false)
                            && !StringUtils.startsWith(strY0, str2.concat(" "), false)
                            && !StringUtils.startsWith(str2, strY0.concat(" "), false)) {
                        String strY02 = FilmMatcher.stripArticle(str);
                        String strY03 = FilmMatcher.stripArticle(str2);
                        // Titles shorter than three characters after stripping skip the looser
                        // checks for this keyword.
                        if (strY02.length() < 3) {
                            continue;
                        }
                        // A plain prefix with no space rule counts only when the stripped title
                        // has at least five characters. Shorter titles, and titles where neither
                        // is a prefix of the other, fall through to the word comparison.
                        if (!StreamHelpers.areEqual(strY02, strY03) && (strY02.length() < 5 || (!StringUtils.startsWith(strY03, strY02, false) && !StringUtils.startsWith(strY02, strY03, false)))) {
                            // compare the sets of significant words of both titles
                            Iterable iterableC2 = StringUtils.split(strY02, new String[]{" "});
                            ArrayList arrayList = new ArrayList();
                            for (Object obj : iterableC2) {
                                if (((String) obj).length() >= 3) {
                                    arrayList.add(obj);
                                }
                            }
                            Set setE2 = CollectionUtils.toSet(arrayList);
                            Iterable iterableC22 = StringUtils.split(strY03, new String[]{" "});
                            ArrayList arrayList2 = new ArrayList();
                            for (Object obj2 : iterableC22) {
                                if (((String) obj2).length() >= 3) {
                                    arrayList2.add(obj2);
                                }
                            }
                            Set setE22 = CollectionUtils.toSet(arrayList2);
                            if (setE2.isEmpty() || setE22.isEmpty()) {
                                continue;
                            }
                            Set setD2 = CollectionUtils.toMutableSet(setE2);
                            setD2.retainAll(setE22);
                            int size = setD2.size();
                            int iMin = Math.min(setE2.size(), setE22.size());
                            // A match needs at least two shared words of three or more letters,
                            // covering at least half of the smaller word set. Example: "dark
                            // knight rises" and "dark knight returns" share 2 words, the smaller
                            // set has 3, and 2*2 >= 3, so they match. A single shared word never
                            // does.
                            if (size < 2 || size * 2 < iMin) {
                                continue;
                            }
                        }
                    }
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Maps a URL to its resolver. movix and dulourd are checked first, then the cinestream
     * substring. cynoVan is the default for everything else, unknown hosts included.
     */
    public static Resolver sourceFor(String str) {
        String strW0 = DeviceInfo.normalizeUrl(str);
        String lowerCase = strW0.toLowerCase(Locale.ROOT);
        return AppUtils.isMovixUrl(strW0) ? movixSource : AppUtils.isDuLourdUrl(strW0) ? dulourdSource : StringUtils.contains(lowerCase, "cinestream", false) ? cineStream : cynoVan;
    }

    /**
     * Searches all four resolvers with one shared results list, lock and counter. The resolver
     * list only sets the counter to its size, four, one pending count per searchSource call below.
     * Each call gets a SourceDoneCallback with its own index, 0 to 3, over the same shared state.
     */
    public static void searchAllProviders(Context context, String str, List list, Function1 resultCallback) {
        ArrayList results = new ArrayList<>();
        CynoVanSource cynoVanSource = cynoVan;
        CineStreamSource cineStreamSource = cineStream;
        MovixSource movixSource2 = movixSource;
        VideoProvider dulourdSource2 = dulourdSource;
        List listListOf = StreamHelpers.listOfVarargs(new Resolver[]{cynoVanSource, cineStreamSource, movixSource2, dulourdSource2});
        Counter counter = new Counter();
        counter.value = listListOf.size();
        Object obj = new Object();
        searchSource(context, "French-Stream", list, new LogCallback(context, 0, "French-Stream"), new SearchFunctionAdapter(0, cynoVanSource), new SourceDoneCallback(obj, context, results, counter, str, resultCallback, 0));
        searchSource(context, "CineStream", list, new LogCallback(context, 0, "CineStream"), new SearchFunctionAdapter(1, cineStreamSource), new SourceDoneCallback(obj, context, results, counter, str, resultCallback, 1));
        searchSource(context, "Movix", list, new LogCallback(context, 0, "Movix"), new SearchFunctionAdapter(2, movixSource2), new SourceDoneCallback(obj, context, results, counter, str, resultCallback, 2));
        searchSource(context, "DuLourd", list, new LogCallback(context, 0, "DuLourd"), new SearchFunctionAdapter(3, dulourdSource2), new SourceDoneCallback(obj, context, results, counter, str, resultCallback, 3));
    }

    /**
     * Searches cynoVan once for each credit whose trimmed title has at least two characters and
     * whose keyword set is not empty. Each search waits on a latch for up to ten seconds, so the
     * method blocks its calling thread. Any exception skips only that title.
     */
    public static ArrayList searchActors(Context context, List<ActorCreditTitle> list, boolean z) {
        ArrayList arrayList = new ArrayList<>();
        CynoVanLogger cynoVanLogger = new CynoVanLogger(context, 0);
        for (ActorCreditTitle actorCreditTitle : list) {
            String string = StringUtils.trim(actorCreditTitle.title).toString();
            if (string.length() >= 2) {
                LinkedHashSet<String> linkedHashSetTitleKeywords = titleKeywords(StreamHelpers.singletonListOf(actorCreditTitle));
                if (!linkedHashSetTitleKeywords.isEmpty()) {
                    try {
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        ResultHolder resultHolder = new ResultHolder();
                        // Preset to an empty list so a search that times out before its callback
                        // adds nothing.
                        resultHolder.value = CollectionsKt.emptyList();
                        CynoVanSource cynoVanSource = cynoVan;
                        // For series the filter is wrapped in a SearchResultCallback; for films
                        // the filter receives the search results directly.
                        if (z) {
                            SearchResultFilter latchCallback = new SearchResultFilter(resultHolder, countDownLatch, linkedHashSetTitleKeywords, 0);
                            cynoVanSource.search(string, cynoVanLogger, new SearchResultCallback(21, latchCallback, cynoVanLogger, string));
                        } else {
                            cynoVanSource.search(string, cynoVanLogger, new SearchResultFilter(resultHolder, countDownLatch, linkedHashSetTitleKeywords, 1));
                        }
                        countDownLatch.await(10L, TimeUnit.SECONDS);
                        arrayList.addAll((Collection) resultHolder.value);
                    } catch (Exception unused) {
                    }
                }
            }
        }
        logInfo(context, "INFO", z ? "SearchActorSeries" : "SearchActor", TextHelpers.concatIntString("Repli titres FS: ", arrayList.size(), " résultat(s) bruts"));
        return arrayList;
    }

    /**
     * These entry points each only start a new thread running a SearchTask and differ in the
     * variant passed. Results arrive later through resultCallback.
     */
    public static void searchQuery(Context context, String query, Function1 resultCallback) {
        new Thread(new SearchTask(query, context, resultCallback, 2)).start();
    }

    public static void searchByActor(Context context, String actor, Function1 resultCallback) {
        new Thread(new SearchTask(actor, context, resultCallback, 4)).start();
    }

    public static void searchByActorSeries(Context context, String actor, Function1 resultCallback) {
        new Thread(new SearchTask(actor, context, resultCallback, 3)).start();
    }

    public static void searchRequest(Context context, String query, Function1 resultCallback) {
        // The only entry point using the SearchTask constructor that takes the context first and
        // no variant.
        new Thread(new SearchTask(context, query, resultCallback)).start();
    }

    public static void searchTitle(Context context, String query, Function1 resultCallback) {
        new Thread(new SearchTask(query, context, resultCallback, 1)).start();
    }

    /**
     * Loads a genre catalogue through the shared ContentRequestLambda picked by the series flag.
     * The two FilmListCallbacks share the log tag, label and genre. They differ in variant and in
     * which GenreFilmsCallback they wrap.
     */
    public static void searchGenre(GenreFilmsActivity genreFilmsActivity, String str, String str2, boolean z, GenreFilmsCallback genreFilmsCallback, GenreFilmsCallback genreFilmsCallback2) {
        String str4 = z ? "SearchSeriesGenre" : "SearchGenre";
        String str5 = z ? "séries" : "films";
        logInfo(genreFilmsActivity, "INFO", str4, "Genre " + str5 + " '" + str + "' : catalogue French-Stream progressif");
        CynoVanLogger cynoVanLogger = new CynoVanLogger(genreFilmsActivity, 3);
        ContentRequestLambda contentRequestLambda = z ? ContentRequestLambda.trueInstance : ContentRequestLambda.falseInstance;
        FilmListCallback filmListCallback = new FilmListCallback(genreFilmsActivity, str4, str5, str, genreFilmsCallback, 0);
        FilmListCallback filmListCallback2 = new FilmListCallback(genreFilmsActivity, str4, str5, str, genreFilmsCallback2, 1);
        switch (contentRequestLambda.kind) {
            case 0:
                contentRequestLambda.request(str2, cynoVanLogger, filmListCallback, filmListCallback2);
                break;
            default:
                contentRequestLambda.request(str2, cynoVanLogger, filmListCallback, filmListCallback2);
                break;
        }
    }

    /**
     * Fetches hosters for any URL. Removed hosts log a warning and answer with an empty list at
     * once. Otherwise the resolver from sourceFor gets the normalized URL and reports through a
     * SearchResultCallback wrapping resultCallback.
     */
    public static void getHosters(Context context, String str, String str2, Function1<? super List<com.ixvevel.cerystreamv2.sources.HosterResult>, kotlin.Unit> resultCallback) {
        String strW0 = DeviceInfo.normalizeUrl(str2);
        if (isRemovedSource(strW0)) {
            logInfo(context, "WARN", "SearchHosters", "Source retirée pour url=".concat(StringTruncator.take(100, strW0)));
            resultCallback.invoke(CollectionsKt.emptyList());
            return;
        }
        Resolver resolverSourceFor = sourceFor(strW0);
        logInfo(context, "INFO", "SearchHosters", "source=" + resolverSourceFor.getName() + " title='" + str + "' url=" + StringTruncator.take(100, strW0) + " (circuit natif, sans RD)");
        resolverSourceFor.getHosters(strW0, new SearchResultCallback(context, resolverSourceFor, resultCallback, 17));
    }

    /**
     * Names a URL's source by the first rule that matches. Scheme prefixes from isTorrentUrl come
     * first, then fixed host substrings in a set order, then the pattern "fs", digits and a dot,
     * which "fs7." matches. Anything else gets the name of the resolver sourceFor picks, which for
     * unknown hosts is cynoVan's.
     */
    public static String getSourceName(String str) {
        String strW0 = DeviceInfo.normalizeUrl(str);
        String lowerCase = strW0.toLowerCase(Locale.ROOT);
        return isTorrentUrl(strW0) ? "Torrents" : (StringUtils.contains(lowerCase, "coflix", false) || StringUtils.contains(lowerCase, "apiflix", false)) ? "Coflix" : AppUtils.isMovixUrl(strW0) ? "Movix" : (StringUtils.contains(lowerCase, "wiflix", false) || StringUtils.contains(lowerCase, "flemmix", false)) ? "WiFlix" : StringUtils.contains(lowerCase, "sadisflix", false) ? "Sadisflix" : StringUtils.contains(lowerCase, "filmoflix", false) ? "Filmoflix" : AppUtils.isDuLourdUrl(strW0) ? "DuLourd" : StringUtils.contains(lowerCase, "cinestream", false) ? "CineStream" : (StringUtils.contains(lowerCase, "french-stream", false) || StringUtils.contains(lowerCase, "fs24", false) || StringUtils.contains(lowerCase, "fs21", false) || new Regex("fs\\d+\\.").containsMatchIn(lowerCase)) ? "French-Stream" : sourceFor(strW0).getName();
    }
}
