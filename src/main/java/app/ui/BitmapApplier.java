/*
 * Sets a loaded bitmap on an ImageView, but only while the view's tag still equals the URL the
 * bitmap was loaded for, so a view that has since been given a new URL keeps its newer image. The
 * variant picks between a strict path that requires a non-null bitmap and a lenient one that
 * accepts null.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.shared.StreamHelpers;

import java.util.concurrent.atomic.AtomicInteger;

public final class BitmapApplier implements Runnable {

    /**
     * Zero selects the strict branch in run; every other value selects the lenient one.
     */
    public final int           variant;
    public final ImageView     imageView;
    public final String        url;
    public final Bitmap        bitmap;

    public BitmapApplier(ImageView imageView, String url, Bitmap bitmap, int variant) {
        this.variant   = variant;
        this.imageView = imageView;
        this.url       = url;
        this.bitmap    = bitmap;
    }

    @Override
    public final void run() {
        int classId = variant;
        Bitmap bmp  = bitmap;
        String u    = url;
        ImageView v = imageView;
        switch (classId) {
            case 0:
                StreamHelpers.checkParameterNotNull(v, "$imageView");
                StreamHelpers.checkParameterNotNull(u, "$url");
                StreamHelpers.checkParameterNotNull(bmp, "$bitmap");
                // Only apply if the view still shows the same URL
                if (StreamHelpers.equalsNullSafe(v.getTag(), u)) {
                    v.setImageBitmap(bmp);
                }
                break;
            // This branch skips the bitmap null check, so a null bitmap clears the view when the
            // tag still matches.
            default:
                AtomicInteger atomicInteger = ImageDownloader.requestSequence;
                StreamHelpers.checkParameterNotNull(v, "$imageView");
                StreamHelpers.checkParameterNotNull(u, "$url");
                if (StreamHelpers.equalsNullSafe(v.getTag(), u)) {
                    v.setImageBitmap(bmp);
                }
                break;
        }
    }
}
