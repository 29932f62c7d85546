/*
 * Logs each focus change of the view it is attached to, at INFO under a fixed tag, through the
 * activity's logger. For example, the message is "WebView focus=true" when focus is gained.
 */
package app.ui;

import android.view.View;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.YoutubeActivity;

import java.util.List;

public final class YoutubeFocusListener implements View.OnFocusChangeListener {
    public final YoutubeActivity activity;

    public YoutubeFocusListener(YoutubeActivity youtubeActivity) {
        this.activity = youtubeActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        List list = YoutubeActivity.allowedDomains;
        YoutubeActivity youtubeActivity = this.activity;
        StreamHelpers.checkParameterNotNull(youtubeActivity, "this$0");
        RemoteLogger remoteLogger = youtubeActivity.logger;
        // The logger is read on each change, and a null one ends the call with an exception before
        // anything is logged.
        if (remoteLogger == null) {
            StreamHelpers.throwUninitialized("logger");
            throw null;
        }
        String message = "WebView focus=" + z;
        AppUtils companion = RemoteLogger.companion;
        remoteLogger.log("INFO", "Youtube", message, null);
    }
}
