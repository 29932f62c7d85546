/*
 * Builds a settings page with two switches that decide whether the TV and YouTube buttons show on
 * the home menu. When the view is created, each switch is loaded from the private preferences file
 * with true as the default, its hint text is set to match, and then a HomeMenuSwitchListener is
 * attached along with a focus zoom. The listener gets the same context, fragment, hint view and
 * logger for both switches, and an index tells them apart: 0 for TV and 1 for YouTube.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.ixvevel.cerystreamv2.R
import app.ui.AppUtils as MediaNavigator
import app.ui.HomeMenuToggleListener as HomeMenuSwitchListener

class HomeMenuFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        val logger = RemoteLogger.getInstance(context)
        val swHomeTv = view.findViewById<SwitchCompat>(R.id.swHomeTv)
        val tvHomeTvHint = view.findViewById<TextView>(R.id.tvHomeTvHint)
        val swHomeYoutube = view.findViewById<SwitchCompat>(R.id.swHomeYoutube)
        val tvHomeYoutubeHint = view.findViewById<TextView>(R.id.tvHomeYoutubeHint)

        // These local helpers only read the switch's current state and run once during setup;
        // later hint changes depend on the listener, which is given the hint view.
        fun refreshHomeTvState() {
            val enabled = swHomeTv.isChecked
            tvHomeTvHint.text = if (enabled) {
                "Le bouton TV apparaît dans le menu d’accueil."
            } else {
                "Le bouton TV est masqué jusqu’à réactivation."
            }
        }

        fun refreshHomeYoutubeState() {
            val enabled = swHomeYoutube.isChecked
            tvHomeYoutubeHint.text = if (enabled) {
                "Le bouton YouTube apparaît dans le menu d’accueil."
            } else {
                "Le bouton YouTube est masqué jusqu’à réactivation."
            }
        }

        // A missing key reads as true, so both buttons show on a fresh install. The saved state is
        // applied before any listener is attached, so loading it cannot trigger the listener.
        swHomeTv.isChecked = context.applicationContext
            .getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
            .getBoolean("home_menu_tv_enabled", true)
        refreshHomeTvState()
        // Index 0 marks this listener as the TV switch's.
        swHomeTv.setOnCheckedChangeListener(HomeMenuSwitchListener(context, this, tvHomeTvHint, logger, 0))
        MediaNavigator.applyFocusZoom(swHomeTv, 1.06f)

        swHomeYoutube.isChecked = context.applicationContext
            .getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
            .getBoolean("home_menu_youtube_enabled", true)
        refreshHomeYoutubeState()
        // Index 1 marks this listener as the YouTube switch's, with otherwise identical arguments.
        swHomeYoutube.setOnCheckedChangeListener(HomeMenuSwitchListener(context, this, tvHomeYoutubeHint, logger, 1))
        MediaNavigator.applyFocusZoom(swHomeYoutube, 1.06f)
    }

}
