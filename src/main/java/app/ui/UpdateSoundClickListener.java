/*
 * A click handler for the update-alert sound controls on two screens. Modes 0 and 3 open a
 * single-choice dialog of sound names with the saved sound preselected; they differ only in the
 * mode passed to SoundPickListener. Modes 1 and 4 lower the stored update-alert volume by 10
 * points and mode 5 raises it, as does mode 2. The label is then refreshed through AdminFragment
 * for modes 1 and 2 or through SoundSettingsFragment otherwise. Both screens read and write the
 * same AlertPrefs volume.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import app.dialog.AlertDialogBuilder;

public final class UpdateSoundClickListener implements View.OnClickListener
{
	// 0-2: admin screen (pick sound, volume down, volume up), 3-5: sound settings screen
	public final int mode;
	public final Context context;
	public final TextView label;

	public UpdateSoundClickListener(final Context context, final TextView label, final int mode) {
		this.mode = mode;
		this.context = context;
		this.label = label;
	}

	@Override
	public final void onClick(final View view) {
		final int mode = this.mode;
		final TextView a = this.label;
		final Context b = this.context;
		switch (mode) {
			case 0: {
				app.shared.StreamHelpers.checkParameterNotNull(b, "$ctx");
				final kotlin.enums.EnumEntries sounds = AlertSound.sounds;
				AlertSound.registry.getClass();
				final String[] sourceNames2 = android.support.v4.media.session.FilmMatcher.sourceNames();
				final AlertSound updateAlertSound = AlertPrefs.getUpdateAlertSound(b);
				final AlertDialogBuilder builder = new AlertDialogBuilder(b).setTitle("Son d'alerte MAJ");
				final CharSequence[] items = (CharSequence[]) sourceNames2;
				// The preselected row is the saved sound's position among AlertSound's entries.
				final int checkedIndex = sounds.indexOf(updateAlertSound);
				// The listener receives the entries, the context and the label, with 0 here and 1
				// in the sound-settings branch.
				final SoundPickListener listener = new SoundPickListener(sounds, b, a, 0);
				builder.setSingleChoiceItems(items, checkedIndex, listener);
				builder.setNegativeButton("Annuler", null);
				builder.show();
				return;
			}
			case 1: {
				app.shared.StreamHelpers.checkParameterNotNull(b, "$ctx");
				// Volume is stored as a fraction but stepped in whole percents. At 0.5 this gives
				// 50, minus 10 is 40, stored as 0.4. At 0.05 the result -5 is clamped to 0. The
				// int cast drops any fraction.
				AlertPrefs.setUpdateAlertVolume(b, app.shared.StreamHelpers.coerceIn((int)(AlertPrefs.getUpdateAlertVolume(b) * 100.0f) - 10, 0, 100) / 100.0f);
				// The label is refreshed after the write, so it shows the newly stored value.
				AdminFragment.setVolumeLabel(b, a);
				return;
			}
			case 2: {
				app.shared.StreamHelpers.checkParameterNotNull(b, "$ctx");
				// The same step upward: 0.95 gives 95 + 10 = 105, which is clamped to 100 and
				// stored as 1.0.
				AlertPrefs.setUpdateAlertVolume(b, app.shared.StreamHelpers.coerceIn((int)(AlertPrefs.getUpdateAlertVolume(b) * 100.0f) + 10, 0, 100) / 100.0f);
				AdminFragment.setVolumeLabel(b, a);
				return;
			}
			case 3: {
				app.shared.StreamHelpers.checkParameterNotNull(b, "$ctx");
				final kotlin.enums.EnumEntries sounds = AlertSound.sounds;
				AlertSound.registry.getClass();
				final String[] sourceNames = android.support.v4.media.session.FilmMatcher.sourceNames();
				final AlertSound updateAlertSound = AlertPrefs.getUpdateAlertSound(b);
				final AlertDialogBuilder builder = new AlertDialogBuilder(b).setTitle("Son d'alerte MAJ");
				final CharSequence[] items = (CharSequence[]) sourceNames;
				final int checkedIndex = sounds.indexOf(updateAlertSound);
				final SoundPickListener listener = new SoundPickListener(sounds, b, a, 1);
				builder.setSingleChoiceItems(items, checkedIndex, listener);
				builder.setNegativeButton("Annuler", null);
				builder.show();
				return;
			}
			case 4: {
				app.shared.StreamHelpers.checkParameterNotNull(b, "$ctx");
				AlertPrefs.setUpdateAlertVolume(b, app.shared.StreamHelpers.coerceIn((int)(AlertPrefs.getUpdateAlertVolume(b) * 100.0f) - 10, 0, 100) / 100.0f);
				SoundSettingsFragment.setVolumeLabel(b, a);
				return;
			}
			// Handles mode 5 and any other mode not listed above.
			default: {
				app.shared.StreamHelpers.checkParameterNotNull(b, "$ctx");
				AlertPrefs.setUpdateAlertVolume(b, app.shared.StreamHelpers.coerceIn((int)(AlertPrefs.getUpdateAlertVolume(b) * 100.0f) + 10, 0, 100) / 100.0f);
				SoundSettingsFragment.setVolumeLabel(b, a);
				return;
			}
		}
	}
}
