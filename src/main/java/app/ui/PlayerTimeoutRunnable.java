/*
 * Scheduled hide action for the player screen: mode 0 hides the auto-next prompt, mode 1 hides the
 * controls and any other mode hides the seek popup. The last two pass a reason string to the
 * activity.
 */
package app.ui;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.PlayerActivity;

public final class PlayerTimeoutRunnable implements Runnable {
    /**
     * The mode decides which element run() hides.
     */
    public final int mode;
    public final PlayerActivity activity;

    public PlayerTimeoutRunnable(PlayerActivity playerActivity, int mode) {
        this.mode = mode;
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                PlayerActivity this$0 = this.activity;
                StreamHelpers.checkParameterNotNull(this$0, "this$0");
                this$0.hideAutoNext();
                break;
            case 1:
                PlayerActivity playerActivity = this.activity;
                StreamHelpers.checkParameterNotNull(playerActivity, "this$0");
                // The string only describes the timeout; the delay itself is set by whoever posts
                // this runnable.
                playerActivity.hideControls("auto timeout 20s");
                break;
            default:
                PlayerActivity playerActivity2 = this.activity;
                StreamHelpers.checkParameterNotNull(playerActivity2, "this$0");
                playerActivity2.hideSeekPopup("auto timeout 5s");
                break;
        }
    }
}
