/*
 * Links this device to a website account by exchanging JSON with a link endpoint and polling for
 * the result. startLinkFlow asks for a token and a browser URL, stores the token as
 * "app_link_token", opens the URL and starts polling. pollLinkStatus queues one status request per
 * call on a single background thread and passes a LinkStatusHandler to take the answer. The
 * polling flag and activeToken are shared by every entry point: one session runs at a time, and a
 * chain whose token is no longer active stops at its next call.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.device.DeviceInfo
import android.os.Handler
import android.os.Looper
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

object LinkApi {
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * postLinkRequest tries these servers in this order, and the first usable answer wins.
     */
    @JvmField
    val linkUrls: List<String> = listOf("https://203.0.113.10/app-share/link.php", "https://app-server.example/app-share/link.php")
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    val polling = AtomicBoolean(false)
    @Volatile
    private var activeToken: String? = null

    @JvmStatic
    fun startLinkPolling(context: Context, token: String, statusUpdater: AccountStatusUpdater, linkHandler: AccountLinkHandler) {
        if (!polling.compareAndSet(false, true)) return
        activeToken = token
        // Stop polling after 3 minutes
        val deadline = System.currentTimeMillis() + 180000L
        statusUpdater.invoke("En attente de création du compte sur le site…")
        pollLinkStatus(deadline, context, token, statusUpdater, linkHandler)
    }

    @JvmStatic
    fun postLinkRequest(body: String): String? {
        for (urlStr in linkUrls) {
            try {
                val conn = URL(urlStr).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.connectTimeout = 12000
                conn.readTimeout = 12000
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { writer ->
                    writer.write(body)
                }
                val code = conn.responseCode
                val stream = if (code in 200 until 300) {
                    conn.inputStream
                } else {
                    conn.errorStream
                }
                var text: String? = null
                if (stream != null) {
                    BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                        text = reader.readText()
                    }
                }
                conn.disconnect()
                if (code in 200 until 300 && text != null && !text!!.isBlank()) {
                    return text
                }
            } catch (e: Exception) {
                // Try the next server
            }
        }
        return null
    }

    @JvmStatic
    fun pollLinkStatus(deadline: Long, context: Context, token: String, onProgress: (String) -> Any?, onResult: (Boolean, String?) -> Any?) {
            if (!polling.get()) return
            if (token != activeToken) return
            // On timeout the flag is cleared and the stored link token removed, so a later visit
            // starts a new flow instead of resuming; onResult gets false with a message.
            if (System.currentTimeMillis() > deadline) {
                polling.set(false)
                context.applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
                        .edit()
                        .remove("app_link_token")
                        .apply()
                onResult.invoke(false, "Délai dépassé — relancez Se connecter")
                return
            }
            // Each call sends one "status" request; LinkStatusHandler receives the same deadline,
            // token and callbacks.
            executor.execute(ServerRequestRunnable(JSONObject().apply {
                put("action", "status")
                put("token", token)
            }, LinkStatusHandler(deadline, context, token, onProgress, onResult), 0))
    }


    /** The main-thread handler, under the name the status handler reads. */
    @JvmField
    val handler: Handler = mainHandler

    /**
     * Polling for the account screen: onDone gets (linked, site username once linked, error).
     */
    fun startLinkPolling(context: Context, token: String, onProgress: (String) -> Unit, onDone: (Boolean, String?, String?) -> Unit) {
        if (!polling.compareAndSet(false, true)) return
        activeToken = token
        // Stop polling after 3 minutes
        val deadline = System.currentTimeMillis() + 180000L
        onProgress.invoke("En attente de création du compte sur le site…")
        pollLinkStatus(deadline, context, token, onProgress) { linked: Boolean, error: String? ->
            val username = if (linked) {
                context.applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
                    .getString("site_username", "")?.trim()
            } else null
            onDone.invoke(linked, username, error)
        }
    }

    /**
     * The whole link flow of the account screen: asks the server for a link token, opens the
     * site's account page in the browser, then polls until the account exists. The token is
     * stored first, so an interrupted flow resumes on the next visit.
     */
    fun startLinkFlow(context: Context, onProgress: (String) -> Unit, onDone: (Boolean, String?, String?) -> Unit) {
        // Clearing the flag first lets a new flow replace a running session; the old chain stops
        // at its next call, since the flag is false or activeToken has changed.
        polling.set(false)
        val request = JSONObject()
        request.put("action", "start")
        request.put("deviceId", DeviceInfo.getDeviceId(context))
        request.put("machine", DeviceInfo.getMachineName(context))
        request.put("model", Build.MODEL ?: "")
        executor.execute(ServerRequestRunnable(request, { result: StartResult ->
            if (!result.ok || result.token.isEmpty() || result.browserUrl.isEmpty()) {
                onDone.invoke(false, null, result.error ?: "Impossible de démarrer la liaison")
            } else {
                // The token is saved trimmed before the browser opens, while the polling below
                // uses result.token as received.
                context.applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit()
                    .putString("app_link_token", result.token.trim()).apply()
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the browser; if the
                    // launch throws, polling never begins and the stored token stays.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(result.browserUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    startLinkPolling(context, result.token, onProgress, onDone)
                } catch (e: Exception) {
                    onDone.invoke(false, null, "Navigateur introuvable")
                }
            }
        }, 1))
    }
}
