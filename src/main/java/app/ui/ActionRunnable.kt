/*
 * Dispatches one of several deferred tasks, chosen by the integer kind, so a single Runnable type
 * can be posted to a thread or handler with three untyped arguments. Each branch casts first,
 * second and third to the types it expects, then updates an activity's UI, loads a thumbnail over
 * HTTP, continues an APK install or update, or scrapes a page for hoster links. The scraping
 * branches always end by invoking the callback held in one argument, with an empty list on any
 * failure, so a caller waiting on it is never left hanging. No state is shared between runs; each
 * instance carries its own arguments.
 */
package app.ui

import android.app.Activity
import android.graphics.BitmapFactory
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog as LoadingDialog
import app.cynovan.CineStreamSource
import app.cynovan.VideoProvider as DuLourdSource
import app.cynovan.CynoVanSource
import app.cynovan.MovixSource
import app.cynovan.PlayerEntry
import com.ixvevel.cerystreamv2.MainActivity
import com.ixvevel.cerystreamv2.SeriesLastAddedActivity
import com.ixvevel.cerystreamv2.TorrentHistoryActivity
import com.ixvevel.cerystreamv2.TorrentsResultsActivity
import com.ixvevel.cerystreamv2.UpdateProgressActivity
import com.ixvevel.cerystreamv2.sources.HosterResult
import com.ixvevel.cerystreamv2.sources.SearchResult
import org.jsoup.Jsoup
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref

/**
 * The meaning of first, second and third depends entirely on kind: for example, kind 1 expects
 * (url, Activity, ImageView) while kind 8 expects (url, CynoVanSource, callback). A mismatched
 * argument throws ClassCastException. In most branches the casts sit outside the try, so the error
 * reaches the caller instead of the callback.
 */
