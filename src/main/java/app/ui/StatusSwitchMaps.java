/*
 * Lookup tables from enum ordinal to case number, one for WatchState and one for WatchStatus, used
 * in switches over those enums. In both tables ordinal 2 maps to case 1, ordinal 1 to case 2 and
 * ordinal 0 to case 3.
 */
package app.ui;

/** Ordinal-to-case tables for switches over {@link WatchState} and {@link WatchStatus}. */
public abstract class StatusSwitchMaps {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;

    static {
        // Sized to the enum's value count; any ordinal not set here stays 0, which matches no
        // case.
        int[] is = new int[WatchState.values().length];
        try {
            is[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[0] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = is;
        int[] is1 = new int[WatchStatus.values().length];
        try {
            // In EpisodeListAdapter, cases 1, 2 and 3 of this table show "Fini", "En cours" and
            // "Non lu".
            is1[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is1[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is1[0] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$1 = is1;
    }
}
