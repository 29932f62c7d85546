/*
 * Queues an IpCheckTask with the caller's context and callback on one shared single-thread
 * executor, so checks run one after another in submission order.
 */
package app.ui;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import app.shared.StreamHelpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundRunner {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static volatile GeoSnapshot instance = null;

    public static void runAsync(Context context, Function1 callback) {
        StreamHelpers.checkParameterNotNull(context, "context");
        executor.execute(new IpCheckTask(context, callback, 1));
    }
}
