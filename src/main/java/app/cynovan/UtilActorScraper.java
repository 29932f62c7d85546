package app.cynovan;

import android.view.View;

import app.device.DeviceInfo;
import app.ui.FilmInfo;
import app.ui.RemoteLogger;

import com.ixvevel.cerystreamv2.FilmInfoActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;

/**
 * Cast of a film or series for the info screen: the metadata lookup first, the source page when
 * it gives no cast.
 */
public abstract class UtilActorScraper {

    /**
     * Blocking; runs on a worker thread. Never throws: each failed step is logged and the next one
     * is tried, down to an empty list.
     */
    public static List<ActorResult> fetchCastInfo(FilmInfoActivity activity, String title, String pageUrl, String thumb, View root, boolean isSeries) {
        RemoteLogger logger = RemoteLogger.Companion.getLogger(activity);
        // A four-digit year in parentheses narrows the lookup, e.g. "Dune (2021)" gives "2021".
        Matcher year = Pattern.compile("\\((\\d{4})\\)").matcher(title);
        try {
            FilmInfo info = DeviceInfo.fetchTmdbFilm(title, year.find() ? year.group(1) : "", isSeries);
            if (info != null && !info.cast.isEmpty()) {
                return info.cast;
            }
        } catch (Exception e) {
            logger.log("WARN", "FilmInfo", "TMDB: " + e.getMessage(), null);
        }
        if (pageUrl.trim().isEmpty()) {
            return CollectionsKt.emptyList();
        }
        try {
            return DeviceInfo.fetchFilmPage(pageUrl, title, thumb).cast;
        } catch (Exception e) {
            logger.log("WARN", "FilmInfo", "Casting source: " + e.getMessage(), null);
            return CollectionsKt.emptyList();
        }
    }
}
