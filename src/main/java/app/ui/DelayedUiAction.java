/*
 * Runnable that carries one of two deferred actions in three shared fields, chosen by the
 * constructor used: mode 0 removes a flash view from an activity's root, and mode 1 publishes a
 * VPN status snapshot. The fields are typed Object so both modes can reuse them, and run casts
 * them back according to mode.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import app.shared.StreamHelpers;
import app.runtime.ResultHolder;

public final class DelayedUiAction implements Runnable {
    public final int mode;
    public final Object activity;
    public final Object view;
    public final boolean animated;
    public final Object root;

    public DelayedUiAction(AppCompatActivity activity, View view, boolean animated, ViewGroup root) {
        mode = 0;
        this.activity = activity;
        this.view = view;
        this.animated = animated;
        this.root = root;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        boolean animated = this.animated;
        Object rootObj = this.root;
        Object viewObj = this.view;
        Object activityObj = this.activity;
        // Mode is fixed per instance, so each branch casts the fields back to exactly the types
        // its constructor stored. In mode 0 the trailing false goes to removeFlashView as is.
        switch (mode) {
            case 0:
                AppCompatActivity activity = (AppCompatActivity) activityObj;
                View view = (View) viewObj;
                ViewGroup root = (ViewGroup) rootObj;
                StreamHelpers.checkParameterNotNull(activity, "$activity");
                StreamHelpers.checkParameterNotNull(root, "$root");
                ShareUi.removeFlashView(activity, view, animated, root, false);
                return;
            default:
                // Mode 1 reuses activity, view and root for the label and the two holders. The
                // snapshot reads each holder's value as a String when run executes, not when the
                // action was built.
                String vpnLabel = (String) activityObj;
                ResultHolder lieu = (ResultHolder) viewObj;
                ResultHolder ip = (ResultHolder) rootObj;
                StreamHelpers.checkParameterNotNull(vpnLabel, "$vpnLabel");
                StreamHelpers.checkParameterNotNull(lieu, "$lieu");
                StreamHelpers.checkParameterNotNull(ip, "$ip");
                Handler mainHandler = VpnStatusMonitor.mainHandler;
                VpnStatusMonitor.publishStatus(new VpnSnapshot(vpnLabel, (String) lieu.value, (String) ip.value, animated));
                return;
        }
    }

    /**
     * Sets mode 1, and animated becomes the snapshot's last flag.
     */
    public DelayedUiAction(boolean animated, String vpnLabel, ResultHolder lieu, ResultHolder ip) {
        mode = 1;
        this.animated = animated;
        this.activity = vpnLabel;
        this.view = lieu;
        this.root = ip;
    }
}
