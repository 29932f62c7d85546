package app.ui;

import app.shared.StreamHelpers;

/**
 * Header row of the episode list, showing the source and its episode count.
 */
public final class Section extends ListItem {
    public final String label;

    public Section(String label) {
        StreamHelpers.checkParameterNotNull(label, "label");
        this.label = label;
    }
}
