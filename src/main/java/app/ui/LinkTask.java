/*
 * A Runnable that defers a single call to LinkApi.pollLinkStatus. It carries the request id,
 * context, token and both callbacks captured at construction, so the poll can be posted now and
 * run later with exactly those values.
 */
package app.ui;

import android.content.Context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

public final class LinkTask implements Runnable {
    public final Context context;
    public final Function2 onLinked;
    public final Function1 onStatus;
    public final long requestId;
    public final String token;

    public LinkTask(long requestId, Context context, String token, Function1 onStatus, Function2 onLinked) {
        this.requestId = requestId;
        this.context = context;
        this.onLinked = onLinked;
        this.token = token;
        this.onStatus = onStatus;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LinkApi.pollLinkStatus(this.requestId, this.context, this.token, this.onStatus, this.onLinked);
    }
}
