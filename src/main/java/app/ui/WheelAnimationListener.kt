/*
 * Moves each wheel slot offset linearly from its source to its target value by the animator's
 * Float progress, then asks the wheel to lay out again. At 0.5, with source 0 and target 100, the
 * offset is 50.
 */
package app.ui

import android.animation.ValueAnimator
import com.ixvevel.cerystreamv2.WheelMenuView

class WheelAnimationListener(
    private val wheel: WheelMenuView,
    private val sourceOffsets: FloatArray,
    private val targetOffsets: FloatArray
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val progress = valueAnimator.animatedValue as Float
        var i = 0
        while (i < wheel.slotCount) {
            val source = sourceOffsets[i]
            val target = targetOffsets[i]
            val offset = source + (target - source) * progress
            wheel.slotOffsets[i] = offset
            i++
        }
        wheel.requestLayout()
    }
}
