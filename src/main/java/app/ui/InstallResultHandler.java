/*
 * Callback for the update flow, selected by variant. Variant 0 receives an install outcome and a
 * message and, on failure, shows a long toast on the holder's activity. Every other variant
 * receives a context and a file to retry and posts an ActionRunnable (kind 4) to the activity's UI
 * thread, carrying the activity, that file and the stored error.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;

import java.io.File;

public final class InstallResultHandler extends Lambda implements Function2 {

    public final int variant;
    public final UpdateChecker holder;
    public final String error;

    public InstallResultHandler(UpdateChecker holder, String error, int variant) {
        super(2);
        this.variant = variant;
        this.holder = holder;
        this.error = error;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (variant) {
            case 0:
                // Unboxing means a null outcome throws instead of counting as a failure.
                boolean succeeded = (Boolean) obj;
                String str = (String) obj2;
                if (succeeded) {
                    return unit;
                }
                Activity activity = holder.activity;
                // Message precedence: the one passed in, then the stored error, then the fixed
                // fallback text.
                if (str == null && (str = error) == null) {
                    str = "Installation échouée — réessayez via Mise à jour";
                }
                Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
                return unit;
            default:
                Context ctx = (android.content.Context) obj;
                File retryFile = (java.io.File) obj2;
                StreamHelpers.checkParameterNotNull(ctx, "<anonymous parameter 0>");
                StreamHelpers.checkParameterNotNull(retryFile, "retryFile");
                holder.activity.runOnUiThread(new ActionRunnable(
                				holder.activity,
                				retryFile,
                				error,
                				4));
                return unit;
        }
    }
}
