/*
 * Runnable that hands its captured activity, region, timestamp, refreshing flag, handler and done
 * callback to DeviceInfo.loadRegion when run. Every mode value takes the same path, so mode has no
 * effect on what runs; the object only carries the arguments until the call happens.
 */
package app.ui;

import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.device.DeviceInfo;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import app.shared.StreamHelpers;

public final class RegionLoadTask implements Runnable {
    public final int mode;
    public final AppCompatActivity activity;
    public final Country region;
    public final long timestamp;
    public final Handler handler;
    /**
     * Two-argument callback forwarded to loadRegion, which decides when and on which thread it is
     * called.
     */
    public final Function2 done;
    /**
     * A Ref.BooleanRef is a mutable box, so any code holding the same instance sees updates made
     * through it, which a plain boolean copied into this constructor would not allow.
     */
    public final Ref.BooleanRef refreshing;

    public RegionLoadTask(int mode, long timestamp, Handler handler, AppCompatActivity activity, Country region, Function2 done, Ref.BooleanRef refreshing) {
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
        // The three branches are identical, so any mode value produces the same loadRegion call.
        switch (this.mode) {
            case 0:
                // The five references are checked before the call so a null given to the
                // constructor fails here rather than inside loadRegion.
                StreamHelpers.checkParameterNotNull(this.activity, "$activity");
                StreamHelpers.checkParameterNotNull(this.region, "$region");
                StreamHelpers.checkParameterNotNull(this.refreshing, "$refreshing");
                StreamHelpers.checkParameterNotNull(this.handler, "$handler");
                StreamHelpers.checkParameterNotNull(this.done, "$done");
                DeviceInfo.loadRegion(this.activity, this.region, this.timestamp, this.refreshing, this.handler, this.done);
                break;
            case 1:
                StreamHelpers.checkParameterNotNull(this.activity, "$activity");
                StreamHelpers.checkParameterNotNull(this.region, "$region");
                StreamHelpers.checkParameterNotNull(this.refreshing, "$refreshing");
                StreamHelpers.checkParameterNotNull(this.handler, "$handler");
                StreamHelpers.checkParameterNotNull(this.done, "$done");
                DeviceInfo.loadRegion(this.activity, this.region, this.timestamp, this.refreshing, this.handler, this.done);
                break;
            default:
                StreamHelpers.checkParameterNotNull(this.activity, "$activity");
                StreamHelpers.checkParameterNotNull(this.region, "$region");
                StreamHelpers.checkParameterNotNull(this.refreshing, "$refreshing");
                StreamHelpers.checkParameterNotNull(this.handler, "$handler");
                StreamHelpers.checkParameterNotNull(this.done, "$done");
                DeviceInfo.loadRegion(this.activity, this.region, this.timestamp, this.refreshing, this.handler, this.done);
                break;
        }
    }
}
