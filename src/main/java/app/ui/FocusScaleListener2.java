/*
 * Animates a view on focus change, scaling it to focusedScale when focused and back to 1 when not,
 * over durationMs. It can also switch a TextView's text size between two values. An optional
 * callback then receives the view and the new focus state.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.functions.Function2;
import app.shared.StreamHelpers;

public final class FocusScaleListener2 implements View.OnFocusChangeListener {
    public final boolean animateText;
    public final Function2 callback;
    public final long durationMs;
    public final float focusedScale;
    public final float focusedTextSize;
    public final float unfocusedTextSize;

    public FocusScaleListener2(float focusedScale, long durationMs, boolean animateText, float unfocusedTextSize, float focusedTextSize, Function2 callback) {
        this.focusedScale = focusedScale;
        this.durationMs = durationMs;
        this.animateText = animateText;
        this.unfocusedTextSize = unfocusedTextSize;
        this.focusedTextSize = focusedTextSize;
        this.callback = callback;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        StreamHelpers.checkNotNull(view);
        float scale = hasFocus ? this.focusedScale : 1.0f;
        view.animate().scaleX(scale).scaleY(scale).setDuration(this.durationMs).start();
        if (this.animateText && (view instanceof TextView)) {
            // The size changes only when animateText is set, the view is a TextView and
            // unfocusedTextSize is positive. Unit 2 is TypedValue.COMPLEX_UNIT_SP, so both sizes
            // are in sp. A value of 0, for example, turns the size swap off while scaling still
            // runs.
            if (this.unfocusedTextSize > 0.0f) {
                ((TextView) view).setTextSize(2, hasFocus ? this.focusedTextSize : this.unfocusedTextSize);
            }
        }
        Function2 logger2 = this.callback;
        if (logger2 != null) {
            logger2.invoke(view, hasFocus);
        }
    }
}
