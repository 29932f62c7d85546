/*
 * Dialog button listener that finishes the given activity when clicked, but only if flag was set
 * at construction.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import app.shared.StreamHelpers;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final boolean flag;
    public final AppCompatActivity activity;

    /**
     * mode is stored but does not change the outcome of onClick.
     */
    public FinishOnClickListener(boolean flag, AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.flag = flag;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        boolean flag = this.flag;
        Activity activity = this.activity;
        // Mode 0, mode 1 and any other value behave the same way. The activity is null-checked and
        // finished only when flag is true, and with flag false the click does nothing here.
        switch (mode) {
            case 0:
                StreamHelpers.checkParameterNotNull(activity, "$activity");
                if (flag) {
                    activity.finish();
                }
                return;
            case 1:
                StreamHelpers.checkParameterNotNull(activity, "$activity");
                if (flag) {
                    activity.finish();
                }
                return;
            default:
                StreamHelpers.checkParameterNotNull(activity, "$activity");
                if (flag) {
                    activity.finish();
                }
                return;
        }
    }
}
