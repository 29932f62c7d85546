package app.ui;

import app.functions.ResultCallback;
import app.runtime.ArityFunction;
import app.shared.ExceptionHelpers;
import app.shared.Unit;
import com.ixvevel.cerystreamv2.SagaSearchActivity;
import com.ixvevel.cerystreamv2.VirtualKeyboardView;

// Relaie la reconnaissance vocale (texte, texte partiel, écoute) vers le clavier virtuel.
public final class VoiceInputCallback extends ArityFunction implements ResultCallback {
    public final SagaSearchActivity activity;
    public final int mode;

    public VoiceInputCallback(SagaSearchActivity activity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = activity;
    }

    public final void applyVoiceText(String str) {
        switch (this.mode) {
            case 0:
                ExceptionHelpers.checkParameterNotNull(str, "text");
                VirtualKeyboardView virtualKeyboardView = this.activity.virtualKeyboard;
                if (virtualKeyboardView != null) {
                    virtualKeyboardView.insertRecognized(str);
                    return;
                } else {
                    ExceptionHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
            default:
                ExceptionHelpers.checkParameterNotNull(str, "partial");
                VirtualKeyboardView virtualKeyboardView2 = this.activity.virtualKeyboard;
                if (virtualKeyboardView2 != null) {
                    virtualKeyboardView2.setVoicePartial(str);
                    return;
                } else {
                    ExceptionHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
        }
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                applyVoiceText((String) obj);
                return unit;
            case 1:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                VirtualKeyboardView virtualKeyboardView = this.activity.virtualKeyboard;
                if (virtualKeyboardView != null) {
                    virtualKeyboardView.setListening(booleanValue);
                    return unit;
                } else {
                    ExceptionHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
            default:
                applyVoiceText((String) obj);
                return unit;
        }
    }
}
