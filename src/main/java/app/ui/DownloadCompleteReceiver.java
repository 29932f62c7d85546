/*
 * Handles download-complete broadcasts. It logs the broadcast id next to the id that ApkDownloader
 * expects, and passes the download to ApkDownloader.checkDownloadStatus only when the two ids are
 * equal.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Context applicationContext;
        if (context != null) {
            applicationContext = context.getApplicationContext();
        } else {
            applicationContext = null;
        }
        // A null context leaves applicationContext null, so the broadcast is dropped without
        // logging anything.
        if (applicationContext == null) {
            return;
        }
        if (intent != null) {
            // A broadcast without the extra yields -1, which passes the check below only if
            // getDownloadId also returns -1.
            long longExtra = intent.getLongExtra("extra_download_id", -1L);
            boolean registered = ApkDownloader.receiverRegistered;
            long downloadId = ApkDownloader.getDownloadId(applicationContext);
            AppUtils companion = RemoteLogger.Companion;
            companion.getLogger(applicationContext).log("INFO", "Download", "Broadcast complete: id=" + longExtra + ", expected=" + downloadId, null);
            if (longExtra == downloadId) {
                ApkDownloader.checkDownloadStatus(applicationContext, longExtra);
            }
        }
    }
}
