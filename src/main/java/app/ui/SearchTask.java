package app.ui;

import android.content.Context;
import android.support.v4.media.session.FilmMatcher;

import kotlin.jvm.functions.Function1;
import app.collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import app.device.DeviceInfo;
import app.cynovan.CynoVanSource;
import app.cynovan.Resolver;
import app.cynovan.CynoVanSearchTask;
import app.runtime.Counter;
import app.runtime.ResultHolder;
import app.shared.StreamHelpers;
import app.iterables.CollectionSizes;
import app.text.StringUtils;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;
import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class SearchTask implements Runnable {
	public final int mode;
	public final Context context;
	public final Function1 onResult;
	public final String query;

	/* Mode 0 : recherche mangas (films + séries) */
	public SearchTask(Context context, String query, Function1 onResult) {
		// This constructor always builds a mode-0 task; any other mode needs the four-argument
		// constructor.
		mode = 0;
		this.context = context;
		this.query = query;
		this.onResult = onResult;
	}

	/* Constructeur générique pour les autres modes */
	public SearchTask(String query, Context context, Function1 onResult, int mode) {
		this.mode = mode ;
		this.query = query;
		this.context = context;
		this.onResult = onResult;
	}


	@Override
	public final void run() {
		final CynoVanSource cynoVan = SourceSearchKt.cynoVan;
		// This single empty list seeds every result holder and is also the value sent to onResult
		// on failure.
		final List<SearchResult> empty = CollectionsKt.emptyList();

		switch (mode) {

			/* Films + séries, dédupliqués par URL. */
			case 0: {

				final Context context = this.context;
				final String query = this.query;
				final Function1 onResult = this.onResult;

				try {
					SourceSearchKt.logInfo(context, "INFO", "SearchAllMangas", "Démarrage query='" + query + "' (French-Stream + CineStream + Movix + DuLourd · films+séries)");

					/* Séries (searchTitle) et films (searchQuery) interrogés en parallèle,
					   attente max 30 s chacune. */

					CountDownLatch seriesLatch = new CountDownLatch(1);
					final ResultHolder seriesHolder = new ResultHolder();
					// Seeded with the empty list, so a callback that never fires within the wait
					// leaves the loops below iterating nothing instead of a null.
					seriesHolder.value = empty;

					SourceSearchKt.searchTitle(context, query, new ListResultCallback(seriesHolder, seriesLatch, 10));
					CountDownLatch filmLatch = new CountDownLatch(1);
					final ResultHolder filmHolder = new ResultHolder();
					filmHolder.value = empty;

					SourceSearchKt.searchQuery(context, query, new ListResultCallback(filmHolder, filmLatch, 11));
					// The boolean returned by await is ignored, so a timeout simply proceeds with
					// whatever the holder contains. The waits run one after the other: if neither
					// search finishes, the worst case is 30 s plus 30 s.
					seriesLatch.await(30000L, TimeUnit.MILLISECONDS);
					filmLatch.await(30000L, TimeUnit.MILLISECONDS);
					ArrayList<SearchResult> temp11 = new ArrayList();
					// Shared by both loops, and series are processed first, so a URL already
					// emitted as a series is skipped when it turns up again among the films.
					Set<String> seen = new LinkedHashSet<>();

					/* Séries : une entrée par URL native. */

					for (HistoryFilm series : (List<HistoryFilm>) seriesHolder.value) {

						// A blank query keeps every entry. Otherwise only titles accepted by
						// FilmMatcher.titleMatches are kept.
						if (!StringUtils.isBlank(query) && !FilmMatcher.titleMatches(series.getTitle(), query)) {
							continue;
						}

						for (HistorySourceEntry entry : series.nativeEntries()) {
							// Duplicates are detected on the normalized URL before alias
							// resolution. Two different URLs that resolve to the same alias
							// therefore both pass.
							String url = DeviceInfo.normalizeUrl(entry.getUrl());

							if (!seen.add(url)) {
								continue;
							}

							String title = series.getTitle();

							String url2 = DeviceInfo.resolveAlias(url);

							if (url2 != null) {
								url = url2;
							}

							StringBuilder sb = new StringBuilder("cerystream://manga-series/");
							String encode2 = URLEncoder.encode(url, "UTF-8");

							temp11.add(new SearchResult(title, sb.append(encode2).toString(), series.getThumb(), series.getYear()));
						}
					}

					for (HistoryFilm film : (List<HistoryFilm>) filmHolder.value) {

						if (!StringUtils.isBlank(query) && !FilmMatcher.titleMatches(film.getTitle(), query)) {
							continue;
						}

						/* Un film dont une origine est une URL de série est écarté. */

						List<HistorySourceEntry> origins = film.getEntries();
						boolean originsIsSeries = false;

						if (!origins.isEmpty()) {
							for (HistorySourceEntry origin : origins) {
								// A single series-like origin anywhere in getEntries() excludes
								// the whole film, although the emitted links come only from
								// nativeEntries().
								if (AppUtils.isSeriesUrl(DeviceInfo.normalizeUrl(origin.getUrl()))) {
									originsIsSeries = true;
									break;
								}
							}
						}

						if (originsIsSeries) {
							continue;
						}

						for (HistorySourceEntry entry2 : film.nativeEntries()) {
							String url3 = DeviceInfo.normalizeUrl(entry2.getUrl());

							if (!seen.add(url3)) {
								continue;
							}

							String title2 = film.getTitle();

							String url4 = DeviceInfo.resolveAlias(url3);

							if (url4 != null) {
								url3 = url4;
							}

							StringBuilder sb2 = new StringBuilder("cerystream://manga-film/");
							String encode3 = URLEncoder.encode(url3, "UTF-8");

							temp11.add(new SearchResult(title2, sb2.append(encode3).toString(), film.getThumb(), film.getYear()));
						}
					}

					// The raw count and the merged count are both logged, which shows how many
					// entries mergeResults folded together.
					List<HistoryFilm> mergedList = FilmMatcher.mergeResults(query, temp11);
					SourceSearchKt.logInfo(context, "INFO", "SearchAllMangas", "Terminé: " + mergedList.size() + " manga(s) (" + temp11.size() + " bruts) pour '" + query + "' (séries=" + ((List) seriesHolder.value).size() + " films=" + ((List) filmHolder.value).size() + ")");
					onResult.invoke(mergedList);
				} catch (Exception e) {
					SourceSearchKt.logInfo(context, "ERROR", "SearchAllMangas", "Crash: " + e.getMessage());
					// Results collected before the exception are discarded; the caller only ever
					// sees the empty list.
					onResult.invoke(empty);
				}
				return;
			}

			/* Séries : les quatre sources (FS + CineStream + Movix + DuLourd), avec variantes de la requête. */

			case 1: {

				final String query = this.query;
				final Context context = this.context;
				final Function1 onResult = this.onResult;

				// Every source receives the same expanded variant list for a SERIES search.
				List<String> variants = StreamHelpers.expandSearchQueries(query, MediaType.SERIES);
				SourceSearchKt.logInfo(context, "INFO", "SearchAllSeries", "Démarrage query='" + query + "' variantes=" + variants + " (French-Stream + CineStream + Movix + DuLourd)");

				final List<SearchResult> temp20 = new ArrayList<SearchResult>();
				final Object aggregateKey = new Object();

				// doneRef.value is the size of this array, and it must match the number of
				// searchSource calls below (four). The list, counter and key object are shared
				// by all four done callbacks.
				final Resolver[] resolvers = {
						cynoVan,
						SourceSearchKt.cineStream,
						SourceSearchKt.movixSource,
						SourceSearchKt.dulourdSource,
				};

				final List inputList = StreamHelpers.listOfVarargs(resolvers);
				final Counter doneRef = new Counter();
				doneRef.value = inputList.size();

				// Each call pairs a source label with a LogCallback, a SearchFunctionAdapter for
				// that source's resolver (codes 4 to 7) and a SourceDoneCallback with the matching
				// code. All of them share temp20, doneRef and aggregateKey. This branch has no try
				// block, so an exception here propagates out of run() and onResult is not called
				// from this method.
				SourceSearchKt.searchSource(context, "French-Stream", variants, new LogCallback(context, 1, "French-Stream"), new SearchFunctionAdapter(4, cynoVan), new SourceDoneCallback(aggregateKey, context, temp20, doneRef, query, onResult, 4));

				SourceSearchKt.searchSource(context, "CineStream", variants, new LogCallback(context, 1, "CineStream"), new SearchFunctionAdapter(5, SourceSearchKt.cineStream), new SourceDoneCallback(aggregateKey, context, temp20, doneRef, query, onResult, 5));

				SourceSearchKt.searchSource(context, "Movix", variants, new LogCallback(context, 1, "Movix"), new SearchFunctionAdapter(6, SourceSearchKt.movixSource), new SourceDoneCallback(aggregateKey, context, temp20, doneRef, query, onResult, 6));

				SourceSearchKt.searchSource(context, "DuLourd", variants, new LogCallback(context, 1, "DuLourd"), new SearchFunctionAdapter(7, SourceSearchKt.dulourdSource), new SourceDoneCallback(aggregateKey, context, temp20, doneRef, query, onResult, 7));
				return;
			}

			/* Films : toutes les sources (FS + CineStream + Movix + DuLourd), avec variantes de la requête. */

			case 2: {

				final Context context = this.context;
				final String query = this.query;
				final Function1 onResult = this.onResult;

				try {
					List<String> variants = StreamHelpers.expandSearchQueries(query, MediaType.MOVIE);
					SourceSearchKt.logInfo(context, "INFO", "SearchAll", "Démarrage query='" + query + "' variantes=" + variants + " (French-Stream + CineStream + Movix + DuLourd)");
					// onResult is passed straight through, so on success searchAllProviders alone
					// decides when and with what it is invoked.
					SourceSearchKt.searchAllProviders(context, query, variants, onResult);
				} catch (Exception e) {
					SourceSearchKt.logInfo(context, "ERROR", "SearchAll", "Crash recherche films: " + e.getMessage());
					// The failure is logged twice: once as a message only, and once to
					// RemoteLogger with the exception attached.
					RemoteLogger.Companion.getLogger(context).log("ERROR", "SearchAll", "Crash recherche films", e);
					onResult.invoke(empty);
				}
				return;
			}

			/* Séries d'un acteur : CynoVan xfsearch, filtré par les titres TV TMDB. */

			case 3: {

				String query = this.query;
				Context context = this.context;
				Function1 onResult = this.onResult;

				try {

					String trim = StringUtils.trim(query).toString();
					SourceSearchKt.logInfo(context, "INFO", "SearchActorSeries", "Démarrage acteur='" + trim + "' (filmographie TV TMDB + CynoVan xfsearch)");
					List fetchTmdbSeries = DeviceInfo.fetchTmdbSeries(trim);
					// Title keywords come from the actor's TMDB TV credits. An empty set later
					// disables the title filter.
					Set<String> keywords = SourceSearchKt.titleKeywords(fetchTmdbSeries);
					SourceSearchKt.logInfo(context, "INFO", "SearchActorSeries", "TMDB séries: " + fetchTmdbSeries.size() + " · clés=" + keywords.size());

					/* Recherche CynoVan sur un thread à part, attente max 20 s. */

					CountDownLatch actorLatch = new CountDownLatch(1);
					ResultHolder fsHolder = new ResultHolder();
					fsHolder.value = empty;

					// Throws NullPointerException before any thread starts if cynoVan is
					// null.
					cynoVan.getClass();
					new Thread(new CynoVanSearchTask(trim, new ListResultCallback(fsHolder, actorLatch, 9), cynoVan, new CynoVanLogger(context, 2))).start();
					// A timeout leaves fsHolder at the empty seed value, and the search thread is
					// not stopped.
					actorLatch.await(20L, TimeUnit.SECONDS);
					List<SearchResult> all = (List<SearchResult>) fsHolder.value;

					/* On ne garde que les résultats dont l'URL désigne une série. */

					List<SearchResult> series = new ArrayList<SearchResult>();

					for (SearchResult r : all) {
						String url = r.getUrl();
						// Example: ".../Series/x" lower-cases to contain "serie" and is kept.
						// Otherwise AppUtils.isSeriesUrl decides on the original-case URL. A null
						// URL throws, and the catch below then returns the empty list.
						if (StringUtils.contains(url.toLowerCase(Locale.ROOT), "serie", false) || StringUtils.contains(url.toLowerCase(Locale.ROOT), "/series", false) || AppUtils.isSeriesUrl(url)) {
							series.add(r);
						}
					}

					/* Filtre sur les titres TMDB seulement s'il y a des clés. */

					List<SearchResult> kept = series;

					// An empty keyword set means TMDB found nothing to filter by, so all
					// series-like results are kept rather than dropping everything.
					if (!keywords.isEmpty()) {
						ArrayList<SearchResult> temp = new ArrayList<>();
						for (SearchResult r2 : series) {
							if (SourceSearchKt.titlesMatch(r2.getTitle(), keywords)) {
								temp.add(r2);
							}
						}
						kept = temp;
					}

					SourceSearchKt.logInfo(context, "INFO", "SearchActorSeries", "CynoVan bruts=" + ((List) fsHolder.value).size() + " · après filtre TMDB=" + kept.size());

					/* Repli sur les titres TMDB seulement si rien ne reste. */

					List<SearchResult> actorResults = kept;

					// The fallback runs only when filtering left nothing. It searches the first 20
					// TMDB titles with the series flag set; with no TMDB titles the result is
					// empty.
					if (kept.isEmpty()) {
						if (!fetchTmdbSeries.isEmpty()) {
							actorResults = SourceSearchKt.searchActors(context, CollectionUtils.take(fetchTmdbSeries, 20), true);
						} else {
							actorResults = empty;
						}
					}
					// Grouping is keyed on the trimmed actor name, not on the raw query.
					List<HistoryFilm> mergedSeries = FilmMatcher.groupResults(trim, actorResults);
					SourceSearchKt.logInfo(context, "INFO", "SearchActorSeries", "Terminé: " + mergedSeries.size() + " série(s) pour acteur '" + trim + "'");
					onResult.invoke(mergedSeries);
				} catch (Exception e) {
					SourceSearchKt.logInfo(context, "ERROR", "SearchActorSeries", "Crash: " + e.getMessage());
					onResult.invoke(empty);
				}
				return;
			}

			default: {
				
				final Context context = this.context;
				final Function1 onResult = this.onResult;

				try {
					/* Films d'un acteur : CynoVan xfsearch, filmographie TMDB en repli si moins de 6 films. */

					final String trim2 = StringUtils.trim(query).toString();

					SourceSearchKt.logInfo(context, "INFO", "SearchActor", "Démarrage acteur='" + trim2 + "' (filmographie TMDB + CynoVan xfsearch)");

					final List tmdbList = DeviceInfo.fetchTmdbFilmography(trim2);
					SourceSearchKt.logInfo(context, "INFO", "SearchActor", "TMDB filmographie: " + tmdbList.size() + " film(s) (repli si FS court)");

					/* Recherche CynoVan sur un thread à part, attente max 60 s. */

					CountDownLatch filmLatch2 = new CountDownLatch(1);
					ResultHolder filmHolder = new ResultHolder();
					filmHolder.value = empty;

					cynoVan.getClass();
					new Thread(new CynoVanSearchTask(trim2, new ListResultCallback(filmHolder, filmLatch2, 8), cynoVan, new CynoVanLogger(context, 1))).start();
					// Sixty seconds, three times the series-search wait; a timeout continues with
					// an empty list.
					filmLatch2.await(60L, TimeUnit.SECONDS);

					/* Écarte les séries et les saisons. */

					ArrayList<SearchResult> fsFilms = new ArrayList();
					for (SearchResult r3 : (List<SearchResult>) filmHolder.value) {
						// Both a series-style URL and a season-style title exclude a result.
						if (!AppUtils.isSeriesUrl(r3.getUrl()) && !AppUtils.isSeasonTitle(r3.getTitle())) {
							fsFilms.add(r3);
						}
					}
					SourceSearchKt.logInfo(context, "INFO", "SearchActor", "CynoVan bruts=" + ((List) filmHolder.value).size() + " · films=" + fsFilms.size());

					ArrayList<SearchResult> results = new ArrayList<>();
					results.addAll(fsFilms);

					/* Titres nettoyés des films FS, pour dédoublonner le repli. */

					int capacity = CollectionSizes.capacityFor(fsFilms);

					ArrayList<String> cleanedKeys = new ArrayList(capacity);

					for (SearchResult film : fsFilms) {
						cleanedKeys.add(FilmMatcher.cleanTitle(film.getTitle()));
					}
					// Built from the main-source films only. Main-source films are never
					// deduplicated against each other, but fallback films are skipped when their
					// FilmMatcher.cleanTitle key is empty or already present.
					Set<String> seen = CollectionUtils.toSet(cleanedKeys);

					// Example: 4 main-source films and 30 TMDB titles trigger a fallback search
					// over the first 20 titles. With 6 or more main-source films, or no TMDB
					// titles, no fallback runs.
					if (fsFilms.size() < 6 && !tmdbList.isEmpty()) {                       /* repli FS maigre (< 6) → TMDB */
						SourceSearchKt.logInfo(context, "INFO", "SearchActor", "Repli TMDB: FS=" + fsFilms.size() + " < 6");
						List<SearchResult> foundMovies = SourceSearchKt.searchActors(context, CollectionUtils.take(tmdbList, 20), false);
						for (SearchResult film3 : foundMovies) {
							String t2 = FilmMatcher.cleanTitle(film3.getTitle());
							// seen.add returns false for a title that is already known, so each
							// fallback title is added at most once.
							if (!t2.isEmpty() && seen.add(t2)) {
								results.add(film3);
							}
						}
					}

					// Main-source films come first in `results`, followed by any fallback films,
					// before buildSortedFilms orders them.
					List<HistoryFilm> buildSortedFilms = FilmMatcher.buildSortedFilms(results);
					SourceSearchKt.logInfo(context, "INFO", "SearchActor", "Terminé: " + buildSortedFilms.size() + " film(s) pour acteur '" + trim2 + "'");
					onResult.invoke(buildSortedFilms);
				} catch (Exception e2) {
					SourceSearchKt.logInfo(context, "ERROR", "SearchActor", "Crash: " + e2.getMessage());
					// On failure, any films collected so far are dropped and the empty list is
					// delivered instead.
					onResult.invoke(empty);
				}
				return;
			}
		}
	}
}
