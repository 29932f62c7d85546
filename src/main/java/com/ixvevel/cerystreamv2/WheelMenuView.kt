/*
 * Shows a vertical selection wheel driven by the D-pad, built from seven TextView slots, of which
 * five are visible and one spare sits hidden at each end. Up and Down call spin, which moves the
 * selected index, works out each slot's target offset and item, and animates the offsets. Each
 * animation frame requests a layout, and onLayout turns every fractional offset into a position,
 * scale, alpha and typeface. onMeasure sets centerY and offsetUnit, which onLayout depends on.
 * Center or Enter sends the selected item to the listener, while setItems and setSelectedIndex
 * reset the wheel without animation.
 */
package com.ixvevel.cerystreamv2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import kotlin.math.abs
import kotlin.math.roundToInt

class WheelMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs, 0) {

    var items: List<CharSequence> = emptyList()
    var listener: ((CharSequence, Int) -> Unit)? = null
    /**
     * Always kept inside 0 until items.size by wrapIndex, or 0 when the list is empty.
     */
    private var selectedIndex = 0
    /**
     * Pixel distance between two neighbouring slots, set in onMeasure to the height divided by
     * six.
     */
    private var offsetUnit = 0f
    private var centerY = 0f
    private var animator: ValueAnimator? = null
    /**
     * Uptime of the last delivered selection, used by the 650 ms debounce in onKeyDown.
     */
    private var lastSelectTime = 0L

    // Slots : 5 visibles, plus un de chaque côté pour le recyclage.
    private val visibleCount = 5
    @JvmField
    val slotCount = visibleCount + 2
    /**
     * Equals 3, so slot offsets start at -3..3 with slot 3 on the selected item.
     */
    private val centerSlot = slotCount / 2

