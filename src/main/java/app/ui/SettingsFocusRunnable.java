/*
 * Runs deferred scroll and focus work for the settings screen, with step fixed per instance. Steps
 * chain through the menu recycler's message queue: step 0 scrolls and posts step 3, and step 3
 * posts a delayed step 4 when the selected row has no view yet. The steps read and write
 * SettingsActivity fields such as selectedIndex, pendingPosition, menuFocusPending and
 * initialized.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.SettingsActivity;

/**
 * Runnable de {@link SettingsActivity} (step 0 = défilement du menu jusqu'à l'entrée
 * sélectionnée puis focus, step 1 = selectMenuItem(0), step 2 = restauration du focus
 * du contenu, step 3 = focus de l'entrée sélectionnée, sinon nouvel essai de focus).
 */
public final class SettingsFocusRunnable implements Runnable {

    public SettingsFocusRunnable(SettingsActivity settingsActivity, int step) {
        this.step = step;
        this.settingsActivity = settingsActivity;
    }

    public final int step;

    public final SettingsActivity settingsActivity;

    @Override
    public final void run() {
        SettingsActivity activity = this.settingsActivity;
        switch (this.step) {
            case 0: {
                RecyclerView recycler = activity.settingsMenuRecycler;
                if (recycler == null) {
                    StreamHelpers.throwUninitialized("settingsMenuRecycler");
                }
                // scrollToPosition only takes effect on the recycler's next layout, so the focus
                // attempt is posted as step 3 instead of running inline.
                recycler.scrollToPosition(activity.selectedIndex);
                View recyclerView = activity.settingsMenuRecycler;
                if (recyclerView == null) {
                    StreamHelpers.throwUninitialized("settingsMenuRecycler");
                }
                recyclerView.post(new SettingsFocusRunnable(activity, 3));
                return;
            }
            case 1: {
                activity.selectMenuItem(0);
                return;
            }
            case 2: {
                Number pending = activity.pendingPosition;
                // Focus falls back in order: the pending content id, then any focus already inside
                // the content, then contentAnchor, then the selected menu item with
                // menuFocusPending set. A pendingPosition that focuses successfully skips all the
                // other fallbacks.
                if ((pending == null || !activity.focusContentById(pending.intValue())) && !activity.hasFocusInContent()) {
                    View anchor = activity.contentAnchor;
                    if (anchor == null) {
                        StreamHelpers.throwUninitialized("contentAnchor");
                    }
                    if (!anchor.requestFocus()) {
                        activity.menuFocusPending = true;
                        activity.selectMenuItem(activity.selectedIndex);
                    }
                }
                // initialized is cleared whichever fallback was taken.
                activity.initialized = false;
                return;
            }
            case 3: {
                RecyclerView recycler = activity.settingsMenuRecycler;
                if (recycler == null) {
                    StreamHelpers.throwUninitialized("settingsMenuRecycler");
                }
                // findViewHolderForAdapterPosition returns null while that row is not laid out,
                // which sends control to the delayed retry.
                RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(activity.selectedIndex);
                View itemView;
                if (holder != null) {
                    itemView = holder.itemView;
                } else {
                    itemView = null;
                }
                if (itemView != null && itemView.requestFocus()) {
                    // The gain is logged with the entry title taken from menuItems at the same
                    // selectedIndex.
                    activity.logFocusEvent("gained", "menu", ((SettingsEntry) activity.menuItems.get(activity.selectedIndex)).title, activity.selectedIndex);
                } else {
                    View recyclerView = activity.settingsMenuRecycler;
                    if (recyclerView == null) {
                        StreamHelpers.throwUninitialized("settingsMenuRecycler");
                    }
                    // La vue de l'entrée n'est pas encore prête : nouvel essai un peu plus tard.
                    recyclerView.postDelayed(new SettingsFocusRunnable(activity, 4), 80L);
                }
                return;
            }
            // This is the final attempt: focus is requested once more, the result is not checked,
            // and no further retry is scheduled.
            default: {
                RecyclerView recycler = activity.settingsMenuRecycler;
                if (recycler == null) {
                    StreamHelpers.throwUninitialized("settingsMenuRecycler");
                }
                RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(activity.selectedIndex);
                if (holder != null) {
                    View itemView = holder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                    }
                }
                return;
            }
        }
    }
}
