/*
 * Key listener that turns a key-down of D-pad center or Enter into a click on the stored button
 * and consumes the event, while key-ups and all other keys return false and pass on.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

/** D-PAD Enter triggers the same click target as a normal click. */
public final class ClickOnEnterListener implements android.view.View.OnKeyListener {
    public final Button button;
    public final int mode;

    public ClickOnEnterListener(Button button, int mode) {
        this.button = button;
        this.mode = mode;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Both mode branches run the same test and the same click.
        switch (mode) {
            case 0:
                if ((event.getAction() != KeyEvent.ACTION_DOWN) || ((keyCode != KeyEvent.KEYCODE_DPAD_CENTER) && (keyCode != KeyEvent.KEYCODE_ENTER))) {
                    return false;
                }
                button.performClick();
                return true;
            default:
                if ((event.getAction() != KeyEvent.ACTION_DOWN) || ((keyCode != KeyEvent.KEYCODE_DPAD_CENTER) && (keyCode != KeyEvent.KEYCODE_ENTER))) {
                    return false;
                }
                button.performClick();
                return true;
        }
    }
}
