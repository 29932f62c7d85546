/*
 * Carries four untyped values and an integer selector into one Runnable, and inside the branch the
 * selector picks it casts those values back to concrete types. Most branches finish a search: they
 * dismiss a loading dialog, then either log and toast when the result list is empty or pack the
 * list into an Intent and start a results screen. Other branches finish hoster selection and start
 * playback, save a geolocation, order a TV channel list and start guide loading, install or retry
 * an update, refresh a VPN status view, or fetch and parse stream entries over HTTP. Each branch
 * casts its slots without checks, so the code that builds a task must put values of the expected
 * types in that id's slot order, or run() throws ClassCastException. Branch 5 posts its completion
 * to the fragment's main handler, and the fallback branch makes a blocking HTTP request.
 */
package androidx.media3.exoplayer.source

import app.ui.ApkDownloader
import app.ui.ApkInstallHelper
import app.ui.AppUtils
import app.ui.DispatchTask2 as EpgLoadTask
import app.ui.GeoResult
import app.ui.InstallResultHandler
import app.ui.LocationFragment
import app.ui.LogForwarder
import app.ui.TextHelpers
import app.ui.VpnCheckCallback as PendingUpdate
import app.ui.PlaceSuggestion
import app.ui.PosterImageLoader
import app.ui.SuggestionCatalog as SagaCatalog
import app.ui.SagaFilmItem
import app.ui.SagaResult
import app.ui.SagaFilmsHandler as SimilarSagasCallback
import app.ui.DispatchTask as SimilarSagasLoader
import app.ui.UpdateChecker
import app.ui.VpnOverlayManager
import app.ui.VpnStatusMonitor
import androidx.appcompat.app.AlertDialog as LoadingDialog
import stream.HttpClient
import app.cynovan.LiveTvChannel
import app.cynovan.Playlist
import app.cynovan.PlaylistUtils
import app.cynovan.XmltvEpgLoader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.ixvevel.cerystreamv2.ActorResultsActivity
import com.ixvevel.cerystreamv2.ActorSearchActivity
import com.ixvevel.cerystreamv2.BoxOfficeActivity
import com.ixvevel.cerystreamv2.HistoryFilm
import com.ixvevel.cerystreamv2.HostersActivity
import com.ixvevel.cerystreamv2.LastAddedActivity
import com.ixvevel.cerystreamv2.MangaSearchActivity
import com.ixvevel.cerystreamv2.PlayerActivity
import com.ixvevel.cerystreamv2.R
import com.ixvevel.cerystreamv2.SagaFilmsActivity
import com.ixvevel.cerystreamv2.SagaResultsActivity
import com.ixvevel.cerystreamv2.SagaSearchActivity
import com.ixvevel.cerystreamv2.SearchActivity
import com.ixvevel.cerystreamv2.SearchResultsActivity
import com.ixvevel.cerystreamv2.SeriesLastAddedActivity
import com.ixvevel.cerystreamv2.SeriesSearchActivity
import com.ixvevel.cerystreamv2.TorrentSearchActivity
import com.ixvevel.cerystreamv2.TorrentsResultsActivity
import com.ixvevel.cerystreamv2.TvOkActivity
import com.ixvevel.cerystreamv2.sources.EpisodeResult
import com.ixvevel.cerystreamv2.sources.HosterResult
import com.ixvevel.cerystreamv2.sources.SearchResult
import com.ixvevel.cerystreamv2.sources.SeasonResult

import app.device.DeviceInfo

import app.shared.StreamHelpers as GeoUtils

import org.json.JSONArray
import org.json.JSONObject

import java.io.File
import java.util.Locale

