/*
 * A two-argument focus callback, taking the view and whether it has focus, for one row of the
 * settings menu. On gaining focus, and only while the activity's menuFocusPending is true, it
 * makes this row the selected one. When the selection really changed it also moves the adapter's
 * highlight and shows the matching section, then colours the label gold and logs the event. On
 * losing focus the label turns white unless this row is the adapter's selected position, so the
 * selected row stays gold.
 */
package app.ui;

import android.view.View;

import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;

import com.ixvevel.cerystreamv2.R;
import com.ixvevel.cerystreamv2.SettingsActivity;

public final class MenuGainHandler extends Lambda implements Function2 {
    public final SettingsActivity activity;
    public final int index;
    public final SettingsMenuViewHolder holder;
    public final SettingsEntry item;
    public final SettingsMenuAdapter menuState;

    public MenuGainHandler(SettingsActivity settingsActivity, int i, SettingsMenuViewHolder settingsMenuViewHolder, SettingsEntry settingsEntry, SettingsMenuAdapter settingsMenuAdapter) {
        // Arity 2 matches the Function2 contract of view plus focus flag.
        super(2);
        this.activity = settingsActivity;
        this.index = i;
        this.holder = settingsMenuViewHolder;
        this.item = settingsEntry;
        this.menuState = settingsMenuAdapter;
    }

    @Override
    public final Object invoke(Object viewObject, Object focusObject) {
        View view = (View) viewObject;
        boolean booleanValue = ((Boolean) focusObject).booleanValue();
        StreamHelpers.checkParameterNotNull(view, "<anonymous parameter 0>");
        if (booleanValue) {
            // Focus gained while menuFocusPending is false does nothing, not even a recolour.
            if (this.activity.menuFocusPending) {
                // The old index is saved before it is overwritten so the change test can see it.
                // For example, going from 2 to 3 moves the adapter and shows section 3, while 3 to
                // 3 skips both.
                int i = this.activity.selectedIndex;
                this.activity.selectedIndex = this.index;
                if (i != this.index) {
                    SettingsMenuAdapter settingsMenuAdapter = this.activity.menuAdapter;
                    if (settingsMenuAdapter != null) {
                        settingsMenuAdapter.setSelectedPosition(this.index);
                        this.activity.showSection(this.index, false);
                    } else {
                        StreamHelpers.throwUninitialized("menuAdapter");
                        throw null;
                    }
                }
                this.holder.label.setTextColor(ContextCompat.getColor(this.activity, R.color.gold));
                this.activity.logFocusEvent("gained", "menu", this.item.title, this.index);
            }
        } else if (this.index != this.menuState.selectedPosition) {
            this.holder.label.setTextColor(ContextCompat.getColor(this.activity, R.color.white));
        }
        return Unit.INSTANCE;
    }
}
