/*
 * Wraps the Real-Debrid REST endpoints that take a magnet link through to a direct download URL,
 * all built on httpRequest, a blocking HttpURLConnection helper that returns a status code and
 * body pair. The methods chain by data: addMagnet yields the torrent id the others take,
 * torrentInfo's JSON (also returned by the two wait loops) feeds selectFiles and pickLink, and the
 * link pickLink returns is what unrestrictLink accepts. Every call shares one ApiSession, into
 * whose statusCode the last HTTP code is written. On Android the network calls and Thread.sleep
 * polling block the calling thread, so callers need a background thread.
 */
package app.cynovan

import android.util.Log
import api.ApiSession
import kotlin.Function2 as Logger2
import app.cynovan.LogForwarder as PluginLogger
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Client HTTP léger pour l'API Real-Debrid.
 */
object RealDebridApi {

    /**
     * Torrent statuses that end both wait loops with null instead of polling again.
     */
    @JvmField val ERROR_STATUSES = setOf("magnet_error", "error", "virus", "dead")
    /**
     * Lowercase suffixes, dot included, that pickLink and isVideoFile compare against lowercased
     * URLs and paths.
     */
    val VIDEO_EXTENSIONS = listOf(
        ".mp4", ".mkv", ".avi", ".mov", ".wmv", ".flv",
        ".m4v", ".webm", ".mpg", ".mpeg", ".m3u8", ".ts"
    )

    /**
     * Envoie un POST et retourne le corps de la réponse si le statut est 2xx,
     * sinon null. Le code HTTP est conservé dans la session.
     */
    @JvmStatic fun post(
        url: String, token: String, jsonBody: String?,
        logger: Logger2<String, String, Unit>?, session: ApiSession
    ): String? {
        // httpRequest reports transport failures as code -1, which falls into the else branch
        // below and yields null.
        val (code, body) = httpRequest("POST", url, token, jsonBody)
        // Written before branching so callers can tell a 401 from other failures after a null
        // return, as addMagnet does.
        session.statusCode = code
        return when (code) {
            401 -> {
                // Only the last path segment of the URL is logged, e.g. "addMagnet", so neither
                // the host nor the full path appears in logs.
                logger?.invoke("WARN", "RD POST 401 ${url.substringAfterLast('/')} — refresh token requis")
                null
            }

            in 200..299 -> {
                logger?.invoke("INFO", "RD POST OK ${url.substringAfterLast('/')} len=${body.length}")
                // A 2xx with an empty body returns "" rather than null, so callers that only test
                // for null treat an empty success as success.
                body
            }

            else -> {
                // The error body is cut to 300 characters to keep log lines bounded.
                logger?.invoke("WARN", "RD POST $code ${url.substringAfterLast('/')} : ${body.take(300)}")
                null
            }
        }
    }

    /**
     * Add a magnet link to Real-Debrid.
     */
    fun addMagnet(
        magnetLink: String, session: ApiSession, logger: PluginLogger
    ): String? {
        // The magnet is form-encoded because httpRequest sends the body as
        // application/x-www-form-urlencoded.
        val encoded = URLEncoder.encode(magnetLink, "UTF-8")
        val body = "magnet=$encoded"
        val response = session.request { token ->
            post("https://api.real-debrid.com/rest/1.0/torrents/addMagnet", token, body, logger, session)
        } ?: run {
            // statusCode was set by post inside the request lambda, so it still holds the last
            // code seen when the response is null.
            if (session.statusCode == 401)
                logger.log("WARN", "RD addMagnet HTTP 401 — token expiré ou invalide")
            return null
        }
        return try {
            val json = JSONObject(response)
            if (json.has("error")) {
                val err = json.optString("error")
                // The API error text is kept on the session for callers, in addition to being
                // logged.
                session.lastError = err
                logger.log("WARN", "RD addMagnet error=$err")
                null
            } else {
                // A missing or blank "id" returns null, so callers never receive an empty torrent
                // id.
                json.optString("id").takeIf { !it.isBlank() }
            }
        } catch (e: Exception) {
            // Non-JSON bodies land here; only the first 200 characters are logged.
            logger.log("WARN", "RD addMagnet parse: ${e.message} body=${response.take(200)}")
            null
        }
    }

