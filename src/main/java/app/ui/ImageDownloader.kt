/*
 * Holds one process-wide set of image-loading helpers: a fixed pool of three threads, a
 * BitmapCache and an atomic counter. downloadBitmap fetches and decodes one image synchronously on
 * the calling thread, so callers run it off the Android main thread, for example on
 * downloadExecutor. The three fields at the end are aliases to the same instances, not copies.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object ImageDownloader {

    @JvmField
    val downloadExecutor: ExecutorService = Executors.newFixedThreadPool(3)
    @JvmField
    val imageCache = BitmapCache()
    @JvmField
    val requestSequence = AtomicInteger(0)

    @JvmStatic
    fun downloadBitmap(src: String): Bitmap? {
        val url = URL(src)
        val host = url.host.lowercase(Locale.ROOT)
        // Branches are tested from top to bottom and the first host substring that matches picks
        // the Referer, so the order of these lines decides the header for a host that matches
        // several.
        val referer = when {
            host.contains("imgur") -> "https://imgur.com/"
            host.contains("pluto.tv") -> "https://pluto.tv/"
            host.contains("") || host.contains("github.io") -> "https://iptv-org.github.io/"
            host.contains("wikimedia") || host.contains("wikidata") -> "https://commons.wikimedia.org/"
            host.contains("free.fr") || host.contains("mafreebox") -> "http://mafreebox.freebox.fr/"
            else -> "${url.protocol}://${url.host}/"
        }

        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        // Each timeout is 12 seconds; a timeout or connection failure throws out of
        // downloadBitmap, because nothing here catches it.
        conn.connectTimeout = 12000
        conn.readTimeout = 12000
        conn.setRequestProperty(
            "User-Agent",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:125.0) Gecko/20100101 Firefox/125.0"
        )
        conn.setRequestProperty("Accept", "image/webp,image/apng,image/*,*/*;q=0.8")
        conn.setRequestProperty("Referer", referer)

        // An HTTP error status makes inputStream throw, and BitmapFactory returns null for data it
        // cannot decode; use closes the stream in both cases.
        return conn.inputStream.use(BitmapFactory::decodeStream)
    }

    /** The same cache, executor and request counter, under the names the TV list code uses. */
    @JvmField
    val cache = imageCache
    /**
     * Because these point to the same executor and cache, shutting down or clearing one through
     * either name affects both.
     */
    @JvmField
    val executor: ExecutorService = downloadExecutor
    @JvmField
    val generation = requestSequence
}
