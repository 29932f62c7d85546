package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.ixvevel.cerystreamv2.VirtualKeyboardView;

/**
 * Key listener of the virtual keyboard's display (mode 1) and mic key (mode 0). While voice input
 * listens, OK on either one ends the listening (VirtualKeyboardView.onHardwareKey). Otherwise the
 * key keeps its normal handling, so OK on the mic reaches its click listener.
 */
public final class ViewKeyListener implements View.OnKeyListener {
    public final VirtualKeyboardView keyboard;
    public final int mode;

    public ViewKeyListener(VirtualKeyboardView keyboard, int mode) {
        this.keyboard = keyboard;
        this.mode = mode;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        return this.keyboard.onHardwareKey(keyCode, event);
    }
}
