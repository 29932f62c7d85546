/*
 * Fetches the update manifest text from a list of hosts and rewrites APK download links to one
 * current location. checkForUpdate logs, then queues an UpdateTask with the callback on a
 * single-thread executor. fetchVersionJson is the blocking fetch: it walks the hosts in order,
 * follows up to six HTTPS redirects by hand for each host, and returns the first 200 body.
 * normalizeUrl is a pure string rewrite usable without an instance. onDownloadFailed posts
 * DispatchTask2 to the UI thread.
 */
package app.ui

import android.app.Activity
import app.ui.ResultListener as UpdateCallback
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Vérifie les mises à jour via version.json, en essayant plusieurs miroirs.
 * Contourne les caches via query string dynamique et headers no-cache.
 */
class UpdateChecker(@JvmField val activity: Activity) {

    companion object {
        /**
         * Réécrit les anciennes URLs d'APK vers l'emplacement actuel.
         */
        @JvmStatic
        fun normalizeUrl(url: String): String {
            // Only the first matching prefix is rewritten. The longer .../apk/cerystream/ prefix
            // is tested before the bare .../apk/ one; otherwise its path would end in
            // CeryStream/cerystream/.
            var apkUrl = url
            if (apkUrl.startsWith("https://mirror.example/apk/cerystream/")) {
                apkUrl = apkUrl.replace("https://mirror.example/apk/cerystream/", "https://downloads.example/apks/CeryStream/")
            } else if (apkUrl.startsWith("https://mirror.example/apk/")) {
                apkUrl = apkUrl.replace("https://mirror.example/apk/", "https://downloads.example/apks/CeryStream/")
            } else if (apkUrl.startsWith("https://downloads.example/apk/cerystream/")) {
                apkUrl = apkUrl.replace("https://downloads.example/apk/cerystream/", "https://downloads.example/apks/CeryStream/")
            } else if (apkUrl.startsWith("http://203.0.113.20/apk/cerystream/")) {
                apkUrl = apkUrl.replace("http://203.0.113.20/apk/cerystream/", "https://downloads.example/apks/CeryStream/")
            }

            // For a download-script link, the f parameter becomes the file name:
            // .../download.php?f=app-2.apk&x=1 becomes the new base path plus app-2.apk, and x is
            // dropped. Without f, only the path replacement applies.
            if (apkUrl.contains("/download.php")) {
                apkUrl = apkUrl.replace("/apk/cerystream/download.php", "/apks/CeryStream/").replace("/apk/download.php", "/apks/CeryStream/")
                // Nom du fichier passé en paramètre "f" du script de téléchargement
                val queryMatcher = Regex("[?&]f=([^&]+)").find(apkUrl, 0)
                if (queryMatcher != null) {
                    apkUrl = "https://downloads.example/apks/CeryStream/" + queryMatcher.groupValues[1]
                }
            }
            return apkUrl
        }
    }

    var lastUpdateUrl: String? = null

    /**
     * Each host appears twice in a row, so the fetch loop gives every host a second attempt before
     * moving to the next.
     */
    val mirrorUrls = listOf(
        "https://downloads.example/apks/CeryStream/version.json",
        "https://downloads.example/apks/CeryStream/version.json",
        "https://203.0.113.10/apks/CeryStream/version.json",
        "https://203.0.113.10/apks/CeryStream/version.json",
        "https://mirror.example/apks/CeryStream/version.json",
        "https://mirror.example/apks/CeryStream/version.json"
    )

    /**
     * A single thread, so overlapping checks run one after another rather than in parallel.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    val appLogger = RemoteLogger.getInstance(activity)
    @JvmField val logger: RemoteLogger = appLogger

    /** APK à télécharger une fois l'installation d'applications inconnues autorisée. */
    var pendingApkUrl: String? = null

    /** Échec du téléchargement de l'APK : message à l'utilisateur, sur le thread UI. */
    fun onDownloadFailed(e: Exception) {
        activity.runOnUiThread(DispatchTask2(this, 0, e))
    }

