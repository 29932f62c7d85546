/*
 * One-argument Kotlin function object that forwards speech-recognition events to the activity's
 * VirtualKeyboardView. Mode 0 passes final text to insertRecognized, mode 1 passes a Boolean to
 * setListening, and any other mode passes partial text to setVoicePartial. invoke casts its
 * argument according to mode, so the caller must supply a String for every mode except 1 and a
 * Boolean for mode 1.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;
import com.ixvevel.cerystreamv2.SagaSearchActivity;
import com.ixvevel.cerystreamv2.VirtualKeyboardView;

// Relaie la reconnaissance vocale (texte, texte partiel, écoute) vers le clavier virtuel.
public final class VoiceInputCallback extends Lambda implements Function1 {
    public final SagaSearchActivity activity;
    public final int mode;

    public VoiceInputCallback(SagaSearchActivity activity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Serves invoke's two text modes: mode 0 inserts the text, and every other mode that reaches
     * here shows it as partial, since mode 1 never calls this method.
     */
    public final void applyVoiceText(String str) {
        switch (this.mode) {
            case 0:
                StreamHelpers.checkParameterNotNull(str, "text");
                // The keyboard is read from the activity on each call, not captured, so it must be
                // set before the first recognition event.
                VirtualKeyboardView virtualKeyboardView = this.activity.virtualKeyboard;
                if (virtualKeyboardView != null) {
                    virtualKeyboardView.insertRecognized(str);
                    return;
                } else {
                    StreamHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
            default:
                StreamHelpers.checkParameterNotNull(str, "partial");
                VirtualKeyboardView virtualKeyboardView2 = this.activity.virtualKeyboard;
                if (virtualKeyboardView2 != null) {
                    virtualKeyboardView2.setVoicePartial(str);
                    return;
                } else {
                    StreamHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
        }
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                // An argument of the wrong type fails with ClassCastException at this cast.
                applyVoiceText((String) obj);
                return unit;
            case 1:
                // Unboxing a null argument throws NullPointerException here.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                VirtualKeyboardView virtualKeyboardView = this.activity.virtualKeyboard;
                if (virtualKeyboardView != null) {
                    virtualKeyboardView.setListening(booleanValue);
                    return unit;
                } else {
                    StreamHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
            default:
                applyVoiceText((String) obj);
                return unit;
        }
    }
}
