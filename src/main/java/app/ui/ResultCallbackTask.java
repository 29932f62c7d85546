/*
 * Runnable that delivers a captured GeoResult to a one-argument callback, so the result can be
 * handed over later on whichever thread runs it. Every mode runs the same invoke.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import app.shared.StreamHelpers;

public final class ResultCallbackTask implements Runnable {
    public final Function1 onSuccess;
    public final GeoResult result;
    public final int mode;

    public ResultCallbackTask(Function1 onSuccess, GeoResult result, int mode) {
        this.mode = mode;
        this.onSuccess = onSuccess;
        this.result = result;
    }

    @Override
    public final void run() {
        // The three branches are identical; mode does not change behaviour.
        switch (this.mode) {
            case 0:
                StreamHelpers.checkParameterNotNull(this.onSuccess, "$onSuccess");
                StreamHelpers.checkParameterNotNull(this.result, "$result");
                // The callback's return value is discarded.
                this.onSuccess.invoke(this.result);
                break;
            case 1:
                StreamHelpers.checkParameterNotNull(this.onSuccess, "$onSuccess");
                StreamHelpers.checkParameterNotNull(this.result, "$result");
                this.onSuccess.invoke(this.result);
                break;
            default:
                StreamHelpers.checkParameterNotNull(this.onSuccess, "$onSuccess");
                StreamHelpers.checkParameterNotNull(this.result, "$result");
                this.onSuccess.invoke(this.result);
                break;
        }
    }
}
