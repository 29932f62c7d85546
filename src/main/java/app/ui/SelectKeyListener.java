/*
 * Key listener that dismisses a flash view when a confirm key is released. It calls
 * ShareUi.removeFlashView with the stored activity, focus view, restoreFocus flag and root, then
 * consumes the event.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.shared.StreamHelpers;

public final class SelectKeyListener implements View.OnKeyListener {
    public final AppCompatActivity activity;
    public final boolean restoreFocus;
    public final ViewGroup root;
    public final View focusView;

    public SelectKeyListener(AppCompatActivity activity, View view, boolean restoreFocus, ViewGroup viewGroup) {
        this.activity = activity;
        this.focusView = view;
        this.restoreFocus = restoreFocus;
        this.root = viewGroup;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        AppCompatActivity appCompatActivity = this.activity;
        StreamHelpers.checkParameterNotNull(appCompatActivity, "$activity");
        ViewGroup viewGroup = this.root;
        StreamHelpers.checkParameterNotNull(viewGroup, "$root");
        StreamHelpers.checkParameterNotNull(keyEvent, "event");
        // Confirm keys (DPAD center, enter, gamepad A) on release
        if (keyEvent.getAction() != KeyEvent.ACTION_UP || (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_BUTTON_A)) {
            // Returning false lets the view and activity handle key downs and all other keys as
            // usual, including the confirm key's own down event. Only the release acts, so a held
            // key fires once.
            return false;
        }
        // The trailing true is passed through to removeFlashView unchanged. The event is then
        // reported as consumed, so no other handler also acts on the same confirm.
        ShareUi.removeFlashView(appCompatActivity, this.focusView, this.restoreFocus, viewGroup, true);
        return true;
    }
}
