/*
 * Does one of two blocking jobs on whatever thread runs it, chosen by mode. Mode 0 asks
 * WeatherLocator for the current weather and posts the result, or null on failure, to the main
 * thread. Any other mode queries an IP-check service through two URLs in turn and parses the first
 * successful JSON reply into a GeoSnapshot. It caches that snapshot in BackgroundRunner.instance
 * and passes the fresh or previously cached snapshot to the callback, which it calls directly on
 * the running thread.
 */
package app.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL

class IpCheckTask(
    private val context: Context,
    private val callback: (Any?) -> Unit,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val result = try { WeatherLocator.currentWeather(context) } catch (_: Exception) { null }
                Handler(Looper.getMainLooper()).post { callback(result) }
            }
            else -> {
                var snapshot: GeoSnapshot? = null
                var lastError: Exception? = null

                val normalOrder = listOf(
                    "https://ip-service.example/app-share/ip-check.php",
                    "http://203.0.113.10/app-share/ip-check.php"
                )
                val vpnOrder = listOf(
                    "http://203.0.113.10/app-share/ip-check.php",
                    "https://ip-service.example/app-share/ip-check.php"
                )
                // The VPN state only sets which of the two URLs is tried first; both are still
                // tried if the first fails.
                val urls = if (VpnDetector.isVpnActive(context)) vpnOrder else normalOrder

                // The loop stops at the first usable reply. A thrown error is kept as lastError
                // and the next URL is tried, while a non-2xx code that does not throw simply moves
                // on.
                for (urlText in urls) {
                    try {
                        val url = URL(urlText)
                        val conn = url.openConnection() as HttpURLConnection
                        conn.requestMethod = "GET"
                        conn.connectTimeout = 8000
                        conn.readTimeout = 8000
                        conn.useCaches = false
                        // Direct IP access still needs the virtual host name
                        if (urlText.contains("203.0.113.10")) {
                            conn.setRequestProperty("Host", "ip-service.example")
                        }
                        // If reading the status code fails, the connection is closed before
                        // rethrowing. The finally below closes it after the body is read either
                        // way.
                        val code = try { conn.responseCode } catch (e: Exception) { conn.disconnect(); throw e }
                        val body = try {
                            conn.inputStream.bufferedReader().use(BufferedReader::readText)
                        } finally {
                            conn.disconnect()
                        }
                        if (code in 200..299) {
                            val json = JSONObject(body)
                            // A reply with status other than "success" becomes an error carrying
                            // the server's message, or a default text.
                            if (json.optString("status") != "success") {
                                throw Exception(json.optString("message", "IP check VPS failed"))
                            }

                            // Missing fields become "?", and the current time records when the
                            // snapshot was taken.
                            snapshot = GeoSnapshot(
                                json.optString("query", "?"),
                                json.optString("country", "?"),
                                json.optString("countryCode", "?"),
                                json.optString("city", "?"),
                                System.currentTimeMillis()
                            )
                            break
                        }
                    } catch (e: Exception) {
                        lastError = e
                    }
                }

                if (snapshot != null) {
                    BackgroundRunner.instance = snapshot
                } else {
                    // Only the last URL's error is logged; earlier failures are overwritten.
                    RemoteLogger.getInstance(context).log(
                        "WARN",
                        "VPN",
                        "IP check erreur: ${lastError?.message}",
                        null
                    )
                }

                // On failure this falls back to the last cached snapshot, which is null if no
                // check has ever succeeded.
                callback(snapshot ?: BackgroundRunner.instance)
            }
        }
    }
}
