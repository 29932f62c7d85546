/*
 * Turns two-argument callbacks into tasks posted on the update activity's mainHandler, so the
 * calling thread never acts on the activity directly. Variant 0 expects two numbers and posts a
 * ProgressUpdateTask. Any other variant expects a Boolean and a String and posts an UpdateTask.
 */
package app.ui;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import com.ixvevel.cerystreamv2.UpdateProgressActivity;

public final class ProgressLambda extends Lambda implements Function2 {
    public final int variant;
    public final UpdateProgressActivity activity;

    public ProgressLambda(UpdateProgressActivity updateProgressActivity, int i) {
        super(2);
        this.variant = i;
        this.activity = updateProgressActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                // Casting to Number accepts Integer or Long alike and widens both to long.
                long jLongValue = ((Number) obj).longValue();
                long jLongValue2 = ((Number) obj2).longValue();
                this.activity.mainHandler.post(new ProgressUpdateTask(this.activity, jLongValue, jLongValue2));
                break;
            default:
                boolean zBooleanValue = ((Boolean) obj).booleanValue();
                String str = (String) obj2;
                this.activity.mainHandler.post(new UpdateTask(zBooleanValue, this.activity, str));
                break;
        }
        return Unit.INSTANCE;
    }
}
