/*
 * Shows and edits the update alert sound and volume and the share popup switch, using the same
 * layout IDs and AlertPrefs values as AdminFragment. It differs in the listener mode numbers, the
 * test button mode, a larger zoom on the volume buttons and a volume label without a "Volume : "
 * prefix. Values are loaded into the views before any listener is attached.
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

class SoundSettingsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_sound_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = requireContext()
        val tvUpdateSoundValue = view.findViewById<TextView>(R.id.tvUpdateSoundValue)
        val tvUpdateVolumeValue = view.findViewById<TextView>(R.id.tvUpdateVolumeValue)
        val btnVolumeDown = view.findViewById<Button>(R.id.btnVolumeDown)
        val btnVolumeUp = view.findViewById<Button>(R.id.btnVolumeUp)
        val switchUpdateSound = view.findViewById<SwitchCompat>(R.id.swUpdateSoundEnabled)
        val switchSharePopup = view.findViewById<SwitchCompat>(R.id.swSharePopupEnabled)

        // The switch states are applied before the listeners below exist, so loading them does not
        // write the preferences back.
        switchUpdateSound.setChecked(AlertPrefs.isUpdateAlertSoundEnabled(ctx))
        switchSharePopup.setChecked(AlertPrefs.isSharePopupEnabled(ctx))
        // The modes 2 and 3 here differ from the 0 and 1 in AdminFragment for the same switches.
        switchUpdateSound.setOnCheckedChangeListener(PrefsToggleListener(ctx, 2))
        switchSharePopup.setOnCheckedChangeListener(PrefsToggleListener(ctx, 3))

        tvUpdateSoundValue.setText("Son : " + AlertPrefs.getUpdateAlertSound(ctx).displayName)
        setVolumeLabel(ctx, tvUpdateVolumeValue)

        // Choosing the sound uses mode 3, and the volume buttons use 4 and 5. Each listener gets
        // the label it refreshes.
        view.findViewById<Button>(R.id.btnChooseUpdateSound).setOnClickListener(UpdateSoundClickListener(ctx, tvUpdateSoundValue, 3))
        btnVolumeDown.setOnClickListener(UpdateSoundClickListener(ctx, tvUpdateVolumeValue, 4))
        btnVolumeUp.setOnClickListener(UpdateSoundClickListener(ctx, tvUpdateVolumeValue, 5))
        // The test button uses ContextClickListener mode 1, while AdminFragment uses 0.
        view.findViewById<Button>(R.id.btnTestUpdateVolume).setOnClickListener(ContextClickListener(ctx, 1))

        AppUtils.applyFocusZoom(switchUpdateSound, 1.04f, false, null, 28)
        AppUtils.applyFocusZoom(switchSharePopup, 1.04f, false, null, 28)
        AppUtils.applyFocusZoom(view.findViewById<View>(R.id.btnChooseUpdateSound), 1.04f, false, null, 28)
        // The volume buttons zoom to 1.06 on focus, and the other controls zoom to 1.04.
        AppUtils.applyFocusZoom(btnVolumeDown, 1.06f, false, null, 28)
        AppUtils.applyFocusZoom(btnVolumeUp, 1.06f, false, null, 28)
        AppUtils.applyFocusZoom(view.findViewById<View>(R.id.btnTestUpdateVolume), 1.04f, false, null, 28)
    }

    companion object {
        @JvmStatic
        fun setVolumeLabel(context: Context, textView: TextView) {
            // The value is computed as in AdminFragment: stored volume times 100, truncated, then
            // given to coerceIntIn with bounds 0 and 100. A stored 0.5 therefore shows "50 %".
            textView.setText(StringBuilder().append(StreamHelpers.coerceIntIn((100f * AlertPrefs.getUpdateAlertVolume(context)).toInt(), 0, 100)).append(" %").toString())
        }
    }
}
