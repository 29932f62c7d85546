/*
 * For action 0, shows the activity's loading dialog and starts a genre search, unless the activity
 * is finishing. Any other action cancels loading. The search passes genreName, genreUrl and
 * forSeries to SourceSearchKt.searchGenre, together with two GenreFilmsCallback instances for
 * results and errors, whose action codes depend on forSeries.
 */
package app.ui;

import android.app.Dialog;

import com.ixvevel.cerystreamv2.GenreFilmsActivity;

public final class GenreFilmsTask implements Runnable {
    public final int action;
    public final GenreFilmsActivity activity;

    public GenreFilmsTask(final GenreFilmsActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final int action = this.action;
        final GenreFilmsActivity activity = this.activity;
        switch (action) {
            case 0: {
                // A finishing activity gets neither the dialog nor the search, so no callback is
                // started for a screen that is closing.
                if (!activity.isFinishing()) {
                    // If the dialog fails to show, this is only logged as a warning, and the
                    // search still starts.
                    try {
                        final Dialog dialog = activity.loadingDialog;
                        // loadingDialog may be null, in which case the search runs with no visible
                        // dialog.
                        if (dialog != null) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        final RemoteLogger logger = activity.logger;
                        logger.log("WARN", "GenreFilms", "Dialog chargement: " + e.getMessage(), null);
                    }
                    final RemoteLogger logger = activity.logger;
                    final String message = "Catalogue FS genre='" + activity.genreName + "' forSeries=" + activity.forSeries;
                    logger.log("INFO", "GenreFilms", message, null);
                    // Series use callback actions 0 and 1 for result and error, and films use 2
                    // and 3. The same forSeries value is also passed to searchGenre.
                    if (activity.forSeries) {
                        final String genreName = activity.genreName;
                        final String cynoVanGenreUrl = activity.genreUrl;
                        final GenreFilmsCallback onResult = new GenreFilmsCallback(activity, 0);
                        final GenreFilmsCallback onError = new GenreFilmsCallback(activity, 1);
                        SourceSearchKt.searchGenre(activity, genreName, cynoVanGenreUrl, true, onResult, onError);
                    } else {
                        final String genreName = activity.genreName;
                        final String cynoVanGenreUrl = activity.genreUrl;
                        final GenreFilmsCallback onResult = new GenreFilmsCallback(activity, 2);
                        final GenreFilmsCallback onError = new GenreFilmsCallback(activity, 3);
                        SourceSearchKt.searchGenre(activity, genreName, cynoVanGenreUrl, false, onResult, onError);
                    }
                }
                return;
            }
            default: {
                // Every code other than 0 cancels loading, including unexpected ones.
                activity.cancelLoading();
                return;
            }
        }
    }
}
