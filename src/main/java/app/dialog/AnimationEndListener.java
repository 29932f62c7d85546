/*
 * Finishes an action bar container animation: the first kind completes a hide, and every other
 * kind completes a show. On a hide it puts content offsets back, sets the container to GONE, ends
 * the deferred action mode and asks the overlay layout to apply insets again. Both kinds clear the
 * bar's currentAnimation reference, so the bar knows no animation is running.
 */
package app.dialog;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import app.shared.StreamHelpers;
import app.view.ModeCallback;
import app.viewsupport.InsetsSupport;
import app.viewsupport.ViewSupport;

import java.util.WeakHashMap;

public final class AnimationEndListener extends StreamHelpers {
    /**
     * 0 selects the hide completion, and any other value selects the show completion.
     */
    public final int kind;
    public final ActionBarImpl host;

    public AnimationEndListener(ActionBarImpl actionBar, int kind) {
        this.kind = kind;
        this.host = actionBar;
    }

    @Override
    public final void onAnimationEnd() {
        switch (this.kind) {
            case 0:
                ActionBarImpl actionBar = this.host;
                // Translation is reset only when content animations are on, because only then was
                // the content moved together with the container.
                if (actionBar.contentAnimations) {
                    View view = actionBar.contentView;
                    if (view != null) {
                        view.setTranslationY(0.0f);
                        actionBar.container.setTranslationY(0.0f);
                    }
                }
                // GONE, not INVISIBLE, so the hidden container no longer takes up layout space.
                actionBar.container.setVisibility(View.GONE);
                actionBar.container.setTransitioning(false);
                actionBar.currentAnimation = null;
                ModeCallback deferredCallback = actionBar.deferredCallback;
                if (deferredCallback != null) {
                    // The mode is ended only after the animation finishes. Both fields are then
                    // cleared so it cannot be ended a second time.
                    deferredCallback.onDestroyMode(actionBar.deferredMode);
                    actionBar.deferredMode = null;
                    actionBar.deferredCallback = null;
                }
                ActionBarOverlayLayout actionBarOverlayLayout = actionBar.overlayLayout;
                if (actionBarOverlayLayout != null) {
                    WeakHashMap animators = ViewSupport.animators;
                    // Insets are requested again because the container's visibility changed the
                    // space the overlay has to give out.
                    InsetsSupport.requestApplyInsets(actionBarOverlayLayout);
                    return;
                }
                return;
            default:
                ActionBarImpl shownBar = this.host;
                shownBar.currentAnimation = null;
                // On a show, only a new layout pass is needed, because the container is already
                // visible.
                shownBar.container.requestLayout();
                return;
        }
    }
}
