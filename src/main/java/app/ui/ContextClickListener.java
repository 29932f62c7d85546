package app.ui;

import android.content.Context;
import android.view.View;

/**
 * Both modes play the update alert sound from AlertPrefs. The sound is read at click time, so a
 * changed preference applies on the next click.
 */
public final class ContextClickListener implements View.OnClickListener {

    public final int mode;
    public final Context context;

    public ContextClickListener(Context context, int i) {
        this.mode = i;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AppUtils appUtils = AppUtils.defaultInstance;
                Context context = this.context;
                app.shared.StreamHelpers.checkParameterNotNull(context, "$ctx");
                appUtils.playSound(context, AlertPrefs.getUpdateAlertSound(context));
                return;
            default:
                AppUtils appUtils2 = AppUtils.defaultInstance;
                Context context2 = this.context;
                app.shared.StreamHelpers.checkParameterNotNull(context2, "$ctx");
                appUtils2.playSound(context2, AlertPrefs.getUpdateAlertSound(context2));
                return;
        }
    }
}
