/*
 * Gives focus to the dialog's input field once the dialog is shown. Both kinds run the same code.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.MainActivity;
import com.ixvevel.cerystreamv2.SettingsActivity;

/**
 * Kind participants:
 *  0 - MainActivity
 *  1 - SettingsActivity
 */
public final class FocusOnShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final EditText input;

    /**
     * Any kindVal other than 0 takes the default branch, which is identical to kind 0.
     */
    public FocusOnShowListener(EditText input, int kindVal) { this.kind = kindVal; this.input = input; }

    @Override
    public final void onShow(DialogInterface dialog) {
        View targetView = this.input;
        switch (kind) {
            case 0:
                StreamHelpers.checkParameterNotNull(targetView, "$input");
                targetView.requestFocus();
                break;

            default:
                StreamHelpers.checkParameterNotNull(targetView, "$input");
                targetView.requestFocus();
                break;
        }
    }
}
