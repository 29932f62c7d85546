package app.ui;

/**
 * Status a recipient reports back to the share server for one share.
 */
public enum ShareStatus {
    /** The share reached this device and was imported. */
    RECEIVED;
}
