package app.ui;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import app.cynovan.ActorResult;
import app.dialog.ActionRunnable;
import app.runtime.ResultHolder;

import kotlin.jvm.internal.Ref;

/**
 * Confirm keys on an actor row. Holding the key for 2000 ms runs the adapter's long-press action
 * (ActionRunnable 20: the actor's option menu); a shorter press clicks the row.
 */
public final class LongPressKeyListener implements View.OnKeyListener {
    public final Ref.LongRef pressStart;
    public final ResultHolder pending;
    public final Handler handler;
    public final MultiTypeAdapter adapter;
    public final ActorResult actor;

    public LongPressKeyListener(Ref.LongRef pressStart, ResultHolder pending, Handler handler, MultiTypeAdapter adapter, ActorResult actor) {
        this.pressStart = pressStart;
        this.pending = pending;
        this.handler = handler;
        this.adapter = adapter;
        this.actor = actor;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only DPAD_CENTER 23, ENTER 66 and NUMPAD_ENTER 160 are handled.
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
            return false;
        }
        switch (event.getAction()) {
            case 0: {
                // Only the first down arms the long press; auto-repeat downs are consumed.
                if (event.getRepeatCount() == 0) {
                    cancelPending();
                    this.pressStart.element = System.currentTimeMillis();
                    Runnable longPress = new ActionRunnable(this.adapter, 20, this.actor);
                    this.pending.value = longPress;
                    this.handler.postDelayed(longPress, 2000L);
                }
                return true;
            }
            case 1: {
                boolean longPress = System.currentTimeMillis() - this.pressStart.element >= 2000L;
                cancelPending();
                if (!longPress) {
                    view.performClick();
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** Removes a long-press action that has not run yet. */
    public final void cancelPending() {
        Runnable runnable = (Runnable) this.pending.value;
        if (runnable != null) {
            this.handler.removeCallbacks(runnable);
        }
        this.pending.value = null;
    }
}
