/*
 * Polls the status of an APK download by reposting itself on ApkDownloader.mainHandler every 500
 * ms. It stops after 120 checks, roughly one minute, or as soon as no download id is current.
 */
package app.ui;

import android.content.Context;

import app.shared.StreamHelpers;

public final class DelayedPoller implements Runnable {
    public int attempts;
    public final Context appContext;

    public DelayedPoller(Context context) {
        this.appContext = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean registered = ApkDownloader.receiverRegistered;
        Context context = this.appContext;
        StreamHelpers.checkNotNullExpression(context, "$appContext");
        long currentDownloadId = ApkDownloader.getCurrentDownloadId(context);
        // -1 means no download is current. Polling is cancelled without counting an attempt.
        if (currentDownloadId == -1) {
            ApkDownloader.cancelPolling();
            return;
        }
        ApkDownloader.checkDownloadStatus(context, currentDownloadId);
        // attempts persists across reposts of this same instance. The first run makes it 1, and
        // the run that reaches 120 does not repost.
        int count = this.attempts + 1;
        this.attempts = count;
        if (count < 120 && ApkDownloader.getCurrentDownloadId(context) != -1) {
            ApkDownloader.mainHandler.postDelayed(this, 500L);
        }
    }
}
