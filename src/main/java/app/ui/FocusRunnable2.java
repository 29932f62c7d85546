/*
 * Requests focus on the wrapped button when run; every kind value ends in the same requestFocus
 * call.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import java.util.WeakHashMap;

public final class FocusRunnable2 implements Runnable {
    public final int kind;
    public final Button view;

    public FocusRunnable2(Button view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        View view = this.view;
        switch(kind) {
            case 0:
                view.requestFocus();
                return;
            case 1:
                view.requestFocus();
                return;
            default:
                // The default case also reads ShareUi.badgeViews before focusing.
                WeakHashMap weakHashMap = ShareUi.badgeViews;
                view.requestFocus();
                return;
        }
    }
}
