/*
 * Forwards a log level and message to SourceSearchKt.logInfo under a fixed source tag, using the
 * Context captured at construction. invoke casts both arguments to String and delegates to
 * logMessage. Every mode value takes the same path, whether 0, 1, 2 or any other, so mode selects
 * a branch without changing what is logged. The result handed back to the caller is always Unit.
 */
package app.ui;

import android.content.Context;
import app.shared.StreamHelpers;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class CynoVanLogger extends Lambda implements Function2 {
    /**
     * Set once in the constructor; no value gives a different result.
     */
    public final int mode;

    public final Context context;

    public CynoVanLogger(Context context, int i) {
        // The arity of two passed to the superclass matches the two arguments of the Function2
        // contract.
        super(2);
        this.mode = i;
        this.context = context;
    }

    /**
     * A non-String argument fails at the cast before anything is logged.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                logMessage((String) obj, (String) obj2);
                return unit;
            case 1:
                logMessage((String) obj, (String) obj2);
                return unit;
            case 2:
                logMessage((String) obj, (String) obj2);
                return unit;
            default:
                logMessage((String) obj, (String) obj2);
                return unit;
        }
    }

    /**
     * Both strings are checked before the call. logInfo receives the context first, then the
     * level, then the tag, with the message last.
     */
    public final void logMessage(String str, String str2) {
        int i = this.mode;
        Context context = this.context;
        switch (i) {
            case 0:
                StreamHelpers.checkParameterNotNull(str, "level");
                StreamHelpers.checkParameterNotNull(str2, "msg");
                SourceSearchKt.logInfo(context, str, "French-Stream", str2);
                return;
            case 1:
                StreamHelpers.checkParameterNotNull(str, "level");
                StreamHelpers.checkParameterNotNull(str2, "msg");
                SourceSearchKt.logInfo(context, str, "French-Stream", str2);
                return;
            case 2:
                StreamHelpers.checkParameterNotNull(str, "level");
                StreamHelpers.checkParameterNotNull(str2, "msg");
                SourceSearchKt.logInfo(context, str, "French-Stream", str2);
                return;
            default:
                StreamHelpers.checkParameterNotNull(str, "level");
                StreamHelpers.checkParameterNotNull(str2, "msg");
                SourceSearchKt.logInfo(context, str, "French-Stream", str2);
                return;
        }
    }
}
