/*
 * Resets dialog-related state on the object passed as target when a dialog is dismissed, with
 * variant choosing the action. Variants 0, 1 and the default case each set a single boolean flag
 * to false. Variant 2 tears down the ambient screensaver overlay: it clears the overlay's dialog,
 * cancels its two posted tasks on its handler, logs the close and then invokes its lifecycleOwner
 * callback.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Handler;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.ActorFavoritesActivity;
import com.ixvevel.cerystreamv2.ActorResultsActivity;

/**
 * The variant must match the target type: 0 ActorFavoritesActivity, 1 ActorResultsActivity, 2
 * ScreensaverOverlay, any other value ActorPanel. A mismatch fails the cast.
 */
public final class DialogDismissListener2 implements DialogInterface.OnDismissListener{
    public final int variant;public final Object target;
    public DialogDismissListener2(int variant,Object target){this.variant=variant;this.target=target;}
    @Override public final void onDismiss(DialogInterface p){
    switch(variant){
        case 0:{StreamHelpers.checkParameterNotNull((ActorFavoritesActivity)target,"this$0");((ActorFavoritesActivity)target).dialogShowing=false;return;}
        case 1:{StreamHelpers.checkParameterNotNull((ActorResultsActivity)target,"this$0");((ActorResultsActivity)target).scrolledToTop=false;return;}
        case 2:ScreensaverOverlay ambient=(ScreensaverOverlay)target;StreamHelpers.checkParameterNotNull(ambient,"this$0");
            ambient.dialog = null;
            SlideshowTicker prim = ambient.primaryTask;
            Handler handa = ambient.handler;
            // Both tasks are removed from the overlay's handler before the fields are nulled,
            // because afterwards nothing references them and a task still posted could run after
            // the dialog is gone.
            if (prim != null) {
                handa.removeCallbacks(prim);
            }
            if (ambient.secondaryTask != null) {
                handa.removeCallbacks(ambient.secondaryTask);
            }
            ambient.primaryTask = null;
            ambient.secondaryTask = null;
            RemoteLogger.companion.forContext(ambient.activity).log("INFO","Ambient","Écran de veille fermé",null);
            ambient.lifecycleOwner.invoke();
            return;
            default:ActorPanel act=(ActorPanel)target;StreamHelpers.checkParameterNotNull(act,"this$0");act.initialLoadDone=false;return;
    }
    }
}
