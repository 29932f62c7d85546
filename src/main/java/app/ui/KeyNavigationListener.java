/*
 * Handles key presses for several screens through one listener, whose kind picks how the three
 * untyped references are cast and used. Kind 0 adds long-press detection to an episode hoster row.
 * Kind 1 opens an actor on the film screen, and the remaining kinds move focus up and down in a
 * location fragment. onKey returns true only when it consumed the key.
 */
package app.ui;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.dialog.ActionRunnable;
import app.cynovan.ActorResult;
import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.FilmInfoActivity;

/** Generic class implementing View.OnKeyListener used by various screens */
public final class KeyNavigationListener implements View.OnKeyListener {
    /**
     * The casts happen per branch at key time, so references of the wrong type fail only when a
     * key arrives.
     */
    public final int kind;
    public final Object thirdRef;
    public final Object secondRef;
    public final Object firstRef;

    /** 0: EpisodeListAdapter */
    public KeyNavigationListener(Object adapter, Object holder2, Object item2, int kindOfListener) {
        this.kind = kindOfListener;
        this.firstRef = adapter;
        this.secondRef = holder2;
        this.thirdRef = item2;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        Object localAdapter = this.firstRef;
        Object localRef2 = this.secondRef;
        Object localRef3 = this.thirdRef;
        boolean keyHandled = false;

        switch (this.kind) {
            case 0:
                HosterRowHolder hostRowHolder2 = (HosterRowHolder) localRef2;
                WatchStatusRow watchItem = (WatchStatusRow) localRef3;
                EpisodeListAdapter epAdapter = (EpisodeListAdapter) localAdapter;
                StreamHelpers.checkParameterNotNull(localAdapter, "this$0");
                StreamHelpers.checkParameterNotNull(localRef2, "$holder");
                StreamHelpers.checkParameterNotNull(localRef3, "$item");
                // Only confirm keys (Enter, D-pad center, numpad Enter) are handled; any other key
                // returns false and propagates.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    int keyAction = keyEvent.getAction();
                    Handler h2 = hostRowHolder2.handler;
                    switch (keyAction) {
                        // On the first down (repeat count 0), the time is recorded, and when the
                        // adapter has onLongSelect, ActionRunnable 13 is posted 2000 ms later,
                        // replacing any pending one so each row queues at most one. Repeated downs
                        // are consumed without rescheduling.
                        case 0: { // ACTION_DOWN
                            if (keyEvent.getRepeatCount() == 0) {
                                hostRowHolder2.lastRunMs = System.currentTimeMillis();
                            }
                            if (keyEvent.getRepeatCount() == 0 && epAdapter.onLongSelect != null) {
                                Runnable r = hostRowHolder2.pendingRunnable;
                                if (r != null) h2.removeCallbacks(r);
                                hostRowHolder2.pendingRunnable = null;
                                h2.postDelayed(hostRowHolder2.pendingRunnable = new ActionRunnable(epAdapter, 13, watchItem), 2000L);
                            }
                            keyHandled = true;
                            break;
                        }
                        case 1: { // ACTION_UP
                            // On release, the pending action is cancelled and a press held 2000 ms
                            // or longer skips the click; down at 1000 and up at 2500 gives 1500,
                            // which clicks. Actions other than down or up return false.
                            boolean longPress = System.currentTimeMillis() - hostRowHolder2.lastRunMs >= 2000L;
                            Runnable r = hostRowHolder2.pendingRunnable;
                            if (r != null) h2.removeCallbacks(r);
                            hostRowHolder2.pendingRunnable = null;
                            if (!longPress) {
                                view.performClick();
                            }
                            keyHandled = true;
                            break;
                        }
                    }
                }
                return keyHandled;

            case 1:
                FilmInfoActivity filmActivity = (FilmInfoActivity) localAdapter;
                MultiTypeAdapter multiAdapter = (MultiTypeAdapter) localRef2;
                ActorResult actorResult = (ActorResult) localRef3;
                int MAX_ITEMS_3 = ThumbTitleViewHolder.maxItems;
                StreamHelpers.checkParameterNotNull(filmActivity, "this$0");
                StreamHelpers.checkParameterNotNull(multiAdapter, "this$1");
                StreamHelpers.checkParameterNotNull(actorResult, "$actor");
                // Only the release of a confirm key counts; downs return false. The listener runs
                // when less than 2000 ms passed since longPressStart and no actor menu is shown,
                // otherwise the release is consumed silently.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    if (System.currentTimeMillis() - filmActivity.longPressStart < 2000L && !filmActivity.actorMenuShown) {
                        multiAdapter.listener.invoke(actorResult);
                    } 
                    keyHandled = true;
                }
                return keyHandled;

            // Handles only down events: up focuses the first button, and down focuses the third
            // reference only while it is clickable; each focus change also scrolls that view into
            // view.
            case 2:
                LocationFragment fragment = (LocationFragment) localRef2;
                Button searchBtn = (Button) localRef3;
                Button searchBtn2 = (Button) localAdapter;
                StreamHelpers.checkParameterNotNull(fragment, "this$0");
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && searchBtn.isClickable()) {
                            searchBtn.requestFocus();
                            fragment.scrollToView(searchBtn);
                            keyHandled = true;
                        }
                    } else {
                        searchBtn2.requestFocus();
                        fragment.scrollToView(searchBtn2);
                        keyHandled = true;
                    }
                }
                return keyHandled;

            // Same as kind 2, but up goes to the input field and down has no clickable check.
            default:
                LocationFragment locationFragment = (LocationFragment) localRef2;
                Button searchButton = (Button) localRef3;
                EditText inputField = (EditText) localAdapter;
                StreamHelpers.checkParameterNotNull(locationFragment, "this$0");
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            searchButton.requestFocus();
                            locationFragment.scrollToView(searchButton);
                            keyHandled = true;
                        }
                    } else {
                        inputField.requestFocus();
                        locationFragment.scrollToView(inputField);
                        keyHandled = true;
                    }
                }
                return keyHandled;
        }
    }
}
