/*
 * Shows and edits the update alert sound and volume and the share popup switch, all read from and
 * saved through AlertPrefs. onCreateView inflates the layout, and onViewCreated then loads the
 * current values into the switches and labels before it attaches the listeners. Volume text comes
 * from the companion setVolumeLabel, so the initial label and any later refresh use the same
 * format.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import app.shared.StreamHelpers
import com.ixvevel.cerystreamv2.R

class AdminFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_admin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = requireContext()
        val tvUpdateSoundValue = view.findViewById<TextView>(R.id.tvUpdateSoundValue)
        val tvUpdateVolumeValue = view.findViewById<TextView>(R.id.tvUpdateVolumeValue)
        val switchUpdateSound = view.findViewById<SwitchCompat>(R.id.swUpdateSoundEnabled)
        val switchSharePopup = view.findViewById<SwitchCompat>(R.id.swSharePopupEnabled)

        // The switches are set before their listeners are attached just below, so this initial
        // sync does not fire PrefsToggleListener.
        switchUpdateSound.setChecked(AlertPrefs.isUpdateAlertSoundEnabled(ctx))
        switchSharePopup.setChecked(AlertPrefs.isSharePopupEnabled(ctx))
        // The integer picks the listener's behaviour. SoundSettingsFragment gives the same
        // switches different numbers (2 and 3), so the two screens must not be assumed to share a
        // mode.
        switchUpdateSound.setOnCheckedChangeListener(PrefsToggleListener(ctx, 0))
        switchSharePopup.setOnCheckedChangeListener(PrefsToggleListener(ctx, 1))

        tvUpdateSoundValue.setText("Son : " + AlertPrefs.getUpdateAlertSound(ctx).displayName)
        setVolumeLabel(ctx, tvUpdateVolumeValue)

        // One UpdateSoundClickListener class handles choosing the sound (0), volume down (1) and
        // volume up (2). Each instance gets the label it should update: the sound label for
        // choosing, the volume label for both volume buttons.
        view.findViewById<Button>(R.id.btnChooseUpdateSound).setOnClickListener(UpdateSoundClickListener(ctx, tvUpdateSoundValue, 0))
        view.findViewById<Button>(R.id.btnVolumeDown).setOnClickListener(UpdateSoundClickListener(ctx, tvUpdateVolumeValue, 1))
        view.findViewById<Button>(R.id.btnVolumeUp).setOnClickListener(UpdateSoundClickListener(ctx, tvUpdateVolumeValue, 2))
        view.findViewById<Button>(R.id.btnTestUpdateVolume).setOnClickListener(ContextClickListener(ctx, 0))

        // Every interactive control gets the same focus zoom, a 1.04 scale with the other
        // arguments fixed. Only the volume buttons in SoundSettingsFragment use a different scale.
        AppUtils.applyFocusZoom(switchUpdateSound, 1.04f, false, null, 28)
        AppUtils.applyFocusZoom(switchSharePopup, 1.04f, false, null, 28)
        AppUtils.applyFocusZoom(view.findViewById<View>(R.id.btnChooseUpdateSound), 1.04f, false, null, 28)
        AppUtils.applyFocusZoom(view.findViewById<View>(R.id.btnVolumeDown), 1.04f, false, null, 28)
        AppUtils.applyFocusZoom(view.findViewById<View>(R.id.btnVolumeUp), 1.04f, false, null, 28)
        AppUtils.applyFocusZoom(view.findViewById<View>(R.id.btnTestUpdateVolume), 1.04f, false, null, 28)
    }

    companion object {
        @JvmStatic
        fun setVolumeLabel(context: Context, textView: TextView) {
            // The stored volume is multiplied by 100 and truncated by toInt, then passed to
            // coerceIntIn with bounds 0 and 100. For example, 0.755 becomes 75.5, which truncates
            // to 75 and shows "Volume : 75 %".
            textView.setText("Volume : " + StreamHelpers.coerceIntIn((100f * AlertPrefs.getUpdateAlertVolume(context)).toInt(), 0, 100) + " %")
        }
    }
}
