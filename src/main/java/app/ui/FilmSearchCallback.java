/*
 * Receives the list of search matches for a film (mode 0) or a manga (mode 1) and moves the
 * follow-up onto the UI thread. Each mode builds a cleanup action and a FilmNavigationJob carrying
 * the dialog, film, matches, query, flags and logger. In mode 0 the cleanup cancels the search; in
 * mode 1 it dismisses the progress dialog. If the activity is still alive, both are wrapped in a
 * UiRunnable posted with runOnUiThread; otherwise only the cleanup runs, so no navigation starts
 * on a finishing or destroyed activity. The two constructors differ only in parameter order, and
 * that order alone sets the mode.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;

import com.ixvevel.cerystreamv2.HistoryFilm;

import java.util.List;

public final class FilmSearchCallback extends Lambda implements Function1 {
    public final int mode;
    public final AppCompatActivity activity;
    public final AlertDialog host;
    public final RemoteLogger logger;
    public final String query;
    public final HistoryFilm film;
    public final boolean enabled;
    public final String source;

    /**
     * Putting logger before query selects mode 0, the film path.
     */
    public FilmSearchCallback(AppCompatActivity activity, AlertDialog host, RemoteLogger logger, String query, HistoryFilm film, boolean enabled, String source) {
        super(1);
        this.mode = 0;
        this.activity = activity;
        this.host = host;
        this.logger = logger;
        this.query = query;
        this.film = film;
        this.enabled = enabled;
        this.source = source;
    }

    /**
     * Putting film and query before logger selects mode 1, the manga path.
     */
    public FilmSearchCallback(AppCompatActivity activity, AlertDialog host, HistoryFilm film, String query, boolean enabled, RemoteLogger logger, String source) {
        super(1);
        this.mode = 1;
        this.activity = activity;
        this.host = host;
        this.film = film;
        this.query = query;
        this.enabled = enabled;
        this.logger = logger;
        this.source = source;
    }

    @Override
    public final Object invoke(Object obj) {
        // Both branches call the List overload, which does its own mode dispatch.
        switch (mode) {
            case 0:
                invoke((List) obj);
                return Unit.INSTANCE;
            default:
                invoke((List) obj);
                return Unit.INSTANCE;
        }
    }

    public void invoke(final List foundFilms) {
        switch (mode) {
            case 0: {
                StreamHelpers.checkParameterNotNull(foundFilms, "foundFilms");
                AppCompatActivity appCompatActivity = this.activity;
                RemoteLogger logger = this.logger;
                String str = this.query;
                CancelSearchAction cancelAction = new CancelSearchAction(host, logger, str, 0);
                // This takes the same kinds of values as job2 but in another argument order, so a
                // different FilmNavigationJob constructor is chosen.
                FilmNavigationJob job = new FilmNavigationJob(host, film, foundFilms, str, logger, appCompatActivity, enabled, source);
                StreamHelpers.checkParameterNotNull(appCompatActivity, "activity");
                // A finishing or destroyed activity gets only the cleanup, run at once on the
                // current thread instead of being posted.
                if (!appCompatActivity.isFinishing() && !appCompatActivity.isDestroyed()) {
                    appCompatActivity.runOnUiThread(new androidx.emoji2.text.UiRunnable(appCompatActivity, cancelAction, job, 12));
                } else {
                    cancelAction.invoke();
                }
                break;
            }
            default: {
                // In this branch the null check reports the list under the name foundMangas.
                StreamHelpers.checkParameterNotNull(foundFilms, "foundMangas");
                AppCompatActivity appCompatActivity2 = activity;
                AlertDialog progressDialog = host;
                // The progress dialog is the only value this cleanup receives.
                androidx.lifecycle.NoArgAction dismissProgress = new androidx.lifecycle.NoArgAction(5, progressDialog);
                FilmNavigationJob job2 = new FilmNavigationJob(progressDialog, foundFilms, film, appCompatActivity2, query, enabled, logger, source);
                StreamHelpers.checkParameterNotNull(appCompatActivity2, "activity");
                if (!appCompatActivity2.isFinishing() && !appCompatActivity2.isDestroyed()) {
                    appCompatActivity2.runOnUiThread(new androidx.emoji2.text.UiRunnable(appCompatActivity2, dismissProgress, job2, 12));
                } else {
                    dismissProgress.invoke();
                }
                break;
            }
        }
    }
}
