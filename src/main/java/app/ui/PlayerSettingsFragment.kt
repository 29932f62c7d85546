/*
 * A settings screen with one switch that turns the keep_awake_during_playback preference in
 * CeryStreamV2Prefs on or off, plus a hint line describing the current choice. The switch is
 * loaded from the preference when the view is created, and every toggle writes it back, updates
 * the hint and logs the new value.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.ixvevel.cerystreamv2.R
import app.ui.AppUtils.Companion.applyFocusZoom
import app.ui.RemoteLogger.Companion.getLogger

class PlayerSettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_player_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = requireContext()
        val logger = getLogger(ctx)
        val swKeepAwake = view.findViewById<SwitchCompat>(R.id.swKeepAwake)
        val tvHint = view.findViewById<TextView>(R.id.tvKeepAwakeHint)
        // An unset preference reads as true, so keeping the screen on is the default; setting
        // isChecked before the listener exists keeps this first value from being written back or
        // logged.
        swKeepAwake.isChecked = ctx.applicationContext
            .getSharedPreferences("CeryStreamV2Prefs", android.content.Context.MODE_PRIVATE)
            .getBoolean("keep_awake_during_playback", true)
        tvHint.text = if (swKeepAwake.isChecked)
            "L'écran reste allumé pendant films, séries et TV live."
        else
            "L'appareil peut se mettre en veille pendant la lecture."
        // apply() saves asynchronously, so the toggle does not wait on disk.
        swKeepAwake.setOnCheckedChangeListener { _, checked ->
            ctx.applicationContext
                .getSharedPreferences("CeryStreamV2Prefs", android.content.Context.MODE_PRIVATE)
                .edit()
                .putBoolean("keep_awake_during_playback", checked)
                .apply()
            tvHint.text = if (checked)
                "L'écran reste allumé pendant films, séries et TV live."
            else
                "L'appareil peut se mettre en veille pendant la lecture."
            logger.log("INFO", "Settings", "keep_awake_during_playback=$checked")
        }
        applyFocusZoom(swKeepAwake, 1.06f)
    }
}
