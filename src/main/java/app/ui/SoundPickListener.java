/*
 * Handles a tap in the alert-sound picker: the tapped index selects an AlertSound from the
 * entries, which is saved with AlertPrefs, shown as "Son : " plus its label and played as a
 * preview, and then the dialog is dismissed. Mode 0 and every other mode run these same steps.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntries;
import app.shared.StreamHelpers;

public final class SoundPickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final EnumEntries sounds;
    public final Context ctx;
    public final TextView tvSelected;

    public SoundPickListener(EnumEntries entriesList, Context context, TextView textView, int mode) {
        this.mode = mode;
        this.sounds = entriesList;
        this.ctx = context;
        this.tvSelected = textView;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppUtils navigator0 = AppUtils.defaultInstance;
        EnumEntries sounds = this.sounds;
        Context ctx = this.ctx;
        TextView tvSelected = this.tvSelected;
        switch (this.mode) {
            case 0:
                StreamHelpers.checkParameterNotNull(sounds, "$sounds");
                StreamHelpers.checkParameterNotNull(ctx, "$ctx");
                // The index i comes from the dialog and must lie within the entries, otherwise get
                // throws.
                AlertSound sound = (AlertSound) ((EnumEntries) sounds).get(i);
                AlertPrefs.setUpdateAlertSound(ctx, sound);
                // The label is read back from AlertPrefs rather than from the tapped entry, so the
                // text shows what was actually stored.
                tvSelected.setText("Son : " + AlertPrefs.getUpdateAlertSound(ctx).label);
                navigator0.playSound(ctx, sound);
                dialogInterface.dismiss();
                break;
            default:
                StreamHelpers.checkParameterNotNull(sounds, "$sounds");
                StreamHelpers.checkParameterNotNull(ctx, "$ctx");
                AlertSound sound2 = (AlertSound) ((EnumEntries) sounds).get(i);
                AlertPrefs.setUpdateAlertSound(ctx, sound2);
                tvSelected.setText("Son : " + AlertPrefs.getUpdateAlertSound(ctx).label);
                navigator0.playSound(ctx, sound2);
                dialogInterface.dismiss();
                break;
        }
    }
}
