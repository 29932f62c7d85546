/*
 * Focus listener that animates a view to 1.08 times its size over 150 ms when it gains focus and
 * back to normal scale when it loses focus; every mode behaves the same way.
 */
package app.ui;

import android.view.View;

import com.ixvevel.cerystreamv2.PlayerActivity;

public final class FocusScaleListener3 implements View.OnFocusChangeListener {
    public final int mode;

    public FocusScaleListener3(int i) {
        this.mode = i;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                float f = hasFocus ? 1.08f : 1.0f;
                v.animate().scaleX(f).scaleY(f).setDuration(150L).start();
                return;
            default:
                float f2 = hasFocus ? 1.08f : 1.0f;
                v.animate().scaleX(f2).scaleY(f2).setDuration(150L).start();
                return;
        }
    }
}
