/*
 * The three watch states used for seasons and list rows.
 */
package app.ui;

public enum WatchStatus {
    UNSEEN,
    IN_PROGRESS,
    WATCHED;

    WatchStatus() {
    }
}
