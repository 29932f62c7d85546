package app.ui;

/**
 * What the on-screen keyboard asks of its search screen: end the current voice capture, or
 * start/stop it from the microphone key.
 */
public interface KeyboardListener {
    void finishListening();

    void toggle();
}
