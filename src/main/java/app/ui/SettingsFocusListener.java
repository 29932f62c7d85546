/*
 * Global focus listener for SettingsActivity that remembers the last focused content view and
 * blocks focus escaping from content to menu. A move into content clears menuFocusPending and
 * stores the view's id in pendingPosition, and a move inside the menu sets menuFocusPending. A
 * move from content to menu while menuFocusPending is false logs a warning, sets initialized and
 * posts a SettingsFocusRunnable on contentFrame. While initialized is true, every change is
 * ignored.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.ixvevel.cerystreamv2.SettingsActivity;

import app.shared.StreamHelpers;

public final class SettingsFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final SettingsActivity activity;

    public SettingsFocusListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalFocusChangeListener
    public final void onGlobalFocusChanged(View view, View view2) {
        SettingsActivity settingsActivity = this.activity;
        StreamHelpers.checkParameterNotNull(settingsActivity, "this$0");
        if (settingsActivity.initialized) {
            return;
        }
        // view is the old focus and view2 the new one, per the OnGlobalFocusChangeListener
        // signature.
        boolean isInMenu = settingsActivity.isInMenu(view2);
        boolean isInContent = settingsActivity.isInContent(view);
        boolean isInContent2 = settingsActivity.isInContent(view2);
        boolean isInMenu2 = settingsActivity.isInMenu(view);
        if (isInContent2) {
            settingsActivity.menuFocusPending = false;
            if (view2 != null) {
                Integer valueOf = Integer.valueOf(view2.getId());
                // -1 is View.NO_ID, so a view without an id leaves pendingPosition unchanged.
                if (valueOf.intValue() == -1) {
                    valueOf = null;
                }
                if (valueOf != null) {
                    settingsActivity.pendingPosition = valueOf.intValue();
                    return;
                }
                return;
            }
            return;
        }
        if (isInMenu && isInMenu2) {
            settingsActivity.menuFocusPending = true;
            return;
        }
        if (!isInMenu || !isInContent || settingsActivity.menuFocusPending) {
            return;
        }
        RemoteLogger remoteLogger = settingsActivity.logger;
        if (remoteLogger == null) {
            StreamHelpers.throwUninitialized("logger");
            throw null;
        }
        RemoteLogger.Companion.getClass();
        remoteLogger.log("WARN", "Focus", "Settings: fuite contenu→menu bloquée, restauration", null);
        // Set before posting, so focus changes made while restoring are ignored instead of
        // triggering a second restore.
        settingsActivity.initialized = true;
        View view3 = settingsActivity.contentFrame;
        if (view3 != null) {
            // Posted rather than run at once, so it runs after the current focus change has
            // finished dispatching.
            view3.post(new SettingsFocusRunnable(settingsActivity, 2));
        } else {
            StreamHelpers.throwUninitialized("contentFrame");
            throw null;
        }
    }
}
