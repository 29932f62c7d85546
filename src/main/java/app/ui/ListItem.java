package app.ui;

/**
 * A row of the episode list: either a {@link Section} header or a {@link WatchStatusRow}.
 */
public abstract class ListItem {
}
