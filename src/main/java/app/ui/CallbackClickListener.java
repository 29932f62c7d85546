/*
 * Runs the stored callback on every click; the kind value only changes which name the null check
 * reports, with 0, 1 and 2 naming the search-actor, settings and watch callbacks.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;
import app.shared.StreamHelpers;

/** Forwards a click to the stored callback. */
public final class CallbackClickListener implements View.OnClickListener {
    public final Function0 callback;
    public final int kind;

    public CallbackClickListener(Function0 function0, int kind) {
        this.kind = kind;
        this.callback = function0;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Function0 function0 = this.callback;
        // Every branch invokes the same callback, and any kind above 2 falls to default and
        // behaves like kind 2.
        switch (i) {
            case 0:
                StreamHelpers.checkParameterNotNull(function0, "$onSearchActor");
                function0.invoke();
                return;
            case 1:
                StreamHelpers.checkParameterNotNull(function0, "$onSettings");
                function0.invoke();
                return;
            case 2:
                StreamHelpers.checkParameterNotNull(function0, "$onWatch");
                function0.invoke();
                return;
            default:
                StreamHelpers.checkParameterNotNull(function0, "$onWatch");
                function0.invoke();
                return;
        }
    }
}
