/*
 * Takes a GeoSnapshot as a Kotlin Function1 and passes it on to a RegionReadyPoller posted on the
 * stored Handler, after first clearing a shared completion flag. The mode decides only whether the
 * poller is built with 0 (mode 0) or 1 (any other mode). The activity, country, callback,
 * timestamp and flag go through unchanged.
 */
package app.ui;

import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public final class SourceResultCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public final int mode;
    /**
     * Despite its name this is the shared completion flag, the same BooleanRef handed to every
     * poller this instance posts.
     */
    public final kotlin.jvm.internal.Ref.BooleanRef lock;
    public final Handler handler;
    public final AppCompatActivity hostActivity;
    public final Country host;
    public final kotlin.jvm.functions.Function2 callback;
    public final long timestamp;

    public SourceResultCallback(int i, long j, Handler handler, AppCompatActivity appCompatActivity, Country country, kotlin.jvm.functions.Function2 callback, kotlin.jvm.internal.Ref.BooleanRef completionFlag) {
        super(1);
        this.mode = i;
        this.lock = completionFlag;
        this.handler = handler;
        this.hostActivity = appCompatActivity;
        this.host = country;
        this.callback = callback;
        // This class never reads the timestamp; it passes the value to each poller as given.
        this.timestamp = j;
    }

    public final void dispatchResult(GeoSnapshot geoSnapshot) {
        switch (this.mode) {
            case 0:
                kotlin.jvm.internal.Ref.BooleanRef completionFlag = this.lock;
                // The flag is reset on the calling thread before posting, so it reads false when
                // the poller is queued, even if an earlier round set it.
                completionFlag.element = false;
                // post queues the poller on the Handler's thread, and dispatchResult returns
                // without waiting for it to run.
                this.handler.post(new RegionReadyPoller(this.hostActivity, geoSnapshot, this.host, this.handler, this.callback, this.timestamp, completionFlag, 0));
                return;
            default:
                kotlin.jvm.internal.Ref.BooleanRef completionFlag2 = this.lock;
                completionFlag2.element = false;
                this.handler.post(new RegionReadyPoller(this.hostActivity, geoSnapshot, this.host, this.handler, this.callback, this.timestamp, completionFlag2, 1));
                return;
        }
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                // The cast fails with ClassCastException on any argument that is not a
                // GeoSnapshot.
                dispatchResult((GeoSnapshot) obj);
                return unit;
            default:
                dispatchResult((GeoSnapshot) obj);
                return unit;
        }
    }
}
