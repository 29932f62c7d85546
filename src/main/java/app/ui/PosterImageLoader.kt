/*
 * Loads poster images into ImageViews. Blank URLs get the placeholder, cached bitmaps are set at
 * once, and other URLs show the placeholder while a BackgroundLoad job runs on a five-thread pool.
 * The view's tag holds the URL being shown or fetched. The job receives the current value of the
 * request counter, which screens bump through generation. downloadBitmap is the blocking HTTP
 * fetch.
 */
package app.ui

import app.ui.RemoteLogger as AppLogger

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.ixvevel.cerystreamv2.R
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

internal object PosterImageLoader {
    val downloadPool = Executors.newFixedThreadPool(5)
    /**
     * The size passed is a sixteenth of the maximum heap in 1024-byte units, clamped to
     * 4096–12288. A 256 MiB heap gives 16384, clamped to 12288, and a 48 MiB heap gives 3072,
     * raised to 4096.
     */
    val bitmapCache = BitmapCache(((Runtime.getRuntime().maxMemory() / 1024).toInt() / 16).coerceIn(4096, 12288))
    @JvmField
    val requestCounter = AtomicInteger()

    fun loadInto(
        url: String,
        imageView: ImageView,
        placeholder: Int = R.drawable.poster_placeholder,
        logTag: String = "Thumb",
        logger: AppLogger? = null
    ) {
        if (url.isBlank()) {
            imageView.setImageResource(placeholder)
            // Clearing the tag, like setting it to the URL on the other paths, records which URL
            // the view currently stands for.
            imageView.tag = null
            return
        }

        val cachedBitmap = bitmapCache.get(url)
        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap)
            imageView.tag = url
            return
        }

        imageView.setImageResource(placeholder)
        imageView.tag = url
        // The counter is only read here, not incremented.
        val requestId = requestCounter.get()
        downloadPool.execute(
            androidx.media3.exoplayer.drm.BackgroundLoad(
                requestId, imageView, logger, url, logTag
            )
        )
    }

    fun downloadBitmap(url: String): Bitmap? {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:123.0) Gecko/20100101 Firefox/123.0")
        connection.connectTimeout = 10000
        connection.readTimeout = 10000
        // Blocks on the network with 10-second connect and read timeouts. Returns null when the
        // stream is not a decodable image, and throws on connection or HTTP error responses.
        return connection.inputStream.use { BitmapFactory.decodeStream(it) }
    }

    /** The request counter, under the name the screens bump to drop pending posters. */
    @JvmField
    val generation = requestCounter

    /** Same as loadInto. */
    fun load(
        url: String,
        imageView: ImageView,
        placeholder: Int = R.drawable.poster_placeholder,
        logTag: String = "Thumb",
        logger: AppLogger? = null
    ) = loadInto(url, imageView, placeholder, logTag, logger)

    /**
     * loadInto as the Java adapters call it: bit 4 of defaults keeps the default placeholder and
     * bit 8 (or a null logTag) the default log tag.
     */
    @JvmStatic
    fun loadInto(url: String, imageView: ImageView, logTag: String?, logger: AppLogger?, defaults: Int) = loadInto(
        url,
        imageView,
        R.drawable.poster_placeholder,
        if (logTag == null || defaults and 8 != 0) "Thumb" else logTag,
        logger
    )
}
