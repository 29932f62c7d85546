/*
 * Handles WebView download requests on the site screen. Each request is logged with its URL, MIME
 * type, length, user agent and content disposition. Only APK downloads are passed to the
 * activity's startApkDownload, tagged download-listener. Any other download is logged as ignored
 * and dropped.
 */
package app.ui;

import android.webkit.DownloadListener;

import app.shared.StreamHelpers;
import app.text.StringUtils;

import com.ixvevel.cerystreamv2.CeryStreamSiteActivity;

public final class SiteDownloadListener implements DownloadListener {
    public final CeryStreamSiteActivity activity;

    public SiteDownloadListener(CeryStreamSiteActivity ceryStreamSiteActivity) {
        this.activity = ceryStreamSiteActivity;
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        CeryStreamSiteActivity ceryStreamSiteActivity = this.activity;
        StreamHelpers.checkParameterNotNull(ceryStreamSiteActivity, "this$0");
        RemoteLogger appLogger = ceryStreamSiteActivity.logger;
        if (appLogger == null) {
            StreamHelpers.throwUninitialized("logger");
            throw null;
        }
        StringBuilder message = TextHelpers.start("DownloadListener url=", url, " mime=", mimeType, " len=");
        message.append(contentLength);
        message.append(" ua=");
        message.append(userAgent);
        message.append(" disp=");
        message.append(contentDisposition);
        String text = message.toString();
        appLogger.log("INFO", "Site", text, null);
        // The URL must be non-null before isApkUrl. The MIME type is checked only when the URL
        // alone does not identify an APK.
        StreamHelpers.checkNotNull(url);
        if (!CeryStreamSiteActivity.isApkUrl(url)) {
            StreamHelpers.checkNotNull(mimeType);
            // A URL rejected by isApkUrl still starts a download when the MIME type ends with
            // package-archive in any case. For example, application/vnd.android.package-archive
            // passes and text/html is ignored.
            if (!StringUtils.endsWith(mimeType, "package-archive", true) && !StringUtils.endsWith(mimeType, "application/vnd.android.package-archive", true)) {
                RemoteLogger appLogger2 = ceryStreamSiteActivity.logger;
                if (appLogger2 != null) {
                    appLogger2.log("WARN", "Site", "DownloadListener ignoré (pas APK)", null);
                    return;
                } else {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
            }
        }
        ceryStreamSiteActivity.startApkDownload(url, "download-listener");
    }
}
