package app.device

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cynovan.ActorResult
import app.ui.ActorCreditTitle
import app.ui.AppUtils
import app.ui.BackgroundRunner
import app.ui.Country
import app.ui.EpisodeListAdapter
import app.ui.FilmInfo
import app.ui.FinishOnClickListener
import app.ui.GeoSnapshot
import app.ui.ListItem
import app.ui.RegionLoadTask
import app.ui.RemoteLogger
import app.ui.SharedPoster
import app.ui.SourceResultCallback
import app.ui.SourceSearchKt
import app.ui.WatchStatus
import com.ixvevel.cerystreamv2.HistoryFilm
import com.ixvevel.cerystreamv2.HistorySourceEntry
import com.ixvevel.cerystreamv2.R
import com.ixvevel.cerystreamv2.SearchResultsActivity
import com.ixvevel.cerystreamv2.sources.HosterResult
import com.ixvevel.cerystreamv2.sources.SearchResult
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup

/**
 * Device, account and small shared helpers used all over the app.
 *
 * Everything is kept in the "CeryStreamV2Prefs" preferences:
 * - the device id ("device_id", made once per install and never exported, see PreferencesJson),
 * - the linked site account ("site_username", "site_password" and the composite pseudo
 *   "custom_device_id"; the remote logger sends the latter as "pseudo"),
 * - the place chosen in Settings › Localisation ("location_*") and whether it is used
 *   ("location_enabled").
 */
object DeviceInfo {
    private const val PREFS = "CeryStreamV2Prefs"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_SITE_PASSWORD = "site_password"
    private const val KEY_PSEUDO = "custom_device_id"
    private const val KEY_LOCATION_ENABLED = "location_enabled"
    private const val LOGS_URL = "https://app-server.example/app-logs/cerystreamv2.php"
    private const val MANGA_PREFIX = "cerystream://manga-"

    /** Present while the device is linked: the composite pseudo given by the site. */
    const val KEY_LINKED = KEY_PSEUDO
    const val KEY_SITE_USERNAME = "site_username"

    /** Width of one poster cell of the grids: a 140 dp card and its 8 dp margin. */
    private const val GRID_CELL_DP = 148

    private val alertExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    @Volatile
    private var preferences: SharedPreferences? = null

    /**
     * A result list handed to SearchResultsActivity outside the Intent (too big for a Bundle):
     * the screen takes it when the "filmsPassToken" extra equals catalogueToken, then clears both.
     */
    @JvmField
    @Volatile
    var catalogueToken: Long = 0L

    @JvmField
    @Volatile
    var catalogueResult: List<*>? = null

    // ─────────────────────────────────────────────────────────────────────
    // Preferences
    // ─────────────────────────────────────────────────────────────────────

    /** Opens the app preferences once, from the application context. */
    @JvmStatic
    fun prepare(context: Context) {
        if (preferences == null) {
            preferences = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        }
    }

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences {
        prepare(context)
        return preferences!!
    }

    private fun readString(context: Context, key: String): String =
        getPreferences(context).getString(key, "")?.trim() ?: ""

    // ─────────────────────────────────────────────────────────────────────
    // Device identity
    // ─────────────────────────────────────────────────────────────────────

    /**
     * The id of this install, sent as "deviceId" to the app server. Made on first use from the
     * system's ANDROID_ID (a random id when the system has none) and kept in "device_id".
     */
    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        val stored = readString(context, KEY_DEVICE_ID)
        if (stored.isNotEmpty()) return stored
        synchronized(this) {
            val again = readString(context, KEY_DEVICE_ID)
            if (again.isNotEmpty()) return again
            val androidId = try {
                Settings.Secure.getString(context.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                null
            }
            val id = if (androidId.isNullOrBlank()) UUID.randomUUID().toString().replace("-", "") else androidId.trim()
            getPreferences(context).edit().putString(KEY_DEVICE_ID, id).commit()
            return id
        }
    }

    /** The hardware id shown in Settings › Identification: the device id. */
    @JvmStatic
    fun getHardwareId(context: Context): String = getDeviceId(context)

    /**
     * The full id the remote logger derives its short id from (RemoteLogger.deviceId takes its
     * first 8 characters).
     */
    @JvmStatic
    fun deviceFingerprint(context: Context): String = getDeviceId(context)

    @JvmStatic
    fun getFullLogId(context: Context): String = deviceFingerprint(context)

    /** Maker, model and Android version, for the logger's User-Agent. */
    @JvmStatic
    fun deviceDescription(context: Context): String =
        "${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE}".trim()

    /**
     * Name of this machine for the app server: the model and the start of the device id, so two
     * boxes of the same model differ, e.g. "SHIELD_Android_TV-1a2b3c".
     */
    @JvmStatic
    fun getMachineName(context: Context): String {
        val model = (Build.MODEL ?: "").replace(Regex("[^A-Za-z0-9]+"), "_").trim('_').ifEmpty { "Android" }
        return model + "-" + getDeviceId(context).take(6)
    }

    @JvmStatic
    fun machineName(context: Context): String = getMachineName(context)

    @JvmStatic
    fun machineLabel(context: Context): String = getMachineName(context)

    /** The machine sent with share registration, downloads and device transfers. */
    @JvmStatic
    fun getMachineId(context: Context): String = getMachineName(context)

