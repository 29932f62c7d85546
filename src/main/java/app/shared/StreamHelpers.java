package app.shared;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.PackageInfoCompat;

import app.cynovan.LiveTvChannel;
import app.ui.AppUtils;
import app.ui.DebugLog;
import app.ui.DialogDismissListener;
import app.ui.EpisodeCursor;
import app.ui.MediaType;
import app.ui.RemoteLogger;

import com.ixvevel.cerystreamv2.sources.SeasonResult;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.CharsKt;

import org.json.JSONObject;
import android.location.Location;
import app.ui.DeferredAction;
import app.ui.FilmActionLambda;
import app.ui.FilmActionTask;
import app.ui.FilmSearchCallback;
import app.ui.HostersResultHandler;
import app.ui.SearchCancelCallback;
import app.ui.ShareActionTask;
import app.ui.SourceSearchKt;
import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;
import com.ixvevel.cerystreamv2.MainActivity;
import com.ixvevel.cerystreamv2.sources.HosterResult;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Unit;

/**
 * Shared static helpers. The first part hands on to the Kotlin runtime (null checks, list, set,
 * range, file and stream helpers); the second part is the app's own shared logic (back key,
 * keep-screen-on state, focus description, Real-Debrid switch, update APK, search query variants,
 * location, series progress, loading dialog).
 */
public final class StreamHelpers {

    private StreamHelpers() {
    }

    // ---------------------------------------------------------------- Kotlin runtime part

