/*
 * Forwards speech-recognition events from SearchActivity to its VirtualKeyboardView as a Kotlin
 * Function1. Mode 0 passes text to insertRecognized, mode 1 passes a Boolean to setListening, and
 * any other mode passes text to setVoicePartial. The keyboard is read from the activity at each
 * event, so it only has to be assigned before the first event arrives, not when the callback is
 * built.
 */
package app.ui;

import com.ixvevel.cerystreamv2.SearchActivity;
import com.ixvevel.cerystreamv2.VirtualKeyboardView;

public final class VoiceKeyboardCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public final int mode;
    public final SearchActivity searchActivity;

    public VoiceKeyboardCallback(SearchActivity searchActivity, int i) {
        super(1);
        this.mode = i;
        this.searchActivity = searchActivity;
    }

    /**
     * Handles the two text modes. If called directly on a mode-1 instance, it takes the default
     * branch and treats the string as partial text.
     */
    public final void dispatchText(String str) {
        switch (this.mode) {
            case 0:
                app.shared.StreamHelpers.checkParameterNotNull(str, "text");
                VirtualKeyboardView virtualKeyboardView = this.searchActivity.virtualKeyboard;
                if (virtualKeyboardView != null) {
                    virtualKeyboardView.insertRecognized(str);
                    return;
                } else {
                    // If the keyboard is unset, throwUninitialized raises an error instead of the
                    // text being dropped, and throw null stops the branch from completing
                    // normally.
                    app.shared.StreamHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
            default:
                app.shared.StreamHelpers.checkParameterNotNull(str, "partial");
                VirtualKeyboardView virtualKeyboardView2 = this.searchActivity.virtualKeyboard;
                if (virtualKeyboardView2 != null) {
                    virtualKeyboardView2.setVoicePartial(str);
                    return;
                } else {
                    app.shared.StreamHelpers.throwUninitialized("virtualKeyboard");
                    throw null;
                }
        }
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                dispatchText((String) obj);
                return unit;
            case 1:
                // Unboxing fails on a null or non-Boolean argument before the keyboard is read.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                VirtualKeyboardView virtualKeyboardView = this.searchActivity.virtualKeyboard;
                if (virtualKeyboardView != null) {
                    virtualKeyboardView.setListening(booleanValue);
                    return unit;
                }
                app.shared.StreamHelpers.throwUninitialized("virtualKeyboard");
                throw null;
            default:
                dispatchText((String) obj);
                return unit;
        }
    }
}