    /**
     * Delete a torrent from the user's Real-Debrid account.
     */
    fun deleteTorrent(torrentId: String, session: ApiSession, logger: PluginLogger) {
        // Returns true only for a 2xx code; a transport failure gives -1 and counts as a failure.
        val deleteCall = { token: String ->
            val (code, _) = httpRequest(
                "DELETE", "https://api.real-debrid.com/rest/1.0/torrents/delete/$torrentId", token, null
            )
            session.statusCode = code
            if (code !in 200..299) logger.log("WARN", "RD deleteTorrent $torrentId code=$code")
            code in 200..299
        }
        // Cleared so the 401 check below only reflects the call made here.
        session.statusCode = 0
        // Un seul nouvel essai après rafraîchissement du token sur 401
        if (!deleteCall(session.token) && session.statusCode == 401) {
            // The retry happens only when refreshToken yields a non-blank token different from the
            // current one, so a refresh that hands back the same token does not loop.
            val newToken = session.refreshToken?.invoke()
            if (!newToken.isNullOrBlank() && newToken != session.token) {
                session.logger?.log("INFO", "RD token rafraîchi (401)")
                // The refreshed token is stored on the session so later calls reuse it.
                session.token = newToken
                session.statusCode = 0
                deleteCall(newToken)
            }
        }
        // Logged after either path, whatever the outcome of the delete.
        logger.log("INFO", "RD delete torrentId=$torrentId")
    }

    /**
     * Info du torrent
     */
    fun torrentInfo(torrentId: String, session: ApiSession, logger: PluginLogger): JSONObject? {
        return try {
            // A non-2xx code makes the lambda return null, and this ?: returns null from
            // torrentInfo itself, skipping JSON parsing.
            val response = session.request { token ->
                val (code, body) = httpRequest(
                    "GET", "https://api.real-debrid.com/rest/1.0/torrents/info/$torrentId", token, null
                )
                session.statusCode = code
                if (code in 200..299) body else null
            } ?: return null
            // A body that is not a JSON object throws here and is caught below, so callers see
            // null for both HTTP and parse failures.
            JSONObject(response)
        } catch (e: Exception) {
            logger.log("WARN", "RD torrent info: ${e.message}")
            null
        }
    }

    //
    // Internals
    //

