/*
 * Animation listener for the wheel menu. When the animation ends, it copies the target offsets
 * into the wheel's slot offsets and requests a new layout.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.WheelMenuView;

/** When the wheel animation ends, copies the target offsets into the wheel and requests a layout. */
public final class WheelHeightAnimator extends AnimatorListenerAdapter {
    public final float[] targetHeights;
    public final WheelMenuView view;

    public WheelHeightAnimator(WheelMenuView wheelMenuView, float[] fArr) {
        this.view = wheelMenuView;
        this.targetHeights = fArr;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        StreamHelpers.checkParameterNotNull(animator, "animation");
        WheelMenuView wheelMenuView = this.view;
        int i = wheelMenuView.slotCount;
        // Copies only the first slotCount values, so the target array must hold at least slotCount
        // entries.
        for (int i2 = 0; i2 < i; i2++) {
            wheelMenuView.slotOffsets[i2] = this.targetHeights[i2];
        }
        // The offsets were written directly into the array, so a layout pass is requested for the
        // view to pick up the new positions.
        wheelMenuView.requestLayout();
    }
}
