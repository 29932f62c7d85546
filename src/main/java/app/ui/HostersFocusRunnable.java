/*
 * Runnable for the hosters screen. Mode 0 moves focus to the activity's hosters list; any other
 * mode opens the activity's status dialog through HostersActivity.showStatusDialog.
 */
package app.ui;

import android.view.View;

import com.ixvevel.cerystreamv2.HostersActivity;

public final class HostersFocusRunnable implements Runnable {
    public final int mode;
    public final HostersActivity activity;

    public HostersFocusRunnable(HostersActivity hostersActivity, int i) {
        this.mode = i;
        this.activity = hostersActivity;
    }

    @Override
    public final void run() {
        int i = this.mode;
        HostersActivity hostersActivity = this.activity;
        switch (i) {
            case 0:
                app.shared.StreamHelpers.checkParameterNotNull(hostersActivity, "this$0");
                // If hostersRecycler is still null when this runs, throwUninitialized throws
                // rather than silently skipping the focus request.
                View recyclerView = hostersActivity.hostersRecycler;
                if (recyclerView != null) {
                    recyclerView.requestFocus();
                    return;
                } else {
                    app.shared.StreamHelpers.throwUninitialized("hostersRecycler");
                    throw null;
                }
            default:
                app.shared.StreamHelpers.checkParameterNotNull(hostersActivity, "this$0");
                // showStatusDialog is static and receives the activity as its argument.
                HostersActivity.showStatusDialog(hostersActivity);
                return;
        }
    }
}
