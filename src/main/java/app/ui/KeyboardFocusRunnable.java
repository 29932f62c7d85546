/*
 * Runnable steps that move focus inside a VirtualKeyboardView and log the outcome under the
 * VirtualKeyboard tag. Modes 0 and 1 are first attempts: they place the cursor at the end of the
 * text, mark it visible and request focus on the display or the mic key. When requestFocus returns
 * false, they post the matching retry mode (4 or 2) to that same view. Retry modes request focus
 * again and only log whether the view now has focus, without posting anything further.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.ixvevel.cerystreamv2.VirtualKeyboardView;

// Focus steps of the virtual keyboard; failed requests are retried once via post().
public final class KeyboardFocusRunnable implements Runnable {
    public final int mode;
    public final VirtualKeyboardView keyboard;

    public KeyboardFocusRunnable(VirtualKeyboardView virtualKeyboardView, int i) {
        this.mode = i;
        this.keyboard = virtualKeyboardView;
    }

    @Override
    public final void run() {
        int i = this.mode;
        VirtualKeyboardView virtualKeyboardView = this.keyboard;
        switch (i) {
            case 0:
                app.shared.StreamHelpers.checkParameterNotNull(virtualKeyboardView, "this$0");
                // The cursor always lands on the text length, so for "abc" it becomes 3, just past
                // the last character.
                virtualKeyboardView.cursor = virtualKeyboardView.getText().length() < 0 ? 0 : virtualKeyboardView.getText().length();
                virtualKeyboardView.cursorVisible = true;
                if (virtualKeyboardView.keyboardDisplay.requestFocus()) {
                    Log.d("VirtualKeyboard", "focusDisplay: OK cursor=" + virtualKeyboardView.cursor);
                    return;
                }
                virtualKeyboardView.keyboardDisplay.post(new KeyboardFocusRunnable(virtualKeyboardView, 4));
                return;
            case 1:
                app.shared.StreamHelpers.checkParameterNotNull(virtualKeyboardView, "this$0");
                virtualKeyboardView.cursor = virtualKeyboardView.getText().length();
                virtualKeyboardView.cursorVisible = true;
                // Mode 1 refreshes the display after moving the cursor, so the new position is
                // drawn before focus goes to the mic; mode 0 does no refresh.
                virtualKeyboardView.refreshDisplay();
                if (virtualKeyboardView.keyboardMic.requestFocus()) {
                    Log.d("VirtualKeyboard", "requestEntryFocus: mic focus OK");
                    return;
                }
                virtualKeyboardView.keyboardMic.post(new KeyboardFocusRunnable(virtualKeyboardView, 2));
                return;
            case 2:
                app.shared.StreamHelpers.checkParameterNotNull(virtualKeyboardView, "this$0");
                View keyboardMic = virtualKeyboardView.keyboardMic;
                keyboardMic.requestFocus();
                Log.d("VirtualKeyboard", "requestEntryFocus: mic focus retry hasFocus=" + keyboardMic.hasFocus());
                return;
            case 3:
                app.shared.StreamHelpers.checkParameterNotNull(virtualKeyboardView, "this$0");
                View keyA = virtualKeyboardView.keyA;
                keyA.requestFocus();
                // Mode 3 is the retry for the A key; no mode in this class posts it.
                Log.d("VirtualKeyboard", "focusKeyA: retry hasFocus=" + keyA.hasFocus());
                return;
            default:
                app.shared.StreamHelpers.checkParameterNotNull(virtualKeyboardView, "this$0");
                View keyboardDisplay = virtualKeyboardView.keyboardDisplay;
                keyboardDisplay.requestFocus();
                Log.d("VirtualKeyboard", "focusDisplay: retry hasFocus=" + keyboardDisplay.hasFocus());
                return;
        }
    }
}
