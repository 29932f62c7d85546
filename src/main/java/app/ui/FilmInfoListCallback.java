/*
 * Receives a loaded list of an actor's works and passes it on to the UI thread. Mode 0 treats the
 * list as films and any other mode treats it as series. onItemsLoaded checks the list, then posts
 * an ActorWorksRunnable carrying the activity, the loading dialog, the list, the ActorResult and a
 * matching mode of 0 or 1. invoke is the Function1 entry point and only casts and delegates.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;
import app.cynovan.ActorResult;
import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.FilmInfoActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class FilmInfoListCallback extends Lambda implements Function1 {
    public final int mode;

    public final FilmInfoActivity activity;

    /**
     * The dialog is not touched here; it is handed on to the runnable with the list.
     */
    public final AlertDialog sink;

    public final ActorResult adapter;

    public FilmInfoListCallback(FilmInfoActivity filmInfoActivity, AlertDialog loadingDialog, ActorResult actorResult, int i) {
        super(1);
        this.mode = i;
        this.activity = filmInfoActivity;
        this.sink = loadingDialog;
        this.adapter = actorResult;
    }

    /**
     * The list is not read here. All further work is posted through runOnUiThread, so it runs on
     * the activity's main thread.
     */
    public final void onItemsLoaded(List list) {
        switch (this.mode) {
            case 0:
                StreamHelpers.checkParameterNotNull(list, "films");
                FilmInfoActivity filmInfoActivity = this.activity;
                AlertDialog loadingDialog = this.sink;
                ActorResult actorResult = this.adapter;
                // Passing 0 here and 1 below keeps the film and series cases apart in the
                // runnable. Any non-zero mode of this class maps to 1.
                filmInfoActivity.runOnUiThread(new ActorWorksRunnable(filmInfoActivity, loadingDialog, list, actorResult, 0));
                return;
            default:
                StreamHelpers.checkParameterNotNull(list, "series");
                FilmInfoActivity filmInfoActivity2 = this.activity;
                AlertDialog loadingDialog2 = this.sink;
                ActorResult actorResult2 = this.adapter;
                filmInfoActivity2.runOnUiThread(new ActorWorksRunnable(filmInfoActivity2, loadingDialog2, list, actorResult2, 1));
                return;
        }
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                onItemsLoaded((List) obj);
                return unit;
            default:
                onItemsLoaded((List) obj);
                return unit;
        }
    }
}
