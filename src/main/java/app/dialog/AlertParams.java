package app.dialog;

import android.content.DialogInterface;

/**
 * Values a caller may set on an AlertDialogBuilder before create(). They reach the dialog only
 * when it is created, so a value set after create() has no effect.
 */
public final class AlertParams {
    public CharSequence message;
    public boolean cancelable = true;
    public DialogInterface.OnDismissListener onDismissListener;
}
