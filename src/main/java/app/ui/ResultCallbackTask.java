package app.ui;

import app.functions.ResultCallback;
import app.shared.ExceptionHelpers;

public final class ResultCallbackTask implements Runnable {
    public final ResultCallback onSuccess;
    public final GeoResult result;
    public final int mode;

    public ResultCallbackTask(ResultCallback onSuccess, GeoResult result, int mode) {
        this.mode = mode;
        this.onSuccess = onSuccess;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ExceptionHelpers.checkParameterNotNull(this.onSuccess, "$onSuccess");
                ExceptionHelpers.checkParameterNotNull(this.result, "$result");
                this.onSuccess.invoke(this.result);
                break;
            case 1:
                ExceptionHelpers.checkParameterNotNull(this.onSuccess, "$onSuccess");
                ExceptionHelpers.checkParameterNotNull(this.result, "$result");
                this.onSuccess.invoke(this.result);
                break;
            default:
                ExceptionHelpers.checkParameterNotNull(this.onSuccess, "$onSuccess");
                ExceptionHelpers.checkParameterNotNull(this.result, "$result");
                this.onSuccess.invoke(this.result);
                break;
        }
    }
}
