package app.ui;

import android.view.View;

/**
 * A reusable {@link View.OnFocusChangeListener} that:
 * <ul>
 *   <li>Scales the view up on focus (smooth animation)</li>
 *   <li>Sets elevation for shadow effect</li>
 *   <li>Delegates to a secondary listener (nullable)</li>
 *   <li>Optionally calls a callback with the view and its focus state</li>
 * </ul>
 */
public final class FocusScaleListener implements View.OnFocusChangeListener {
    public final float scaleFocused;
    public final long duration;
    public final float elevation;
    public final kotlin.jvm.functions.Function2 listener;
    public final View.OnFocusChangeListener delegate;

    public FocusScaleListener(
            float scaleFocused,
            long duration,
            float elevation,
            kotlin.jvm.functions.Function2 listener,
            View.OnFocusChangeListener delegate) {
        this.scaleFocused = scaleFocused;
        this.duration = duration;
        this.elevation = elevation;
        this.listener = listener;
        this.delegate = delegate;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The pivot is reset to the centre on each change because the size can differ after
        // layout. For example, a 200x100 view scales around (100, 50), so it grows evenly on all
        // sides.
        float cx = (float) view.getWidth() / 2.0f;
        view.setPivotX(cx);
        float cy = (float) view.getHeight() / 2.0f;
        view.setPivotY(cy);
        // Losing focus animates back to 1.0 over the same duration.
        float target = hasFocus ? this.scaleFocused : 1.0f;
        view.animate()
                .scaleX(target)
                .scaleY(target)
                .setDuration(this.duration)
                .start();
        float elevation = hasFocus ? this.elevation : 0.0f;
        view.setElevation(elevation);
        // The view's Z is elevation plus translationZ. With elevation 8, a focused view sits at Z
        // 12, and both values drop to 0 on blur.
        float translationZ = hasFocus ? this.elevation / 2.0f : 0.0f;
        view.setTranslationZ(translationZ);
        // The callback always runs before the delegate.
        if (this.listener != null) {
            this.listener.invoke(view, hasFocus);
        }
        View.OnFocusChangeListener onFocusChangeListener = this.delegate;
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }
}
