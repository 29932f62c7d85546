/*
 * Value holder grouping three labels for VPN state, place and IP, a listener function and an
 * optional injected root view. Equality, hash and string forms are all built from these five
 * fields. equals compares each field through StreamHelpers.equalsNullSafe, and hashCode folds the
 * five field hashes with multiplier 31, using 0 for a null injectedRoot.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import app.shared.StreamHelpers;

public final class ConnectionBinding {
    public final TextView vpnLabel;
    public final TextView placeLabel;
    public final TextView ipLabel;
    /**
     * Stored under the Function1 type although the constructor takes a MultiActionLambda.
     */
    public final Function1 listener;
    public final View injectedRoot;

    public ConnectionBinding(TextView vpnLabel, TextView placeLabel, TextView ipLabel, MultiActionLambda listener, View injectedRoot) {
        this.vpnLabel = vpnLabel;
        this.placeLabel = placeLabel;
        this.ipLabel = ipLabel;
        this.listener = listener;
        this.injectedRoot = injectedRoot;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConnectionBinding)) {
            return false;
        }
        ConnectionBinding that = (ConnectionBinding) other;
        return (StreamHelpers.equalsNullSafe(vpnLabel, that.vpnLabel)) && (StreamHelpers.equalsNullSafe(placeLabel, that.placeLabel)) && (StreamHelpers.equalsNullSafe(ipLabel, that.ipLabel)) && (StreamHelpers.equalsNullSafe(listener, that.listener)) && (StreamHelpers.equalsNullSafe(injectedRoot, that.injectedRoot));
    }

    @Override
    public final int hashCode() {
        int i = vpnLabel.hashCode();
        int j = placeLabel.hashCode();
        int k = ipLabel.hashCode();
        int m = listener.hashCode();
        View root = injectedRoot;
        int n;
        if (root == null) {
            n = 0;
        } else {
            n = root.hashCode();
        }
        // Example: with field hashes 1, 2, 3, 4 and a null root, the result is
        // (((1*31+2)*31+3)*31+4)*31+0 = 986110.
        return ((((i * 31 + j) * 31 + k) * 31 + m) * 31 + n);
    }

    @Override
    public final String toString() {
        return "Binding(vpn=" + vpnLabel + ", lieu=" + placeLabel + ", ip=" + ipLabel + ", listener=" + listener + ", injectedRoot=" + injectedRoot + ")";
    }
}
