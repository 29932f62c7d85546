/*
 * Dismiss listener for a dialog of FilmInfoActivity that clears the activity's actorMenuShown flag
 * when the dialog closes.
 */
package app.ui;

import android.content.DialogInterface;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.FilmInfoActivity;

public final class FilmInfoDismissListener implements DialogInterface.OnDismissListener {
    public final FilmInfoActivity activity;
    public final int mode;

    public FilmInfoDismissListener(FilmInfoActivity activity, int mode) {
        this.activity = activity;
        this.mode  = mode;
    }

    public FilmInfoDismissListener(FilmInfoActivity activity) {
        // The short form uses mode 0.
        this(activity, 0);
    }

    @Override
    public final void onDismiss(DialogInterface dlg) {
        // Both mode values clear the same flag, so mode has no effect on the result.
        switch (mode) {
            case 0: {
                StreamHelpers.checkParameterNotNull(this.activity, "this$0");
                this.activity.actorMenuShown = false;
                return;
            }
            default: {
                StreamHelpers.checkParameterNotNull(this.activity, "this$0");
                this.activity.actorMenuShown = false;
                return;
            }
        }
    }
}
