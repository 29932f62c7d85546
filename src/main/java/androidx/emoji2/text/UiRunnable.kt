package androidx.emoji2.text

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.cynovan.GenreResult
import app.ui.AppUtils
import app.ui.BitmapApplier
import app.ui.FilmInfo
import app.ui.FocusRunnable2
import app.ui.LocationFragment
import app.ui.PlaceSearch
import app.ui.RemoteLogger
import app.ui.SearchResultCallback
import app.ui.ShareApi
import com.ixvevel.cerystreamv2.BoxOfficeActivity
import com.ixvevel.cerystreamv2.GenresActivity
import com.ixvevel.cerystreamv2.LastAddedActivity
import com.ixvevel.cerystreamv2.R
import com.ixvevel.cerystreamv2.WheelMenuView
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs one of several small jobs chosen by mode; first, second and third are cast to the types that
 * mode expects. Modes that download an image run on the calling (worker) thread and touch views only
 * through the UI thread.
 */
class UiRunnable(val first: Any?, val second: Any?, val third: Any?, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            // Actor photo, shown only while the view's tag still names its URL: the callback
            // receives the failure message.
            7 -> {
                val url = first as String
                val imageView = second as ImageView
                @Suppress("UNCHECKED_CAST")
                val onError = third as (String) -> Any?
                try {
                    val bitmap = downloadBitmap(url)
                    imageView.post(BitmapApplier(imageView, url, bitmap, 1))
                } catch (e: Exception) {
                    onError(e.message ?: e.toString())
                }
            }

            // Poster thumbnails of the list screens; a failure is only logged under the screen's tag.
            10 -> loadThumb("BoxOffice")
            13 -> loadThumb("Favorites")
            17 -> loadThumb("History")
            18 -> loadThumb("LastAdded")
            23 -> loadThumb("MangaFavorites")
            24 -> loadThumb("MangaHistory")
            27 -> loadThumb("SeriesFavorites")
            28 -> loadThumb("SeriesHistory")
            29 -> loadThumb("SeriesLastAdded")

            11 -> {
                val dialog = first as Dialog
                @Suppress("UNCHECKED_CAST")
                val films = second as List<Any>
                val activity = third as BoxOfficeActivity
                dialog.dismiss()
                if (films.isEmpty()) {
                    activity.logger.log("WARN", "BoxOffice", "No box office films found", null)
                    AppUtils.showToast(activity, "Aucun film du box-office trouvé")
                }
                activity.pagination.setItems(films, true)
                if (films.isNotEmpty()) scrollToTop(activity.resultsRecycler)
                activity.logger.log("INFO", "BoxOffice", "Displaying ${films.size} box office films", null)
            }

            16 -> {
                val dialog = first as Dialog
                @Suppress("UNCHECKED_CAST")
                val genres = second as List<GenreResult>
                val activity = third as GenresActivity
                dialog.dismiss()
                activity.genres = genres
                if (genres.isEmpty()) {
                    activity.logger.log("WARN", "Genres", "No genre found", null)
                    AppUtils.showToast(activity, "Aucun genre trouvé")
                    return
                }
                // A tapped genre is handled by the same handler as the loader's log lines, with kind 1.
                val onSelect = app.ui.GenreSelectionHandler(activity, 1)
                val menuWheel = activity.findViewById<WheelMenuView>(R.id.menuWheel)
                menuWheel.setItems(genres.map { it.name }) { item, position -> onSelect.invoke(item.toString(), position) }
                menuWheel.requestFocus()
                activity.logger.log("INFO", "Genres", "Displaying ${genres.size} genres", null)
            }

            19 -> {
                val dialog = first as Dialog
                @Suppress("UNCHECKED_CAST")
                val films = second as List<Any>
                val activity = third as LastAddedActivity
                val logger = RemoteLogger.getLogger(activity)
                dialog.dismiss()
                if (films.isEmpty()) {
                    logger.log("WARN", "LastAdded", "No latest films found", null)
                    AppUtils.showToast(activity, "Aucun dernier ajout trouvé")
                }
                activity.pagination.setItems(films, true)
                if (films.isNotEmpty()) scrollToTop(activity.findViewById(R.id.resultsRecycler))
                logger.log("INFO", "LastAdded", "Displaying ${films.size} latest films", null)
            }

            // UI-thread hand-off of a finished search: the action runs only while the activity is
            // alive, otherwise the fallback releases what the search held (loading dialog…).
            12 -> {
                val activity = first as Activity
                @Suppress("UNCHECKED_CAST")
                val fallback = second as () -> Any?
                @Suppress("UNCHECKED_CAST")
                val action = third as () -> Any?
                if (activity.isFinishing || activity.isDestroyed) fallback() else action()
            }

            15 -> {
                val progress = first as Dialog
                val activity = second as Activity
                val info = third as FilmInfo
                if (progress.isShowing) progress.dismiss()
                if (activity.isFinishing || activity.isDestroyed) return
                activity.findViewById<TextView>(R.id.filmInfoTitle).text = info.title
            }

            // Debounced place lookup for the location field; the results go back on the main thread.
            21 -> {
                val query = first as String
                val fragment = second as LocationFragment
                val input = third as EditText
                val onResult = SearchResultCallback(fragment, input, query, 4)
                PlaceSearch.networkExecutor.execute {
                    // The place list first, then OpenStreetMap, as PlaceSearch.findPlace does.
                    val places = (try {
                        PlaceSearch.searchPlaces(query)
                    } catch (e: Exception) {
                        emptyList()
                    }).ifEmpty { PlaceSearch.fetchNominatim(java.net.URLEncoder.encode(query.trim(), "UTF-8"), preferCityLike = true) }
                    PlaceSearch.mainHandler.post { onResult.invoke(places) }
                }
            }

            // Re-enables the send button once the logs went out.
            22 -> {
                val fragment = first as Fragment
                val statusText = second as TextView
                val sendButton = third as Button
                if (!fragment.isAdded) return
                statusText.text = "Logs envoyés au serveur"
                sendButton.isClickable = true
                sendButton.alpha = 1.0f
                sendButton.post(FocusRunnable2(sendButton, 1))
            }

            // Share push; onResult(ok, error message or null) runs on the main thread.
            25 -> {
                val payload = first as JSONObject
                val appContext = second as android.content.Context
                @Suppress("UNCHECKED_CAST")
                val onResult = third as (Boolean, String?) -> Any?
                var ok = false
                var error: String? = null
                try {
                    val reply = ShareApi.postJson(payload.toString())
                    if (reply == null) {
                        error = "Serveur de partage injoignable"
                    } else {
                        val json = JSONObject(reply)
                        ShareApi.saveAccount(appContext, json)
                        ok = json.optBoolean("ok", false)
                        if (!ok && json.has("error")) error = json.optString("error")
                    }
                } catch (e: Exception) {
                    error = e.message
                }
                Handler(Looper.getMainLooper()).post { onResult(ok, error) }
            }
        }
    }

    private fun loadThumb(tag: String) {
        val url = first as String
        val activity = second as Activity
        val imageView = third as ImageView
        try {
            val bitmap = downloadBitmap(url)
            activity.runOnUiThread(BitmapApplier(imageView, url, bitmap, 1))
        } catch (e: Exception) {
            RemoteLogger.getLogger(activity).log("WARN", tag, "Failed to load thumb: $url - ${e.message}", null)
        }
    }

    private fun downloadBitmap(url: String) = (URL(url).openConnection() as HttpURLConnection).run {
        requestMethod = "GET"
        setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:123.0) Gecko/20100101 Firefox/123.0")
        connectTimeout = 10000
        readTimeout = 10000
        try { inputStream.use { BitmapFactory.decodeStream(it) } } finally { disconnect() }
    }

    private fun scrollToTop(recycler: RecyclerView) {
        val adapter = recycler.adapter
        if (adapter != null && adapter.itemCount != 0) {
            recycler.scrollToPosition(0)
            recycler.post { recycler.scrollToPosition(0) }
        }
    }
}
