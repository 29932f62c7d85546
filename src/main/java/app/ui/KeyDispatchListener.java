/*
 * One View.OnKeyListener serves five key handlers, with target and payload cast according to mode.
 * Mode 0 forwards the key to FilmCardBinder.onKeyEvent when the HolderAction stored in a
 * ResultHolder matches the item view. Modes 1 and 2 move D-pad focus inside a LocationFragment and
 * scroll to the newly focused view. Mode 3 passes a channel to a MultiTypeAdapter's listener on
 * select, and other modes handle the select key of a VirtualKeyboardView. A target or payload of
 * the wrong type for the mode fails with ClassCastException when a key arrives. Returning true
 * consumes the key; returning false lets dispatch continue.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.cynovan.LiveTvChannel;
import kotlin.jvm.functions.Function0;
import app.runtime.ResultHolder;
import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.VirtualKeyboardView;

public final class KeyDispatchListener implements View.OnKeyListener {
    public final int mode;
    /**
     * By mode, this is a ResultHolder, EditText, Button, MultiTypeAdapter or VirtualKeyboardView.
     */
    public final Object target;
    /**
     * By mode, this is a View, LocationFragment, LocationFragment, LiveTvChannel or Function0.
     */
    public final Object payload;

    public KeyDispatchListener(Object target, int mode, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (mode){
            case 0:{
                ResultHolder holder = (ResultHolder) target;
                View itemView = (View) payload;
                StreamHelpers.checkParameterNotNull(holder, "$holder");
                StreamHelpers.checkParameterNotNull(itemView, "$itemView");

                    // holder.value is read when the key arrives, so it may be filled in after this
                    // listener is attached; a value still unset fails here.
                    HolderAction delayedClickGuard = (HolderAction) holder.value;
                    if (delayedClickGuard == null) {
                        StreamHelpers.throwUninitialized("holder");
                        throw null;
                    }

                    // Only keys on the view the guard matches are forwarded; any other view
                    // returns false.
                    if (delayedClickGuard.matchesTag(itemView)) {
                        FilmCardBinder binder = FilmCardBinder.instance;
                        // This reads holder.value again for the call, so it uses whatever
                        // HolderAction the holder has now.
                        HolderAction cache = (HolderAction) holder.value;
                        if (cache == null) {
                            StreamHelpers.throwUninitialized("holder");
                            throw null;
                        }

                        StreamHelpers.checkNotNull(event);

                    return (boolean) FilmCardBinder.onKeyEvent(cache, event);

                }
                return false;
            }



            case 1: {
                EditText qInput = (EditText) target;
                LocationFragment fragment = (LocationFragment) payload;
                StreamHelpers.checkParameterNotNull(fragment, "this$0");

                // The listener acts on the press, not the release, so one D-pad tap moves focus
                // once; key-up events fall through with false.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    boolean result = qInput.requestFocus();
                    if (result) {
                        // Scrolling happens only when focus actually moved. The focus result is
                        // returned, so a refused move leaves the key unconsumed.
                        fragment.scrollToView(qInput);
                    }
                    return result;
                }
                return false;
            }



            case 2: {

                    Button rBtn = (Button) target;
                    LocationFragment fragment = (LocationFragment) payload;
                    StreamHelpers.checkParameterNotNull(fragment, "this$0");

                    // Only D-pad up on press is handled, and it is consumed even if requestFocus
                    // fails.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            rBtn.requestFocus();
                            fragment.scrollToView(rBtn);
                            return true;
                        }
                    }
                    return false;

            }
            case 3: {
                MultiTypeAdapter adapter = (MultiTypeAdapter) target;
                LiveTvChannel channel = (LiveTvChannel) payload;
                StreamHelpers.checkParameterNotNull(adapter, "this$0");
                StreamHelpers.checkParameterNotNull(channel, "$channel");


                // Centre and Enter presses select the channel and are consumed; other keys and
                // releases pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {

                    adapter.listener.invoke(channel);


                    return true;
                }
                return false;
            }
            default:{
                VirtualKeyboardView virtualKeyboardView = (VirtualKeyboardView) target;
                Function0 onClick = (Function0) payload;

                StreamHelpers.checkParameterNotNull(virtualKeyboardView, "this$0");
                StreamHelpers.checkParameterNotNull(onClick, "$onClick");

                // Numpad Enter also counts as select here, unlike in mode 3.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {

                    // While voice listening is active, a select key ends listening instead of
                    // running onClick. With no listener set, the key is still consumed and does
                    // nothing else.
                    if (virtualKeyboardView.getListening()) {
                        KeyboardListener searchInputListener2 = virtualKeyboardView.listener;
                        if (searchInputListener2 != null) {
                            ((KeyboardCallbacks) searchInputListener2).finishListening();
                        }
                    } else {
                        onClick.invoke();
                    }
                    return true;
                }
                return false;
            }
        }
    }
}
