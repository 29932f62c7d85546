package app.ui

import android.content.Context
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
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    val linkUrls: List<String> = listOf("http://203.0.113.10/app-share/link.php", "https://app-server.example/app-share/link.php")
    val mainHandler = Handler(Looper.getMainLooper())
    val polling = AtomicBoolean(false)

    fun startLinkPolling(context: Context, token: String, statusUpdater: AccountStatusUpdater, linkHandler: AccountLinkHandler) {
        if (!polling.compareAndSet(false, true)) return
        // Stop polling after 3 minutes
        val deadline = System.currentTimeMillis() + 180000L
        statusUpdater.invoke("En attente de création du compte sur le site…")
        pollLinkStatus(deadline, context, token, statusUpdater, linkHandler)
    }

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

    fun pollLinkStatus(deadline: Long, context: Context, token: String, onProgress: (String) -> Unit, onResult: (Boolean, String) -> Unit) {
            if (!polling.get()) return
            if (System.currentTimeMillis() > deadline) {
                polling.set(false)
                context.applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
                        .edit()
                        .remove("app_link_token")
                        .apply()
                onResult.invoke(false, "Délai dépassé — relancez Se connecter")
                return
            }
            executor.execute(ServerRequestRunnable(JSONObject().apply {
                put("action", "status")
                put("token", token)
            }, LinkStatusHandler(deadline, context, token, onProgress, onResult), 0))
    }

}
