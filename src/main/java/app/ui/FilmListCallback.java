package app.ui;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.GenreFilmsActivity;
import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;
import com.ixvevel.cerystreamv2.sources.SearchResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Receives a loaded list. Kinds 0 and 1 take a genre catalogue from the French-Stream source (0 the
 * growing list after each page, 1 the complete list), turn each result into a film card and pass
 * the cards on. Kind 2 takes the episodes of a season and opens the episode screen.
 */
public final class FilmListCallback extends Lambda implements Function1 {
    public final int kind;
    public final AppCompatActivity activity;
    public final String tag;
    public final String label;
    public final String genre;
    public final Function1 onFilms;
    public final AlertDialog dialog;
    public final RemoteLogger logger;
    public final SeasonResult season;
    public final String mediaType;

    public FilmListCallback(GenreFilmsActivity activity, String tag, String label, String genre, GenreFilmsCallback onFilms, int kind) {
        super(1);
        this.kind = kind;
        this.activity = activity;
        this.tag = tag;
        this.label = label;
        this.genre = genre;
        this.onFilms = onFilms;
        this.dialog = null;
        this.logger = null;
        this.season = null;
        this.mediaType = null;
    }

    public FilmListCallback(AppCompatActivity activity, AlertDialog dialog, RemoteLogger logger, SeasonResult season, String mediaType) {
        super(1);
        this.kind = 2;
        this.activity = activity;
        this.dialog = dialog;
        this.logger = logger;
        this.season = season;
        this.mediaType = mediaType;
        this.tag = null;
        this.label = null;
        this.genre = null;
        this.onFilms = null;
    }

    @Override
    public final Object invoke(Object obj) {
        List list = (List) obj;
        switch (this.kind) {
            case 0:
            case 1: {
                StreamHelpers.checkParameterNotNull(list, "results");
                ArrayList films = new ArrayList(list.size());
                for (Object item : list) {
                    SearchResult result = (SearchResult) item;
                    String sourceName = SourceSearchKt.getSourceName(result.getUrl());
                    films.add(new HistoryFilm(result.getTitle(), result.getThumb(), StreamHelpers.singletonListOf(new HistorySourceEntry(result.getUrl(), sourceName)), result.getYear()));
                }
                String state = this.kind == 0 ? " (chargement…)" : " (complet)";
                SourceSearchKt.logInfo(this.activity, "INFO", this.tag, "Genre " + this.label + " '" + this.genre + "' : " + films.size() + " jaquette(s)" + state);
                this.onFilms.invoke(films);
                return Unit.INSTANCE;
            }
            default: {
                StreamHelpers.checkParameterNotNull(list, "episodes");
                AppCompatActivity activity = this.activity;
                // Variant 2 of the releaser is the episodes one: it closes the dialog and frees the
                // busy flag when the screen is gone.
                SeriesLoadingReleaser releaser = new SeriesLoadingReleaser(this.dialog, this.logger, 2);
                EpisodesNavigationAction openEpisodes = new EpisodesNavigationAction(this.dialog, this.logger, list, this.season, activity, this.mediaType);
                if (activity.isFinishing() || activity.isDestroyed()) {
                    releaser.release();
                } else {
                    activity.runOnUiThread(new androidx.emoji2.text.UiRunnable(activity, releaser, openEpisodes, 12));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
