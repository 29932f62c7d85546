/*
 * A Runnable with two jobs, chosen by mode. Mode 0 copies a transfer's progress, status and peer
 * text into the views of a TransferProgressActivity, so like any Android view update it must run
 * on the UI thread. Mode 1 loads a TV logo for an ImageView. It checks ImageDownloader's shared
 * request counter, tries the LRU cache and then a download, up to two attempts, and posts a
 * BitmapApplier to the view on success. When both attempts fail, it logs a warning. The fields
 * value, text, target and extra mean different things in each mode, as set by the two
 * constructors.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvevel.cerystreamv2.TransferProgressActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProgressOrLogoTask implements Runnable {
    // 0: update the transfer progress views, 1: load a TV logo
    public final int mode;
    /**
     * The progress percentage in mode 0; in mode 1, the request number captured when the load was
     * scheduled.
     */
    public final int value;
    public final String text;
    /**
     * The activity in mode 0 and the ImageView in mode 1; run() casts it back to match the mode.
     */
    public final KeyEvent.Callback target;
    /**
     * The peer name String in mode 0 and an optional RemoteLogger in mode 1.
     */
    public final Object extra;

    /**
     * Logo constructor: value is the request number and text is the URL. extra may be null, and
     * then failures go unlogged.
     */
    public ProgressOrLogoTask(final int value, final String text, final ImageView target, final RemoteLogger extra) {
        this.mode = 1;
        this.value = value;
        this.text = text;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0: {
                    final TransferProgressActivity activity = (TransferProgressActivity) this.target;
                    final int progress = this.value;
                    final String status = this.text;
                    final String peer = (String) this.extra;
                    final AtomicBoolean active = TransferProgressActivity.active;
                    app.shared.StreamHelpers.checkParameterNotNull(activity, "this$0");
                    app.shared.StreamHelpers.checkParameterNotNull(status, "$status");
                    app.shared.StreamHelpers.checkParameterNotNull(peer, "$peer");
                    final ProgressBar progressBar = activity.progressBar;
                    // Each view field is checked before use. An unset field throws through
                    // throwUninitialized, so the throw null after it is never reached.
                    if (progressBar == null) {
                        app.shared.StreamHelpers.throwUninitialized("progressBar");
                        throw null;
                    }
                    progressBar.setProgress(progress);
                    final TextView percentText = activity.percentText;
                    if (percentText == null) {
                        app.shared.StreamHelpers.throwUninitialized("percentText");
                        throw null;
                    }
                    // For example, progress 42 is shown as "42 %".
                    percentText.setText(progress + " %");
                    final TextView statusText = activity.statusText;
                    if (statusText == null) {
                        app.shared.StreamHelpers.throwUninitialized("statusText");
                        throw null;
                    }
                    statusText.setText(status);
                    final TextView peerText = activity.peerText;
                    if (peerText == null) {
                        app.shared.StreamHelpers.throwUninitialized("peerText");
                        throw null;
                    }
                    peerText.setText(peer);
                    return;
                }
                default: {
                    final String s = this.text;
                    final int b = this.value;
                    final RemoteLogger log = (RemoteLogger) this.extra;
                    final ImageView imageView = (ImageView) this.target;
                    final AtomicInteger sequence = ImageDownloader.requestSequence;
                    app.shared.StreamHelpers.checkParameterNotNull(s, "$url");
                    app.shared.StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                    final AtomicInteger r0 = ImageDownloader.requestSequence;
                    // A newer request supersedes this one
                    if (b != r0.get()) {
                        return;
                    }
                    String message = null;
                    // Two attempts: n is 1, then 2.
                    for (int n = 1; n < 3; n++) {
                        // Checked again before each attempt, so a superseded request stops before
                        // it touches the cache or the network.
                        if (b != r0.get()) {
                            return;
                        }
                        try {
                            final LruCache imageCache = ImageDownloader.imageCache;
                            Bitmap bitmap = (Bitmap) imageCache.get(s);
                            // On a cache miss, the bitmap is downloaded and cached under its URL.
                            // A null download is not cached, and the loop moves to the next
                            // attempt.
                            if (bitmap == null) {
                                bitmap = ImageDownloader.downloadBitmap(s);
                                if (bitmap != null) {
                                    imageCache.put(s, bitmap);
                                } else {
                                    bitmap = null;
                                }
                            }
                            if (bitmap != null) {
                                // The bitmap is applied through post so the view changes on its
                                // own thread. Returning here skips the failure log.
                                imageView.post(new BitmapApplier(imageView, s, bitmap, 1));
                                return;
                            }
                        } catch (Exception error) {
                            // Only the latest exception message is kept for the warning.
                            message = error.getMessage();
                            // The loop waits 300 ms only after a first attempt that threw. A null
                            // download with no exception retries at once.
                            if (n < 2) {
                                Thread.sleep(300L);
                            }
                        }
                    }
                    if (log != null) {
                        // The text reads "échec" in place of a message when no exception message
                        // was recorded, for example when both downloads simply returned null.
                        final String warning = "Logo indisponible: " + s + " — " + ((message == null) ? "échec" : message);
                        final AppUtils companion = RemoteLogger.companion;
                        log.log("WARN", "TV-Logo", warning, null);
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Lets InterruptedException from Thread.sleep, or any other throwable, leave run()
            // unchanged, even though run() declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Progress constructor: value is the percentage, text the status line, and extra the peer
     * name.
     */
    public ProgressOrLogoTask(final TransferProgressActivity target, final int value, final String text, final String extra) {
        this.mode = 0;
        this.target = target;
        this.value = value;
        this.text = text;
        this.extra = extra;
    }

    // Rethrows checked exceptions (Thread.sleep) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
