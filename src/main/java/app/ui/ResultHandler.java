/*
 * Callback for a location lookup, dispatched by kind in invoke. Kinds 0 and 1 take a GeoResult:
 * they close the fragment's progress dialog and start a new thread running DispatchTask, with a
 * RunAfterUpdateAction carrying the same kind. Any other kind takes an error string: it closes the
 * dialog, logs a warning, shows an alert with an Android settings button, and posts the callback
 * to the fragment's main handler.
 */
package app.ui;

import android.content.Context;
import androidx.appcompat.app.AppCompatDialog;
import app.dialog.AlertDialogBuilder;

/**
 * Callback of a location lookup: kinds 0 and 1 handle a found position,
 * any other kind handles an error message.
 */
public final class ResultHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;

    public final LocationFragment owner;
    public final Context context;
    public final RemoteLogger logger;
    public final kotlin.jvm.functions.Function0 callback;

    /**
     * This constructor takes kind explicitly, while the four-argument one below always uses kind
     * 2, the error path.
     */
    public ResultHandler(LocationFragment owner, Context context, RemoteLogger logger, kotlin.jvm.functions.Function0 callback, int kind) {
        super(1);
        this.kind = kind;
        this.owner = owner;
        this.context = context;
        this.logger = logger;
        this.callback = callback;
    }

    /**
     * The two branches differ only in the kind given to RunAfterUpdateAction, 0 or 1.
     */
    public final void onResult(GeoResult result) {
        switch (kind) {
            case 0: {
                app.shared.StreamHelpers.checkParameterNotNull(result, "result");
                AppCompatDialog pd = owner.progressDialog;
                if (pd != null) pd.dismiss();
                // Cleared after dismissing, so a later callback finds no dialog and does not
                // dismiss it again.
                owner.progressDialog = null;

                RunAfterUpdateAction after = new RunAfterUpdateAction(owner, result, callback, 0);
                // The follow-up work runs on a new plain thread, not on the fragment's main
                // handler.
                new Thread(new androidx.media3.exoplayer.source.DispatchTask(result, context, owner, after, 5)).start();
                return;
            }
            default: {
                app.shared.StreamHelpers.checkParameterNotNull(result, "result");
                AppCompatDialog pd = owner.progressDialog;
                if (pd != null) pd.dismiss();
                owner.progressDialog = null;

                RunAfterUpdateAction after = new RunAfterUpdateAction(owner, result, callback, 1);
                new Thread(new androidx.media3.exoplayer.source.DispatchTask(result, context, owner, after, 5)).start();
                return;
            }
        }
    }

    @Override
    public Object invoke(Object obj) {
        // Every branch returns Unit, because the result of this Function1 carries no value.
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (kind) {
            case 0:
                onResult((GeoResult) obj);
                return unit;
            case 1:
                onResult((GeoResult) obj);
                return unit;
            default: {
                // For any kind other than 0 and 1 the argument must be a String; a GeoResult here
                // would throw ClassCastException.
                String msg = (String) obj;
                app.shared.StreamHelpers.checkParameterNotNull(msg, "msg");
                AppCompatDialog pd = owner.progressDialog;
                if (pd != null) pd.dismiss();
                owner.progressDialog = null;
                logger.log("WARN", "Location", "Détection échouée: " + msg, null);

                AlertDialogBuilder builder = new AlertDialogBuilder(context).setTitle("Localisation");
                builder.params.message = msg;
                builder.setPositiveButton("Paramètres Android", new androidx.media3.ui.ButtonClickListener(context, 5, msg));
                builder.setNegativeButton("OK", null);
                builder.show();

                // The callback is posted rather than called directly, so it runs on the main
                // handler after this invoke returns.
                owner.mainHandler.post(new CallbackInvoker(callback, 4));
                return unit;
            }
        }
    }

    /**
     * Here context comes first, unlike the other constructor, and kind is fixed at 2.
     */
    public ResultHandler(Context context, LocationFragment owner, RemoteLogger logger, kotlin.jvm.functions.Function0 callback) {
        super(1);
        this.kind = 2;
        this.owner = owner;
        this.logger = logger;
        this.context = context;
        this.callback = callback;
    }
}
