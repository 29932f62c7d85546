package app.ui;

import com.ixvevel.cerystreamv2.SearchActivity;
import com.ixvevel.cerystreamv2.VirtualKeyboardView;

/**
 * Routes voice-input events to the search screen's virtual keyboard. Mode 0 takes final text, mode
 * 1 takes a Boolean listening state, and any other mode takes partial text. The argument is cast
 * by mode, so a mismatched type throws.
 */
public final class VoiceKeyboardCallback extends g2.i_2 implements f2.l_2 {

    public final int mode;
    public final SearchActivity searchActivity;

    public VoiceKeyboardCallback(SearchActivity searchActivity, int i) {
        super(1);
        this.mode = i;
        this.searchActivity = searchActivity;
    }

    /**
     * Mode 0 inserts recognized text. Every other mode that reaches here, never 1, only updates
     * the partial preview. Any call made while virtualKeyboard is unset ends in an exception.
     */
    public final void dispatchText(String str) {
        switch (this.mode) {
            case 0:
                t1.f_2.F(str, "text");
                VirtualKeyboardView virtualKeyboardView = this.searchActivity.virtualKeyboard;
                if (virtualKeyboardView != null) {
                    virtualKeyboardView.insertRecognized(str);
                    return;
                } else {
                    t1.f_2.T1("virtualKeyboard");
                    throw null;
                }
            default:
                t1.f_2.F(str, "partial");
                VirtualKeyboardView virtualKeyboardView2 = this.searchActivity.virtualKeyboard;
                if (virtualKeyboardView2 != null) {
                    virtualKeyboardView2.setVoicePartial(str);
                    return;
                } else {
                    t1.f_2.T1("virtualKeyboard");
                    throw null;
                }
        }
    }

    @Override
    public final Object invoke(Object obj) {
        t1.h_2 unit = t1.h_2.a;
        switch (this.mode) {
            case 0:
                dispatchText((String) obj);
                return unit;
            case 1:
                // Unboxing a null argument throws NullPointerException.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                VirtualKeyboardView virtualKeyboardView = this.searchActivity.virtualKeyboard;
                if (virtualKeyboardView != null) {
                    virtualKeyboardView.setListening(booleanValue);
                    return unit;
                }
                t1.f_2.T1("virtualKeyboard");
                throw null;
            default:
                dispatchText((String) obj);
                return unit;
        }
    }
}