    @JvmStatic fun httpRequest(
        method: String, url: String, token: String, body: String?
    ): Pair<Int, String> = try {
        // Opens a new connection per call; nothing is pooled or cached in this object.
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.apply {
            requestMethod = method
            // Connect timeout is 25 s, read timeout 120 s, both in milliseconds.
            connectTimeout = 25_000
            readTimeout = 120_000
            setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("User-Agent", "ResolveURL/1.0.0")
        }
        if (body != null) {
            // Output is enabled and the body written only when one is given, so GET and DELETE
            // send no body.
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // toByteArray uses UTF-8, matching the URL-encoded form bodies built with "UTF-8"
            // above.
            conn.outputStream.use { it.write(body.toByteArray()) }
        }
        val code = conn.responseCode
        // Non-2xx responses are read from the error stream so their body can still be logged.
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val responseBody = stream?.let {
            BufferedReader(InputStreamReader(it, Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { r ->
                r.readText()
            }
        } ?: ""
        conn.disconnect()
        code to responseBody
    } catch (e: Exception) {
        // Any failure, including a timeout, becomes the pair (-1, message), so callers never see
        // an exception from this helper.
        Log.w("RealDebridResolver", "http $method: ${e.message}")
        -1 to (e.message ?: "")
    }

    /**
     * Pick the best video link from the torrentinfo response.
     */
    fun pickLink(torrentInfo: JSONObject): String? {
        // A missing array is treated as empty, so the files fallback below runs.
        val linksArray = torrentInfo.optJSONArray("links") ?: JSONArray()
        val links = mutableListOf<String>()
        for (i in 0 until linksArray.length()) {
            val link = linksArray.optString(i)
            if (link.isNotBlank()) links.add(link)
        }
        if (links.isEmpty()) {
            // Fallback: links taken from the file entries marked selected = 1, in file order.
            val filesArray = torrentInfo.optJSONArray("files") ?: JSONArray()
            for (i in 0 until filesArray.length()) {
                val file = filesArray.getJSONObject(i)
                if (file.optInt("selected", 0) != 1) continue
                val link = file.optString("link")
                if (link.isNotBlank()) links.add(link)
            }
        }
        if (links.isEmpty()) return null
        // The extension is matched with its dot, so ".ts" only accepts URLs ending in ".ts".
        // The first match in array order wins; otherwise the first link is returned.
        return links
            .firstOrNull { url -> VIDEO_EXTENSIONS.any { url.lowercase().endsWith(it) } }
            ?: links.first()
    }

    // ─── Internals ──────────────────────────────

    fun isVideoFile(name: String): Boolean {
        // Example: "Movie.MKV" becomes "movie.mkv", which ends with ".mkv" and counts as video.
        val lower = name.lowercase()
        // This is a suffix test on the lowercased path: "clip.mp4.part" or "a.ts/readme" do not
        // count as video.
        return VIDEO_EXTENSIONS.any { lower.endsWith(it) }
    }

    /**
     * Select file paramétré
     */
    fun selectFiles(
        torrentId: String, session: ApiSession, fileIdx: Int, torrentInfo: JSONObject,
        logger: PluginLogger
    ): Boolean {
        val filesList = torrentInfo.optJSONArray("files")
        // With no file list the whole torrent is selected with "all".
        val selectParam: String = if (filesList == null || filesList.length() == 0) "all" else {
            var chosenId = -1
            // fileIdx is a position in the files array, not a file id; out-of-range values skip
            // straight to the size-based choice.
            if (fileIdx in 0 until filesList.length()) {
                val f = filesList.getJSONObject(fileIdx)
                if (isVideoFile(f.optString("path", ""))) {
                    // Ids of 0 or below are rejected, which also catches a missing "id" defaulting
                    // to -1.
                    f.optInt("id", -1).takeIf { it > 0 }?.let {
                        logger.log("INFO", "RD pickFile fileIdx=$fileIdx -> id=$it")
                        chosenId = it
                    }
                }
            }
            if (chosenId <= 0) {
                var bestId = -1; var bestBytes = 0L
                for (i in 0 until filesList.length()) {
                    val f = filesList.getJSONObject(i)
                    if (!isVideoFile(f.optString("path", ""))) continue
                    val sz = f.optLong("bytes", 0L)
                    // Because the comparison is >=, ties go to the later file: video files of 500
                    // bytes with ids 3 and 4 give bestId 4, and a 0-byte video still qualifies.
                    if (sz >= bestBytes) { bestId = f.optInt("id", -1); bestBytes = sz }
                }
                if (bestId > 0) {
                    logger.log("INFO", "RD pickFile maxBytes -> id=$bestId ($bestBytes o)")
                    chosenId = bestId
                } else {
                    logger.log("WARN", "RD pickFile fallback all")
                }
            }
            // The parameter is either one file id as text, e.g. "4", or "all".
            if (chosenId > 0) chosenId.toString() else "all"
        }
        val encoded = URLEncoder.encode(selectParam, "UTF-8")
        val body = "files=$encoded"
        logger.log("INFO", "RD selectFiles torrentId=$torrentId param=$selectParam")
        val result = session.request { token ->
            post("https://api.real-debrid.com/rest/1.0/torrents/selectFiles/$torrentId", token, body, logger, session)
        }
        // post returns null for any non-2xx code, so this is the only failure signal; an empty 2xx
        // body counts as success.
        if (result == null) {
            logger.log("WARN", "RD selectFiles ECHEC torrentId=$torrentId param=$selectParam")
            return false
        }
        return true
    }

    /**
     * Unrestrict a link via Real-Debrid API.
     */
    fun unrestrictLink(
        link: String, session: ApiSession, logger: PluginLogger
    ): String? {
        return try {
            val encoded = URLEncoder.encode(link, "UTF-8")
            // The password field is always sent empty.
            val body = "link=$encoded&password="
            val response = session.request { token ->
                post("https://api.real-debrid.com/rest/1.0/unrestrict/link", token, body, logger, session)
            } ?: return null
            val json = JSONObject(response)
            if (json.has("error")) {
                val err = json.optString("error")
                logger.log("WARN", "RD error=$err url=${link.take(80)}")
                Log.w("RealDebridResolver", "RD error: $err")
                null
            } else {
                // Only a non-blank "download" field counts as a result; its URL is logged cut to
                // 100 characters.
                json.optString("download").takeIf { it.isNotBlank() }
                    ?.also {
                        logger.log("INFO", "RD unrestrict OK -> ${it.take(100)}")
                    }
            }
        } catch (e: Exception) {
            logger.log("WARN", "RD exception: ${e.message}")
            Log.w("RealDebridResolver", "unrestrict failed: ${e.message}")
            null
        }
    }

    /**
     * Polls torrentInfo every 5 s for up to 180 s, returning the info once status is "downloaded";
     * a failed info request ends the wait with null at once.
     */
    fun waitForDownload(
        torrentId: String, session: ApiSession, logger: PluginLogger
    ): JSONObject? {
        val deadline = System.currentTimeMillis() + 180_000L
        var polls = 0
        while (System.currentTimeMillis() < deadline) {
            polls += 1
            val info = torrentInfo(torrentId, session, logger) ?: return null
            val status = info.optString("status")
            val progress = info.optInt("progress", -1)
            logger.log(
                "INFO",
                "RD download poll#$polls status=$status progress=${progress}% " +
                "id=$torrentId"
            )
            // Any status that is neither "downloaded" nor an error status, such as one reporting
            // progress, sleeps and polls again.
            when {
                status == "downloaded" -> return info
                status in ERROR_STATUSES -> {
                    logger.log("WARN", "RD download stalled status=$status")
                    return null
                }

                else -> Thread.sleep(5_000L)
            }
        }
        logger.log("WARN", "RD download timeout id=$torrentId polls=$polls")
        return null
    }

    /**
     * Poll jusqu'à ce que la conversion magnet soit terminée
     */
    fun waitForConversion(
        torrentId: String, session: ApiSession, logger: PluginLogger
    ): JSONObject? {
        // Same polling pattern as waitForDownload but with a 100 s deadline.
        val deadline = System.currentTimeMillis() + 100_000L
        var polls = 0
        while (System.currentTimeMillis() < deadline) {
            polls += 1
            val info = torrentInfo(torrentId, session, logger) ?: return null
            val status = info.optString("status")
            val seeders = info.optInt("seeders", -1)
            logger.log(
                "INFO",
                "RD conversion poll#$polls status=$status seeders=$seeders " +
                "id=$torrentId"
            )
            when {
                // Leaving "magnet_conversion" ends the wait: error statuses give null and any
                // other status, including "downloaded", returns the info.
                status != "magnet_conversion" -> {
                    if (status in ERROR_STATUSES) {
                        logger.log("WARN", "RD conversion stalled status=$status")
                        return null
                    }
                    return info
                }

                else -> Thread.sleep(5_000L)
            }
        }
        logger.log("WARN", "RD magnet_conversion timeout id=$torrentId polls=$polls")
        return null
    }

}