    public static void checkParameterNotNull(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkNotNullExpression(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean equalsNullSafe(Object first, Object second) {
        return areEqual(first, second);
    }

    public static int compareNullable(Comparable first, Comparable second) {
        return ComparisonsKt.compareValues(first, second);
    }

    @SafeVarargs
    public static <T> List<T> listOfVarargs(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T> List<T> singletonListOf(T element) {
        return CollectionsKt.listOf(element);
    }

    @SafeVarargs
    public static <T> Set<T> toLinkedSet(T... elements) {
        return SetsKt.setOf(elements);
    }

    public static int coerceIn(int value, int minimum, int maximum) {
        return RangesKt.coerceIn(value, minimum, maximum);
    }

    public static int coerceIntIn(int value, int minimum, int maximum) {
        return coerceIn(value, minimum, maximum);
    }

    public static long coerceAtLeast(long value, long minimum) {
        return RangesKt.coerceAtLeast(value, minimum);
    }

    public static long maxLong(long value, long minimum) {
        return coerceAtLeast(value, minimum);
    }

    /** Clamps a volume or ratio to 0..1. */
    public static float coerceUnitFloat(float value) {
        return RangesKt.coerceIn(value, 0.0f, 1.0f);
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    public static long copyTo(InputStream in, OutputStream out, int bufferSize) {
        return ByteStreamsKt.copyTo(in, out, bufferSize);
    }

    public static String readFileText(File file, Charset charset) {
        return FilesKt.readText(file, charset);
    }

    /** Writes the whole text as UTF-8, replacing the file. */
    public static void writeTextFile(File file, String text) {
        FilesKt.writeText(file, text, Charsets.UTF_8);
    }

    public static String readAllText(Reader reader) {
        return TextStreamsKt.readText(reader);
    }

    public static int lastIndex(List list) {
        return CollectionsKt.getLastIndex(list);
    }

    public static int lastIndexOfList(List list) {
        return lastIndex(list);
    }

    public static int getLastIndex(List list) {
        return lastIndex(list);
    }

    public static void throwIndexOverflow() {
        CollectionsKt.throwIndexOverflow();
    }

    public static int checkRadix(int radix) {
        return CharsKt.checkRadix(radix);
    }

    /** Title case of one character in the given locale, as a string ("é" gives "É"). */
    public static String capitalizeCharLocale(char c, Locale locale) {
        return CharsKt.titlecase(c, locale);
    }

    public static long getVersionCodeLong(PackageInfo packageInfo) {
        return PackageInfoCompat.getLongVersionCode(packageInfo);
    }

    public static long getLongVersionCode(PackageInfo packageInfo) {
        return getVersionCodeLong(packageInfo);
    }

    // ---------------------------------------------------------------- app part

    /** Same preferences file the settings screens write. */
    private static final String PREFS_NAME = "CeryStreamV2Prefs";

    /**
     * Freebox service id to logo file map from assets/freebox_logos.json, loaded once by
     * PlaylistUtils.
     */
    public static volatile Map pendingMap;

    /**
     * True while playback keeps the screen on. The screensaver does not start while it is set.
     */
    public static volatile boolean wakeLockActive;

    /**
     * Keeps the screen on while {@code wanted} is true and the "keep_awake_during_playback"
     * setting (default on) allows it; otherwise lets it sleep again.
     */
    public static void setKeepScreenOn(Activity activity, boolean wanted) {
        boolean keep = wanted && activity.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("keep_awake_during_playback", true);
        Window window = activity.getWindow();
        if (window != null) {
            if (keep) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        wakeLockActive = keep;
    }

    /** Short text for the diagnostics lines ("locks=..."). */
    public static String getWakeLockState() {
        return wakeLockActive ? "KEEP_SCREEN_ON" : "none";
    }

    /**
     * The focused view of an activity for the logs, for example
     * "focus=AppCompatButton#btnCheckUpdate shown=true", or "focus=null".
     */
    public static String describeFocus(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            return "focus=null";
        }
        String id = "no-id";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = "0x" + Integer.toHexString(view.getId());
            }
        }
        return "focus=" + view.getClass().getSimpleName() + "#" + id + " shown=" + view.isShown();
    }

    public static String describe(Activity activity) {
        return describeFocus(activity);
    }

    /** The Real-Debrid switch of the Débrideurs settings (prefs "cerystreamv2"). */
    public static boolean isRealDebridTorrentsEnabled(Context context) {
        return context.getSharedPreferences("cerystreamv2", Context.MODE_PRIVATE)
                .getBoolean("hoster_realdebrid_premium", false);
    }

    /** Records the current Real-Debrid state in the diagnostics breadcrumbs. */
    public static void writeRealDebridStatus(Context context) {
        DebugLog.INSTANCE.addLogEntry("RealDebrid torrents=" + (isRealDebridTorrentsEnabled(context) ? "on" : "off"));
    }

    /** Update APKs are kept in the app cache (cacheDir/apk_install), where the installer reads them. */
    public static File getUpdateApkFile(Context context, String apkFileName) {
        File dir = new File(context.getCacheDir(), "apk_install");
        dir.mkdirs();
        return new File(dir, apkFileName);
    }

    /**
     * A usable APK is a ZIP archive: "PK" at the start and an end-of-central-directory record
     * (PK 05 06) in its last 64 KB.
     */
    public static boolean isValidApk(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long size = raf.length();
            if (size < 22L || raf.read() != 0x50 || raf.read() != 0x4B) {
                return false;
            }
            int tailLen = (int) Math.min(size, 65557L);
            byte[] tail = new byte[tailLen];
            raf.seek(size - tailLen);
            raf.readFully(tail);
            for (int i = tailLen - 22; i >= 0; i--) {
                if (tail[i] == 0x50 && tail[i + 1] == 0x4B && tail[i + 2] == 0x05 && tail[i + 3] == 0x06) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads the update APK over HTTP into {@link #getUpdateApkFile}. Progress goes to
     * onProgress(downloaded, total) (total is -1 when unknown). A refused or incomplete download
     * gives its message to onError and returns null; a complete APK is returned (onDone, the caller's
     * close of its screen, is not run then: the caller goes on to install it).
     * Connection errors are thrown to the caller.
     */
    public static File downloadUpdateApk(Context context, String url, String apkFileName, Function2 onProgress, Function1 onError, Function0 onDone) throws IOException {
        File target = getUpdateApkFile(context, apkFileName);
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                onError.invoke("Erreur HTTP " + code + " au téléchargement.");
                return null;
            }
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0L;
                long reported = 0L;
                onProgress.invoke(Long.valueOf(0L), Long.valueOf(total));
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Reported every 256 KB, so the UI thread is not flooded.
                    if (done - reported >= 262144L) {
                        reported = done;
                        onProgress.invoke(Long.valueOf(done), Long.valueOf(total));
                    }
                }
                onProgress.invoke(Long.valueOf(done), Long.valueOf(total));
            }
        } finally {
            connection.disconnect();
        }
        // The 18 MB minimum is the app's own update's (CeryStreamV2-*.apk); another app's APK may
        // be smaller.
        boolean ownUpdate = apkFileName.regionMatches(true, 0, "CeryStreamV2-", 0, 13);
        if ((ownUpdate && part.length() < 18000000L) || !isValidApk(part)) {
            long mb = part.length() / 1024L / 1024L;
            part.delete();
            onError.invoke("Téléchargement incomplet (" + mb + " Mo). Retéléchargez.");
            return null;
        }
        if (target.exists()) {
            target.delete();
        }
        if (!part.renameTo(target)) {
            onError.invoke("Impossible d'enregistrer l'APK téléchargé.");
            return null;
        }
        return target;
    }

    /**
     * The query variants searched on every source: the query itself, without a trailing "(yyyy)" year,
     * without accents, and for series without a season or episode marker ("Saison 2", "S02E05").
     * Blank and repeated variants are dropped; the original query stays first.
     */
    public static List<String> expandSearchQueries(String query, MediaType mediaType) {
        String base = query.trim().replaceAll("\\s+", " ");
        LinkedHashSet<String> variants = new LinkedHashSet<>();
        variants.add(base);
        variants.add(base.replaceAll("\\s*\\((19|20)\\d{2}\\)$", "").trim());
        if (mediaType == MediaType.SERIES) {
            variants.add(base.replaceAll("(?i)\\s*[-:]?\\s*\\b(saison\\s*\\d+|s\\d{1,2}(e\\d{1,3})?)\\b.*$", "").trim());
        }
        variants.add(Normalizer.normalize(base, Normalizer.Form.NFD).replaceAll("\\p{M}+", ""));
        ArrayList<String> result = new ArrayList<>();
        for (String variant : variants) {
            if (!variant.isEmpty()) {
                result.add(variant);
            }
        }
        return result;
    }

    /**
     * Posts message to callback on handler, unless a result was already delivered: the flag makes
     * sure the caller hears only one outcome.
     */
    public static void postOnce(AtomicBoolean delivered, Handler handler, Function1 callback, String message) {
        if (delivered.compareAndSet(false, true)) {
            handler.post(() -> callback.invoke(message));
        }
    }

    /**
     * City and country of a position from the platform geocoder, in French. The city falls back
     * to the sub-admin area, then the admin area; missing parts are empty strings.
     */
    public static Pair<String, String> reverseGeocodeCity(Context context, double latitude, double longitude) throws IOException {
        List<Address> addresses = new Geocoder(context.getApplicationContext(), Locale.FRANCE).getFromLocation(latitude, longitude, 1);
        Address address = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        String city = "";
        String country = "";
        if (address != null) {
            String[] cityCandidates = {address.getLocality(), address.getSubAdminArea(), address.getAdminArea()};
            for (String candidate : cityCandidates) {
                if (candidate != null && !candidate.trim().isEmpty()) {
                    city = candidate.trim();
                    break;
                }
            }
            if (address.getCountryName() != null) {
                country = address.getCountryName().trim();
            }
        }
        return new Pair<>(city, country);
    }

    /**
     * Place label as the weather panel shows it: "Paris, France", only the non-blank part when
     * one is blank, and the coordinates when both are.
     */
    public static String formatLocation(String city, String country, double latitude, double longitude) {
        boolean noCity = city == null || city.trim().isEmpty();
        boolean noCountry = country == null || country.trim().isEmpty();
        if (noCity && noCountry) {
            return String.format(Locale.US, "%.4f, %.4f", latitude, longitude);
        }
        if (noCity) {
            return country.trim();
        }
        if (noCountry) {
            return city.trim();
        }
        return city.trim() + ", " + country.trim();
    }

    public static String formatPlaceLabel(String city, String country, double latitude, double longitude) {
        return formatLocation(city, country, latitude, longitude);
    }

    /**
     * Time zone id (for example "Europe/Paris") of a position, from Open-Meteo's automatic time
     * zone; null when it cannot be fetched.
     */
    public static String fetchTimezone(double latitude, double longitude) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("https://api.open-meteo.com/v1/forecast?latitude=" + latitude
                    + "&longitude=" + longitude + "&timezone=auto").openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            String json = TextStreamsKt.readText(new java.io.InputStreamReader(connection.getInputStream(), Charsets.UTF_8));
            String zone = new JSONObject(json).optString("timezone", "");
            return zone.isEmpty() ? null : zone;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Title of the series opened last; the series screens put the focus back on it. */
    public static String getLastSeries(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("last_series_title", null);
    }

    public static void saveLastSeries(Context context, String title) {
        if (title == null || title.trim().isEmpty()) {
            return;
        }
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("last_series_title", title).apply();
    }

    /**
     * Where the episode list of a series resumes: the season (and its source) whose episodes were
     * opened last, from its first episode. Kept per series title in CeryStreamV2Prefs.
     */
    public static EpisodeCursor getSeriesProgress(Context context, String seriesTitle) {
        String key = seriesProgressKey(seriesTitle);
        String json = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return new EpisodeCursor(object.getInt("season"), object.getInt("episode"), key, object.optString("source", ""));
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /**
     * Records that a season's episode list was opened: the series becomes the last series, and its
     * progress moves to this season, unless it already points into the same season and source.
     */
    public static void saveSeasonStart(Context context, SeasonResult season) {
        String seriesTitle = season.getSeriesTitle().trim().isEmpty() ? season.getTitle() : season.getSeriesTitle();
        saveLastSeries(context, seriesTitle);
        EpisodeCursor current = getSeriesProgress(context, seriesTitle);
        if (current != null && current.seasonNumber == season.getSeasonNumber()
                && (current.source.trim().isEmpty() || current.source.equalsIgnoreCase(season.getSource()))) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("season", season.getSeasonNumber());
            object.put("episode", 1);
            object.put("source", season.getSource());
            context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(seriesProgressKey(seriesTitle), object.toString()).apply();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String seriesProgressKey(String seriesTitle) {
        return "series_progress_" + seriesTitle.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Loading dialog that BACK may cancel; onCancel then records the cancel. The screen is kept
     * awake while it shows.
     */
    public static AlertDialog showLoadingDialog(AppCompatActivity activity, String title, String message, Function0 onCancel) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(true).create();
        dialog.setOnCancelListener(d -> onCancel.invoke());
        AppUtils.quaternaryInstance.acquireKeepAwake();
        dialog.setOnDismissListener(new DialogDismissListener());
        dialog.show();
        return dialog;
    }

    /**
     * BACK on a screen that has no own back handling: logs it and closes the screen. Only
     * ACTION_DOWN acts, so the matching ACTION_UP does not act again; other keys are left alone.
     */
    public static boolean handleBackKey(Activity activity, RemoteLogger logger, String screen, KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        logger.log("INFO", "Navigation", "BACK dispatched in " + screen, null);
        activity.finish();
        return true;
    }

    /**
     * The VPN is an external app ("vpn=ext" in every diagnostic line): the app holds no tunnel of
     * its own, so on exit there is nothing to close; the exit is only recorded.
     */
    public static void disconnectVpn(Activity activity) {
        RemoteLogger.Companion.getLogger(activity).log("INFO", "VPN", "Sortie : VPN externe, aucune connexion propre à couper", null);
    }

    /**
     * Freebox lists every channel once per stream quality (flavour=hd, sd, ld) under the same
     * service number. Keeps one channel per service, the best quality, in first-seen order.
     */
    public static List<LiveTvChannel> dedupeServices(List<LiveTvChannel> channels) {
        LinkedHashMap<String, LiveTvChannel> best = new LinkedHashMap<>();
        for (LiveTvChannel channel : channels) {
            java.util.regex.Matcher service = java.util.regex.Pattern.compile("[?&]service=(\\d+)").matcher(channel.streamUrl);
            String key = service.find() ? service.group(1) : channel.name.trim().toLowerCase(Locale.ROOT);
            LiveTvChannel kept = best.get(key);
            if (kept == null || flavourRank(channel.streamUrl) < flavourRank(kept.streamUrl)) {
                best.put(key, channel);
            }
        }
        return new ArrayList<>(best.values());
    }

    private static int flavourRank(String url) {
        java.util.regex.Matcher flavour = java.util.regex.Pattern.compile("[?&]flavour=(\\w+)").matcher(url);
        String value = flavour.find() ? flavour.group(1).toLowerCase(Locale.ROOT) : "";
        switch (value) {
            case "hd": return 0;
            case "sd": return 1;
            case "ld": return 2;
            default: return 3;
        }
    }

    /**
     * Reverse-geocodes a fix on a worker thread (DeferredAction kind 0). The result is delivered
     * once: a success after the caller has already been answered (timeout) is dropped.
     */
    public static void resolveLocation(Context context, Location location, Handler mainHandler, RemoteLogger logger, String provider, AtomicBoolean delivered, Function1 onSuccess, Function1 onError) {
        Function1<Object, Unit> once = result -> {
            if (delivered.compareAndSet(false, true)) {
                onSuccess.invoke(result);
            }
            return Unit.INSTANCE;
        };
        new Thread(new DeferredAction(context, location, mainHandler, logger, provider, delivered, once, onError)).start();
    }

    /** A film picked in a result grid: its stored sources when it has some, else a new search. */
    public static void openFilm(AppCompatActivity activity, HistoryFilm film, String title, boolean fromHistory, RemoteLogger logger) {
        if (film.getEntries().isEmpty()) {
            openFilmSearch(activity, film, title, fromHistory, logger);
        } else {
            openFilmDirectly(activity, film, title, fromHistory, logger);
        }
    }

    /** Opens a film on the sources it already holds, without searching the sites again. */
    public static void openFilmDirectly(AppCompatActivity activity, HistoryFilm film, String title, boolean fromHistory, RemoteLogger logger) {
        logger.log("INFO", "FilmNavigation", "Ouverture directe « " + title + " » (" + film.getEntries().size() + " source(s))", null);
        openNativeSources(activity, film, title, fromHistory, logger);
    }

    /**
     * Searches every site again for a stored film (favorites, history, sagas, shares), so that its
     * sources are fresh; FilmSearchCallback then merges the matches into the film and opens it.
     */
    public static void openFilmSearch(AppCompatActivity activity, HistoryFilm film, String title, boolean fromHistory, RemoteLogger logger) {
        // Same cleaning as the other multi-source searches: no "(yyyy)" and single spaces.
        String query = title.replaceAll("\\s*\\(\\d{4}\\)\\s*", " ").replaceAll("\\s+", " ").trim();
        logger.log("INFO", "FilmNavigation", "Recherche multi-sources: '" + query + "' (depuis " + title + ")", null);
        AlertDialog dialog = showLoadingDialog(activity, "Recherche en cours", "Recherche de « " + query + " » dans toutes les sources…", new SearchCancelCallback(logger, query, 0));
        SourceSearchKt.searchQuery(activity, query, new FilmSearchCallback(activity, dialog, logger, query, film, fromHistory, title));
    }

    /**
     * Fetches the players of every non-torrent source of a film at once, then opens them together
     * in HostersActivity (FilmActionTask), which also records the film in history unless
     * fromHistory says it is there already.
     */
    public static void openNativeSources(AppCompatActivity activity, HistoryFilm film, String title, boolean fromHistory, RemoteLogger logger) {
        List<HistorySourceEntry> entries = film.nativeEntries();
        if (entries.isEmpty()) {
            AppUtils.showToast(activity, "Aucune source pour ce film");
            return;
        }
        logger.log("INFO", "FilmNavigation", "Chargement hébergeurs: " + title + " — " + entries.size() + " source(s)", null);
        AlertDialog dialog = showLoadingDialog(activity, "Chargement", "Recherche des lecteurs (" + entries.size() + " source(s))…", new FilmActionLambda(logger, 3, film));
        ArrayList<HosterResult> found = new ArrayList<>();
        AtomicInteger pending = new AtomicInteger(entries.size());
        for (HistorySourceEntry entry : entries) {
            Function1<List<HosterResult>, Unit> collect = hosters -> {
                synchronized (found) {
                    for (HosterResult hoster : hosters) {
                        // Like the single-source path: every player is filed under its entry.
                        found.add(new HosterResult(hoster.getUrl(), hoster.getHostname(), hoster.getName(), hoster.getLang(), hoster.getQuality(), entry.getUrl(), entry.getSource()));
                    }
                }
                if (pending.decrementAndGet() == 0) {
                    ShareActionTask cancelled = new ShareActionTask(dialog, logger, film, 0);
                    FilmActionTask open = new FilmActionTask(dialog, new ArrayList<>(found), activity, fromHistory, film, logger, false);
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        cancelled.invoke();
                    } else {
                        activity.runOnUiThread(() -> {
                            // BACK on the dialog cancelled the loading: nothing opens.
                            if (dialog.isShowing()) {
                                open.run();
                            }
                        });
                    }
                }
                return Unit.INSTANCE;
            };
            SourceSearchKt.getHosters(activity, title, entry.getUrl(), collect);
        }
    }

    /**
     * Players of one source picked in the search results; HostersResultHandler opens them and
     * records the title in history unless skipHistoryWrite.
     */
    public static void searchHosters(AppCompatActivity activity, String title, HistorySourceEntry entry, String thumb, String originalTitle, boolean skipHistoryWrite, RemoteLogger logger, HistoryFilm historyFilm) {
        logger.log("INFO", "FilmNavigation", "Hébergeurs " + entry.getSource() + " pour « " + originalTitle + " »", null);
        AlertDialog dialog = showLoadingDialog(activity, "Chargement", "Recherche des lecteurs (" + entry.getSource() + ")…", new FilmActionLambda(logger, 4, entry));
        SourceSearchKt.getHosters(activity, originalTitle, entry.getUrl(), new HostersResultHandler(activity, dialog, logger, entry, skipHistoryWrite, historyFilm, title, thumb));
    }


    /**
     * Switches the home screen between the wheel and the easy ("senior") panel. Only the home
     * screen has the panel; from another screen (the settings) the saved choice is applied when
     * the home screen resumes.
     */
    public static void applySeniorMode(Context context, boolean enabled) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).showSeniorMode(enabled);
        }
    }


    public static void resetSeniorMode(Context context) {
        applySeniorMode(context, false);
    }
}
