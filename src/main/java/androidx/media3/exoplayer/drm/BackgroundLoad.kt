package androidx.media3.exoplayer.drm

import android.widget.ImageView
import app.cynovan.CynoVanSource
import app.ui.BitmapApplier
import app.ui.PosterImageLoader
import app.ui.RemoteLogger
import com.ixvevel.cerystreamv2.sources.HosterResult
import org.json.JSONObject

/**
 * Two background jobs share this class; the constructor used decides which one run() does.
 */
class BackgroundLoad private constructor(
    private val mode: Int,
    private val a: Any?,
    private val b: Any?,
    private val c: Any?,
    private val d: Any?,
    private val e: Any?,
) : Runnable {

    /** Poster download for PosterImageLoader.loadInto; dropped once a newer request generation started. */
    constructor(requestId: Int, imageView: ImageView, logger: RemoteLogger?, url: String, logTag: String) :
        this(0, requestId, imageView, logger, url, logTag)

    /** Hosters of one episode of a CynoVan season page. */
    constructor(source: CynoVanSource, seasonUrl: String, callback: (List<HosterResult>) -> Any?, episodeNumber: Int, logger: (String, String) -> Any?) :
        this(1, source, seasonUrl, callback, episodeNumber, logger)

    override fun run() {
        if (mode == 0) loadPoster() else loadEpisodeHosters()
    }

    private fun loadPoster() {
        val requestId = a as Int
        val imageView = b as ImageView
        val logger = c as RemoteLogger?
        val url = d as String
        val logTag = e as String
        if (requestId != PosterImageLoader.requestCounter.get()) return
        try {
            var bitmap = PosterImageLoader.bitmapCache.get(url)
            if (bitmap == null) {
                bitmap = PosterImageLoader.downloadBitmap(url)
                if (bitmap != null) PosterImageLoader.bitmapCache.put(url, bitmap)
            }
            // The applier checks that the view still waits for this URL.
            if (bitmap != null && requestId == PosterImageLoader.requestCounter.get()) {
                imageView.post(BitmapApplier(imageView, url, bitmap, 0))
            }
        } catch (ex: Exception) {
            logger?.log("WARN", logTag, "Failed to load thumb: $url - ${ex.message}", null)
        }
    }

    private fun loadEpisodeHosters() {
        val source = a as CynoVanSource
        val seasonUrl = b as String
        @Suppress("UNCHECKED_CAST")
        val callback = c as (List<HosterResult>) -> Any?
        val episodeNumber = d as Int
        @Suppress("UNCHECKED_CAST")
        val logger = e as (String, String) -> Any?
        val hosters = ArrayList<HosterResult>()
        val newsId = CynoVanSource.extractNewsId(seasonUrl)
        val data = if (newsId == null) null else source.fetchEpisodeData(newsId)
        if (data == null) {
            logger("WARN", "Épisodes indisponibles pour $seasonUrl")
        } else {
            // "vf" and "vostfr" each map an episode number to its players (name → URL).
            for (lang in listOf("vf", "vostfr")) {
                val players = data.optJSONObject(lang)?.optJSONObject(episodeNumber.toString()) ?: continue
                addPlayers(hosters, players, lang.uppercase(), seasonUrl, source.getName())
            }
            logger("INFO", "${hosters.size} lecteur(s) pour l'épisode $episodeNumber")
        }
        callback(hosters)
    }

    private fun addPlayers(hosters: ArrayList<HosterResult>, players: JSONObject, lang: String, pageUrl: String, sourceName: String) {
        for (name in players.keys()) {
            val url = players.optString(name, "")
            if (!url.startsWith("http") || hosters.any { it.url == url }) continue
            val host = try {
                java.net.URL(url).host.removePrefix("www.")
            } catch (ex: Exception) {
                "unknown"
            }
            hosters.add(HosterResult(url, host, "$name ($lang)", lang, "HD", pageUrl, sourceName))
        }
    }
}
