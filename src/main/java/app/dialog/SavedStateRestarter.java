/*
 * Provides saved state for two uses, chosen by which constructor is called. Built from a registry,
 * it registers itself under the androidx.savedstate.Restarter key and saves its set of class names
 * as a string list. Built from an activity, it always saves an empty bundle.
 */
package app.dialog;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.savedstate.StateProvider;
import app.savedstate.StateRegistry;
import app.shared.StreamHelpers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SavedStateRestarter implements StateProvider {
    public final int mode;
    /**
     * Holds either the activity, in mode 0, or the set of class names, in mode 1. saveState casts
     * it according to mode.
     */
    public final Object state;

    public SavedStateRestarter(StateRegistry registry) {
        this.mode = 1;
        StreamHelpers.checkParameterNotNull(registry, "registry");
        // The set is assigned before registration, so a saveState call made during or right after
        // register already finds it in place. LinkedHashSet drops duplicate names and keeps the
        // order in which they were added.
        this.state = new LinkedHashSet();
        registry.register("androidx.savedstate.Restarter", this);
    }

    public SavedStateRestarter(AppCompatActivity activity) {
        this.mode = 0;
        this.state = activity;
    }

    @Override
    public final Bundle saveState() {
        int i = this.mode;
        Object obj = this.state;
        switch (i) {
            case 0:
                Bundle bundle = new Bundle();
                ((AppCompatActivity) obj).n().getClass();
                return bundle;
            default:
                Bundle bundle2 = new Bundle();
                // Copies the set into a new list for the bundle, so later changes to the set do
                // not change what was saved.
                bundle2.putStringArrayList("classes_to_restore", new ArrayList<>((Set) obj));
                return bundle2;
        }
    }
}
