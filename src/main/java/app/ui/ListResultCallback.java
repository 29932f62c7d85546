/*
 * Callback that receives a List, stores it as the value of a shared ResultHolder and then counts
 * down a shared CountDownLatch once. Each kind, 0 through 10 and the default, runs the same three
 * steps, so kind only tells instances apart. A caller creates one callback per pending result and
 * waits on the latch until every one has reported. The store happens before countDown, so under
 * CountDownLatch's memory guarantees a thread that returns from await sees the stored list.
 */
package app.ui;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.shared.StreamHelpers;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.runtime.ResultHolder;

/**
 * Unified ResultCallback that stores a list result in a ResultHolder and counts down a latch.
 */
public final class ListResultCallback extends Lambda implements Function1 {

    /**
     * Shared with the creator, which reads value afterwards. Each call overwrites any list stored
     * before.
     */
    public final ResultHolder holder;
    /**
     * Each invocation counts down exactly once, so a callback called twice uses up two counts of a
     * latch that may be shared with other callbacks.
     */
    public final CountDownLatch latch;
    public final int kind;

    public ListResultCallback(ResultHolder holder, CountDownLatch latch, int i2) {
        super(1);
        this.kind = i2;
        this.holder = holder;
        this.latch = latch;
    }

    public final void storeResult(List list) {
        int kind = this.kind;
        CountDownLatch latch = this.latch;
        ResultHolder holder = this.holder;
        switch (kind) {
            case 0:
                // A null list throws here, before anything is stored or counted down, so the
                // holder and the latch are left unchanged.
                StreamHelpers.checkParameterNotNull(list, "list");
                // The value must be set before countDown. If the order were swapped, a waiter
                // could wake and read the old value.
                holder.value = list;
                latch.countDown();
                return;
            case 1:
                StreamHelpers.checkParameterNotNull(list, "list");
                holder.value = list;
                latch.countDown();
                return;
            case 2:
                StreamHelpers.checkParameterNotNull(list, "list");
                holder.value = list;
                latch.countDown();
                return;
            case 3:
                StreamHelpers.checkParameterNotNull(list, "list");
                holder.value = list;
                latch.countDown();
                return;
            case 4:
                StreamHelpers.checkParameterNotNull(list, "list");
                holder.value = list;
                latch.countDown();
                return;
            case 5:
                StreamHelpers.checkParameterNotNull(list, "list");
                holder.value = list;
                latch.countDown();
                return;
            case 6:
                StreamHelpers.checkParameterNotNull(list, "list");
                holder.value = list;
                latch.countDown();
                return;
            case 7:
                StreamHelpers.checkParameterNotNull(list, "list");
                holder.value = list;
                latch.countDown();
                return;
            case 8:
                StreamHelpers.checkParameterNotNull(list, "list");
                holder.value = list;
                latch.countDown();
                return;
            case 9:
                StreamHelpers.checkParameterNotNull(list, "list");
                holder.value = list;
                latch.countDown();
                return;
            case 10:
                StreamHelpers.checkParameterNotNull(list, "list");
                holder.value = list;
                latch.countDown();
                return;
            default:
                StreamHelpers.checkParameterNotNull(list, "list");
                holder.value = list;
                latch.countDown();
                return;
        }
    }

    /**
     * The argument is cast to List, so a non-List value throws ClassCastException before
     * storeResult runs.
     */
    @Override
    public final Object invoke(Object v) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: storeResult((List) v); return unit;
            case 1: storeResult((List) v); return unit;
            case 2: storeResult((List) v); return unit;
            case 3: storeResult((List) v); return unit;
            case 4: storeResult((List) v); return unit;
            case 5: storeResult((List) v); return unit;
            case 6: storeResult((List) v); return unit;
            case 7: storeResult((List) v); return unit;
            case 8: storeResult((List) v); return unit;
            case 9: storeResult((List) v); return unit;
            case 10: storeResult((List) v); return unit;
            default: storeResult((List) v); return unit;
        }
    }
}
