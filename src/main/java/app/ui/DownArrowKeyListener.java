/*
 * Returns true only for the press of key code 20 (KEYCODE_DPAD_DOWN). Its release and all other
 * keys pass on to the view.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

public final class DownArrowKeyListener implements View.OnKeyListener {
    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Consume D-pad down presses.
        return keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == 20;
    }
}
