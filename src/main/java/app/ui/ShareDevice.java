/*
 * Immutable record of one device built from a share-service reply, holding a display pseudo,
 * device id, model, last-seen timestamp and username. equals, hashCode and toString cover the same
 * five fields, so devices with identical values are interchangeable in sets and maps.
 */
package app.ui;

public final class ShareDevice {
    public final String pseudo;
    public final String deviceId;
    public final String model;
    public final long lastSeen;
    public final String username;

    /**
     * The parameter order puts username before lastSeen, unlike the field order. pseudo and
     * username must be non-null, while deviceId and model are stored without a null check.
     */
    public ShareDevice(String pseudo, String deviceId, String model, String username, long lastSeen) {
        app.shared.StreamHelpers.checkParameterNotNull(pseudo, "pseudo");
        app.shared.StreamHelpers.checkParameterNotNull(username, "username");
        this.pseudo = pseudo;
        this.deviceId = deviceId;
        this.model = model;
        this.lastSeen = lastSeen;
        this.username = username;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShareDevice)) {
            return false;
        }
        ShareDevice shareDevice = (ShareDevice) obj;
        return app.shared.StreamHelpers.areEqual(this.pseudo, shareDevice.pseudo) && app.shared.StreamHelpers.areEqual(this.deviceId, shareDevice.deviceId) && app.shared.StreamHelpers.areEqual(this.model, shareDevice.model) && this.lastSeen == shareDevice.lastSeen && app.shared.StreamHelpers.areEqual(this.username, shareDevice.username);
    }

    @Override
    public final int hashCode() {
        int i = this.pseudo.hashCode() * 31;
        int hash = TextHelpers.hashMix(this.deviceId, i, 31);
        int hash2 = TextHelpers.hashMix(this.model, hash, 31);
        int i2 = (Long.hashCode(this.lastSeen) + hash2) * 31;
        // Fields are combined in declaration order with multiplier 31, starting from pseudo's
        // hash.
        return this.username.hashCode() + i2;
    }

    @Override
    public final String toString() {
        return TextHelpers.finish(new StringBuilder("ShareDevice(pseudo=").append(this.pseudo).append(", deviceId=").append(this.deviceId)
                .append(", model=").append(this.model).append(", lastSeen=").append(this.lastSeen).append(", username="), this.username, ")");
    }
}
