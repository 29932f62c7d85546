/*
 * Methods exposed to page JavaScript in the site WebView; each logs through the activity's
 * RemoteLogger, and two of them forward work to the UI thread as a CeryStreamSiteTask, with mode 1
 * for downloadApk and mode 2 for scrollToAnchor.
 */
package app.ui;

import android.webkit.JavascriptInterface;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.CeryStreamSiteActivity;

/* Pont JavaScript exposé au WebView via @JavascriptInterface. */
public final class SiteJsBridge {
    public final CeryStreamSiteActivity activity;

    public SiteJsBridge(CeryStreamSiteActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void downloadApk(String url) {
        StreamHelpers.checkParameterNotNull(url, "url");
        CeryStreamSiteActivity activity = this.activity;
        RemoteLogger remoteLogger = activity.logger;
        if (remoteLogger == null) {
            StreamHelpers.throwUninitialized("logger");
            throw null;
        }
        // The URL is logged exactly as received from the page, before any handling.
        remoteLogger.log("INFO", "Site", "JS downloadApk raw=" + url, null);
        activity.runOnUiThread(new CeryStreamSiteTask(activity, url, 1));
    }

    @JavascriptInterface
    public final void logJs(String message) {
        StreamHelpers.checkParameterNotNull(message, "message");
        RemoteLogger remoteLogger = activity.logger;
        if (remoteLogger == null) {
            StreamHelpers.throwUninitialized("logger");
            throw null;
        }
        // Only logs, so nothing here needs the UI thread.
        remoteLogger.log("INFO", "SiteJS", message, null);
    }

    @JavascriptInterface
    public final void scrollToAnchor(String anchorId) {
        StreamHelpers.checkParameterNotNull(anchorId, "anchorId");
        CeryStreamSiteActivity activity = this.activity;
        RemoteLogger remoteLogger = activity.logger;
        if (remoteLogger == null) {
            StreamHelpers.throwUninitialized("logger");
            throw null;
        }
        remoteLogger.log("INFO", "Site", "JS scrollToAnchor=" + anchorId, null);
        // Same hand-off as downloadApk, with mode 2 passed to CeryStreamSiteTask.
        activity.runOnUiThread(new CeryStreamSiteTask(activity, anchorId, 2));
    }
}
