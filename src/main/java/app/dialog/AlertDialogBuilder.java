package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * AlertDialog.Builder whose message, cancelable flag and dismiss listener live in params, so
 * callers can set them either through the setters or on params directly.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {
    public final AlertParams params = new AlertParams();

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(CharSequence message) {
        this.params.message = message;
        return this;
    }

    @Override
    public AlertDialogBuilder setView(View view) {
        super.setView(view);
        return this;
    }

    @Override
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.params.cancelable = cancelable;
        return this;
    }

    @Override
    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.params.onDismissListener = onDismissListener;
        return this;
    }

    /** show() builds through here too, so params are applied on both paths. */
    @Override
    public AlertDialog create() {
        super.setMessage(this.params.message);
        super.setCancelable(this.params.cancelable);
        super.setOnDismissListener(this.params.onDismissListener);
        return super.create();
    }
}
