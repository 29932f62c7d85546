/*
 * Runnable that shows one download progress snapshot on UpdateProgressActivity and, once the
 * download is complete, shows completion.
 */
package app.ui;

import com.ixvevel.cerystreamv2.UpdateProgressActivity;

import app.shared.StreamHelpers;

public final class ProgressUpdateTask implements Runnable {
    public final UpdateProgressActivity activity;
    public final long downloaded;
    public final long total;

    public ProgressUpdateTask(UpdateProgressActivity updateProgressActivity, long j, long j2) {
        this.activity = updateProgressActivity;
        this.downloaded = j;
        this.total = j2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        UpdateProgressActivity activity = this.activity;
        StreamHelpers.checkParameterNotNull(activity, "this$0");
        // The flag passed to showDownloadProgress is true when total is zero or less, and false
        // for any positive total.
        boolean z = true;
        if (this.total > 0) {
            z = false;
        }
        activity.showDownloadProgress(this.downloaded, this.total, z);
        // Completion needs a positive total that has been reached: 100 of 100 completes, but 50 of
        // 100 or 100 of 0 does not.
        if (this.total <= 0 || this.downloaded < this.total) {
            return;
        }
        UpdateProgressActivity.showDownloadComplete(activity);
    }
}
