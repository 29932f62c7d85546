package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.ixvevel.cerystreamv2.SettingsActivity;

/**
 * Key listener of a settings menu row. SettingsActivity.dispatchKeyEvent already handles the menu
 * keys (RIGHT opens the section, BACK closes the screen) and OK reaches the row's click listener,
 * so every key is left to that handling.
 */
public final class SettingsKeyListener implements View.OnKeyListener {
    public final SettingsActivity activity;
    public final int mode;

    public SettingsKeyListener(SettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        return false;
    }
}
