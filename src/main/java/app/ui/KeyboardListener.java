package app.ui;

import com.ixvevel.cerystreamv2.VirtualKeyboardView;

/**
 * What the on-screen keyboard asks of its search screen: end the current voice capture, or
 * start/stop it from the microphone key.
 */
public interface KeyboardListener extends VirtualKeyboardView.Listener {
    void finishListening();

    void toggle();

    /** OK, Done and Cancel on the keyboard end the current capture. */
    @Override
    default void onVoiceStopRequested() {
        finishListening();
    }
}
