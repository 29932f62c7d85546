package app.ui;

import android.view.View;

import app.dialog.LoadingDialog;
import app.dialog.ProgressHandle;
import app.shared.StreamHelpers;
import collections.CollectionUtils;
import functions.Function0;

import java.util.ArrayList;
import java.util.List;

public final class DialogActionClickListener implements View.OnClickListener {
    public final List actions;
    public final int actionIndex;
    public final LoadingDialog dialog;

    public DialogActionClickListener(LoadingDialog loadingDialog, ArrayList arrayList, int i3) {
        this.dialog = loadingDialog;
        this.actions = arrayList;
        this.actionIndex = i3;
    }

    @Override
    public final void onClick(View view) {
        ProgressHandle dialog = this.dialog;
        StreamHelpers.checkParameterNotNull(dialog, "$dialog");
        List actions = this.actions;
        StreamHelpers.checkParameterNotNull(actions, "$actions");
        dialog.dismiss();
        Function0 function0 = (Function0) CollectionUtils.getOrNull(actionIndex, actions);
        if (function0 != null) {
            function0.invoke();
        }
    }
}
