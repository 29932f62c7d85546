/*
 * Handles the moment an actor's works have been fetched: if the activity is still open it
 * dismisses the progress dialog, then shows a toast when the list is empty or opens the list
 * titled with the actor's name. The kind value set at construction picks the branch: 0 for films,
 * anything else for series, which differ only in the toast text and the list type passed on.
 */
package app.ui;

import app.device.DeviceInfo;
import androidx.appcompat.app.AppCompatDialog;
import app.cynovan.ActorResult;
import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.FilmInfoActivity;

import java.util.List;

/**
 * Runs once an actor's films (kind 0) or series (other kinds) are fetched: dismisses the progress
 * dialog, then opens the list or shows a toast when it is empty.
 */
public final class ActorWorksRunnable implements Runnable {
    public final FilmInfoActivity activity;
    public final ActorResult actor;
    public final List results;
    public final AppCompatDialog progress;
    public final int kind;

    public ActorWorksRunnable(FilmInfoActivity filmInfoActivity, AppCompatDialog progressHandle, List list, ActorResult actorResult, int kind) {
        this.kind = kind;
        this.activity = filmInfoActivity;
        this.progress = progressHandle;
        this.results = list;
        this.actor = actorResult;
    }

    @Override
    public final void run() {
        int i = this.kind;
        ActorResult actorResult = this.actor;
        List list2 = this.results;
        AppCompatDialog progressHandle = this.progress;
        FilmInfoActivity filmInfoActivity = this.activity;
        // Any kind other than 0 takes the series branch, so values like 1 and 5 behave the same.
        switch (i) {
            case 0:
                StreamHelpers.checkParameterNotNull(filmInfoActivity, "this$0");
                StreamHelpers.checkParameterNotNull(progressHandle, "$progress");
                StreamHelpers.checkParameterNotNull(list2, "$films");
                StreamHelpers.checkParameterNotNull(actorResult, "$actor");
                // Skips all UI work, including the dismiss, once the activity is finishing, so
                // nothing is shown on a window that is going away.
                if (!filmInfoActivity.isFinishing()) {
                    progressHandle.dismiss();
                    if (list2.isEmpty()) {
                        AppUtils.showToast(filmInfoActivity, "Aucun film trouvé");
                    } else {
                        // A null type opens the list as films; the series branch below passes
                        // "series" for the same call.
                        DeviceInfo.openList(filmInfoActivity, actorResult.name, list2, null);
                    }
                }
                return;
            default:
                StreamHelpers.checkParameterNotNull(filmInfoActivity, "this$0");
                StreamHelpers.checkParameterNotNull(progressHandle, "$progress");
                StreamHelpers.checkParameterNotNull(list2, "$series");
                StreamHelpers.checkParameterNotNull(actorResult, "$actor");
                if (!filmInfoActivity.isFinishing()) {
                    progressHandle.dismiss();
                    if (list2.isEmpty()) {
                        AppUtils.showToast(filmInfoActivity, "Aucune série trouvée");
                    } else {
                        // Same call as the film branch, except the type argument marks the list as
                        // series.
                        DeviceInfo.openList(filmInfoActivity, actorResult.name, list2, "series");
                    }
                }
                return;
        }
    }
}
