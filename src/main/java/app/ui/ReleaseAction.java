/*
 * Zero-argument Kotlin function object that calls transformOverlay on a ShareInboxManager, then
 * runs a wrapped action, and returns Unit. Both mode branches do the same thing.
 */
package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class ReleaseAction extends Lambda implements Function0 {
    public final Function0 action;
    public final ShareInboxManager target;
    public final int mode;

    public ReleaseAction(ShareInboxManager shareInboxManager, Function0 function0, int mode) {
        // Arity 0 for Kotlin's Lambda base class, matching Function0.
        super(0);
        this.mode = mode;
        this.target = shareInboxManager;
        this.action = function0;
    }

    @Override // app.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                ShareInboxManager shareInboxManager = this.target;
                Function0 function0 = this.action;
                // The overlay call comes first; if transformOverlay throws, the wrapped action is
                // not run.
                shareInboxManager.transformOverlay();
                function0.invoke();
                break;
            default:
                ShareInboxManager shareInboxManager2 = this.target;
                Function0 function02 = this.action;
                shareInboxManager2.transformOverlay();
                function02.invoke();
                break;
        }
        return unit;
    }
}
