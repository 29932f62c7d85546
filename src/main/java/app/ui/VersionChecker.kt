/*
 * Fetches the app's version JSON over HTTPS by trying a fixed list of mirror URLs in order and
 * returning the first successful body. The order depends on whether VpnDetector reports an active
 * VPN. Each URL gets a timestamp query and no-cache headers, redirects are followed by hand, and a
 * failure of any kind moves on to the next entry. The single-thread executor and main-looper
 * handler are exposed for other code.
 */
package app.ui

import app.ui.RemoteLogger as AppLogger
import app.ui.VpnDetector as NetworkChecker

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.shared.StreamHelpers
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object VersionChecker {
    @JvmField
    val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    val lock = androidx.emoji2.text.MonitorTicker(2)
    val checkInProgress = AtomicBoolean(false)
    @JvmField
    var checkCount = 0
    @Volatile var application: Application? = null

    /**
     * Performs blocking network I/O, so it must run off the main thread, where Android rejects
     * network access. Returns null when every entry fails.
     */
    @JvmStatic
    fun fetchVersionJson(context: Context): String? {
        // Repeated entries give each host a second attempt. Only the order of hosts differs
        // between the two lists.
        val urls = if (NetworkChecker.isVpnActive(context)) {
            listOf(
                "https://203.0.113.10/apks/app/version.json",
                "https://updates.example/apks/app/version.json",
                "https://updates.example/apks/app/version.json",
                "https://203.0.113.10/apks/app/version.json",
                "https://mirror.example/apks/app/version.json",
                "https://mirror.example/apks/app/version.json",
            )
        } else {
            listOf(
                "https://updates.example/apks/app/version.json",
                "https://updates.example/apks/app/version.json",
                "https://203.0.113.10/apks/app/version.json",
                "https://203.0.113.10/apks/app/version.json",
                "https://mirror.example/apks/app/version.json",
                "https://mirror.example/apks/app/version.json",
            )
        }
        
        for (baseUrl in urls) {
            var url: String = baseUrl
            var redirectCount = 0
            
            // Redirects are followed by hand, at most 6 hops per URL, and only to https
            while (redirectCount < 6) {
                val conn = try {
                    // A fresh millisecond timestamp is added on every request, as
                    // …/version.json?_=<millis>, or with & when the URL already has a query, so
                    // caches cannot serve an old copy. url itself stays without it.
                    val urlWithTs = "$url${if (url.contains("?")) "&_=" else "?_="}${System.currentTimeMillis()}"
                    (URL(urlWithTs).openConnection() as HttpURLConnection).apply {
                        instanceFollowRedirects = false
                        useCaches = false
                        defaultUseCaches = false
                        requestMethod = "GET"
                        // The user agent comes from RemoteLogger's instance for this context.
                        setRequestProperty("User-Agent", AppLogger.getInstance(context).userAgent)
                        setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate")
                        setRequestProperty("Pragma", "no-cache")
                        connectTimeout = 15000
                        readTimeout = 15000
                    }
                } catch (e: Exception) {
                    null
                } ?: break
                
                try {
                    val resp = conn.responseCode
                    
                    if (resp == 200) {
                        val text = BufferedReader(InputStreamReader(conn.inputStream)).use { StreamHelpers.readAllText(it) }
                        // A leading byte-order mark and surrounding whitespace are removed before
                        // returning.
                        return text.removePrefix("\uFEFF").trim()
                    }
                    
                    if (resp == 307 || resp == 308 || resp == 301 || resp == 302 || resp == 303) {
                        val loc = conn.getHeaderField("Location") ?: break
                        // Relative Location values are resolved against the current URL, not the
                        // timestamped one.
                        url = if (loc.startsWith("http://") || loc.startsWith("https://")) loc else URL(URL(url), loc).toString()
                        if (!url.startsWith("https://")) break
                    } else {
                        break
                    }
                } catch (e: Exception) {
                    break
                } finally {
                    conn.disconnect()
                }
                redirectCount++
            }
        }
        return null
    }

    /** The background executor, under the name BackgroundTask reads. */
    @JvmField
    val executor: ExecutorService = backgroundExecutor
}
