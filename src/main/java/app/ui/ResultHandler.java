package app.ui;

import android.content.Context;

/**
 * Callback of a location lookup: kinds 0 and 1 handle a found position,
 * any other kind handles an error message.
 */
public final class ResultHandler extends g2.i_2 implements f2.l_2 {
    /**
     * Kinds 0 and 1 expect a GeoResult. Any other kind expects an error message string. The second
     * constructor always uses kind 2.
     */
    public final int kind;

    public final LocationFragment owner;
    public final Context context;
    public final RemoteLogger logger;
    public final f2.a_2 callback;

    public ResultHandler(LocationFragment owner, Context context, RemoteLogger logger, f2.a_2 callback, int kind) {
        super(1);
        this.kind = kind;
        this.owner = owner;
        this.context = context;
        this.logger = logger;
        this.callback = callback;
    }

    /**
     * Both success kinds first drop the progress dialog and then do the remaining work on a new
     * thread. They differ only in the kind passed to RunAfterUpdateAction.
     */
    public final void onResult(GeoResult result) {
        switch (kind) {
            case 0: {
                t1.f_2.F(result, "result");
                f.d0_2 pd = owner.progressDialog;
                if (pd != null) pd.dismiss();
                // The reference is cleared so that a later result or error does not dismiss the
                // same dialog again.
                owner.progressDialog = null;

                RunAfterUpdateAction after = new RunAfterUpdateAction(owner, result, callback, 0);
                new Thread(new androidx.media3.exoplayer.source.h_2(result, context, owner, after, 5)).start();
                return;
            }
            default: {
                t1.f_2.F(result, "result");
                f.d0_2 pd = owner.progressDialog;
                if (pd != null) pd.dismiss();
                owner.progressDialog = null;

                RunAfterUpdateAction after = new RunAfterUpdateAction(owner, result, callback, 1);
                new Thread(new androidx.media3.exoplayer.source.h_2(result, context, owner, after, 5)).start();
                return;
            }
        }
    }

    @Override
    public Object invoke(Object obj) {
        t1.h_2 unit = t1.h_2.a;
        switch (kind) {
            case 0:
                onResult((GeoResult) obj);
                return unit;
            case 1:
                onResult((GeoResult) obj);
                return unit;
            default: {
                String msg = (String) obj;
                t1.f_2.F(msg, "msg");
                f.d0_2 pd = owner.progressDialog;
                if (pd != null) pd.dismiss();
                owner.progressDialog = null;
                logger.log("WARN", "Location", "Détection échouée: " + msg, null);

                f.g_2 builder = new f.g_2(context).setTitle("Localisation");
                builder.a.f = msg;
                builder.c("Paramètres Android", new androidx.media3.ui.p_2(context, 5, msg));
                builder.b("OK", null);
                builder.d();

                // The callback is posted, not called, so it runs on the main looper after this
                // invoke has returned and the dialog is shown.
                owner.mainHandler.post(new CallbackInvoker(callback, 4));
                return unit;
            }
        }
    }

    /**
     * This overload always builds an error handler. Its first two parameters are in a different
     * order from the other constructor, which is what tells the two apart.
     */
    public ResultHandler(Context context, LocationFragment owner, RemoteLogger logger, f2.a_2 callback) {
        super(1);
        this.kind = 2;
        this.owner = owner;
        this.logger = logger;
        this.context = context;
        this.callback = callback;
    }
}
