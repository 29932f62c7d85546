/*
 * Relays voice-input events from the torrent search screen to its virtual keyboard, with the same
 * structure as the actor version. The event kind is fixed per instance at construction. invoke
 * sends the Boolean listening flag straight to setListening, and hands strings to handleText,
 * which calls insertRecognized for final text or setVoicePartial for partial text. Each path
 * throws if virtualKeyboard on the activity has not been assigned yet.
 */
package app.ui;

import com.ixvevel.cerystreamv2.TorrentSearchActivity;
import com.ixvevel.cerystreamv2.VirtualKeyboardView;

public final class TorrentSearchTextCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    // 0: recognized text, 1: listening state, other: partial voice text
    public final int kind;
    public final TorrentSearchActivity activity;

    public TorrentSearchTextCallback(TorrentSearchActivity torrentSearchActivity, int i2) {
        // Arity 1, as Function1 requires.
        super(1);
        this.kind = i2;
        this.activity = torrentSearchActivity;
    }

    /**
     * invoke reaches this only for kind 0 and for kinds other than 1. Every kind except 0 falls
     * into the default, partial-text branch.
     */
    public final void handleText(String str) {
        int kind = this.kind;
        TorrentSearchActivity torrentSearchActivity = this.activity;
        switch (kind) {
            case 0: {
                app.shared.StreamHelpers.checkParameterNotNull(str, "text");
                VirtualKeyboardView virtualKeyboardView = torrentSearchActivity.virtualKeyboard;
                if (virtualKeyboardView == null) {
                    app.shared.StreamHelpers.throwUninitialized("virtualKeyboard");
                    // throw null guarantees the method stops here even if the helper returns, so
                    // the keyboard call is never made on null.
                    throw null;
                }
                virtualKeyboardView.insertRecognized(str);
                return;
            }
            default: {
                app.shared.StreamHelpers.checkParameterNotNull(str, "partial");
                VirtualKeyboardView virtualKeyboardView = torrentSearchActivity.virtualKeyboard;
                if (virtualKeyboardView == null) {
                    app.shared.StreamHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
                virtualKeyboardView.setVoicePartial(str);
                return;
            }
        }
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                // The cast to String throws a ClassCastException for any other argument type.
                handleText((String) obj);
                return unit;
            case 1: {
                // Unboxing a null argument throws a NullPointerException, and a non-Boolean
                // argument throws a ClassCastException.
                boolean listening = (Boolean) obj;
                VirtualKeyboardView virtualKeyboardView = this.activity.virtualKeyboard;
                if (virtualKeyboardView == null) {
                    app.shared.StreamHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
                virtualKeyboardView.setListening(listening);
                return unit;
            }
            default:
                handleText((String) obj);
                return unit;
        }
    }
}
