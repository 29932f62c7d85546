/*
 * Handles key events for two screens, chosen by kind. On a hoster row, pressing a confirm key
 * schedules a HostersFocusRunnable two seconds later. Releasing the key cancels it and, if
 * released sooner, records the row position and calls the adapter callback with the item and a key
 * label. On the location screen, D-pad up focuses the location switch and D-pad down focuses the
 * suggestion list or the detect button, scrolling the fragment to it. The four Object fields
 * change meaning with kind and are cast accordingly.
 */
package app.ui;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.cerystreamv2.HostersActivity;
import com.ixvevel.cerystreamv2.sources.HosterResult;

/**
 * {@link View.OnKeyListener} shared by two screens: a hoster row in
 * {@code HostersActivity} (short and long presses) and the D-pad
 * navigation of {@code LocationFragment}.
 */
public final class KeyActionListener implements View.OnKeyListener {
    // Dispatch tag: 0 = hoster row, any other value = location screen D-pad.
    public final int kind;

    /**
     * Typed loosely because their meaning changes with kind. For kind 0 they hold the activity,
     * row holder, adapter and hoster item; otherwise they hold the location switch, fragment,
     * suggestion list and detect button.
     */
    public final KeyEvent.Callback target;
    public final Object holder;
    public final Object adapter;
    public final Object item;

    /**
     * kind is the last constructor parameter even though it is the first field.
     */
    public KeyActionListener(KeyEvent.Callback target, Object holder, Object adapter, Object item, int kind) {
        this.kind = kind;
        this.target = target;
        this.holder = holder;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0: {
                HostersActivity activity = (HostersActivity) target;
                HosterRowHolder holder = (HosterRowHolder) this.holder;
                HosterAdapter outer = (HosterAdapter) adapter;
                HosterResult result = (HosterResult) item;
                app.shared.StreamHelpers.checkParameterNotNull(activity, "this$0");
                app.shared.StreamHelpers.checkParameterNotNull(holder, "$holder");
                app.shared.StreamHelpers.checkParameterNotNull(outer, "this$1");
                app.shared.StreamHelpers.checkParameterNotNull(result, "$item");

                // Only confirm-style keys are handled: D-pad center, space, enter, gamepad A and
                // numpad enter. Any other key returns false, so normal focus navigation still
                // works.
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_SPACE && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_BUTTON_A && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    return false;
                }

                int action = event.getAction();
                Handler h = activity.handler;
                // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Any other action is not consumed.
                if (action != 0) {
                    if (action != 1) return false;
                    // Relâchement : un appui court sélectionne l'élément
                    boolean longPress = System.currentTimeMillis() - activity.lastDownloadTimeMillis >= 2000L;
                    Runnable pending = activity.pendingRunnable;
                    if (pending != null) {
                        // Removing the pending runnable on release keeps a short press from also
                        // running the delayed long-press action.
                        h.removeCallbacks(pending);
                    }
                    activity.pendingRunnable = null;

                    if (!longPress) {
                        int adapterPosition = holder.getBindingAdapterPosition();
                        if (adapterPosition >= 0) {
                            // A negative adapter position means the holder has none at the moment,
                            // and the saved scroll index is left unchanged.
                            activity.lastScrollIndex = adapterPosition;
                        }
                        // For example, KEYCODE_ENTER (66) produces the label key_66.
                        String labelKey = "key_" + keyCode;
                        outer.callback.invoke(result, labelKey);
                    }
                    return true;
                }

                // Appui : planifier l'action d'appui long
                if (event.getRepeatCount() == 0) {
                    Runnable prev = activity.pendingRunnable;
                    if (prev != null) {
                        h.removeCallbacks(prev);
                    }
                    activity.pendingRunnable = null;
                    // The press time read by the release branch is stored on the activity, so it
                    // is shared by all rows of that screen.
                    activity.lastDownloadTimeMillis = System.currentTimeMillis();
                    HostersFocusRunnable r = new HostersFocusRunnable(activity, 1);
                    activity.pendingRunnable = r;
                    h.postDelayed(r, 2000L);
                }
                return true;
            }
            default: {
                SwitchCompat switchLocation = (SwitchCompat) target;
                LocationFragment fragment = (LocationFragment) holder;
                RecyclerView suggestionList = (RecyclerView) adapter;
                android.widget.Button btnUpdateDetect = (android.widget.Button) item;
                app.shared.StreamHelpers.checkParameterNotNull(fragment, "this$0");
                boolean consumed = false;
                // Only ACTION_DOWN is handled; key ups and other actions return false.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Direction.UP
                    switchLocation.requestFocus();
                    View switchView = switchLocation;
                    fragment.scrollToView(switchView);
                    consumed = true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Direction.DOWN
                    if (suggestionList.getVisibility() == View.VISIBLE) {
                        MultiTypeAdapter suggestionAdapter = fragment.suggestionAdapter;
                        // Down goes to the suggestion list only when the list is visible and its
                        // adapter has at least one item; otherwise focus goes to the detect
                        // button.
                        if (suggestionAdapter != null && suggestionAdapter.getItemCount() > 0) {
                            // getChildAt(0) is null when no row view is attached yet, and in that
                            // case the list itself takes focus.
                            View firstChild = suggestionList.getChildAt(0);
                            if (firstChild != null) {
                                firstChild.requestFocus();
                            } else {
                                suggestionList.requestFocus();
                            }
                            fragment.scrollToView(firstChild != null ? (View) suggestionList : (View) suggestionList);
                            consumed = true;
                        } else {
                            btnUpdateDetect.requestFocus();
                            View btnView = btnUpdateDetect;
                            fragment.scrollToView(btnView);
                            consumed = true;
                        }
                    } else {
                        btnUpdateDetect.requestFocus();
                        View btnView = btnUpdateDetect;
                        fragment.scrollToView(btnView);
                        consumed = true;
                    }
                }
                // Keys other than up and down leave consumed false, so the default navigation
                // handles them.
                return consumed;
            }
        }
    }
}