class ActionRunnable(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : Runnable {
    override fun run() {
        // One shared empty list is handed to callbacks on failure; emptyList<Nothing>() fits any
        // List<HosterResult> parameter.
        val emptyList = emptyList<Nothing>()
        val regexDotAll = RegexOption.DOT_MATCHES_ALL
        val regexIgnoreCase = RegexOption.IGNORE_CASE
        when (kind) {
            0 -> {
                // Kind 0 touches views and the dialog directly, so this instance must be run on
                // the main thread.
                val dialog = first as LoadingDialog
                @Suppress("UNCHECKED_CAST")
                val series = second as List<SearchResult>
                val activity = third as SeriesLastAddedActivity
                dialog.dismiss()
                // An empty result still falls through to setItems, so the pagination is cleared
                // rather than left showing the previous page.
                if (series.isEmpty()) {
                    activity.logger.log("WARN", "SeriesLastAdded", "No latest series found")
                    activity.showToast("Aucun dernier ajout série trouvé")
                }
                activity.pagination.setItems(series, true)
                if (series.isNotEmpty()) {
                    val recycler = activity.resultsRecycler
                    val adapter = recycler.adapter
                    if (adapter != null && adapter.itemCount != 0) {
                        // Jump back to the top of the freshly loaded list
                        recycler.scrollToPosition(0)
                        // The second scroll runs after the pending layout pass, in case the
                        // adapter's new items had not been laid out when the first call ran.
                        recycler.post { recycler.scrollToPosition(0) }
                    }
                }
                activity.logger.log("INFO", "SeriesLastAdded", "Displaying ${series.size} latest series")
            }

            1 -> {
                val url = first as String
                val activity = second as Activity
                val imageView = third as ImageView
                try {
                    // Kinds 1–3 do blocking network I/O and must run off the main thread; only the
                    // final view update is posted back with runOnUiThread.
                    val conn = URL(url).openConnection() as HttpURLConnection
                    conn.apply {
                        requestMethod = "GET"
                        setRequestProperty(
                            "User-Agent",
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:123.0) Gecko/20100101 Firefox/123.0"
                        )
                        connectTimeout = 10000
                        readTimeout = 10000
                    }
                    // The inner finally disconnects even when decoding throws.
                    // BitmapFactory.decodeStream returns null for undecodable data, and that null
                    // is passed on to the view as is.
                    val bitmap = try { conn.inputStream.use { BitmapFactory.decodeStream(it) } } finally { conn.disconnect() }
                    activity.runOnUiThread { imageView.setImageBitmap(bitmap) }
                }catch (e: Exception) {
                    // Any failure here, including a bad URL or timeout, swaps in a stock "broken
                    // image" icon instead of leaving the view blank.
                    activity.runOnUiThread {
                        imageView.setImageResource(android.R.drawable.ic_menu_report_image)
                    }
                }
            }

            2 -> {
                val url = first as String
                val activity = second as TorrentHistoryActivity
                val imageView = third as ImageView
                try {
                    val conn = URL(url).openConnection() as HttpURLConnection
                    conn.apply {
                        requestMethod = "GET"
                        setRequestProperty(
                            "User-Agent",
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:123.0) Gecko/20100101 Firefox/123.0"
                        )
                        connectTimeout = 10000
                        readTimeout = 10000
                    }
                    val bitmap = try { conn.inputStream.use { BitmapFactory.decodeStream(it) } } finally { conn.disconnect() }
                    // Unlike kind 1, the bitmap is applied through BitmapApplier with the url, so
                    // that class decides whether the view still belongs to this url.
                    activity.runOnUiThread(BitmapApplier(imageView, url, bitmap, 1))
                } catch (e: Exception) {
                    // On failure kinds 2 and 3 only log; the ImageView keeps whatever it showed
                    // before.
                    activity.logger.log("WARN", "TorrentHistory", "Failed to load thumb: $url - ${e.message}")
                }
            }

            3 -> {
                val url = first as String
                val activity = second as TorrentsResultsActivity
                val imageView = third as ImageView
                try {
                    val conn = URL(url).openConnection() as HttpURLConnection
                    conn.apply {
                        requestMethod = "GET"
                        setRequestProperty(
                            "User-Agent",
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:123.0) Gecko/20100101 Firefox/123.0"
                        )
                        connectTimeout = 10000
                        readTimeout = 10000
                    }
                    val bitmap = try { conn.inputStream.use { BitmapFactory.decodeStream(it) } } finally { conn.disconnect() }
                    activity.runOnUiThread(BitmapApplier(imageView, url, bitmap, 1))
                } catch (e: Exception) {
                    activity.logger.log("WARN", "TorrentsResults", "Failed to load thumb: $url - ${e.message}")
                }
            }

            4 -> {
                val activity = first as MainActivity
                val retryFile = second as File
                val url = third as String?

                ApkInstallHelper.updateApk(activity.context, retryFile) { result, _ ->
                    activity.handleRetryResult(result, url)
                }
            }

            5 -> {
                val activity = first as UpdateProgressActivity
                val file = second as File?
                @Suppress("UNCHECKED_CAST")
                val failMessage = third as Ref.ObjectRef<String?>
                // If the activity has already finished, nothing is logged or shown, so a late
                // download callback cannot start an install on a closed screen.
                if (activity.finished) return
                if (file != null) {
                    activity.logger.log("INFO", "Update", "Téléchargement terminé size=${file.length()} — install")
                    activity.startInstall(file)
                } else {
                    activity.logger.log("ERROR", "Update", "Échec DL msg=${failMessage.element}")
                    activity.showError(failMessage.element ?: "Échec du téléchargement")
                }
            }

            6 -> {
                val source = first as CineStreamSource
                val url = second as String
                val callback = third as Any
                try {
                    val html = source.fetchPage(url)
                    if (html == null) {
                        Log.e("CineStream", "getHosters: empty HTML")
                        @Suppress("UNCHECKED_CAST")
                        (callback as (List<HosterResult>) -> Unit).invoke(emptyList)
                        return
                    }
                    Log.d("CineStream", "getHosters HTML length: ${html.length}")

                    // Three patterns are tried in order, each only if the previous found nothing:
                    // an escaped or quoted tmdb/tmdbid key, then a data-tmdb attribute, then an
                    // escaped JSON key. If all three fail, the callback gets an empty list and the
                    // branch returns.
                    val tmdbIdMatch = Regex("""tmdb(?:id)?\\?["']?\s*:\s*\\?["']?(\d+)""", regexIgnoreCase).find(html)
                        ?: Regex("""data-tmdb(?:id)?=["'](\d+)["']""", regexIgnoreCase).find(html)
                          ?: Regex("""\\"tmdbid\\":(\d+)""").find(html) ?: run {
                              Log.e("CineStream", "getHosters: TMDB id not found")
                              @Suppress("UNCHECKED_CAST")
                              (callback as (List<HosterResult>) -> Unit).invoke(emptyList)
                              return
                          }

                    val tmdbId = tmdbIdMatch.groupValues[1]
                    Log.d("CineStream", "getHosters TMDB id: $tmdbId")

                    val langMatch = Regex("""Version:\s*</span>\s*<span>([^<]+)</span>""", regexIgnoreCase).find(html)
                    // Any page-level version label containing VOSTFR, in any case, maps to VOSTFR;
                    // every other label, or no label at all, maps to VF.
                    val globalLang = langMatch?.groupValues?.get(1)?.uppercase()?.let {
                        if (it.contains("VOSTFR")) "VOSTFR" else "VF"
                    } ?: "VF"
                    Log.d("CineStream", "getHosters global lang: $globalLang")

                    // Only buttons whose attributes after the id include playerbuttons count;
                    // their ids become the player names and their position becomes the player
                    // index.
                    val playersIds = Regex("""<button\s+id=\"([^\"]+)\"[^>]*playerbuttons""")
                        .findAll(html).toList().map { it.groupValues[1] }
                    Log.d("CineStream", "getHosters found ${playersIds.size} player buttons")

                    val hosters = mutableListOf<HosterResult>()
                    val seen = mutableSetOf<String>()

                    playersIds.forEachIndexed { index, playerId ->
                        @Suppress("LocalVariableName") val P_BASE = "https://cinestream.info/player/"
                        // The player page is addressed by position, not by button id. For example,
                        // tmdbId 4567 and the third button give P_BASE + "4567/2".
                        val playerUrl = "$P_BASE$tmdbId/$index"
                        Log.d("CineStream", "getHosters requesting player: $playerUrl")
                        val embedHtml = source.fetchPage(playerUrl)
                        if (embedHtml != null) {
                            Log.d("CineStream", "getHosters player $index embed length: ${embedHtml.length}")
                            // Every src attribute in the embed page is a candidate, except those
                            // containing static or cloudflare, which are dropped before the loop.
                            val sources = Regex("""src=[\"']([^\"']+)[\"']""").findAll(embedHtml).toList()
                                .map { it.groupValues[1] }
                                .filter { !it.contains("static") && !it.contains("cloudflare") }
                            // Only the first usable link of each player is kept
                            for (src in sources) {
                                val full = src.replace("\\/", "/").let {
                                    if (it.startsWith("//")) "https:$it" else it
                                }
                                // seen spans all players, so if a player's first link was already
                                // taken by an earlier player, the loop moves on to that player's
                                // next src instead.
                                if (!full.startsWith("http") || seen.contains(full)) continue
                                seen.add(full)
                                val host = runCatching { URL(full).host }.getOrDefault("unknown")
                                // A per-player language overrides the page-wide one only when the
                                // button id itself contains vostfr.
                                val lang = if (playerId.lowercase().contains("vostfr")) "VOSTFR" else globalLang
                                Log.d(
                                    "CineStream",
                                    "getHosters found link: $host | $lang | $full"
                                )
                                hosters += HosterResult(
                                    url = full,
                                    hostname = host,
                                    name = playerId,
                                    lang = lang,
                                    quality = ""
                                )
                                break
                            }
                        }
                    }
                    Log.d("CineStream", "Found ${hosters.size} hosters for $url")
                    @Suppress("UNCHECKED_CAST")
                    (callback as (List<HosterResult>) -> Unit).invoke(hosters)
                } catch (e: Exception) {
                    Log.e("CineStream", "getHosters error: ${e.message}", e)
                    @Suppress("UNCHECKED_CAST")
                    (callback as (List<HosterResult>) -> Unit).invoke(emptyList)
                }
            }

            7 -> {
                val source = first as DuLourdSource
                val url = second as String
                @Suppress("UNCHECKED_CAST")
                val callback = third as (List<HosterResult>) -> Unit
                try {
                    val connection = source.buildConnection(url, source.baseUrl)
                    val res = connection.execute()
                    val doc = res.parse()
                    val cookies = res.cookies()
                    // The response cookies are flattened into one header value, such as a=1; b=2,
                    // so the follow-up resolve calls can send the same session.
                    val cookieString = cookies.entries.joinToString("; ") { (name, value) -> "$name=$value" }

                    val html = doc.html()
                    val hosters = mutableListOf<HosterResult>()
                    val seen = mutableSetOf<String>()

                    // 1. Episode confirm IDs — resolve each one to its embed URL
                    val confirmIdRegex = Regex(
                        """playEpisode\s*\(\s*[^,]+,\s*'(\d+)'\s*,\s*'([^']+)'\s*\)""", regexIgnoreCase
                    )
                    // Each playEpisode call yields its second argument (digits) as the video id
                    // and its third as the field passed to parseLanguageTag; only the second half
                    // of that pair, the language, is used.
                    confirmIdRegex.findAll(html).map { it.groupValues[1] to it.groupValues[2] }.toList().forEach { (videoId, xField) ->
                        val (_, language) = DuLourdSource.parseLanguageTag(xField)
                        // Each resolve is a separate request made in sequence, and ids that
                        // resolve to null are skipped. hosters and seen are passed to every
                        // addHosterResult call, so all three stages add to the same list and set.
                        val embedUrl = source.resolveSeasonUrl(videoId, xField, url, cookieString)
                        if (embedUrl != null)
                            DuLourdSource.addHosterResult(hosters, seen, embedUrl, language, "HD", url)
                    }

                    // 2. Player hosters from the players section, each URL resolved separately
                    val playersSection = DuLourdSource.extractPlayerSection(html)
                    // With DOT_MATCHES_ALL and lazy gaps, one match can span lines but stops at
                    // the nearest next marker. Groups 1–3 and the fixed "HD" are passed to
                    // PlayerEntry in that order.
                    val hosterRegex = Regex(
                        """lien fx-row.+?"getxfield.+?(\d+).+?'([^']*).+?'([^']*).+?pl-5">([^<]+)""",
                        regexDotAll
                    )
                    val sources = hosterRegex.findAll(playersSection).map { m ->
                        PlayerEntry(
                            m.groupValues[1], m.groupValues[2], "HD", m.groupValues[3])
                    }.toList()
                    sources.forEach { entry ->
                        val embedUrl = source.resolveEpisodeUrl(entry.videoId, entry.xField, url, cookieString)
                        if (embedUrl != null)
                            DuLourdSource.addHosterResult(hosters, seen, embedUrl, entry.language, entry.quality, url)
                    }

                    // 3. Direct iframes
                    Regex("""<iframe[^>]+src="([^"]+)"""", regexIgnoreCase).findAll(html).map { it.groupValues[1].trim() }.filter { src ->
                        src.startsWith("http") && !src.contains("facebook", ignoreCase = true)}.forEach { src -> DuLourdSource.addHosterResult(hosters, seen, src, "VF", "HD", url) }

                    android.util.Log.i("DuLourd", "Found ${hosters.size} hosters for $url")
                    callback(hosters)
                } catch (e: Exception) {
                    android.util.Log.e("DuLourd", "getHosters error: ${e.message}", e)
                    callback(emptyList())
                }
            }

            8 -> {
                val url = first as String
                val source = second as CynoVanSource
                @Suppress("UNCHECKED_CAST")
                val callback = third as (List<HosterResult>) -> Unit
                try {
                    Log.d("CynoVan", "Loading hosters: $url")
                    // The referrer is the source's resolved base URL, and the 15-second timeout
                    // applies to the whole fetch. Parsing the result is left entirely to
                    // parseHosters.
                    val doc = Jsoup.connect(url)
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:123.0) Gecko/20100101 Firefox/123.0")
                        .referrer(source.resolveBaseUrl())
                        .timeout(15000)
                        .get()
                    val hosters = source.parseHosters(doc, url)
                    Log.d("CynoVan", "Found ${hosters.size} hosters")
                    callback(hosters)
                } catch (e: Exception) {
                    Log.e("CynoVan", "Hosters error: ${e.message}", e)
                    callback(emptyList)
                }
            }

            else -> {
                // Any kind other than 0–8 ends up here. The cast only checks the argument's type,
                // since the request builder is called on the MovixSource type itself.
                first as MovixSource
                val url = second as String
                @Suppress("UNCHECKED_CAST")
                val callback = third as (List<HosterResult>) -> Unit
                val hosters = mutableListOf<HosterResult>()
                val seen = mutableSetOf<String>()
                try {
                    val doc = MovixSource.buildRequest(url).get()
                    val html = doc.html()

                    // Each "version" is paired with the nearest following "link", so the two keys
                    // must appear in that order within each entry.
                    val hosterRegex = Regex("""version":"([^"]+)".+?link":"([^"]+)"""", regexDotAll)

                    // Only the text between the currentVersionVideos() { marker and the next "];"
                    // is scanned. Without the marker the block is empty, no regex matches, and the
                    // callback receives an empty list.
                    val block = if ("currentVersionVideos() {" in html)
                        html.substringAfter("currentVersionVideos() {").substringBefore("];")
                    else ""

                    hosterRegex.findAll(block).forEach { m ->
                        val lang = m.groupValues[1].trim()
                        val rawLink = m.groupValues[2].trim()
                        val link = rawLink
                            .replace("""\/""", "/")
                            .replace("\\\\", "\\")
                        // seen.add returns false for a link already recorded, so duplicates are
                        // dropped together with blank and non-http links.
                        if (link.isBlank() || !link.startsWith("http") || !seen.add(link)) return@forEach
                        val host = runCatching { URL(link).host.removePrefix("www.") }
                            .getOrDefault("unknown")
                        hosters += HosterResult(
                            url = link,
                            hostname = host,
                            name = "$host ($lang)",
                            lang = lang,
                            quality = "HD",
                            pageUrl = url,
                            source = "Movix"
                        )
                    }

                    android.util.Log.i("Movix", "Found ${hosters.size} hosters for $url")
                    callback(hosters)
                } catch (e: Exception) {
                    android.util.Log.e("Movix", "getHosters error: ${e.message}", e)
                    callback(emptyList())
                }
            }
        }
    }
}
