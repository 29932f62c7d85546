/*
 * Cancel handler for PlayerActivity's resume prompt. It holds the URL and extras map the prompt
 * was raised for. On cancel it logs the event, clears the activity's prompt state and hands the
 * same URL and extras back to startPlayback.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvevel.cerystreamv2.PlayerActivity;

import app.shared.StreamHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ResumeCancelListener implements DialogInterface.OnCancelListener {
    public final PlayerActivity activity;
    public final Map<String, String> extras;
    public final String url;

    public ResumeCancelListener(PlayerActivity playerActivity, String str, LinkedHashMap<String, String> map) {
        this.activity = playerActivity;
        this.url = str;
        this.extras = map;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        PlayerActivity playerActivity = this.activity;
        StreamHelpers.checkParameterNotNull(playerActivity, "this$0");
        String str = this.url;
        StreamHelpers.checkParameterNotNull(str, "$url");
        RemoteLogger remoteLogger = playerActivity.logger;
        // The logger must be initialised. Otherwise this ends in an exception before the flags are
        // reset or playback starts.
        if (remoteLogger == null) {
            StreamHelpers.throwUninitialized("logger");
            throw null;
        }
        remoteLogger.log("INFO", "Player", "Resume dialog cancelled", null);
        // Both are reset before startPlayback, so the activity no longer records an open prompt
        // when playback begins.
        playerActivity.resumeDialogShown = false;
        playerActivity.resumeDialog = null;
        // Start from the beginning when the resume prompt is dismissed.
        playerActivity.startPlayback(str, this.extras, 0L);
    }
}
