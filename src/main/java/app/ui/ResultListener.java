/*
 * Callback contract in which results arrive per quality and audio, followed by onFinished.
 */
package app.ui;

import java.util.List;

public interface ResultListener {
    void onResults(String quality, String audio, List sources);
    void onFinished();
}
