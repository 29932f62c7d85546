package app.ui;

import java.util.List;

// Runs a callback; only mode 5 tolerates a missing one.
public final class CallbackInvoker implements Runnable {
    /**
     * Modes 0 to 4 behave the same: F check, then invoke().
     */
    public final int mode;
    public final kotlin.jvm.functions.Function0 tmp;

    public CallbackInvoker(kotlin.jvm.functions.Function0 function0, int i) {
        this.mode = i;
        this.tmp = function0;
    }

    @Override
    public final void run() {
        int i = this.mode;
        kotlin.jvm.functions.Function0 function0 = this.tmp;
        switch (i) {
            case 0:
                app.shared.StreamHelpers.checkParameterNotNull(function0, "$tmp0");
                function0.invoke();
                return;
            case 1:
                app.shared.StreamHelpers.checkParameterNotNull(function0, "$tmp0");
                function0.invoke();
                return;
            case 2:
                app.shared.StreamHelpers.checkParameterNotNull(function0, "$tmp0");
                function0.invoke();
                return;
            case 3:
                app.shared.StreamHelpers.checkParameterNotNull(function0, "$tmp0");
                function0.invoke();
                return;
            case 4:
                app.shared.StreamHelpers.checkParameterNotNull(function0, "$tmp0");
                function0.invoke();
                return;
            // Mode 5 silently skips a null callback. Every other mode calls invoke() on it
            // unconditionally.
            case 5:
                List list = ShareApi.shareUrls;
                if (function0 != null) {
                    function0.invoke();
                    return;
                }
                return;
            default:
                // The default mode calls invoke() without the F check.
                List list2 = ShareApi.shareUrls;
                function0.invoke();
                return;
        }
    }
}
