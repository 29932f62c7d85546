/*
 * Click handler for one settings tab: it records its fixed index in the settings activity and asks
 * the activity to open the selected section.
 */
package app.ui;

import android.view.View;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.SettingsActivity;

public final class SettingsTabListener implements android.view.View.OnClickListener {
    public final int index;
    public final SettingsActivity settingsActivity;

    public SettingsTabListener(SettingsActivity activity, int selectedIndex) {
        settingsActivity = activity;
        index = selectedIndex;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity activity = settingsActivity;
        StreamHelpers.checkParameterNotNull(activity, "this$0");
        // Assigned first so that openSelectedSection reads this tab's index.
        activity.selectedIndex = index;
        activity.openSelectedSection();
    }
}
