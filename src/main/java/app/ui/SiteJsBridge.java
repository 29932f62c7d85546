package app.ui;

import android.webkit.JavascriptInterface;

import app.shared.ExceptionHelpers;
import com.ixvevel.cerystreamv2.CeryStreamSiteActivity;

/* Pont JavaScript exposé au WebView via @JavascriptInterface. */
public final class SiteJsBridge {
    public final CeryStreamSiteActivity activity;

    public SiteJsBridge(CeryStreamSiteActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void downloadApk(String url) {
        ExceptionHelpers.checkParameterNotNull(url, "url");
        CeryStreamSiteActivity activity = this.activity;
        RemoteLogger remoteLogger = activity.logger;
        if (remoteLogger == null) {
            ExceptionHelpers.throwUninitialized("logger");
            throw null;
        }
        remoteLogger.log("INFO", "Site", "JS downloadApk raw=" + url, null);
        activity.runOnUiThread(new CeryStreamSiteTask(activity, url, 1));
    }

    @JavascriptInterface
    public final void logJs(String message) {
        ExceptionHelpers.checkParameterNotNull(message, "message");
        RemoteLogger remoteLogger = activity.logger;
        if (remoteLogger == null) {
            ExceptionHelpers.throwUninitialized("logger");
            throw null;
        }
        remoteLogger.log("INFO", "SiteJS", message, null);
    }

    @JavascriptInterface
    public final void scrollToAnchor(String anchorId) {
        ExceptionHelpers.checkParameterNotNull(anchorId, "anchorId");
        CeryStreamSiteActivity activity = this.activity;
        RemoteLogger remoteLogger = activity.logger;
        if (remoteLogger == null) {
            ExceptionHelpers.throwUninitialized("logger");
            throw null;
        }
        remoteLogger.log("INFO", "Site", "JS scrollToAnchor=" + anchorId, null);
        activity.runOnUiThread(new CeryStreamSiteTask(activity, anchorId, 2));
    }
}
