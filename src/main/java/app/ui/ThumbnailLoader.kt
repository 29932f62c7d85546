/*
 * Downloads a thumbnail image over HTTP on a background thread and posts the decoded bitmap to an
 * ImageView through BitmapSetter on the activity's UI thread. Both branches send the same request.
 * The only difference is the BitmapSetter mode: 8 when mode is non-zero and 7 when it is zero. Any
 * failure is logged through the activity's logger, and the image view is left unchanged.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.ixvevel.cerystreamv2.SearchResultsActivity
import java.net.HttpURLConnection
import java.net.URL

class ThumbnailLoader(private val url: String, private val activity: SearchResultsActivity, private val imageView: ImageView, private val mode: Int) : Runnable {

    override fun run() {
        if (this.mode != 0) {
            try {
                val connection: HttpURLConnection = URL(this.url).openConnection() as HttpURLConnection
                connection.setRequestMethod("GET")
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:123.0) Gecko/20100101 Firefox/123.0")
                // Connecting and reading are each limited to 10 seconds, so a stalled host ends in
                // an exception that the catch below logs.
                connection.setConnectTimeout(10000)
                connection.setReadTimeout(10000)
                // The finally block disconnects even if reading or decoding throws. If
                // decodeStream returns null for data it cannot decode, that null bitmap is still
                // posted.
                val bitmap: Bitmap? = try {
                    connection.getInputStream().use { BitmapFactory.decodeStream(it) }
                } finally {
                    connection.disconnect()
                }
                this.activity.runOnUiThread(BitmapSetter(this.imageView, bitmap, 8))
            } catch (e: Exception) {
                activity.logger.log("WARN", "SearchResults", "Failed to load thumb: " + this.url + " - " + e.message, null)
            }
        } else {
            try {
                val connection2: HttpURLConnection = URL(this.url).openConnection() as HttpURLConnection
                connection2.setRequestMethod("GET")
                connection2.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:123.0) Gecko/20100101 Firefox/123.0")
                connection2.setConnectTimeout(10000)
                connection2.setReadTimeout(10000)
                val bitmap2: Bitmap? = try {
                    connection2.getInputStream().use { BitmapFactory.decodeStream(it) }
                } finally {
                    connection2.disconnect()
                }
                this.activity.runOnUiThread(BitmapSetter(this.imageView, bitmap2, 7))
            } catch (e2: Exception) {
                activity.logger.log("WARN", "SearchResults", "Failed to load thumb: " + this.url + " - " + e2.message, null)
            }
        }
    }
}