    private val slotViews = Array(slotCount) {
        TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(22f)
            setTypeface(null, Typeface.BOLD)
            includeFontPadding = false
        }
    }
    @JvmField
    val slotOffsets = FloatArray(slotCount) { (it - centerSlot).toFloat() }
    /**
     * Item index shown by each slot, which is always relative to selectedIndex plus the slot's
     * rounded offset.
     */
    private val slotItemIndex = IntArray(slotCount)

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        setBackgroundColor(Color.TRANSPARENT)
        slotViews.forEach(::addView)
    }

    /**
     * Wraps in both directions: with 5 items, -1 gives 4 and 7 gives 2. An empty list gives 0,
     * which onLayout then shows as blank text.
     */
    fun wrapIndex(i: Int): Int {
        val size = items.size
        if (size == 0) return 0
        return ((i % size) + size) % size
    }

    /**
     * A positive delta moves the selection down the list, so every slot shifts up by delta.
     */
    fun spin(delta: Int) {
        if (items.isEmpty()) return
        selectedIndex = wrapIndex(selectedIndex + delta)
        animator?.cancel()
        // Target offsets: a slot pushed past ±3.5 wraps to the other end. For delta 1, the slot at
        // -3 gives -4, becomes 3, and shows the item at selectedIndex + 3.
        val startOffsets = FloatArray(slotCount) { slot ->
            var s = slotOffsets[slot] - delta
            if (s < -centerSlot - 0.5f) s += slotCount
            else if (s > centerSlot + 0.5f) s -= slotCount
            s
        }
        for (s in 0 until slotCount) {
            slotItemIndex[s] = wrapIndex(selectedIndex + startOffsets[s].roundToInt())
        }
        // Start points are the targets shifted back by delta, so the wrapped slot from the example
        // starts at 4, below the window, and slides in to 3.
        val startFrom = FloatArray(slotCount) { startOffsets[it] + delta }
        val anim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300L
            interpolator = DecelerateInterpolator()
            // Linear blend from startFrom to startOffsets, where t follows the decelerate curve
            // from 0 to 1.
            addUpdateListener { anim ->
                val t = anim.animatedValue as Float
                for (s in 0 until slotCount) {
                    slotOffsets[s] = startFrom[s] + (startOffsets[s] - startFrom[s]) * t
                }
                requestLayout()
            }
            // En fin d'animation, les slots se calent sur leur position cible.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    startOffsets.copyInto(slotOffsets)
                    requestLayout()
                }
            })
        }
        animator = anim
        anim.start()
    }

    /**
     * Up and Down are consumed even when the list is empty, since spin simply returns in that
     * case.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_DPAD_UP -> { spin(-1); true }
        KeyEvent.KEYCODE_DPAD_DOWN -> { spin(1); true }
        // The key is consumed even when a press falls inside the debounce window and no selection
        // is sent.
        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
            if (items.isNotEmpty()) {
                val now = SystemClock.uptimeMillis()
                // Anti-rebond : 650 ms minimum entre deux sélections
                if (now - lastSelectTime >= 650L) {
                    lastSelectTime = now
                    listener?.invoke(items[selectedIndex], selectedIndex)
                }
            }
            true
        }
        else -> super.onKeyDown(keyCode, event)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        requestLayout()
    }

    /**
     * Lays out every slot from its current offset, so it runs on each animation frame as well as
     * on size changes.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cx = width / 2f
        val offsets = slotOffsets
        val itemIdx = slotItemIndex
        // Recycle les slots sortis de la fenêtre : ils repassent de l'autre côté avec l'item
        // correspondant.
        for (s in 0 until slotCount) {
            // A slot outside ±3.5 is moved seven places back inside and gets the item for its new
            // offset.
            if (offsets[s] < -centerSlot - 0.5f) {
                offsets[s] += slotCount; itemIdx[s] = wrapIndex(selectedIndex + offsets[s].roundToInt())
            } else if (offsets[s] > centerSlot + 0.5f) {
                offsets[s] -= slotCount; itemIdx[s] = wrapIndex(selectedIndex + offsets[s].roundToInt())
            }
            val tv = slotViews[s]
            val off = offsets[s]
            val idx = itemIdx[s]
            tv.text = if (idx in items.indices) items[idx] else ""
            val dist = abs(off)
            // Scale: 1.6 at the centre, 0.9 at distance 1, 0.7 at distance 2, and held at 0.6 from
            // distance 2.5 onward.
            val scale = (if (dist <= 1f) 1.6f - 0.7f * dist else 0.9f - 0.2f * (dist - 1f)).coerceAtLeast(0.6f)
            // Opaque jusqu'à 1.5, puis fondu jusqu'à 0 à 2.5.
            val alpha = if (dist <= 1.5f) 1f else (if (dist >= 2.5f) 0f else (2.5f - dist))
            tv.scaleX = scale
            tv.scaleY = scale
            tv.alpha = alpha
            tv.setTypeface(null, if (dist < 0.5f) Typeface.BOLD else Typeface.NORMAL)
            tv.pivotX = tv.measuredWidth / 2f
            tv.pivotY = tv.measuredHeight / 2f
            // With a height of 600, centerY is 300 and offsetUnit is 100, so offset -2 is centred
            // at y 100.
            val cy = centerY + off * offsetUnit
            val left = (cx - tv.measuredWidth / 2f).toInt()
            val top = (cy - tv.measuredHeight / 2f).toInt()
            tv.layout(left, top, left + tv.measuredWidth, top + tv.measuredHeight)
        }
    }

    /** Mesure les slots à une taille fixe, d'après la hauteur réelle de la vue. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val h = measuredHeight
        centerY = h / 2f
        // visibleCount + 1 gives six units, so the outer visible slots at ±2 sit one unit in from
        // each edge.
        offsetUnit = if (h > 0) h / (visibleCount + 1).toFloat() else 0f
        val w = (measuredWidth * 0.9f).toInt().coerceAtLeast(1)
        // Slots are 80% of the spacing tall and 90% of the view wide, with each size at least 1
        // pixel.
        val sh = (offsetUnit * 0.8f).toInt().coerceAtLeast(1)
        for (tv in slotViews) {
            tv.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(sh, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /** Définit les items et le listener, et replace la roue sur le premier item, sans animation. */
    fun setItems(list: List<CharSequence>, l: ((CharSequence, Int) -> Unit)?) {
        animator?.cancel()
        items = list
        selectedIndex = 0
        listener = l
        // Offsets return to -3..3 with no animation, and the list starts at index 0. A running
        // animator is cancelled first.
        for (s in 0 until slotCount) {
            val off = (s - centerSlot).toFloat()
            slotOffsets[s] = off
            slotItemIndex[s] = wrapIndex(selectedIndex + off.roundToInt())
        }
        requestLayout()
    }

    /** Place la roue sur l'item donné, sans animation. */
    fun setSelectedIndex(index: Int) {
        animator?.cancel()
        selectedIndex = wrapIndex(index)
        for (s in 0 until slotCount) {
            val off = (s - centerSlot).toFloat()
            slotOffsets[s] = off
            slotItemIndex[s] = wrapIndex(selectedIndex + off.roundToInt())
        }
        requestLayout()
    }

    /**
     * Wraps a Function2 that may return any type into the Unit-returning listener that setItems
     * expects.
     */
    companion object {
        /** Forme statique de setItems, telle que les écrans de menu l'appellent. */
        @JvmStatic
        fun setItems(view: WheelMenuView, items: List<CharSequence>, listener: Function2<CharSequence, Int, *>?) =
            view.setItems(items, listener?.let { l -> { item: CharSequence, index: Int -> l.invoke(item, index); Unit } })
    }
}
