package app.ui;

import java.util.List;

// Runs a callback; only mode 5 tolerates a missing one.
public final class CallbackInvoker implements Runnable {
    /**
     * Modes 0 to 4 behave the same: F check, then d().
     */
    public final int mode;
    public final f2.a_2 tmp;

    public CallbackInvoker(f2.a_2 function0, int i) {
        this.mode = i;
        this.tmp = function0;
    }

    @Override
    public final void run() {
        int i = this.mode;
        f2.a_2 function0 = this.tmp;
        switch (i) {
            case 0:
                t1.f_2.F(function0, "$tmp0");
                function0.d();
                return;
            case 1:
                t1.f_2.F(function0, "$tmp0");
                function0.d();
                return;
            case 2:
                t1.f_2.F(function0, "$tmp0");
                function0.d();
                return;
            case 3:
                t1.f_2.F(function0, "$tmp0");
                function0.d();
                return;
            case 4:
                t1.f_2.F(function0, "$tmp0");
                function0.d();
                return;
            // Mode 5 silently skips a null callback. Every other mode calls d() on it
            // unconditionally.
            case 5:
                List list = ShareApi.shareUrls;
                if (function0 != null) {
                    function0.d();
                    return;
                }
                return;
            default:
                // The default mode calls d() without the F check.
                List list2 = ShareApi.shareUrls;
                function0.d();
                return;
        }
    }
}
