/*
 * Receives the list of hosters found for an entry and routes it to the UI. It builds two tasks up
 * front: a ShareActionTask over the loading dialog, logger and entry, and a HosterLauncher2
 * carrying the hosters plus the film, titles and history flag. If the activity is still alive,
 * both tasks go to the UI thread through one UiRunnable. Otherwise only the ShareActionTask runs.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;
import app.shared.StreamHelpers;
import kotlin.Unit;
import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class HostersResultHandler extends Lambda implements Function1 {
    public final AlertDialog dialog;
    public final RemoteLogger session;
    public final HistorySourceEntry entry;
    /**
     * This flag, together with the film, title and subtitle, is only passed through to the
     * launcher.
     */
    public final boolean fromHistory;
    public final HistoryFilm film;
    public final String title;
    public final String subtitle;
    public final AppCompatActivity activity;

    public HostersResultHandler(AppCompatActivity appCompatActivity, AlertDialog loadingDialog, RemoteLogger session, HistorySourceEntry historySourceEntry, boolean z2, HistoryFilm historyFilm, String str, String str2) {
        super(1);
        this.activity = appCompatActivity;
        this.dialog = loadingDialog;
        this.session = session;
        this.entry = historySourceEntry;
        this.fromHistory = z2;
        this.film = historyFilm;
        this.title = str;
        this.subtitle = str2;
    }

    @Override
    public final Object invoke(Object obj) {
        List list = (List) obj;
        StreamHelpers.checkParameterNotNull(list, "hosters");
        AppCompatActivity activity = this.activity;
        AlertDialog dialog = this.dialog;
        RemoteLogger session = this.session;
        HistorySourceEntry entry = this.entry;
        // The task is built before the branch because both branches use it.
        ShareActionTask hide = new ShareActionTask(dialog, session, entry, 1);
        HosterLauncher2 launcher = new HosterLauncher2(dialog, session, list, entry, activity, this.fromHistory, this.film, this.title, this.subtitle);
        StreamHelpers.checkParameterNotNull(activity, "activity");
        // This skips launching anything on a finishing or destroyed activity; in that case the
        // launcher is never used.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // runOnUiThread runs the work at once when already on the main thread and otherwise
            // posts it there.
            activity.runOnUiThread(new androidx.emoji2.text.UiRunnable(activity, hide, launcher, 12));
        } else {
            hide.invoke();
        }
        return Unit.INSTANCE;
    }
}
