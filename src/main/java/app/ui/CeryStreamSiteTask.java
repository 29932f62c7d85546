/*
 * Runs one of three operations on CeryStreamSiteActivity, chosen by the action code given at
 * construction: 0 focuses the web view, 1 handles an APK download request from the JS bridge, and
 * any other value focuses an anchor. The meaning of the payload string depends on the action.
 * Because it touches views and shows a Toast, it has to run on a thread where that is allowed,
 * such as the main thread.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.ixvevel.cerystreamv2.CeryStreamSiteActivity;

public final class CeryStreamSiteTask implements Runnable {
    public final int action;
    public final CeryStreamSiteActivity activity;
    public final String payload;

    public CeryStreamSiteTask(final CeryStreamSiteActivity activity, final String payload, final int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        final int action = this.action;
        final String payload = this.payload;
        final CeryStreamSiteActivity activity = this.activity;
        switch (action) {
            case 0: {
                // payload is the reason for the focus request
                if (!activity.focusSuspended) {
                    final View webView = activity.webView;
                    webView.requestFocus();
                    final RemoteLogger logger = activity.logger;
                    logger.log("INFO", "Site", "requestFocus(" + payload + ")", null);
                }
                return;
            }
            case 1: {
                // payload is the url requested by the JS bridge
                try {
                    // A URL that isApkUrl rejects is not dropped. It goes through
                    // resolveNavigationUrl and is opened as ordinary navigation tagged
                    // js-download-as-nav.
                    if (!CeryStreamSiteActivity.isApkUrl(payload)) {
                        final RemoteLogger logger = activity.logger;
                        final String message = "JS downloadApk REFUS (pas .apk) \u2192 navigate \u00e0 la place url=".concat(payload);
                        logger.log("WARN", "Site", message, null);
                        activity.navigate("js-download-as-nav", CeryStreamSiteActivity.resolveNavigationUrl(activity, payload));
                    } else {
                        activity.downloadApk(payload, "js-bridge");
                    }
                } catch (Exception e) {
                    final RemoteLogger logger = activity.logger;
                    logger.log("ERROR", "Site", "JS downloadApk crash: " + e.getMessage(), e);
                    Toast.makeText(activity, "Erreur t\u00e9l\u00e9chargement", Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {
                // payload is the id of the anchor to focus
                activity.focusAnchor(payload);
                return;
            }
        }
    }
}
