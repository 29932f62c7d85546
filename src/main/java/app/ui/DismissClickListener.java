/*
 * Click listener that dismisses the AlertDialog given at construction, whatever the mode. Every
 * branch first checks that the dialog is not null, so a listener built with null throws on the
 * first click instead of dismissing.
 */
package app.ui;

import android.view.View;

import java.util.WeakHashMap;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final int mode;
    public final AlertDialog dialog;

    public DismissClickListener(AlertDialog dialog, int i) {
        this.mode = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        AppCompatDialog loadingDialog = this.dialog;
        switch (i) {
            case 0:
                app.shared.StreamHelpers.checkParameterNotNull(loadingDialog, "$dialog");
                loadingDialog.dismiss();
                return;
            case 1:
                WeakHashMap weakHashMap = ShareUi.badgeViews;
                app.shared.StreamHelpers.checkParameterNotNull(loadingDialog, "$dialog");
                loadingDialog.dismiss();
                return;
            default:
                WeakHashMap weakHashMap2 = ShareUi.badgeViews;
                app.shared.StreamHelpers.checkParameterNotNull(loadingDialog, "$dialog");
                loadingDialog.dismiss();
                return;
        }
    }
}
