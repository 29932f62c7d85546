/*
 * Kotlin two-argument function that checks each (level, message) pair for null and forwards it to
 * HosterResolver.logEvent with the stored context and scope. The three modes make the same call
 * and differ only in the parameter name reported when a check fails.
 */
package app.cynovan;

import kotlin.jvm.internal.Lambda;
import app.runtime.ResultHolder;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function2;
import app.shared.StreamHelpers;
import kotlin.Unit;

/**
 * Relaie chaque message (niveau, texte) vers {@link HosterResolver#logEvent}.
 */
public final class LogForwarder extends Lambda<Unit> implements Function2<String, String, Unit> {

    public final int mode;
    public final Function3 context;
    public final ResultHolder scope;

    public LogForwarder(Function3 context, ResultHolder scope,
                        int mode){
        // super(2) declares an arity of two for the Kotlin runtime.
        super(2); this.mode=mode;
        this.context=context; this.scope=scope;
    }

    public final void log(String level, String message) {
        // Mode 0 reports a null message as "message", and the other modes report it as "msg".
        if (mode == 0) {
            StreamHelpers.checkParameterNotNull(level, "level"); StreamHelpers.checkParameterNotNull(message, "message");
            HosterResolver.logEvent(context, scope, level, message);
        } else if (mode == 1) {
            StreamHelpers.checkParameterNotNull(level, "level"); StreamHelpers.checkParameterNotNull(message, "msg");
            HosterResolver.logEvent(context, scope, level, message);
        } else {
            StreamHelpers.checkParameterNotNull(level, "level"); StreamHelpers.checkParameterNotNull(message, "msg");
            HosterResolver.logEvent(context, scope, level, message);
        }
    }

    @Override
    public final Unit invoke(String p1, String p2) {
        log((String) p1, (String) p2); return Unit.INSTANCE;
    }
}
