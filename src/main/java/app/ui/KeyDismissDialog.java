/*
 * Dialog that closes on any key press. It dismisses on each ACTION_DOWN and returns true for every
 * event without calling super, so default key handling never runs.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import app.shared.StreamHelpers;

public final class KeyDismissDialog extends Dialog {
    public KeyDismissDialog(Context context, int i) {
        super(context, i);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        StreamHelpers.checkParameterNotNull(keyEvent, "event");
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            dismiss();
        }
        return true;
    }
}
