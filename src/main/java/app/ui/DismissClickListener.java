package app.ui;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Every mode only dismisses the dialog; mode changes nothing else here.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final int mode;
    public final f.h_2 dialog;

    public DismissClickListener(f.h_2 dialog, int i) {
        this.mode = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        f.d0_2 loadingDialog = this.dialog;
        switch (i) {
            case 0:
                // The dialog passes through F before dismiss in every branch.
                t1.f_2.F(loadingDialog, "$dialog");
                loadingDialog.dismiss();
                return;
            case 1:
                WeakHashMap weakHashMap = ShareUi.badgeViews;
                t1.f_2.F(loadingDialog, "$dialog");
                loadingDialog.dismiss();
                return;
            default:
                WeakHashMap weakHashMap2 = ShareUi.badgeViews;
                t1.f_2.F(loadingDialog, "$dialog");
                loadingDialog.dismiss();
                return;
        }
    }
}
