/*
 * Value type for a VPN state, holding the on flag, label, lieu and ip, compared field by field in
 * equals.
 */
package app.ui;

public final class VpnSnapshot {
    public final boolean vpnOn;
    public final String vpnLabel;
    public final String lieu;

    public final String ip;

    /**
     * vpnOn comes last in the parameter list but first among the fields.
     */
    public VpnSnapshot(String vpnLabel, String lieu, String ip, boolean vpnOn) {
        this.vpnOn = vpnOn;
        this.vpnLabel = vpnLabel;
        this.lieu = lieu;
        this.ip = ip;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VpnSnapshot)) {
            return false;
        }
        VpnSnapshot vpnSnapshot = (VpnSnapshot) obj;
        return this.vpnOn == vpnSnapshot.vpnOn && app.shared.StreamHelpers.areEqual(this.vpnLabel, vpnSnapshot.vpnLabel) && app.shared.StreamHelpers.areEqual(this.lieu, vpnSnapshot.lieu) && app.shared.StreamHelpers.areEqual(this.ip, vpnSnapshot.ip);
    }

    @Override
    public final int hashCode() {
        int iHashCode = Boolean.hashCode(this.vpnOn);
        return this.ip.hashCode() + TextHelpers.hashMix(this.lieu, TextHelpers.hashMix(this.vpnLabel, iHashCode * 31, 31), 31);
    }

    @Override
    public final String toString() {
        return "Snapshot(vpnOn=" + this.vpnOn + ", vpnLabel=" + this.vpnLabel + ", lieu=" + this.lieu + ", ip=" + this.ip + ")";
    }
}
