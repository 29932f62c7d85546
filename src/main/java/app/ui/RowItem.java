package app.ui;

/**
 * A row of the hoster list: either a {@link SectionKey} header or a {@link HosterRow}.
 */
public abstract class RowItem {
}