    fun checkForUpdate(isManual: Boolean, callback: UpdateCallback) {
        // VPN state is only logged here; it changes the host order inside fetchVersionJson.
        val vpnActive = VpnDetector.isVpnActive(activity)
        appLogger.log("INFO", "Update", "Checking for update (manual=$isManual) vpn=$vpnActive", null)
        executor.execute(UpdateTask(this, callback, isManual))
    }

    fun fetchVersionJson(): String? {
        // Sous VPN, l'IP directe est essayée en premier
        val urls = if (VpnDetector.isVpnActive(activity)) listOf(
            "https://203.0.113.10/apks/CeryStream/version.json",
            "https://downloads.example/apks/CeryStream/version.json",
            "https://downloads.example/apks/CeryStream/version.json",
            "https://203.0.113.10/apks/CeryStream/version.json",
            "https://mirror.example/apks/CeryStream/version.json",
            "https://mirror.example/apks/CeryStream/version.json"
        ) else mirrorUrls

        for (baseUrl in urls) {
            var currentUrl = baseUrl
            var redirects = 0
            var result: String? = null

            // The redirect budget is per host: redirects restarts at zero for each base URL, and
            // reaching 6 abandons only that host.
            while (true) {
                if (redirects >= 6) {
                    appLogger.log("WARN", "Update", "Trop de redirections pour $baseUrl", null)
                    break
                }

                val conn = try {
                    // Ignorant le cache via un timestamp dynamique
                    val requestUrl = currentUrl + (if (currentUrl.contains("?")) "&_=" else "?_=") + System.currentTimeMillis()
                    (URL(requestUrl).openConnection() as HttpURLConnection).apply {
                        // Redirects are followed by hand so each hop can be logged, counted and
                        // limited to HTTPS.
                        instanceFollowRedirects = false
                        useCaches = false
                        defaultUseCaches = false
                        requestMethod = "GET"
                        setRequestProperty("User-Agent", appLogger.userAgent)
                        setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate")
                        setRequestProperty("Pragma", "no-cache")
                        connectTimeout = 15000
                        readTimeout = 15000
                    }
                } catch (e: Exception) {
                    appLogger.log("WARN", "Update", "Connexion impossible $currentUrl: ${e.message}", null)
                    break
                }

                try {
                    val code = conn.responseCode

                    if (code == HttpURLConnection.HTTP_OK) {
                        appLogger.log("INFO", "Update", "version.json OK via $currentUrl", null)
                        // A leading byte-order mark and surrounding whitespace are stripped, so
                        // callers receive the bare JSON text.
                        result = conn.inputStream.bufferedReader().use { it.readText() }
                            .removePrefix("\uFEFF")
                            .trim()
                        break
                    }

                    val isRedirect = code == HttpURLConnection.HTTP_MOVED_PERM ||
                            code == HttpURLConnection.HTTP_MOVED_TEMP ||
                            code == HttpURLConnection.HTTP_SEE_OTHER ||
                            code == 307 ||
                            code == 308

                    if (isRedirect) {
                        var location = conn.getHeaderField("Location")
                        if (location.isNullOrBlank()) {
                            appLogger.log("WARN", "Update", "Redirection $code sans Location pour $currentUrl", null)
                            break
                        }

                        // A relative Location such as /v2/version.json is resolved against the
                        // current URL into an absolute URL on the same host.
                        if (!location.startsWith("http://") && !location.startsWith("https://")) {
                            location = URL(URL(currentUrl), location).toString()
                        }
                        // A target that is not HTTPS after resolution ends this host's attempts
                        // instead of continuing over plain HTTP.
                        if (!location.startsWith("https://")) break

                        currentUrl = location
                        appLogger.log("INFO", "Update", "Redirection $code → $currentUrl", null)
                        redirects++
                        continue
                    }

                    appLogger.log("WARN", "Update", "version.json HTTP $code pour $currentUrl", null)
                    break

                } catch (e: Exception) {
                    appLogger.log("WARN", "Update", "Erreur lecture $currentUrl: ${e.message}", null)
                    break
                } finally {
                    // The finally block runs on every break and on continue as well, so each hop's
                    // connection is closed before the next one opens.
                    conn.disconnect()
                }
            }

            // result stays null on every failure path, which moves on to the next listed host. A
            // null from the method means all hosts failed.
            if (result != null) {
                return result
            }
        }
        return null
    }
}
