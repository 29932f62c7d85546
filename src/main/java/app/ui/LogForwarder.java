/*
 * Forwards (level, tag, message) log calls from a three-argument function to the remote logger
 * held by an activity. Kind 0 reads the logger from a PlayerActivity, and any other kind reads it
 * from a TvOkActivity. A null logger goes to throwUninitialized. The throw null after that call
 * raises NullPointerException if the helper ever returns.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvevel.cerystreamv2.PlayerActivity;
import com.ixvevel.cerystreamv2.TvOkActivity;

import app.shared.StreamHelpers;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import java.io.Serializable;

public final class LogForwarder extends Lambda implements Function3 {
    public final int kind;

    public final AppCompatActivity activity;

    /**
     * The activity must be a PlayerActivity for kind 0 and a TvOkActivity otherwise, or log throws
     * ClassCastException.
     */
    public LogForwarder(AppCompatActivity appCompatActivity, int i2) {
        super(3);
        this.kind = i2;
        this.activity = appCompatActivity;
    }

    @Override // callbacks.LogContext
    public final Unit invoke(Object obj, Object serializable, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                log((String) obj, (String) serializable, (String) obj2);
                return unit;
            default:
                log((String) obj, (String) serializable, (String) obj2);
                return unit;
        }
    }

    public final void log(String level, String tag, String string2) {
        switch (this.kind) {
            case 0:
                StreamHelpers.checkParameterNotNull(level, "level");
                StreamHelpers.checkParameterNotNull(tag, "tag");
                StreamHelpers.checkParameterNotNull(string2, "message");
                // The logger's fourth argument is always null from this forwarder.
                RemoteLogger field = ((PlayerActivity) this.activity).logger;
                if (field != null) {
                    field.log(level, tag, string2, null);
                    return;
                }
                StreamHelpers.throwUninitialized("logger");
                throw null;
            default:
                StreamHelpers.checkParameterNotNull(level, "level");
                StreamHelpers.checkParameterNotNull(tag, "tag");
                StreamHelpers.checkParameterNotNull(string2, "msg");
                RemoteLogger field2 = ((TvOkActivity) this.activity).logger;
                if (field2 != null) {
                    field2.log(level, tag, string2, null);
                    return;
                }
                StreamHelpers.throwUninitialized("logger");
                throw null;
        }
    }
}
