/*
 * Handles the player's resume choice: it logs the choice and calls startPlayback with the stored
 * resume position.
 */
package app.ui;

import android.view.View;

import com.ixvevel.cerystreamv2.PlayerActivity;

import kotlin.jvm.functions.Function1;
import app.shared.StreamHelpers;

public final class ResumeClickListener implements View.OnClickListener {
    public final PlayerActivity activity;
    public final Function1 startPlayback;
    /**
     * Passed, boxed as a Long, to startPlayback on click.
     */
    public final long resumePosition;

    public ResumeClickListener(PlayerActivity playerActivity, MultiActionLambda multiActionLambda, long resumePosition) {
        this.activity = playerActivity;
        this.startPlayback = multiActionLambda;
        this.resumePosition = resumePosition;
    }

    @Override
    public void onClick(View viewInstance) {
        PlayerActivity playerActivity = this.activity;
        StreamHelpers.checkParameterNotNull(playerActivity, "this$0");
        Function1 multiActionLambda = this.startPlayback;
        StreamHelpers.checkParameterNotNull(multiActionLambda, "$startPlayback");
        RemoteLogger remoteLogger = playerActivity.logger;
        // The logger must be initialized; otherwise the click throws before playback starts.
        if (remoteLogger != null) {
            String msg = "User chose resume";
            remoteLogger.log("INFO", "Player", msg, null);
            multiActionLambda.invoke(this.resumePosition);
        } else {
            StreamHelpers.throwUninitialized("logger");
            throw null;
        }
    }
}
