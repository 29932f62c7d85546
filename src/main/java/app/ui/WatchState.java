/*
 * Three viewing states of an item: unseen, in progress, watched.
 */
package app.ui;

public enum WatchState {
    UNSEEN, IN_PROGRESS, WATCHED;
}
