/*
 * On any dismissal of the dialog it is attached to, releases the keep-awake hold through the
 * shared AppUtils quaternaryInstance.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        AppUtils.quaternaryInstance.releaseKeepAwake();
    }
}