    /** Key of this device in device-backup.php, the same machine id the transfer screen uses. */
    @JvmStatic
    fun transferKey(context: Context): String = getMachineId(context)

    /**
     * Server log folder: the linked site username, reduced to letters, digits, '.', '_' and '-'
     * (it goes into the JSON unescaped). Empty when no account is linked.
     */
    @JvmStatic
    fun folderName(context: Context): String =
        getSiteUsername(context).replace(Regex("[^A-Za-z0-9._-]+"), "_")

    /** Device facts logged once per version by RemoteLogger.logDeviceProfile. */
    @JvmStatic
    fun buildDeviceProfile(context: Context): JSONObject {
        val app = context.applicationContext
        val profile = JSONObject()
        profile.put("build", JSONObject()
            .put("manufacturer", Build.MANUFACTURER)
            .put("brand", Build.BRAND)
            .put("model", Build.MODEL)
            .put("device", Build.DEVICE)
            .put("product", Build.PRODUCT)
            .put("hardware", Build.HARDWARE)
            .put("release", Build.VERSION.RELEASE)
            .put("sdk", Build.VERSION.SDK_INT)
            .put("abis", JSONArray(Build.SUPPORTED_ABIS.toList())))
        val metrics = app.resources.displayMetrics
        profile.put("display", JSONObject()
            .put("widthPx", metrics.widthPixels)
            .put("heightPx", metrics.heightPixels)
            .put("densityDpi", metrics.densityDpi)
            .put("density", metrics.density.toDouble()))
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        if (activityManager != null) {
            val memory = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memory)
            profile.put("memory", JSONObject()
                .put("totalMb", memory.totalMem / (1024 * 1024))
                .put("availMb", memory.availMem / (1024 * 1024))
                .put("lowRam", activityManager.isLowRamDevice)
                .put("memoryClassMb", activityManager.memoryClass))
        }
        val pm = app.packageManager
        profile.put("features", JSONObject()
            .put("leanback", pm.hasSystemFeature("android.software.leanback"))
            .put("touchscreen", pm.hasSystemFeature("android.hardware.touchscreen")))
        profile.put("ids", JSONObject()
            .put("deviceId", getDeviceId(app))
            .put("machine", getMachineName(app)))
        return profile
    }

    /** Appends one "path = value" line per leaf of a JSON object or array. */
    @JvmStatic
    fun flattenJson(value: Any?, prefix: String, lines: MutableList<String>) {
        when (value) {
            is JSONObject -> {
                val keys = value.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    flattenJson(value.opt(key), if (prefix.isEmpty()) key else "$prefix.$key", lines)
                }
            }
            is JSONArray -> for (i in 0 until value.length()) flattenJson(value.opt(i), "$prefix[$i]", lines)
            else -> lines.add("$prefix = $value")
        }
    }

    /** The frames of one throwable, one "at" line each; causes are left to the caller. */
    @JvmStatic
    fun stackTraceText(throwable: Throwable): String =
        throwable.stackTrace.joinToString("\n") { "    at $it" }

    /** Sends a one-line security alert to the log server, off the calling thread. */
    @JvmStatic
    fun sendAlert(message: String) {
        val body = JSONObject()
            .put("app", "CeryStreamV2")
            .put("level", "ALERT")
            .put("message", message)
            .put("device", Build.MODEL)
            .put("sdk", Build.VERSION.SDK_INT)
            .toString()
        alertExecutor.execute {
            try {
                val conn = URL(LOGS_URL).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/json")
                conn.doOutput = true
                conn.connectTimeout = 8000
                conn.readTimeout = 8000
                OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { it.write(body) }
                conn.responseCode
                conn.disconnect()
            } catch (_: Exception) {
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Site account (Settings › Identification)
    // ─────────────────────────────────────────────────────────────────────

    /** The composite pseudo of the linked account, "" when none. */
    @JvmStatic
    fun getPseudo(context: Context): String = readString(context, KEY_PSEUDO)

    @JvmStatic
    fun normalizePseudo(pseudo: String?): String = pseudo?.trim() ?: ""

    @JvmStatic
    fun getSiteUsername(context: Context): String = readString(context, KEY_SITE_USERNAME)

    /** The site password kept from the last link. */
    @JvmStatic
    fun getStoredName(context: Context): String = readString(context, KEY_SITE_PASSWORD)

    @JvmStatic
    fun isLinked(context: Context): Boolean = getPseudo(context).isNotEmpty()

    @JvmStatic
    fun hasStoredAccount(context: Context): Boolean = isLinked(context)

    @JvmStatic
    fun hasAccount(context: Context): Boolean = isLinked(context)

    /**
     * Stores the account a finished link returned. False, with nothing stored, when the username
     * or the composite pseudo is missing.
     */
    @JvmStatic
    fun storeAccount(context: Context, username: String?, password: String?, compositePseudo: String?): Boolean {
        val user = username?.trim() ?: ""
        val pseudo = compositePseudo?.trim() ?: ""
        if (user.isEmpty() || pseudo.isEmpty()) return false
        return getPreferences(context).edit()
            .putString(KEY_SITE_USERNAME, user)
            .putString(KEY_SITE_PASSWORD, password?.trim() ?: "")
            .putString(KEY_PSEUDO, pseudo)
            .commit()
    }

    /** Takes over the account the share server knows for this device. */
    @JvmStatic
    fun saveAccount(context: Context, username: String, compositePseudo: String) {
        getPreferences(context).edit()
            .putString(KEY_SITE_USERNAME, username.trim())
            .putString(KEY_PSEUDO, compositePseudo.trim())
            .apply()
    }

    // ─────────────────────────────────────────────────────────────────────
    // Place (Settings › Localisation): weather, clock and the overlay's "Lieu"
    // ─────────────────────────────────────────────────────────────────────

    @JvmStatic
    fun saveLocation(context: Context, latitude: Double, longitude: Double, city: String?, country: String?, timezone: String?) {
        val c = city?.trim() ?: ""
        val k = country?.trim() ?: ""
        val label = if (c.isEmpty()) k else if (k.isEmpty()) c else "$c, $k"
        getPreferences(context).edit()
            .putString("location_lat", latitude.toString())
            .putString("location_lon", longitude.toString())
            .putString("location_city", c)
            .putString("location_country", k)
            .putString("location_label", label)
            .putString("location_timezone", timezone?.trim() ?: "")
            .putLong("location_updated_ms", System.currentTimeMillis())
            .apply()
    }

    /** Whether the saved place is used instead of the one the IP address gives. */
    @JvmStatic
    fun setRealLocationEnabled(context: Context, enabled: Boolean) {
        getPreferences(context).edit().putBoolean(KEY_LOCATION_ENABLED, enabled).apply()
    }

    @JvmStatic
    fun setLocationEnabled(context: Context, enabled: Boolean) = setRealLocationEnabled(context, enabled)

    @JvmStatic
    fun setLocationSaved(context: Context, enabled: Boolean) = setRealLocationEnabled(context, enabled)

    @JvmStatic
    fun isSettingEnabled(context: Context): Boolean = getPreferences(context).getBoolean(KEY_LOCATION_ENABLED, false)

    @JvmStatic
    fun useDeviceLocation(context: Context): Boolean = isSettingEnabled(context)

    /** The overlay shows the saved place rather than the IP's city (VPN off). */
    @JvmStatic
    fun isTvDevice(context: Context): Boolean = isSettingEnabled(context)

    @JvmStatic
    fun hasDeviceId(context: Context): Boolean = isSettingEnabled(context)

    @JvmStatic
    fun hasDetectedPosition(context: Context): Boolean = getLocation(context) != null

    /** Latitude and longitude of the saved place, null when none is saved. */
    @JvmStatic
    fun getLocation(context: Context): Pair<Double, Double>? {
        val lat = readString(context, "location_lat").toDoubleOrNull() ?: return null
        val lon = readString(context, "location_lon").toDoubleOrNull() ?: return null
        return Pair(lat, lon)
    }

    /** "City, Country" of the saved place, null when none is saved. */
    @JvmStatic
    fun getPlaceLabel(context: Context): String? = readString(context, "location_label").ifEmpty { null }

    @JvmStatic
    fun getDeviceLabel(context: Context): String? = getPlaceLabel(context)

    @JvmStatic
    fun deviceId(context: Context): String? = getPlaceLabel(context)

    /** The saved place for messages: its label, else its coordinates, else "—". */
    @JvmStatic
    fun currentLocationText(context: Context): String {
        getPlaceLabel(context)?.let { return it }
        val location = getLocation(context) ?: return "—"
        return String.format(Locale.ROOT, "%.4f, %.4f", location.first, location.second)
    }

    // ─────────────────────────────────────────────────────────────────────
    // URLs
    // ─────────────────────────────────────────────────────────────────────

    /** Manga search results: "cerystream://manga-series/<page URL>" or "cerystream://manga-film/…". */
    @JvmStatic
    fun isMangaUrl(url: String?): Boolean = url != null && url.trim().startsWith(MANGA_PREFIX, ignoreCase = true)

    @JvmStatic
    fun isPageUrl(url: String?): Boolean = isMangaUrl(url)

    @JvmStatic
    fun isUrl(url: String?): Boolean = isMangaUrl(url)

    @JvmStatic
    fun isValidUrl(url: String?): Boolean = isMangaUrl(url)

    /** The page URL itself: a manga result gives back the source page it wraps. */
    @JvmStatic
    fun normalizeUrl(url: String?): String {
        val u = url?.trim() ?: return ""
        if (!isMangaUrl(u)) return u
        val start = u.indexOf('/', MANGA_PREFIX.length)
        if (start < 0) return u
        return try {
            URLDecoder.decode(u.substring(start + 1), "UTF-8").trim()
        } catch (e: Exception) {
            u
        }
    }

    @JvmStatic
    fun urlKey(url: String?): String = normalizeUrl(url)

    @JvmStatic
    fun cleanUrl(url: String?): String = normalizeUrl(url)

    @JvmStatic
    fun isBlank(text: String?): Boolean = text == null || text.isBlank()

    /**
     * Grouping key of a manga: the title (case and spacing ignored) with the page it comes from,
     * so the series and the film of one title, or two versions of it, stay apart.
     */
    @JvmStatic
    fun mangaKey(title: String?, url: String?): String =
        (title ?: "").trim().lowercase(Locale.ROOT).replace(Regex("\\s+"), " ") + "|" +
            urlKey(url).lowercase(Locale.ROOT)

    @JvmStatic
    fun withUrlSuffix(title: String?, url: String?): String = mangaKey(title, url)

    @JvmStatic
    fun titleForUrl(title: String?, url: String?): String = mangaKey(title, url)

    // ─────────────────────────────────────────────────────────────────────
    // Lists
    // ─────────────────────────────────────────────────────────────────────

    /** A new list holding the items (none for null), free to change. */
    @JvmStatic
    fun <T> toArrayList(items: Iterable<T>?): ArrayList<T> {
        val list = ArrayList<T>()
        if (items != null) for (item in items) list.add(item)
        return list
    }

    @JvmStatic
    fun <T> snapshot(items: Iterable<T>?): ArrayList<T> = toArrayList(items)

    @JvmStatic
    fun <T> normalizeList(items: Iterable<T>?): ArrayList<T> = toArrayList(items)

    @JvmStatic
    fun <T> nonNullList(items: Iterable<T>?): ArrayList<T> = toArrayList(items)

    // ─────────────────────────────────────────────────────────────────────
    // Poster grids (D-pad)
    // ─────────────────────────────────────────────────────────────────────

    /** How many poster columns fit the recycler (the screen width before layout). */
    @JvmStatic
    fun computeSpanCount(recycler: RecyclerView): Int {
        val metrics = recycler.resources.displayMetrics
        val width = (if (recycler.width > 0) recycler.width else metrics.widthPixels) -
            recycler.paddingLeft - recycler.paddingRight
        val cell = GRID_CELL_DP * metrics.density
        return maxOf(1, (width / cell).toInt())
    }

    @JvmStatic
    fun spanCount(recycler: RecyclerView): Int = computeSpanCount(recycler)

    @JvmStatic
    fun spanCountFor(recycler: RecyclerView): Int = computeSpanCount(recycler)

    @JvmStatic
    fun columnCount(recycler: RecyclerView): Int = computeSpanCount(recycler)

    @JvmStatic
    fun setupGrid(recycler: RecyclerView, adapter: RecyclerView.Adapter<*>, spanCount: Int) {
        recycler.layoutManager = GridLayoutManager(recycler.context, maxOf(1, spanCount))
        recycler.adapter = adapter
    }

    @JvmStatic
    fun setupRecycler(recycler: RecyclerView, adapter: RecyclerView.Adapter<*>, spanCount: Int) =
        setupGrid(recycler, adapter, spanCount)

    @JvmStatic
    fun setupLayout(recycler: RecyclerView, adapter: RecyclerView.Adapter<*>, spanCount: Int) =
        setupGrid(recycler, adapter, spanCount)

    /** Puts the focus on the first poster once the grid is laid out. */
    @JvmStatic
    fun focusFirstItem(recycler: RecyclerView) {
        recycler.post {
            if ((recycler.adapter?.itemCount ?: 0) > 0) focusPosition(recycler, 0)
        }
    }

    @JvmStatic
    fun requestFirstItemFocus(recycler: RecyclerView) = focusFirstItem(recycler)

    /**
     * Moves the focus one cell in the grid for a D-pad arrow. False (nothing done) at the grid's
     * edges, so the screen can send the focus elsewhere or turn the page. DOWN from the row above
     * a shorter last row lands on its last poster.
     */
    @JvmStatic
    fun handleDpad(recycler: RecyclerView, keyCode: Int, spanCount: Int): Boolean {
        val focused = recycler.focusedChild ?: return false
        val position = recycler.getChildAdapterPosition(focused)
        val count = recycler.adapter?.itemCount ?: 0
        if (position == RecyclerView.NO_POSITION || count == 0) return false
        val span = maxOf(1, spanCount)
        val target = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> if (position % span == 0) return false else position - 1
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (position % span == span - 1 || position + 1 >= count) return false else position + 1
            KeyEvent.KEYCODE_DPAD_UP -> if (position < span) return false else position - span
            KeyEvent.KEYCODE_DPAD_DOWN -> when {
                position + span < count -> position + span
                position / span < (count - 1) / span -> count - 1
                else -> return false
            }
            else -> return false
        }
        focusPosition(recycler, target)
        return true
    }

    @JvmStatic
    fun handleRecyclerKey(recycler: RecyclerView, keyCode: Int, spanCount: Int): Boolean =
        handleDpad(recycler, keyCode, spanCount)

    private fun focusPosition(recycler: RecyclerView, position: Int) {
        val view: View? = recycler.findViewHolderForAdapterPosition(position)?.itemView
        if (view != null) {
            view.requestFocus()
            return
        }
        recycler.scrollToPosition(position)
        recycler.post { recycler.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus() }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Watch status of films, in the watch-status store of AppUtils
    // (key "<title>|FILM"; series, seasons and episodes use the same file)
    // ─────────────────────────────────────────────────────────────────────

    private fun movieKey(title: String?, pageUrl: String?): String {
        val t = (title ?: "").trim().lowercase(Locale.ROOT).replace(Regex("\\s+"), " ")
        return (t.ifEmpty { urlKey(pageUrl) }) + "|FILM"
    }

    @JvmStatic
    fun getMovieStatus(context: Context, title: String?, pageUrl: String?): WatchStatus =
        when (AppUtils.loadWatchData(context).optString(movieKey(title, pageUrl), "")) {
            "watched" -> WatchStatus.WATCHED
            "in_progress" -> WatchStatus.IN_PROGRESS
            else -> WatchStatus.UNSEEN
        }

    @JvmStatic
    fun setMovieStatus(context: Context, title: String?, pageUrl: String?, status: WatchStatus) {
        val key = movieKey(title, pageUrl)
        when (status) {
            WatchStatus.WATCHED -> AppUtils.putStatus(context, key, "watched")
            WatchStatus.IN_PROGRESS -> AppUtils.putStatus(context, key, "in_progress")
            WatchStatus.UNSEEN -> {
                // Unseen is the absence of a key.
                val data = AppUtils.loadWatchData(context)
                if (data.has(key)) {
                    data.remove(key)
                    AppUtils.getWatchFile(context).writeText(data.toString(), Charsets.UTF_8)
                }
            }
        }
    }

    @JvmStatic
    fun markWatched(context: Context, title: String?, pageUrl: String?) =
        setMovieStatus(context, title, pageUrl, WatchStatus.WATCHED)

    @JvmStatic
    fun markInProgress(context: Context, title: String?, pageUrl: String?) =
        setMovieStatus(context, title, pageUrl, WatchStatus.IN_PROGRESS)

    @JvmStatic
    fun markUnwatched(context: Context, title: String?, pageUrl: String?) =
        setMovieStatus(context, title, pageUrl, WatchStatus.UNSEEN)

    @JvmStatic
    fun movieStatusLabel(status: WatchStatus): String = AppUtils.statusLabel(status)

    /**
     * Colours a result card's title by the film's watch status, as the hoster rows do: green
     * "Fini", orange "En cours", white otherwise. Series and manga pages keep white (their status
     * is per season and episode).
     */
    @JvmStatic
    fun showResultDetails(card: View, activity: AppCompatActivity, title: String?, url: String?) {
        val titleView = card.findViewById<TextView>(R.id.resultTitle) ?: return
        val status = if (isMangaUrl(url) || AppUtils.isSeriesUrl(url)) WatchStatus.UNSEEN else getMovieStatus(activity, title, url)
        titleView.setTextColor(ContextCompat.getColor(activity, statusColor(status)))
    }

    @JvmStatic
    fun attachResult(card: View, activity: AppCompatActivity, title: String?, url: String?) =
        showResultDetails(card, activity, title, url)

    private fun statusColor(status: WatchStatus): Int = when (status) {
        WatchStatus.WATCHED -> R.color.episode_watched
        WatchStatus.IN_PROGRESS -> R.color.episode_in_progress
        WatchStatus.UNSEEN -> R.color.white
    }

    // ─────────────────────────────────────────────────────────────────────
    // TMDB and MediaFusion
    // ─────────────────────────────────────────────────────────────────────

    /** GET of a URL's body as UTF-8 text; an HTTP error status throws. */
    @JvmStatic
    fun fetchText(url: String): String = AppUtils.httpGet(url)

    /** Full TMDB image URL of a poster path ("/abc.jpg"); "" for none. */
    @JvmStatic
    fun buildPosterUrl(path: String?): String {
        val p = path?.trim() ?: ""
        if (p.isEmpty() || p == "null") return ""
        if (p.startsWith("http")) return p
        return "https://image.tmdb.org/t/p/w500" + (if (p.startsWith("/")) p else "/$p")
    }

    /**
     * One MediaFusion (Stremio) stream as a torrent hoster: its info hash as a magnet link, the
     * stream name as name and its description as quality. Null for a stream without a torrent.
     */
    @JvmStatic
    fun parseStream(stream: JSONObject?): HosterResult? {
        if (stream == null) return null
        val name = stream.optString("name", "").replace('\n', ' ').trim()
        val description = stream.optString("title", "").ifBlank { stream.optString("description", "") }
            .replace('\n', ' ').replace(Regex("\\s+"), " ").trim()
        val infoHash = stream.optString("infoHash", "").trim()
        val direct = stream.optString("url", "").trim()
        val url = when {
            infoHash.isNotEmpty() -> "magnet:?xt=urn:btih:$infoHash"
            direct.startsWith("magnet:", ignoreCase = true) -> direct
            else -> return null
        }
        val text = " $name $description ".uppercase(Locale.ROOT)
        val lang = listOf("TRUEFRENCH", "VFF", "VFQ", "VOSTFR", "MULTI", "FRENCH", "VF")
            .firstOrNull { Regex("[^A-Z]$it[^A-Z]").containsMatchIn(text) } ?: ""
        return HosterResult(url, "MediaFusion", name.ifEmpty { "MediaFusion" }, lang, description, "", "MediaFusion")
    }

    /** How long the region gate keeps asking for the IP country before it gives up. */
    private const val REGION_TIMEOUT_MS = 15000L
    private const val TMDB_API = "https://api.themoviedb.org/3"
    private const val TMDB_KEY = "YOUR_TMDB_API_KEY"

    // ─────────────────────────────────────────────────────────────────────
    // Region gate (ip-check.php country of the public IP)
    // ─────────────────────────────────────────────────────────────────────

    /**
     * One step of the region gate started by CountryGate. The country comes from the last IP
     * check (BackgroundRunner.instance); when it is not yet the required one a new check is made
     * (SourceResultCallback hands its answer to RegionReadyPoller, which comes back here through
     * RegionLoadTask) until REGION_TIMEOUT_MS has passed. done gets (true, snapshot) once the
     * country matches, otherwise (false, last snapshot or null), exactly once.
     */
    @JvmStatic
    fun loadRegion(activity: AppCompatActivity, region: Country, startTime: Long, refreshing: Ref.BooleanRef,
                   handler: Handler, done: Function2<Boolean, GeoSnapshot?, Any?>) {
        if (activity.isFinishing) return
        val snapshot = BackgroundRunner.instance
        if (snapshot != null && snapshot.countryCode.equals(region.code, ignoreCase = true)) {
            done.invoke(true, snapshot)
            return
        }
        // A check is still running: look again shortly.
        if (refreshing.element) {
            handler.postDelayed(RegionLoadTask(0, startTime, handler, activity, region, done, refreshing), 500L)
            return
        }
        if (System.currentTimeMillis() - startTime >= REGION_TIMEOUT_MS) {
            done.invoke(false, snapshot)
            return
        }
        refreshing.element = true
        BackgroundRunner.runAsync(activity, SourceResultCallback(0, startTime, handler, activity, region, done, refreshing))
    }

    /**
     * Re-check on opening a gated screen: true (and the region message, which closes the screen)
     * when the last known IP country is not the required one.
     */
    @JvmStatic
    fun isBlockedFor(activity: AppCompatActivity, section: String, region: Country): Boolean {
        val snapshot = BackgroundRunner.instance ?: return false
        if (snapshot.countryCode.equals(region.code, ignoreCase = true)) return false
        RemoteLogger.getLogger(activity).log("WARN", "VPN", "$section refusé — pays ${snapshot.countryCode}, requis ${region.code}", null)
        showRegionBlocked(activity, section, region, snapshot, true)
        return true
    }

    @JvmStatic
    fun checkRegion(activity: AppCompatActivity, section: String, region: Country): Boolean =
        isBlockedFor(activity, section, region)

    /** Tells that section needs region; OK closes the screen when finishActivity is set. */
    @JvmStatic
    fun showRegionBlocked(activity: AppCompatActivity, section: String, region: Country, snapshot: GeoSnapshot, finishActivity: Boolean) {
        if (activity.isFinishing) return
        val place = listOf(snapshot.city, snapshot.country).filter { !it.isNullOrBlank() && it != "?" }.joinToString(", ")
        val message = "$section est réservé à : ${region.label}.\n\n" +
            "Pays détecté : " + (if (place.isEmpty()) snapshot.countryCode else "$place (${snapshot.countryCode})") +
            "\n\nConnectez votre VPN sur un serveur ${region.label}, puis réessayez $section."
        AlertDialog.Builder(activity)
            .setTitle("Pays non autorisé")
            .setMessage(message)
            .setPositiveButton("OK", FinishOnClickListener(finishActivity, activity, 0))
            .setCancelable(false)
            .show()
    }

    // ─────────────────────────────────────────────────────────────────────
    // Result cards and lists
    // ─────────────────────────────────────────────────────────────────────

    /** showResultDetails for a history card: films by their primary page; series and manga stay white. */
    @JvmStatic
    fun showDetails(card: View, activity: AppCompatActivity, film: HistoryFilm) {
        if (film.isSeriesContent() || film.isMangaContent()) {
            card.findViewById<TextView>(R.id.resultTitle)?.setTextColor(ContextCompat.getColor(activity, R.color.white))
            return
        }
        showResultDetails(card, activity, film.title, film.primaryPageUrl())
    }

    @JvmStatic
    fun attachFilm(card: View, activity: AppCompatActivity, film: HistoryFilm) = showDetails(card, activity, film)

    @JvmStatic
    fun applyDeviceBadge(card: View, activity: AppCompatActivity, film: HistoryFilm) = showDetails(card, activity, film)

    /**
     * Opens the film grid of SearchResultsActivity for a list of titles (HistoryFilm). The list
     * goes through catalogueResult/catalogueToken, not the Intent; mediaType is "series" or null.
     */
    @JvmStatic
    fun openCoverGrid(activity: AppCompatActivity, query: String?, films: List<*>, mediaType: String?) {
        var token = System.nanoTime()
        if (token == 0L) token = 1L
        catalogueResult = ArrayList(films)
        catalogueToken = token
        activity.startActivity(
            Intent(activity, SearchResultsActivity::class.java)
                .putExtra("query", query ?: "")
                .putExtra("mediaType", mediaType)
                .putExtra("filmsPassToken", token)
        )
    }

    @JvmStatic
    fun openList(activity: AppCompatActivity, query: String?, films: List<*>, mediaType: String?) =
        openCoverGrid(activity, query, films, mediaType)

    /**
     * Shows the episode rows and puts the focus back: on the row that had it (a refresh on
     * resume), else on defaultFocusIndex (-1: none).
     */
    @JvmStatic
    fun setupFocusRestore(activity: AppCompatActivity, recyclerView: RecyclerView, items: List<ListItem>, tag: String,
                          logger: RemoteLogger, defaultFocusIndex: Int, onClickAction: Function1<*, *>,
                          onLongPressAction: Function1<*, *>) {
        val focused = recyclerView.focusedChild
        val previous = if (focused != null && recyclerView.adapter is EpisodeListAdapter)
            recyclerView.getChildAdapterPosition(focused) else RecyclerView.NO_POSITION
        val focusIndex = if (previous != RecyclerView.NO_POSITION && previous < items.size) previous else defaultFocusIndex
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = EpisodeListAdapter(activity, ArrayList(items), tag, logger, onClickAction, onLongPressAction)
        if (focusIndex in items.indices) {
            recyclerView.scrollToPosition(focusIndex)
            recyclerView.post { recyclerView.findViewHolderForAdapterPosition(focusIndex)?.itemView?.requestFocus() }
            logger.log("INFO", tag, "Focus sur la ligne $focusIndex", null)
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Share inbox
    // ─────────────────────────────────────────────────────────────────────

    /**
     * One entry of share.php's "shares" list, in the form ClickActionListener pushes it (id,
     * fromPseudo, fromDeviceId, toPseudo, film {title, thumb, year, entries [{url, source}]}, plus
     * the server's ts and autoFavorite). Null without an id or a title.
     */
    @JvmStatic
    fun parseSharedPoster(json: JSONObject): SharedPoster? {
        val id = json.optString("id", "").trim()
        val filmJson = json.optJSONObject("film") ?: return null
        val title = filmJson.optString("title", "").trim()
        if (id.isEmpty() || title.isEmpty()) return null
        val entries = ArrayList<HistorySourceEntry>()
        val array = filmJson.optJSONArray("entries") ?: JSONArray()
        for (i in 0 until array.length()) {
            val entry = array.optJSONObject(i) ?: continue
            val url = entry.optString("url", "").trim()
            if (url.isNotEmpty()) entries.add(HistorySourceEntry(url, entry.optString("source", "")))
        }
        val film = HistoryFilm(title, filmJson.optString("thumb", ""), entries, filmJson.optInt("year", 0))
        return SharedPoster(id, json.optString("fromPseudo", "").trim(), json.optString("fromDeviceId", "").trim(),
            json.optString("toPseudo", "").trim(), json.optLong("ts", 0L), film, json.optBoolean("autoFavorite", false))
    }

    // ─────────────────────────────────────────────────────────────────────
    // Sources
    // ─────────────────────────────────────────────────────────────────────

    /**
     * The same DuLourd page on the mirror in use (DuLourd answers on several domains), so one
     * page found on two mirrors gets one address. Null for other URLs.
     */
    @JvmStatic
    fun resolveAlias(url: String?): String? {
        val u = url?.trim() ?: return null
        val match = Regex("^https?://(www\\.)?dulourd\\.[a-z]+/", RegexOption.IGNORE_CASE).find(u) ?: return null
        val base = SourceSearchKt.dulourdSource.baseUrl.trimEnd('/') + "/"
        val aliased = base + u.substring(match.range.last + 1)
        return if (aliased == u) null else aliased
    }

    // ─────────────────────────────────────────────────────────────────────
    // TMDB (api key placeholder as in TmdbSearchTask)
    // ─────────────────────────────────────────────────────────────────────

    private fun tmdb(path: String, params: String = ""): JSONObject =
        JSONObject(fetchText("$TMDB_API/$path?api_key=$TMDB_KEY&language=fr-FR$params"))

    private fun enc(text: String): String = URLEncoder.encode(text, "UTF-8")

    private fun names(array: JSONArray?, key: String = "name", limit: Int = Int.MAX_VALUE): String {
        if (array == null) return ""
        val out = ArrayList<String>()
        for (i in 0 until array.length()) {
            val name = array.optJSONObject(i)?.optString(key, "")?.trim() ?: ""
            if (name.isNotEmpty() && name !in out) out.add(name)
            if (out.size >= limit) break
        }
        return out.joinToString(", ")
    }

    /**
     * Title, director, cast, genres and summary of a film (or series) found on TMDB by title and
     * optional year; null when TMDB knows no such title. Network errors throw.
     */
    @JvmStatic
    fun fetchTmdbFilm(title: String, year: String?, isSeries: Boolean): FilmInfo? {
        val query = title.replace(Regex("\\s*\\(\\d{4}\\)"), "").trim()
        if (query.isEmpty()) return null
        val kind = if (isSeries) "tv" else "movie"
        val y = year?.trim() ?: ""
        val yearParam = if (y.isEmpty()) "" else if (isSeries) "&first_air_date_year=$y" else "&year=$y"
        val results = tmdb("search/$kind", "&query=${enc(query)}$yearParam").optJSONArray("results")
        val id = results?.optJSONObject(0)?.optInt("id", 0) ?: 0
        if (id <= 0) return null
        val details = tmdb("$kind/$id", "&append_to_response=credits")
        val credits = details.optJSONObject("credits")
        val castJson = credits?.optJSONArray("cast") ?: JSONArray()
        val cast = ArrayList<ActorResult>()
        for (i in 0 until minOf(castJson.length(), 20)) {
            val person = castJson.optJSONObject(i) ?: continue
            val name = person.optString("name", "").trim()
            if (name.isNotEmpty()) cast.add(ActorResult(name, buildPosterUrl(person.optString("profile_path", ""))))
        }
        val director = if (isSeries) names(details.optJSONArray("created_by")) else {
            val crew = credits?.optJSONArray("crew") ?: JSONArray()
            val directors = JSONArray()
            for (i in 0 until crew.length()) {
                val member = crew.optJSONObject(i) ?: continue
                if (member.optString("job") == "Director") directors.put(member)
            }
            names(directors)
        }
        return FilmInfo(
            details.optString(if (isSeries) "name" else "title", query),
            details.optString(if (isSeries) "original_name" else "original_title", ""),
            director,
            cast.take(10).joinToString(", ") { it.name },
            details.optString(if (isSeries) "first_air_date" else "release_date", "").take(4),
            names(details.optJSONArray("genres")),
            details.optString("overview", ""),
            buildPosterUrl(details.optString("poster_path", "")),
            "",
            cast,
            isSeries
        )
    }

    private fun labelled(text: String, vararg labels: String): String {
        for (label in labels) {
            val m = Regex("(?i)\\b$label\\s*:?\\s*(.+)").find(text) ?: continue
            val value = m.groupValues[1].trim().trimEnd('.', ',', ';')
            if (value.isNotEmpty()) return value
        }
        return ""
    }

    /**
     * The details a source page shows (title, poster, summary and the "Réalisateur", "Acteurs",
     * "Genre", "Année" lines); cast members have no photo. Network errors throw.
     */
    @JvmStatic
    fun fetchFilmPage(pageUrl: String, title: String, thumb: String): FilmInfo {
        val page = normalizeUrl(pageUrl)
        val doc = Jsoup.connect(page)
            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:125.0) Gecko/20100101 Firefox/125.0")
            .timeout(15000)
            .get()
        fun meta(property: String): String =
            doc.selectFirst("meta[property=$property], meta[name=$property]")?.attr("content")?.trim() ?: ""
        val lines = doc.select("li, p, span, div").map { it.ownText().trim() to it.text().trim() }
            .filter { it.second.isNotEmpty() && it.second.length < 400 }
        fun field(vararg labels: String): String {
            for ((own, full) in lines) {
                if (labels.any { own.startsWith(it, ignoreCase = true) || full.startsWith(it, ignoreCase = true) }) {
                    val value = labelled(full, *labels)
                    if (value.isNotEmpty()) return value
                }
            }
            return ""
        }
        val pageTitle = (doc.selectFirst("h1")?.text()?.trim() ?: "").ifEmpty { meta("og:title") }.ifEmpty { title }
        val actors = field("Acteurs", "Avec", "Casting")
        val cast = ArrayList<ActorResult>()
        for (name in actors.split(',', '/')) {
            val n = name.trim()
            if (n.length >= 2 && cast.none { it.name == n }) cast.add(ActorResult(n, ""))
        }
        return FilmInfo(
            pageTitle,
            field("Titre original", "Titre VO"),
            field("Réalisateur", "Réalisé par", "Realisateur"),
            actors,
            Regex("(19|20)\\d{2}").find(field("Année", "Date de sortie", "Sortie"))?.value ?: "",
            field("Genre"),
            meta("og:description").ifEmpty { field("Synopsis", "Résumé") },
            meta("og:image").ifEmpty { thumb },
            page,
            cast,
            false
        )
    }

    private fun personCredits(actor: String, credits: String, titleKey: String, originalKey: String, dateKey: String): List<ActorCreditTitle> {
        val name = actor.trim()
        if (name.isEmpty()) return emptyList()
        val person = tmdb("search/person", "&query=${enc(name)}").optJSONArray("results")?.optJSONObject(0) ?: return emptyList()
        val id = person.optInt("id", 0)
        if (id <= 0) return emptyList()
        val cast = tmdb("person/$id/$credits").optJSONArray("cast") ?: return emptyList()
        val items = ArrayList<JSONObject>()
        for (i in 0 until cast.length()) cast.optJSONObject(i)?.let { items.add(it) }
        val out = ArrayList<ActorCreditTitle>()
        val seen = HashSet<Int>()
        for (item in items.sortedByDescending { it.optDouble("popularity", 0.0) }) {
            val title = item.optString(titleKey, "").trim()
            if (title.isEmpty() || !seen.add(item.optInt("id", 0))) continue
            val year = item.optString(dateKey, "").take(4).toIntOrNull() ?: 0
            out.add(ActorCreditTitle(year, title, item.optString(originalKey, "").trim(),
                buildPosterUrl(item.optString("poster_path", ""))))
        }
        return out
    }

    /** Films of an actor on TMDB, most popular first; empty when TMDB knows no such person. */
    @JvmStatic
    fun fetchTmdbFilmography(actor: String): List<ActorCreditTitle> =
        personCredits(actor, "movie_credits", "title", "original_title", "release_date")

    /** Series of an actor on TMDB, most popular first. */
    @JvmStatic
    fun fetchTmdbSeries(actor: String): List<ActorCreditTitle> =
        personCredits(actor, "tv_credits", "name", "original_name", "first_air_date")
}

/** One source of a history card as a search result, with the card's thumbnail. */
fun HistorySourceEntry.toSearchResult(thumb: String): SearchResult = SearchResult(source, url, thumb)
