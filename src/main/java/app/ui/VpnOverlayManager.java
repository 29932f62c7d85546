/*
 * Shows the VPN status (state, place, IP) on activities and keeps it current. show reuses the
 * activity's own three status labels when its layout has them, and otherwise injects a floating
 * overlay into the content view. It then records the binding per activity, registers a listener
 * with VpnStatusMonitor, fills the labels at once from the current snapshot and posts a
 * DispatchTask. hide is the only place that unregisters that listener and removes an injected
 * overlay, so a shown activity stays registered until hide is called for it.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function1;
import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.PlayerActivity;
import com.ixvevel.cerystreamv2.R;
import com.ixvevel.cerystreamv2.SplashActivity;
import com.ixvevel.cerystreamv2.TransferProgressActivity;
import com.ixvevel.cerystreamv2.UpdateProgressActivity;

import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VpnOverlayManager {
    public static final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Keyed weakly by activity; each value holds the three labels, the registered listener and the
     * injected overlay root, which stays null when the activity's own labels are used.
     */
    public static final WeakHashMap overlayByActivity = new WeakHashMap();

    /** The started flag, under the name the status task reads. */
    public static final AtomicBoolean initialized = started;

    /** Binds a freshly checked status to the given labels of an activity. */
    public static final kotlin.jvm.functions.Function5<Activity, TextView, TextView, TextView, VpnSnapshot, kotlin.Unit> onStatusChecked =
            (activity, vpnLabel, placeLabel, ipLabel, status) -> {
                bindStatus(activity, vpnLabel, placeLabel, ipLabel, status);
                return kotlin.Unit.INSTANCE;
            };

    public static final void show(Activity activity) {
        // Player, splash and the update and transfer progress screens never get a status display,
        // nor does an activity that is finishing or destroyed.
        if ((activity instanceof PlayerActivity) || (activity instanceof SplashActivity) || (activity instanceof UpdateProgressActivity) || (activity instanceof TransferProgressActivity) || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        WeakHashMap map = overlayByActivity;
        // Already bound: refresh the labels from the current snapshot without adding a second
        // listener.
        if (map.containsKey(activity)) {
            Handler handler = VpnStatusMonitor.mainHandler;
            VpnSnapshot vpnStatusInfo = VpnStatusMonitor.status;
            ConnectionBinding overlayViews = (ConnectionBinding) map.get(activity);
            if (overlayViews != null) {
                bindStatus(activity, overlayViews.vpnLabel, overlayViews.placeLabel, overlayViews.ipLabel, vpnStatusInfo);
                return;
            }
            return;
        }
        TextView textView = (TextView) activity.findViewById(R.id.tvInfoVpn);
        TextView textView2 = (TextView) activity.findViewById(R.id.tvInfoLieu);
        TextView textView3 = (TextView) activity.findViewById(R.id.tvInfoIp);
        View content = null;
        // Without the activity's own status views, inject a floating overlay
        if (textView == null || textView2 == null || textView3 == null) {
            ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
            if (viewGroup == null) {
                return;
            }
            // An overlay already under the content view is reused rather than added twice.
            View viewFindViewById = viewGroup.findViewById(R.id.vpnStatusOverlayRoot);
            if (viewFindViewById == null) {
                viewFindViewById = LayoutInflater.from(activity).inflate(R.layout.overlay_vpn_status, viewGroup, false);
                // Kept out of focus and clicks so it does not interfere with the screen beneath.
                viewFindViewById.setFocusable(false);
                viewFindViewById.setClickable(false);
                viewFindViewById.setFocusableInTouchMode(false);
                // WRAP_CONTENT both ways at the top start corner (Gravity.TOP | START); margins of
                // 12 and 16 dp become pixels by density, for example 24 and 32 px at density 2.0.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                layoutParams.gravity = 8388659;
                layoutParams.topMargin = (int) (12 * activity.getResources().getDisplayMetrics().density);
                layoutParams.setMarginStart((int) (16 * activity.getResources().getDisplayMetrics().density));
                viewGroup.addView(viewFindViewById, layoutParams);
            }
            // Called on every show so the overlay draws above views added after it.
            viewFindViewById.bringToFront();
            View viewFindViewById2 = viewFindViewById.findViewById(R.id.tvVpnStatusOverlayVpn);
            // Throws if the overlay layout lacks any of its three label IDs.
            StreamHelpers.checkNotNullExpression(viewFindViewById2, "findViewById(...)");
            TextView textView4 = (TextView) viewFindViewById2;
            View viewFindViewById3 = viewFindViewById.findViewById(R.id.tvVpnStatusOverlayLieu);
            StreamHelpers.checkNotNullExpression(viewFindViewById3, "findViewById(...)");
            TextView textView5 = (TextView) viewFindViewById3;
            View viewFindViewById4 = viewFindViewById.findViewById(R.id.tvVpnStatusOverlayIp);
            StreamHelpers.checkNotNullExpression(viewFindViewById4, "findViewById(...)");
            textView = textView4;
            textView2 = textView5;
            content = viewFindViewById;
            textView3 = (TextView) viewFindViewById4;
        }
        MultiActionLambda overlayListener = new MultiActionLambda(activity, textView, textView2, textView3, 1);
        // The binding is stored so that later show calls for this activity take the refresh path
        // and hide can find the listener.
        overlayByActivity.put(activity, new ConnectionBinding(textView, textView2, textView3, overlayListener, content));
        VpnStatusMonitor.listeners.add(overlayListener);
        // Fills the labels immediately instead of waiting for the monitor's next update.
        overlayListener.invoke(VpnStatusMonitor.status);
        textView.post(new androidx.media3.exoplayer.source.DispatchTask(activity, textView, textView2, textView3, 18));
    }

    public static final void hide(Activity activity) {
        // remove returns null for an activity that was never shown, making hide a no-op.
        ConnectionBinding overlayViews = (ConnectionBinding) overlayByActivity.remove(activity);
        if (overlayViews != null) {
            Handler handler = VpnStatusMonitor.mainHandler;
            Function1 overlayListener = overlayViews.listener;
            StreamHelpers.checkParameterNotNull(overlayListener, "listener");
            VpnStatusMonitor.listeners.remove(overlayListener);
            View view = overlayViews.injectedRoot;
            // Only an injected overlay is detached; the activity's own labels stay in its layout.
            if (view != null) {
                ViewParent parent = view.getParent();
                ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (group != null) {
                    group.removeView(view);
                }
            }
        }
    }

    /**
     * The VPN label is coloured by vpnOn, the other two get a fixed colour, and all three are made
     * VISIBLE whatever state the layout left them in.
     */
    public static void bindStatus(Activity activity, TextView vpnLabel, TextView placeLabel, TextView ipLabel, VpnSnapshot status) {
        vpnLabel.setText(status.vpnLabel);
        int colorRes = status.vpnOn ? R.color.vpn_on : R.color.vpn_off;
        vpnLabel.setTextColor(ContextCompat.getColor(activity, colorRes));
        placeLabel.setText(status.lieu);
        // 80 % opaque white
        placeLabel.setTextColor(-855638017);
        ipLabel.setText(status.ip);
        ipLabel.setTextColor(-855638017);
        vpnLabel.setVisibility(View.VISIBLE);
        placeLabel.setVisibility(View.VISIBLE);
        ipLabel.setVisibility(View.VISIBLE);
    }
}
