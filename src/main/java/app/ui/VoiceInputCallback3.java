/*
 * Forwards voice-recognition events from MangaSearchActivity to its virtualKeyboard. invoke
 * dispatches on mode: 0 sends recognized text to insertRecognized, 1 sends a Boolean to
 * setListening, and any other mode sends partial text to setVoicePartial. The payload type must
 * match the mode; for example, a String given to mode 1 fails the Boolean cast.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;

import com.ixvevel.cerystreamv2.MangaSearchActivity;
import com.ixvevel.cerystreamv2.VirtualKeyboardView;

public final class VoiceInputCallback3 extends Lambda implements Function1 {
    public final int mode;
    public final MangaSearchActivity activity;

    public VoiceInputCallback3(MangaSearchActivity activity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0:
                invoke((String) obj);
                return Unit.INSTANCE;
            case 1:
                invoke(((Boolean) obj).booleanValue());
                return Unit.INSTANCE;
            default:
                invoke((String) obj);
                return Unit.INSTANCE;
        }
    }

    public void invoke(String text) {
        switch (mode){
            case 0:{
                StreamHelpers.checkParameterNotNull(text, "text");
                // virtualKeyboard is read at call time, so a keyboard not yet assigned fails
                // through throwUninitialized.
                VirtualKeyboardView vk = activity.virtualKeyboard;
                if (vk == null) {
                    StreamHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
                vk.insertRecognized(text);
                break;
            }

            default:
                // Any mode other than 0 and 1 reaches this branch, and its text is reported as
                // partial.
                StreamHelpers.checkParameterNotNull(text, "partial");
                VirtualKeyboardView vk2 = activity.virtualKeyboard;
                if (vk2 == null) {
                    StreamHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
                vk2.setVoicePartial(text);
        }
    }


    /**
     * Only mode 1 reaches this overload through invoke(Object), and it does not check mode itself.
     */
    public void invoke(boolean listening) {
        VirtualKeyboardView virtualKeyboardView = activity.virtualKeyboard;
        if (virtualKeyboardView == null) {
            StreamHelpers.throwUninitialized("virtualKeyboard");
            throw null;
        }
        virtualKeyboardView.setListening(listening);
    }
}
