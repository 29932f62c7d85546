/*
 * Two-argument callback that forwards a level and a message to SourceSearchKt.logInfo, together
 * with the context and UI tag fixed at construction. invoke casts both arguments to String, calls
 * log and returns Unit. Every $arity value takes identical steps.
 */
package app.ui;

import android.content.Context;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import app.shared.StreamHelpers;
import kotlin.Unit;

public final class LogCallback extends Lambda implements Function2 {
    public final int $arity;
    public final Context $context;
    public final String $uiTag;

    public LogCallback(Context context, int i, String str) {
        super(2);
        this.$arity = i;
        this.$context = context;
        this.$uiTag = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.$arity) {
            case 0:
                log((String) obj, (String) obj2);
                break;
            default:
                log((String) obj, (String) obj2);
                break;
        }
        return unit;
    }

    /**
     * Argument order matters. The first argument becomes the level and the second the message,
     * which go to logInfo's second and fourth parameters with the tag between them.
     */
    public final void log(String str, String msg) {
        switch (this.$arity) {
            case 0:
                StreamHelpers.checkParameterNotNull(str, "level");
                StreamHelpers.checkParameterNotNull(msg, "msg");
                SourceSearchKt.logInfo(this.$context, str, this.$uiTag, msg);
                return;
            default:
                StreamHelpers.checkParameterNotNull(str, "level");
                StreamHelpers.checkParameterNotNull(msg, "msg");
                SourceSearchKt.logInfo(this.$context, str, this.$uiTag, msg);
                return;
        }
    }
}
