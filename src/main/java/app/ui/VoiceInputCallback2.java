/*
 * Function1 that feeds voice input into SeriesSearchActivity's virtualKeyboard, with $arity
 * deciding what the argument is. With 0, a recognised String is inserted. With 1, a Boolean sets
 * the keyboard's listening state. With any other value, a partial String goes to setVoicePartial.
 * invoke routes the two String modes through onVoiceText, which switches on $arity again. Every
 * path needs virtualKeyboard to be initialised.
 */
package app.ui;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import app.shared.StreamHelpers;
import kotlin.Unit;

import com.ixvevel.cerystreamv2.SeriesSearchActivity;
import com.ixvevel.cerystreamv2.VirtualKeyboardView;

public final class VoiceInputCallback2 extends Lambda implements Function1 {
    public final int $arity;
    public final SeriesSearchActivity this$0;

    public VoiceInputCallback2(SeriesSearchActivity seriesSearchActivity, int i) {
        super(1);
        this.$arity = i;
        this.this$0 = seriesSearchActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.$arity) {
            case 0:
                onVoiceText((String) obj);
                return unit;
            case 1:
                // A null or non-Boolean argument fails here, in the cast or unboxing, before the
                // keyboard is checked.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                VirtualKeyboardView virtualKeyboardView = this.this$0.virtualKeyboard;
                if (virtualKeyboardView != null) {
                    virtualKeyboardView.setListening(booleanValue);
                    return unit;
                }
                StreamHelpers.throwUninitialized("virtualKeyboard");
                throw null;
            default:
                onVoiceText((String) obj);
                return unit;
        }
    }

    /**
     * Called with $arity 1, this takes the default branch, so the text goes to setVoicePartial.
     */
    public final void onVoiceText(String str) {
        switch (this.$arity) {
            case 0:
                StreamHelpers.checkParameterNotNull(str, "text");
                VirtualKeyboardView virtualKeyboardView = this.this$0.virtualKeyboard;
                if (virtualKeyboardView != null) {
                    virtualKeyboardView.insertRecognized(str);
                    return;
                } else {
                    // If throwUninitialized returns, throw null still raises a
                    // NullPointerException, so this branch always ends in an exception.
                    StreamHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
            default:
                StreamHelpers.checkParameterNotNull(str, "partial");
                VirtualKeyboardView virtualKeyboardView2 = this.this$0.virtualKeyboard;
                if (virtualKeyboardView2 != null) {
                    virtualKeyboardView2.setVoicePartial(str);
                    return;
                } else {
                    StreamHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
        }
    }
}
