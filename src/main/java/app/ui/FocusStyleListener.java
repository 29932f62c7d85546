/*
 * Routes focus changes from several screens through one OnFocusChangeListener, picked by caseId,
 * with target and argument cast for each case. Case 0 cancels a pending holder action on focus
 * loss and then forwards the event to a wrapped listener. Case 1 styles and logs player control
 * focus, and any other caseId switches a sort mode when its view gains focus.
 */
package app.ui;

import android.view.View;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.PlayerActivity;

import app.runtime.ResultHolder;

public final class FocusStyleListener
implements View.OnFocusChangeListener {
    public final int caseId;
    public final Object target;
    public final Object argument;

    public FocusStyleListener(Object target, int caseId, Object argument) {
        this.caseId = caseId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int caseId = this.caseId;
        Object argument = this.argument;
        Object target = this.target;
        switch (caseId) {
            case 0: {
                ResultHolder holder = (ResultHolder) target;
                View.OnFocusChangeListener listener = (View.OnFocusChangeListener) argument;
                StreamHelpers.checkParameterNotNull(holder, "$holder");
                // Only focus loss cancels, and an unset holder value throws rather than being
                // ignored. The wrapped listener, when not null, sees both gains and losses, after
                // the cancel.
                if (!hasFocus) {
                    Object guard = holder.value;
                    if (guard == null) {
                        StreamHelpers.throwUninitialized("holder");
                        throw null;
                    }
                    ((HolderAction) guard).cancelPending();
                }
                if (listener != null) {
                    listener.onFocusChange(view, hasFocus);
                }
                return;
            }
            case 1: {
                PlayerActivity activity = (PlayerActivity) target;
                View button = (View) argument;
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                StreamHelpers.checkParameterNotNull(button, "$btn");
                // Gaining focus restarts the hide timer for the player controls and logs which
                // control got focus, together with the session number.
                if (hasFocus) {
                    activity.scheduleHideControls();
                    RemoteLogger logger = activity.logger;
                    if (logger == null) {
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                    int sessionId = activity.sessionId;
                    StreamHelpers.checkNotNull(view);
                    String message = TextHelpers.concatIntStrings("SESSION #", sessionId, " Focus contr\u00f4le: ", PlayerActivity.controlName(view));
                    logger.log("INFO", "Player", message, null);
                }
                // A focused button grows to 115% and shrinks back to normal size on focus loss,
                // each over 150 ms.
                float scale = hasFocus ? 1.15f : 1.0f;
                button.animate().scaleX(scale).scaleY(scale).setDuration(150L).start();
                return;
            }
            default: {
                SortController controller = (SortController) target;
                SortMode mode = (SortMode) argument;
                StreamHelpers.checkParameterNotNull(controller, "this$0");
                StreamHelpers.checkParameterNotNull(mode, "$mode");
                // Comparing first avoids calling setSortMode again for the mode already in effect,
                // and focus loss never changes the mode.
                if (hasFocus && controller.sortMode != mode) {
                    controller.setSortMode(mode);
                }
                return;
            }
        }
    }
}
