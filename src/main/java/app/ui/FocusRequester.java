/*
 * Runnable that calls requestFocus on its view when run, so the request can be posted to a later
 * point. Variant 0 and every other value take the same path.
 */
package app.ui;

import android.view.View;

import com.ixvevel.cerystreamv2.PlayerActivity;

public final class FocusRequester implements Runnable {
    public final int variant;
    public final View view;

    public FocusRequester(View view, int i) {
        this.variant = i;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                this.view.requestFocus();
                return;
            default:
                this.view.requestFocus();
                return;
        }
    }
}
