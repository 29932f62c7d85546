/*
 * Wraps an activity's window callback so that key and touch events pass through screensaver
 * handling before they reach the wrapped callback. While the pending overlay reports a dialog
 * showing, every event is consumed, and a press-down calls AmbientScreensaver.onLeave. Otherwise,
 * down events mark the user active and the event is forwarded. Key events also check a key code
 * stored for this activity in stoppedActivityPriorities.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import app.shared.StreamHelpers;
import androidx.appcompat.view.WindowCallbackWrapper;

import java.util.WeakHashMap;

public final class ActivityWindowCallback extends WindowCallbackWrapper {
    public final Activity activity;

    public ActivityWindowCallback(Window.Callback callback, Activity activity) {
        super(callback);
        this.activity = activity;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        StreamHelpers.checkParameterNotNull(keyEvent, "event");
        Handler handler = AmbientScreensaver.handler;
        ScreensaverOverlay callback = AmbientScreensaver.pendingCallback;
        boolean dialogShowing = callback != null && callback.isDialogShowing();
        Activity targetActivity = this.activity;
        // While the dialog shows, neither the press nor the release reaches the activity, and only
        // the down event triggers onLeave, so one tap leaves the screensaver once.
        if (dialogShowing) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                AmbientScreensaver.onLeave(targetActivity, keyEvent.getKeyCode());
            }
            return true;
        }
        WeakHashMap stopped = AmbientScreensaver.stoppedActivityPriorities;
        // A key code stored per activity. For a stored 23, both the down and the up of key 23 are
        // swallowed, and the up also removes the entry, so later presses of 23 go through
        // normally.
        Integer priority = (Integer) stopped.get(targetActivity);
        if (priority != null) {
            boolean isTarget = keyEvent.getKeyCode() == priority.intValue();
            // The entry is removed only on release, so the matching press-down stays swallowed as
            // well.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getKeyCode() == priority.intValue()) {
                stopped.remove(targetActivity);
            }
            if (isTarget) {
                return true;
            }
        }
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            AmbientScreensaver.markUserActive(targetActivity);
        }
        return super.dispatchKeyEvent(keyEvent);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        StreamHelpers.checkParameterNotNull(motionEvent, "event");
        Handler handler = AmbientScreensaver.handler;
        ScreensaverOverlay callback = AmbientScreensaver.pendingCallback;
        boolean dialogShowing = callback != null && callback.isDialogShowing();
        Activity targetActivity = this.activity;
        if (dialogShowing) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch has no key code, so 0 is passed in its place.
                AmbientScreensaver.onLeave(targetActivity, 0);
            }
            return true;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            AmbientScreensaver.markUserActive(targetActivity);
        }
        return super.dispatchTouchEvent(motionEvent);
    }
}
