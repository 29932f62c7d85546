/*
 * A Runnable that puts one stored bitmap into one image view when run. It holds both references
 * from construction until it executes. The kind value picks a switch branch, but every branch,
 * including the default, makes the same null check and setImageBitmap call.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.shared.StreamHelpers;

public final class BitmapSetter implements Runnable {
    public final Bitmap bitmap;
    public final ImageView imageView;
    /**
     * Used only to select a branch in run. No branch behaves differently for it, so any int is
     * accepted.
     */
    public final int kind;

    /**
     * Arguments are stored as given. A null bitmap makes run clear the view's image, because
     * setImageBitmap with null leaves no drawable.
     */
    public BitmapSetter(ImageView imageView, Bitmap bitmapResult, int i) {
        this.kind = i;
        this.imageView = imageView;
        this.bitmap = bitmapResult;
    }

    @Override
    public final void run() {
        // Cases 0 to 14 and the default are identical, so changing the behavior for one kind means
        // editing that branch alone.
        switch (kind) {
            case 0:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            case 1:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            case 2:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            case 3:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            case 4:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            case 5:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            case 6:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            case 7:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            case 8:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            case 9:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            case 10:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            case 11:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            case 12:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            case 13:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            case 14:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
            default:
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                imageView.setImageBitmap(bitmap);
                break;
        }
    }
}
