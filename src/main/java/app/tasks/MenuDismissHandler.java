package app.tasks;

import app.device.DeviceInfo;
import app.ui.SagaFilmItem;
import app.ui.SagaResult;
import app.ui.SuggestionCatalog;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one saga (a TMDB collection) and its films, then hands both to onResult on the calling
 * thread. Any failure hands over a null saga and no films, so onResult always runs.
 */
public final class MenuDismissHandler implements Runnable {
    public final int sagaId;
    public final Function2 onResult;

    public MenuDismissHandler(int sagaId, Function2 onResult) {
        this.sagaId = sagaId;
        this.onResult = onResult;
    }

    @Override
    public void run() {
        SagaResult saga = null;
        ArrayList<SagaFilmItem> films = new ArrayList<>();
        try {
            String url = "https://api.themoviedb.org/3/collection/" + this.sagaId + "?api_key=YOUR_TMDB_API_KEY&language=fr-FR";
            JSONObject json = new JSONObject(DeviceInfo.fetchText(url));
            // The genre tag comes from the built-in catalogue, which links similar sagas.
            String genreTag = "";
            for (Object item : SuggestionCatalog.catalog) {
                if (((SagaResult) item).sagaId == this.sagaId) {
                    genreTag = ((SagaResult) item).genreTag;
                    break;
                }
            }
            saga = new SagaResult(json.optString("name", ""), DeviceInfo.buildPosterUrl(json.optString("poster_path", "")), this.sagaId, json.optString("overview", ""), genreTag);
            JSONArray parts = json.optJSONArray("parts");
            if (parts != null) {
                for (int i = 0; i < parts.length(); i++) {
                    JSONObject part = parts.getJSONObject(i);
                    String title = part.optString("title", "");
                    if (title.trim().isEmpty()) {
                        continue;
                    }
                    // The year is the first four characters of release_date; 0 when unknown.
                    String date = part.optString("release_date", "");
                    int year = 0;
                    if (date.length() >= 4) {
                        try {
                            year = Integer.parseInt(date.substring(0, 4));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    films.add(new SagaFilmItem(title, DeviceInfo.buildPosterUrl(part.optString("poster_path", "")), year));
                }
            }
            // Release order, films without a year last.
            Collections.sort(films, (a, b) -> Integer.compare(a.year == 0 ? Integer.MAX_VALUE : a.year, b.year == 0 ? Integer.MAX_VALUE : b.year));
        } catch (Exception e) {
            saga = null;
            films.clear();
        }
        this.onResult.invoke(saga, films);
    }
}
