/*
 * A Runnable that waits for the geolocation snapshot to report the requested country before
 * calling done. It uses the snapshot it was given, or BackgroundRunner.instance when none was
 * given, and compares its countryCode with the region's code through StringUtils.sameText. A match
 * calls done with TRUE and the snapshot. Otherwise it schedules a RegionLoadTask on the same
 * handler after 500 ms, passing startTime, handler, activity, region, done and refreshing onward.
 * Once the activity is finishing, nothing happens, so the polling chain stops there.
 */
package app.ui;

import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public final class RegionReadyPoller implements Runnable {
    /**
     * Changes only the first argument of the RegionLoadTask scheduled on a mismatch: 1 for mode 0,
     * and 2 for any other value.
     */
    public final int mode;
    public final AppCompatActivity activity;
    public final GeoSnapshot snapshot;
    public final Country region;
    public final Handler handler;
    public final kotlin.jvm.functions.Function2 done;
    /**
     * Not read here; it is passed unchanged to each RegionLoadTask this poller schedules.
     */
    public final long startTime;
    /**
     * A mutable flag shared with the caller. It is not read here, only handed on to
     * RegionLoadTask.
     */
    public final kotlin.jvm.internal.Ref.BooleanRef refreshing;

    public RegionReadyPoller(final AppCompatActivity activity, final GeoSnapshot snapshot, final Country region, final Handler handler, final kotlin.jvm.functions.Function2 done, final long startTime, final kotlin.jvm.internal.Ref.BooleanRef refreshing, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.snapshot = snapshot;
        this.region = region;
        this.handler = handler;
        this.done = done;
        this.startTime = startTime;
        this.refreshing = refreshing;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final AppCompatActivity activity2 = this.activity;
                final GeoSnapshot geoSnapshot3 = this.snapshot;
                final Country country2 = this.region;
                final Handler handler2 = this.handler;
                final kotlin.jvm.functions.Function2 c2 = this.done;
                final long a2 = this.startTime;
                final kotlin.jvm.internal.Ref.BooleanRef completionFlag2 = this.refreshing;
                app.shared.StreamHelpers.checkParameterNotNull(activity2, "$activity");
                app.shared.StreamHelpers.checkParameterNotNull(country2, "$region");
                app.shared.StreamHelpers.checkParameterNotNull(handler2, "$handler");
                app.shared.StreamHelpers.checkParameterNotNull(c2, "$done");
                app.shared.StreamHelpers.checkParameterNotNull(completionFlag2, "$refreshing");
                // A finishing activity gets neither a callback nor a new task, which ends the
                // chain.
                if (!activity2.isFinishing()) {
                    GeoSnapshot geoSnapshot4 = geoSnapshot3;
                    if (geoSnapshot3 == null) {
                        // Without a supplied snapshot, the shared instance is read at run time, so
                        // each poll sees its latest value.
                        final GeoSnapshot current = BackgroundRunner.instance;
                        geoSnapshot4 = BackgroundRunner.instance;
                    }
                    // A null snapshot counts as not ready, and sameText decides whether the codes
                    // match.
                    if (geoSnapshot4 != null && app.text.StringUtils.sameText(geoSnapshot4.countryCode, country2.code)) {
                        // This class calls done only with TRUE. Any other outcome is left to
                        // RegionLoadTask.
                        c2.invoke(Boolean.TRUE, geoSnapshot4);
                    } else {
                        // RegionLoadTask checks again 500 ms later on the same handler, so the
                        // retry runs on that handler's thread.
                        handler2.postDelayed(new RegionLoadTask(1, a2, handler2, activity2, country2, c2, completionFlag2), 500L);
                    }
                }
                return;
            }
            default: {
                final AppCompatActivity activity = this.activity;
                final GeoSnapshot geoSnapshot = this.snapshot;
                final Country country = this.region;
                final Handler handler = this.handler;
                final kotlin.jvm.functions.Function2 c = this.done;
                final long a = this.startTime;
                final kotlin.jvm.internal.Ref.BooleanRef completionFlag = this.refreshing;
                app.shared.StreamHelpers.checkParameterNotNull(activity, "$activity");
                app.shared.StreamHelpers.checkParameterNotNull(country, "$region");
                app.shared.StreamHelpers.checkParameterNotNull(handler, "$handler");
                app.shared.StreamHelpers.checkParameterNotNull(c, "$done");
                app.shared.StreamHelpers.checkParameterNotNull(completionFlag, "$refreshing");
                if (!activity.isFinishing()) {
                    GeoSnapshot geoSnapshot2 = geoSnapshot;
                    if (geoSnapshot == null) {
                        final GeoSnapshot current = BackgroundRunner.instance;
                        geoSnapshot2 = BackgroundRunner.instance;
                    }
                    if (geoSnapshot2 != null && app.text.StringUtils.sameText(geoSnapshot2.countryCode, country.code)) {
                        c.invoke(Boolean.TRUE, geoSnapshot2);
                    } else {
                        handler.postDelayed(new RegionLoadTask(2, a, handler, activity, country, c, completionFlag), 500L);
                    }
                }
                return;
            }
        }
    }
}
