/*
 * Handles a click on one entry of a dialog's action list by dismissing the dialog and then running
 * the action stored at this listener's index, if one exists.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import app.shared.StreamHelpers;
import app.collections.CollectionUtils;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.List;

public final class DialogActionClickListener implements View.OnClickListener {
    public final List actions;
    public final int actionIndex;
    public final AlertDialog dialog;

    public DialogActionClickListener(AlertDialog loadingDialog, ArrayList arrayList, int i3) {
        this.dialog = loadingDialog;
        this.actions = arrayList;
        this.actionIndex = i3;
    }

    @Override
    public final void onClick(View view) {
        AppCompatDialog dialog = this.dialog;
        StreamHelpers.checkParameterNotNull(dialog, "$dialog");
        List actions = this.actions;
        StreamHelpers.checkParameterNotNull(actions, "$actions");
        // Dismissing first means an action that opens another dialog or screen runs after this one
        // is gone.
        dialog.dismiss();
        // getOrNull turns an index outside the list into null. For example, index 3 with two
        // actions only dismisses the dialog, and a null entry behaves the same way.
        Function0 function0 = (Function0) CollectionUtils.getOrNull(actionIndex, actions);
        if (function0 != null) {
            function0.invoke();
        }
    }
}
