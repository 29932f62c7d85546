/*
 * Receives the series found by a search and hands them to the screen. It builds a dismiss action
 * (CancelSearchAction kind 1) and a SeriesEnrichTask from the captured dialog, logger, film, query
 * and flag. If the activity is finishing or destroyed, it only runs the dismiss action on the
 * calling thread; otherwise it posts a UiRunnable holding both actions to the UI thread.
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

public final class SeriesSearchCallback2 extends Lambda implements Function1 {

    public final AppCompatActivity activity;
    public final AlertDialog loadingDialog;
    public final RemoteLogger searchCallback;
    public final String query;
    public final HistoryFilm film;
    public final boolean forceReplace;

    public SeriesSearchCallback2(
            AppCompatActivity activity,
            AlertDialog loadingDialog,
            RemoteLogger searchCallback,
            String query,
            HistoryFilm film,
            boolean forceReplace) {
        super(1);
        this.activity       = activity;
        this.loadingDialog  = loadingDialog;
        this.searchCallback = searchCallback;
        this.query          = query;
        this.film           = film;
        this.forceReplace   = forceReplace;
    }

    @Override
    public final Object invoke(Object obj) {
        List foundSeries = (List) obj;
        StreamHelpers.checkParameterNotNull(foundSeries, "foundSeries");
        AppCompatActivity context = activity;
        // Both actions are built before the activity check so that either path can use them.
        CancelSearchAction dismissAction = new CancelSearchAction(loadingDialog, searchCallback, query, 1);
        SeriesEnrichTask foundSeriesAction = new SeriesEnrichTask(loadingDialog, searchCallback, film, foundSeries, query, context, forceReplace);
        StreamHelpers.checkParameterNotNull(context, "activity");
        if (context.isFinishing() || context.isDestroyed()) {
            // A dying activity gets no enrichment work, only the dismissal of the loading state.
            dismissAction.perform();
        } else {
            context.runOnUiThread(new androidx.emoji2.text.UiRunnable(context, dismissAction, foundSeriesAction, 12));
        }
        return Unit.INSTANCE;
    }
}
