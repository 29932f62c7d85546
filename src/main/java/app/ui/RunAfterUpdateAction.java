/*
 * Writes a GeoResult's label into LocationFragment's query field and then posts onDone to the
 * fragment's main handler. The two modes do the same work and differ only in the CallbackInvoker
 * mode used to run onDone.
 */
package app.ui;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RunAfterUpdateAction extends Lambda implements Function0 {
    public final int mode;
    public final LocationFragment host;
    public final GeoResult model;
    public final Function0 onDone;

    public RunAfterUpdateAction(LocationFragment host, GeoResult model, Function0 onDone, int mode) {
        super(0);
        this.mode = mode;
        this.host = host;
        this.model = model;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (mode) {
            case 0:
                applyResultAndNotify();
                return unit;
            default:
                applyResultAndNotify();
                return unit;
        }
    }

    public final void applyResultAndNotify() {
        int mode = this.mode;
        Function0 onDone = this.onDone;
        GeoResult model = this.model;
        LocationFragment host = this.host;
        switch (mode) {
            case 0:
                TextView result = host.queryInput;
                // A missing query field only skips the label; onDone is posted either way.
                if (result != null) {
                    result.setText(model.label);
                }
                // Posting instead of calling onDone directly defers it to a later pass of the
                // handler's loop, after this invoke has returned and the new text has been set.
                host.mainHandler.post(new CallbackInvoker(onDone, 1));
                return;
            default:
                TextView result2 = host.queryInput;
                if (result2 != null) {
                    result2.setText(model.label);
                }
                host.mainHandler.post(new CallbackInvoker(onDone, 3));
                return;
        }
    }
}
