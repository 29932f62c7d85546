package app.ui;

import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.device.DeviceInfo;
import app.functions.Logger2;
import app.runtime.CompletionFlag;
import app.shared.ExceptionHelpers;

public final class RegionLoadTask implements Runnable {
    public final int mode;
    public final AppCompatActivity activity;
    public final Country region;
    public final long timestamp;
    public final Handler handler;
    public final Logger2 done;
    public final CompletionFlag refreshing;

    public RegionLoadTask(int mode, long timestamp, Handler handler, AppCompatActivity activity, Country region, Logger2 done, CompletionFlag refreshing) {
        this.mode = mode;
        this.timestamp = timestamp;
        this.activity = activity;
        this.region = region;
        this.handler = handler;
        this.done = done;
        this.refreshing = refreshing;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ExceptionHelpers.checkParameterNotNull(this.activity, "$activity");
                ExceptionHelpers.checkParameterNotNull(this.region, "$region");
                ExceptionHelpers.checkParameterNotNull(this.refreshing, "$refreshing");
                ExceptionHelpers.checkParameterNotNull(this.handler, "$handler");
                ExceptionHelpers.checkParameterNotNull(this.done, "$done");
                DeviceInfo.loadRegion(this.activity, this.region, this.timestamp, this.refreshing, this.handler, this.done);
                break;
            case 1:
                ExceptionHelpers.checkParameterNotNull(this.activity, "$activity");
                ExceptionHelpers.checkParameterNotNull(this.region, "$region");
                ExceptionHelpers.checkParameterNotNull(this.refreshing, "$refreshing");
                ExceptionHelpers.checkParameterNotNull(this.handler, "$handler");
                ExceptionHelpers.checkParameterNotNull(this.done, "$done");
                DeviceInfo.loadRegion(this.activity, this.region, this.timestamp, this.refreshing, this.handler, this.done);
                break;
            default:
                ExceptionHelpers.checkParameterNotNull(this.activity, "$activity");
                ExceptionHelpers.checkParameterNotNull(this.region, "$region");
                ExceptionHelpers.checkParameterNotNull(this.refreshing, "$refreshing");
                ExceptionHelpers.checkParameterNotNull(this.handler, "$handler");
                ExceptionHelpers.checkParameterNotNull(this.done, "$done");
                DeviceInfo.loadRegion(this.activity, this.region, this.timestamp, this.refreshing, this.handler, this.done);
                break;
        }
    }
}
