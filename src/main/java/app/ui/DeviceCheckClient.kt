package app.ui

import android.os.Handler
import android.os.Looper
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

object DeviceCheckClient {

    @JvmField val deviceCheckUrls = listOf(  // Device-check endpoints, tried in order
        "https://app-server.example/app-share/device-check.php",
        "http://203.0.113.10/app-share/device-check.php"
    )

    val executor = Executors.newSingleThreadExecutor()
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postDeviceCheck(body: String): String? {
        for (urlString in deviceCheckUrls) {
            try {
                val conn = URL(urlString).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.connectTimeout = 12_000
                conn.readTimeout = 12_000
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { it.write(body) }
                val code = conn.responseCode
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val text = stream?.use { it.bufferedReader(Charsets.UTF_8).readText() }
                conn.disconnect()
                if (code in 200..299 && text != null) {
                    if (text.isBlank()) {
                        continue
                    }
                    return text
                }
            } catch (_: Exception) {
            }
        }
        return null
    }

}
