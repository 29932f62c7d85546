/*
 * Sends JSON requests about device backup and transfer to a server, trying two endpoints in order
 * and returning the first successful JSON reply. requestStatus and reportProgress build payloads
 * for postJson. postJson blocks on network I/O, so it belongs off the main thread. The shared
 * single-thread executor and the inProgress flag are exposed so callers can serialise that work.
 * markTransferDone records completion only in local preferences, keyed by role and transfer id.
 */
package app.ui

import android.content.Context
import app.shared.StreamHelpers
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

object DeviceBackupClient {
    private const val DIRECT_PHP = "http://203.0.113.10/app-share/device-backup.php"
    private const val PUBLIC_PHP = "https://downloads.example/app-share/device-backup.php"
    @JvmField
    val backupUrls = listOf(DIRECT_PHP, PUBLIC_PHP)
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField
    val inProgress = AtomicBoolean(false)

    fun requestStatus(deviceId: String): JSONObject? {
        val payload = JSONObject()
            .put("action", "status")
            .put("deviceId", deviceId)
        return postJson(payload)
    }

    fun postJson(obj: JSONObject): JSONObject? {
        val body = obj.toString()
        // An exception, a non-2xx status, an empty body or an unparsable reply on the first URL
        // falls through to the second. Null is returned only when both fail.
        for (urlStr in backupUrls) {
            var conn: HttpURLConnection? = null
            try {
                conn = URL(urlStr).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.connectTimeout = 15000
                conn.readTimeout = 120000
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { w -> w.write(body) }
                val code = conn.responseCode
                // On an error status the body is read from errorStream, which can be null, hence
                // the safe calls; that text is then discarded.
                val response = (
                    if (code in 200..299) conn.inputStream else conn.errorStream
                )?.bufferedReader(Charsets.UTF_8)?.use { reader -> reader.readText() }
                conn.disconnect()
                if (code in 200..299 && ! response.isNullOrEmpty()) return JSONObject(response)
            } catch (_: Exception) {
                // Essaie l'URL suivante.
            } finally {
                conn?.disconnect()
            }
        }
        return null
    }

    fun reportProgress(percent: Int, deviceId: String, role: String, message: String) {
        // Clamped, so 130 is sent as 100 and -4 as 0. The message is cut to 200 characters, and
        // the server reply is ignored.
        val p = StreamHelpers.coerceIntIn(percent, 0, 100)
        val payload = JSONObject()
            .put("action", "reportProgress")
            .put("deviceId", deviceId)
            .put("role", role)
            .put("percent", p)
            .put("message", message.take(200))
        postJson(payload)
    }

    fun markTransferDone(context: Context, transferId: Int, role: String) {
        // Ids of zero or below are ignored. Role sender with id 12 stores the key
        // transfer_done_sender_12.
        if (transferId <= 0) return
        context.getSharedPreferences("device_transfer_state", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("transfer_done_${role}_${transferId}", true)
            .apply()
    }

    /**
     * The transfer prompt guard under the name BackgroundTask reads: set when the prompt is posted,
     * cleared by the follow-up task once the transfer screen started or failed to.
     */
    @JvmField
    val promptShown = inProgress

    /** The transfer status of this device, asked with its transfer key. */
    @JvmStatic
    fun fetchStatus(transferKey: String): JSONObject? = requestStatus(transferKey)
}