// Runs one of several deferred steps, selected by taskId, with up to four captured values.
class DispatchTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val taskId: Int,
) : Runnable {
    /**
     * Needed because casts to generic types such as List<LiveTvChannel> or (List<HosterResult>) ->
     * Unit cannot be checked at run time, so a wrong element type only fails later, where an
     * element is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Ids 0 through 18 each have a branch, and every other integer falls through to the
        // stream-fetch branch at the end.
        when (taskId) {
            // Task 0 reports an upstream discard to the listener, for the dispatcher's window.
            0 -> (second as MediaSourceEventListener).onUpstreamDiscarded(
                (first as MediaSourceEventListener.EventDispatcher).windowIndex,
                third as MediaSource.MediaPeriodId,
                fourth as MediaLoadData
            )

            // Task 1 slots are dialog, actor list, activity and trimmed query. The dialog is
            // dismissed before the empty check, so the spinner closes on both outcomes.
            1 -> {
                val dialog = first as LoadingDialog
                val actors = second as List<*>
                val self = third as ActorSearchActivity
                val trimmed = fourth as String
                dialog.dismiss()
                if (actors.isEmpty()) {
                    self.logger.log("WARN", "ActorSearch", "Aucun résultat pour acteur: ".plus(trimmed), null)
                    AppUtils.showToast(self, "Aucun acteur trouvé")
                } else {
                    self.logger.log("INFO", "ActorSearch",
                        "${actors.size} acteur(s) pour '$trimmed'", null)
                    val intent = Intent(self, ActorResultsActivity::class.java)
                    intent.putExtra("query", trimmed)
                    // The list is copied into an ArrayList so that putExtra takes the Serializable
                    // overload. Each element must also be serializable, or the Intent fails when
                    // it is marshalled.
                    intent.putExtra("actors", ArrayList(actors))
                    self.startActivity(intent)
                }
            }

            // Task 2 has the same slot order as task 1, but it opens the shared results screen
            // under the "films" key.
            2 -> {
                val dialog = first as LoadingDialog
                val films = second as List<*>
                val self = third as BoxOfficeActivity
                val query = fourth as String
                dialog.dismiss()
                if (films.isEmpty()) {
                    self.logger.log(
                        "WARN",
                        "BoxOffice",
                        "Aucun résultat multi-sources pour: ".plus(query),
                        null
                    )
                    AppUtils.showToast(self, "Aucun résultat trouvé")
                } else {
                    self.logger.log(
                        "INFO",
                        "BoxOffice",
                        "${films.size} film(s) regroupés pour '$query'",
                        null
                    )
                    val intent = Intent(self, SearchResultsActivity::class.java)
                    intent.putExtra("query", query)
                    intent.putExtra("films", ArrayList(films))
                    self.startActivity(intent)
                }
            }

            // Task 3 has no dialog, and its list sits in the first slot rather than the second.
            // The order is list, activity, page url, source label.
            3 -> {
                val hosterList = first as List<*>
                val hostersActivity = second as HostersActivity
                val url = third as String
                val sourceLabel = fourth as String
                if (hosterList.isEmpty()) {
                    hostersActivity.logger
                        .log("ERROR", "Hosters", "No hosters found for url=".plus(url), null)
                    AppUtils.showToast(hostersActivity, "Aucun hébergeur trouvé")
                } else {
                    // Every hoster is copied with this request's page url and source label, which
                    // overwrite whatever the parser set. For example, a hoster parsed with source
                    // "" comes out with source = sourceLabel.
                    val hosters = hosterList.mapTo(ArrayList()) { hosterParam ->
                        val hoster = hosterParam as HosterResult
                        hoster.copy(
                            pageUrl = url,
                            source = sourceLabel
                        )
                    }
                    hostersActivity.setupHosters(hosters)
                }
            }

            // Task 4 uses the same slot order as task 2 and the same results screen, but it also
            // logs every film before starting it.
            4 -> {
                val dialog = first as LoadingDialog
                val films = second as List<*>
                val lastAddedActivity = third as LastAddedActivity
                val query = fourth as String
                dialog.dismiss()
                if (films.isEmpty()) {
                    lastAddedActivity.logger.log(
                        "WARN",
                        "LastAdded",
                        "Aucun résultat multi-sources pour: ".plus(query),
                        null
                    )
                    AppUtils.showToast(lastAddedActivity, "Aucun résultat trouvé")
                } else {
                    lastAddedActivity.logger
                        .log(
                            "INFO",
                            "LastAdded",
                            "${films.size} film(s) regroupés pour '$query'",
                            null
                        )
                    // Each item is cast to HistoryFilm, so a foreign element throws here before
                    // the Intent is built. The log line joins each source's pageUrl.
                    films.forEachIndexed { i, item ->
                        val film = item as HistoryFilm
                        lastAddedActivity.logger.log(
                            "INFO", "LastAdded",
                            "  film[$i] ${film.title} | ${film.entries.size} source(s): " +
                                    film.entries.joinToString { it.pageUrl },
                            null
                        )
                    }
                    val intent = Intent(lastAddedActivity, SearchResultsActivity::class.java)
                    intent.putExtra("query", query)
                    intent.putExtra("films", ArrayList(films))
                    lastAddedActivity.startActivity(intent)
                }
            }

            // Task 5 slots are geo result, context, fragment and completion. The timezone is
            // looked up from the coordinates first, so the saved record carries it together with
            // the city and country.
            5 -> {
                val geo = first as GeoResult
                val ctx = second as Context
                val fragment = third as LocationFragment
                val onDone = fourth as () -> Unit
                val tz = GeoUtils.fetchTimezone(geo.latitude, geo.longitude)
                DeviceInfo.saveLocation(
                    ctx,
                    geo.latitude,
                    geo.longitude,
                    geo.city,
                    geo.country,
                    tz
                )
                // The location flag is turned on only after saveLocation has returned. If the save
                // throws, the flag stays unchanged.
                DeviceInfo.setLocationEnabled(ctx, true)
                // onDone is posted to the fragment's main handler, so the callback runs on the
                // main thread even though the lookup above ran wherever this task runs.
                fragment.mainHandler.post {
                    onDone()
                }
            }

            // Task 6 slots are fragment, context, suggestion and completion. Unlike task 5, onDone
            // is called inline, and the branch shows a Toast, so it must run on a thread with a
            // Looper.
            6 -> {
                val fragment = first as LocationFragment
                val ctx = second as Context
                val suggestion = third as PlaceSuggestion
                val onDone = fourth as () -> Unit
                // The safe call tolerates a dialog that is already gone. Nulling the field
                // afterwards keeps later code from dismissing the same dialog twice.
                fragment.progressDialog?.dismiss()
                fragment.progressDialog = null
                Toast.makeText(ctx, "Lieu enregistré : ${suggestion.label}", Toast.LENGTH_LONG).show()
                onDone()
            }

            // Task 7 has the same slot order as task 1 and opens the shared results screen.
            7 -> {
                val dialog = first as LoadingDialog
                val mangas = second as List<*>
                val self = third as MangaSearchActivity
                val query = fourth as String
                dialog.dismiss()

                if (mangas.isEmpty()) {
                    self.logger
                        .log("WARN", "MangaSearch", "Aucun résultat manga pour: ".plus(query), null)
                    AppUtils.showToast(self, "Aucun manga trouvé")
                } else {
                    self.logger.log(
                        "INFO", "MangaSearch",
                        "Mangas regroupés: " + mangas.size + " pour '" + query + "'", null
                    )
                    val i = Intent(self, SearchResultsActivity::class.java)
                    i.putExtra("query", query)
                    i.putExtra("films", ArrayList(mangas))
                    // The mediaType extra is "manga" here. Tasks 2, 4 and 11 send the same screen
                    // no mediaType at all.
                    i.putExtra("mediaType", "manga")
                    self.startActivity(i)
                }
            }

            // Task 8 slots are hoster list, player, episode and season. This branch picks one
            // hoster and starts playback from position zero.
            8 -> {
                val hosterList = first as List<*>
                val playerActivity = second as PlayerActivity
                val episode = third as EpisodeResult
                val season = fourth as SeasonResult

                if (hosterList.isEmpty()) {
                    // The progress bar is hidden only on the empty path, where no playback will
                    // start.
                    playerActivity.progressBar.visibility = View.GONE
                    AppUtils.showToast(
                        playerActivity,
                        "Aucun lecteur pour l'épisode ${episode.episodeNumber}"
                    )
                    playerActivity.logger.log(
                        "WARN",
                        "Player",
                        "Aucun lecteur ép. " + episode.episodeNumber,
                        null
                    )
                } else {
                    // Fields are filled only when blank, unlike task 3, which overwrites them.
                    // Source falls back from hoster to episode to season. For example, hoster ""
                    // and episode "A" give "A", and if both are blank the season's source is used.
                    // A blank pageUrl takes season.url.
                    val hosters = hosterList.map { item ->
                        val hoster = item as HosterResult
                        val source = hoster.source.ifBlank {
                            episode.source.ifBlank {
                                season.source
                            }
                        }
                        val pageUrl = hoster.pageUrl.ifBlank { season.url }
                        hoster.copy(
                            pageUrl = pageUrl,
                            source = source
                        )
                    }

                    // A non-blank preferredHost selects the first hoster whose hostname matches
                    // it, ignoring case. A blank value, or no match, falls back to the first
                    // hoster. The list is non-empty in this branch, so first() cannot throw.
                    // Example: preferredHost "abc" with hostnames ["x", "ABC"] picks the second.
                    val preferred = playerActivity.preferredHost
                        .takeIf { name -> name.isNotBlank() }
                        ?.let { name ->
                            hosters.firstOrNull {
                                it.hostname.equals(name, ignoreCase = true)
                            }
                        }
                        ?: hosters.first()

                    // A blank seriesTitle falls back to the season title. So seriesTitle "",
                    // season "S1", episode 3 and a blank episode title give "S1 · S1 · Ép. 3",
                    // with no dash suffix.
                    val seriesName = season.seriesTitle.ifBlank { season.title }
                    val title = "$seriesName · ${season.title} · Ép. ${episode.episodeNumber}" +
                            (if (episode.title.isNotBlank()) " — ${episode.title}" else "")
                    playerActivity.displayTitle = title
                    playerActivity.tvTitle.text = title
                    playerActivity.currentLang = preferred.lang
                    playerActivity.currentQuality = preferred.quality
                    // A blank hostname is taken from the url. It is also stored as preferredHost,
                    // so the next episode prefers the same host.
                    val hostname = preferred.hostname
                        .ifBlank { PlayerActivity.extractHost(preferred.url) }
                    playerActivity.currentHost = hostname
                    playerActivity.preferredHost = hostname
                    playerActivity.currentHosterName = preferred.name
                    playerActivity.currentUrl = preferred.url
                    playerActivity.streamUrl = preferred.url

                    // The resume key comes from the season and episode, and the stored position is
                    // removed before playback starts at 0L. Without the removal, a stale position
                    // would stay stored for this stream url.
                    val resumeKey = AppUtils.resumeKey(season, episode)
                    playerActivity.resumeKey = resumeKey

                    playerActivity.resumeManager.removeResumePosition(resumeKey, playerActivity.streamUrl)
                    AppUtils.markInProgress(playerActivity, season, episode.episodeNumber)
                    playerActivity.refreshSourceInfo()
                    playerActivity.refreshEpisodeNavigation()

                    // The Referer is the stream url itself, and the same map travels with the url
                    // into startPlayback.
                    val headers = mapOf(
                        "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:120.0) Gecko/20100101 Firefox/120.0",
                        "Referer" to preferred.url
                    )
                    playerActivity.startPlayback(preferred.url, headers, 0L)
                }
            }

            // Task 9 slots are dialog, nullable saga, film list and activity, an order that
            // differs from the search tasks.
            9 -> {
                val d = first as LoadingDialog
                val saga = second as SagaResult?
                val sagaFilms = third as List<*>
                val self = fourth as SagaFilmsActivity
                d.dismiss()
                // A missing saga or an empty list closes the screen. The return skips all view
                // setup below.
                if (saga == null || sagaFilms.isEmpty()) {
                    AppUtils.showToast(self, "Saga introuvable ou vide")
                    self.finish()
                    return
                }
                self.sagaFilmsTitle.text = "Saga : ${saga.name}"
                self.tvHeroName.text = saga.name
                self.tvHeroOverview.text = saga.overview.ifBlank { "Films de la saga" }
                // A genre tag that is already set on the activity wins. Only a blank one is filled
                // from the saga, and the result drives the similar-saga filter below.
                if (self.genreTag.isBlank()) self.genreTag = saga.genreTag
                PosterImageLoader.load(saga.posterUrl, self.ivHeroPoster, logger = self.logger)
                // Saga films become HistoryFilm items with an empty entry list, so they carry no
                // sources at this point.
                val films = sagaFilms.map { item ->
                    val film = item as SagaFilmItem
                    HistoryFilm(
                        film.title,
                        film.thumb,
                        emptyList(),
                        film.year
                    )
                }
                self.pagination.setItems(films, true)
                if (films.isNotEmpty()) {
                    // The first page is loaded inside a post on the recycler, so it runs after the
                    // current layout pass and not inside this call.
                    self.sagaFilmsRecycler.post {
                        self.loadSagaFilmsIntoList(self.pagination.pageItems)
                    }
                }
                val genreTag = self.genreTag
                // A blank genre tag yields no similar sagas. Otherwise the catalog is filtered to
                // other sagas with the same tag and capped at six. Example: ten matches, one of
                // them this saga, give six.
                val similar: List<SagaResult> = if (genreTag.isBlank()) {
                    emptyList()
                } else {
                    SagaCatalog.catalog
                        .filter { it.sagaId != saga.sagaId && it.genreTag == genreTag }
                        .take(6)
                }
                // When similar sagas exist, they are loaded on a new thread and the branch returns
                // with the similar label still visible. When none exist, the label and the list
                // are hidden below.
                if (similar.isNotEmpty()) {
                    val onSimilarLoaded = SimilarSagasCallback(self, 1)
                    if (similar.isEmpty()) {
                        onSimilarLoaded.invoke(emptyList<Any>())
                        return
                    }
                    Thread(SimilarSagasLoader(similar, onSimilarLoaded)).start()
                    return
                }
                self.findViewById<TextView>(R.id.tvSagaSimilarLabel).visibility = View.GONE
                self.sagaSimilarRecycler.visibility = View.GONE
            }

            // Task 10 has the same slot order as task 1, but it opens the saga results screen and
            // sends the list under "sagas".
            10 -> {
                val d = first as LoadingDialog
                val sagas = second as List<*>
                val self = third as SagaSearchActivity
                val q = fourth as String
                d.dismiss()
                if (sagas.isEmpty()) {
                    self.logger.log("WARN", "SagaSearch", "Aucun résultat pour: ".plus(q), null)
                    AppUtils.showToast(self, "Aucune saga trouvée")
                } else {
                    self.logger.log("INFO", "SagaSearch",
                        "${sagas.size} saga(s) pour '$q'", null)
                    val i = Intent(self, SagaResultsActivity::class.java)
                    i.putExtra("query", q)
                    i.putExtra("sagas", ArrayList(sagas))
                    self.startActivity(i)
                }
            }

            // Task 11 has the same shape as task 4, but each film's log line joins the source
            // names instead of the page urls.
            11 -> {
                val dialog = first as LoadingDialog
                val films = second as List<*>
                val searchActivity = third as SearchActivity
                val query = fourth as String
                dialog.dismiss()

                if (films.isEmpty()) {
                    searchActivity.logger
                        .log("WARN", "Search", "Aucun résultat pour: ".plus(query), null)
                    AppUtils.showToast(searchActivity, "Aucun résultat trouvé")
                } else {
                    searchActivity.logger
                        .log("INFO", "Search", "Films regroupés: ${films.size} pour '$query'", null)
                    films.forEachIndexed { i, item ->
                        val entry = item as HistoryFilm
                        searchActivity.logger.log(
                            "INFO", "Search",
                            "  film[$i] ${entry.title} | ${entry.entries.size} source(s): " +
                                    entry.entries.joinToString { it.name },
                            null
                        )
                    }
                    val intent = Intent(searchActivity, SearchResultsActivity::class.java)
                    intent.putExtra("query", query)
                    intent.putExtra("films", ArrayList(films))
                    searchActivity.startActivity(intent)
                }
            }

            // Task 12 sends mediaType "series" and logs only the count, with no line per series.
            12 -> {
                val dialog = first as LoadingDialog
                val series = second as List<*>
                val activity = third as SeriesLastAddedActivity
                val query = fourth as String
                dialog.dismiss()
                if (series.isEmpty()) {
                    activity.logger.log(
                        "WARN",
                        "SeriesLastAdded",
                        "Aucun résultat multi-sources pour: ".plus(query),
                        null
                    )
                    AppUtils.showToast(activity, "Aucune série trouvée")
                } else {
                    activity.logger.log(
                        "INFO",
                        "SeriesLastAdded",
                        "${series.size} série(s) regroupées pour '$query'",
                        null
                    )
                    val intent = Intent(activity, SearchResultsActivity::class.java)
                    intent.putExtra("query", query)
                    intent.putExtra("films", ArrayList(series))
                    intent.putExtra("mediaType", "series")
                    activity.startActivity(intent)
                }
            }

            // Task 13 logs every series by source name and, like task 12, sends mediaType
            // "series".
            13 -> {
                val dialog = first as LoadingDialog
                val series = second as List<*>
                val activity = third as SeriesSearchActivity
                val query = fourth as String
                dialog.dismiss()
                if (series.isEmpty()) {
                    activity.logger.log("WARN", "SeriesSearch", "Aucun résultat série pour: ".plus(query), null)
                    AppUtils.showToast(activity, "Aucune série trouvée")
                } else {
                    activity.logger.log("INFO", "SeriesSearch",
                        "Séries regroupées: ${series.size} pour '$query'", null)
                    series.forEachIndexed { i, item ->
                        val entry = item as HistoryFilm
                        activity.logger.log("INFO", "SeriesSearch",
                            "  serie[$i] ${entry.title} | ${entry.entries.size} source(s): " +
                                    entry.entries.joinToString { it.name }, null)
                    }
                    val intent = Intent(activity, SearchResultsActivity::class.java)
                    intent.putExtra("query", query)
                    intent.putExtra("films", ArrayList(series))
                    intent.putExtra("mediaType", "series")
                    activity.startActivity(intent)
                }
            }

            // Task 14 casts each item to SearchResult and sends the list to the torrent results
            // screen under "results" instead of "films".
            14 -> {
                val d = first as LoadingDialog
                val torrents = second as List<*>
                val self = third as TorrentSearchActivity
                val q = fourth as String
                d.dismiss()
                if (torrents.isEmpty()) {
                    self.logger.log("WARN", "Torrents", "Aucun torrent pour: ".plus(q), null)
                    AppUtils.showToast(self, "Aucun torrent trouvé")
                } else {
                    self.logger.log(
                        "INFO",
                        "Torrents",
                        "Résultats reçus: ${torrents.size} pour '$q'",
                        null
                    )
                    torrents.forEachIndexed { i, item ->
                        val matchResult = item as SearchResult
                        self.logger.log(
                            "INFO",
                            "Torrents",
                            "  torrent[$i]: ${matchResult.title} | ${matchResult.url}",
                            null
                        )
                    }
                    val i = Intent(self, TorrentsResultsActivity::class.java)
                    i.putExtra("query", q)
                    i.putExtra("results", ArrayList(torrents))
                    self.startActivity(i)
                }
            }

            // Task 15 slots are dialog, channel list, activity and playlist.
            15 -> {
                val dialog = first as LoadingDialog
                val channels = second as List<LiveTvChannel>
                val tvOkActivity = third as TvOkActivity
                val playlist = fourth as Playlist
                dialog.dismiss()

                // With no channels, the screen is closed after the toast rather than left showing
                // an empty grid.
                if (channels.isEmpty()) {
                    tvOkActivity.logger
                        .log("WARN", "TV", "Aucune chaîne pour ${playlist.title}", null)
                    AppUtils.showToast(tvOkActivity, "Impossible de charger les chaînes TV")
                    tvOkActivity.finish()
                } else {
                    // Only the playlist with id "fra" gets the priority ordering below. Every
                    // other playlist is sorted by lowercased id, then by score descending.
                    val merged = if (playlist.id == "fra") {
                        // French channels shown in this order, one stream each
                        val priority =
                            listOf(
                                "TF1.fr",
                                "France2.fr",
                                "France3.fr",
                                "CanalPlus.fr",
                                "France5.fr",
                                "M6.fr",
                                "Arte.fr",
                                "W9.fr",
                                "TMC.fr",
                                "TFX.fr",
                                "NRJ12.fr",
                                "LCP.fr",
                                "PublicSenat.fr",
                                "France4.fr",
                                "BFMTV.fr",
                                "CNews.fr",
                                "CStar.fr",
                                "Gulli.fr",
                                "TF1SeriesFilms.fr",
                                "LEquipe.fr",
                                "6ter.fr",
                                "RMCStory.fr",
                                "RMCDecouverte.fr",
                                "Cherie25.fr",
                                "LCI.fr",
                                "Franceinfo.fr"
                            )
                        // Ids are lowercased with a fixed locale on both sides of the comparison,
                        // so matching ignores case and does not depend on the device locale.
                        val wanted = priority.map {
                            it.lowercase(
                                Locale.FRENCH
                            )
                        }.toSet()
                        val wantedPlus =
                            channels.filter { tvChannel -> PlaylistUtils.tvgId(tvChannel).lowercase(Locale.FRENCH) in wanted }
                        // Channels are grouped by lowercased id and the highest-scoring entry of
                        // each group is kept. Then the priority list is walked so the output
                        // follows list order, and ids with no channel are dropped. Example: two
                        // entries for one id, scored 3 and 5, keep the 5.
                        val ordered = wantedPlus.groupBy {
                            PlaylistUtils.tvgId(it).lowercase(Locale.FRENCH)
                        }.mapValues { channel -> channel.value.maxBy { PlaylistUtils.priorityScore(it) } }
                            .let { map -> priority.mapNotNull { name -> map[name.lowercase(Locale.FRENCH)] } }
                        // The tail is filtered by stream url, not by id. A lower-scored duplicate
                        // of a priority id that has a different streamUrl is therefore not in this
                        // set and reappears in the tail.
                        val wantedLinks = ordered.map { it.streamUrl }.toSet()
                        // Priority channels come first in list order, followed by the non-priority
                        // channels sorted by score descending then by id.
                        ordered + channels
                            .filter { it.streamUrl !in wantedLinks }
                            .sortedWith(
                                compareByDescending<LiveTvChannel> { PlaylistUtils.priorityScore(it) }
                                    .thenBy { PlaylistUtils.tvgId(it).lowercase(Locale.FRENCH) }
                            )
                    } else {
                        // Nothing is dropped for other playlists. Duplicates of one id stay next
                        // to each other, highest score first.
                        channels
                            .sortedWith(
                                compareBy<LiveTvChannel> { PlaylistUtils.tvgId(it).lowercase(Locale.FRENCH) }
                                    .thenByDescending { PlaylistUtils.priorityScore(it) }
                            )
                    }

                    val tvSubtitle =
                        tvOkActivity.findViewById<TextView>(R.id.tvMosaicSubtitle)
                    // The text adds "s" only for more than one, so 1 gives "1 chaîne" and 3 gives
                    // "3 chaînes". The list is never empty in this branch.
                    tvSubtitle.text =
                        "${merged.size} chaîne" + (if (merged.size > 1) "s" else "")

                    tvOkActivity.adapter.setItems(merged)
                    tvOkActivity.logger
                        .log("INFO", "TV", "Mosaïque ${merged.size} chaîne(s)", null)

                    val recycler = tvOkActivity.channelsRecycler
                    val recyclerAdapter = recycler.adapter
                    // Scrolling is requested only when the recycler's adapter exists and already
                    // holds items.
                    if (recyclerAdapter != null && recyclerAdapter.itemCount != 0) {
                        TextHelpers.scrollAndPost(recycler, 0, recycler, 0, 2)
                    }

                    if (playlist.id == "fra") {
                        val forwarder = LogForwarder(tvOkActivity, 1)
                        val onEpgReady: () -> Unit = { tvOkActivity.refreshEpg() }
                        // The refreshing flag is set before the thread starts, so a second task 15
                        // arriving during the load does not start another one. If a load is
                        // already running and nothing is loaded yet, this branch neither starts a
                        // load nor refreshes the guide.
                        if (!XmltvEpgLoader.loaded && !XmltvEpgLoader.refreshing) {
                            XmltvEpgLoader.refreshing = true
                            Thread(EpgLoadTask(forwarder, 3, onEpgReady)).start()
                        } else if (XmltvEpgLoader.loaded) {
                            // A guide that is already loaded is applied at once, with no thread.
                            onEpgReady()
                        }
                    }
                }
            }

            // Task 16 slots are update checker, downloaded file, source url and apk name. The
            // install helper receives a callback built from the same four values, so it refers to
            // the same download.
            16 -> {
                val updater = first as UpdateChecker
                val file = second as File
                val url = third as String
                val apkName = fourth as String
                ApkInstallHelper.updateApk(
                    updater.activity,
                    file,
                    PendingUpdate(updater, file, url, apkName)
                )
            }

            // Task 17 shows a retry toast, then downloads again from the same url under the same
            // apk name. The nullable version name is passed on to the result handler.
            17 -> {
                val updater = first as UpdateChecker
                val sourceUrl = second as String
                val apkName = third as String
                val versionName = fourth as String?

                Toast.makeText(
                    updater.activity,
                    "Nouvelle tentative de téléchargement…",
                    Toast.LENGTH_SHORT
                ).show()

                ApkDownloader.download(
                    updater.activity,
                    sourceUrl,
                    apkName,
                    InstallResultHandler(updater, versionName, 1)
                )
            }

            // Task 18 slots are activity and three text views. The overlay manager's
            // onStatusChecked is passed as the completion for the status refresh.
            18 -> {
                val activity = first as Activity
                val vpnView = second as TextView
                val lieuView = third as TextView
                val ipView = fourth as TextView
                VpnStatusMonitor.refreshStatus(
                    activity,
                    vpnView,
                    lieuView,
                    ipView,
                    VpnOverlayManager.onStatusChecked
                )
            }

            else -> {
                // The fallback slots are url, an optional two-string logger and a result callback.
                // The fourth slot is not read.
                val url = first as String
                val logger = second as ((String, String) -> Unit)?
                val callback = third as (List<HosterResult>) -> Unit
                try {
                    var imdbId: String? = if (url.startsWith("mf://movie/", ignoreCase = true)) {
                        url.removePrefix("mf://movie/").trim()
                    } else if (url.startsWith("mf://movie/", ignoreCase = true)) {
                        url.removePrefix("mf://movie/").trim()
                    } else if (url.startsWith("torrentio://movie/", ignoreCase = true)) {
                        url.removePrefix("torrentio://movie/").trim()
                    } else if (url.startsWith("tt", ignoreCase = true)) {
                        url.trim()
                    } else {
                        null
                    }
                    if (imdbId == null || !imdbId.startsWith("tt", ignoreCase = true)) {
                        imdbId = null
                    }
                    // Each exit of this branch calls the callback, with an empty list on every
                    // failure path, so the caller does not wait forever.
                    if (imdbId == null || imdbId.isBlank()) {
                        logger?.invoke("WARN", "MediaFusion getHosters: imdb invalide url=".plus(url))
                        callback(emptyList())
                        return
                    }
                    // The id goes into the url path exactly as stripped, with no encoding.
                    val apiUrl = "https://streams.example/stream/movie/$imdbId.json"
                    val startedAt = System.currentTimeMillis()
                    // Only the first 90 characters of the request url are logged.
                    logger?.invoke("INFO", "MediaFusion getHosters: imdb=$imdbId api=${apiUrl.take(90)}")
                    val response = HttpClient.get(apiUrl)
                    // A null response and a blank body are both treated as empty before the status
                    // is read. So a non-2xx reply with a blank body is logged as an empty
                    // response, not as an HTTP status.
                    if (response != null && !response.body.isBlank()) {
                        val status = response.code
                        if (status in 200..299) {
                            // A missing "streams" key becomes an empty array and ends in an empty
                            // callback. A body that is not JSON throws and is handled in the
                            // catch.
                            val streams = JSONObject(response.body).optJSONArray("streams") ?: JSONArray()
                            val elapsed = System.currentTimeMillis() - startedAt
                            logger?.invoke(
                                "INFO",
                                "MediaFusion getHosters: ${streams.length()} flux bruts en ${elapsed}ms"
                            )
                            if (streams.length() == 0) {
                                callback(emptyList())
                                return
                            }
                            val hosters = ArrayList<HosterResult>()
                            for (i in 0 until streams.length()) {
                                // Entries the parser returns as null are skipped, so the hoster
                                // count can be lower than the raw stream count logged above.
                                val hoster = DeviceInfo.parseStream(streams.optJSONObject(i))
                                if (hoster != null) {
                                    hosters.add(hoster)
                                }
                            }
                            logger?.invoke(
                                "INFO",
                                "MediaFusion getHosters: ${hosters.size} magnets pour imdb=$imdbId"
                            )
                            // At most eight entries are logged, each with its quality cut to 80
                            // characters.
                            hosters.take(8).forEachIndexed { i, hoster ->
                                logger?.invoke("INFO", "MediaFusion flux[$i]: ${hoster.quality.take(80)}")
                            }
                            callback(hosters)
                            return
                        }
                        logger?.invoke("WARN", "MediaFusion getHosters: HTTP $status")
                        callback(emptyList())
                        return
                    }
                    logger?.invoke("WARN", "MediaFusion getHosters: réponse vide")
                    callback(emptyList())
                } catch (e: Exception) {
                    // The error is reported through the caller's logger only when one was
                    // supplied. The second log call and the empty callback always run.
                    if (logger != null) {
                        TextHelpers.reportViaCallback("MediaFusion getHosters error: ", e.message, logger, "ERROR")
                    }
                    TextHelpers.logError("getHosters error: ", e.message, "MediaFusion", e)
                    callback(emptyList())
                }
            }
        }
    }
}
