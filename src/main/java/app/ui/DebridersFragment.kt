/*
 * Shows a switch for the hoster_realdebrid_premium flag in the cerystreamv2 preferences, with a
 * status line that mirrors it. A toggle writes the flag and asks StreamHelpers to rewrite its
 * status. It then re-reads the flag to redraw the switch and text, so the view reflects the stored
 * value. Focus handling posts a scroll back to the top, and a D-pad Down press on the switch
 * scrolls to the bottom.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import app.ui.RemoteLogger as AppLogger
import app.shared.StreamHelpers
import com.ixvevel.cerystreamv2.R

/**
 * Debridors fragment.
 */
class DebridersFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_debriders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        val logger = AppLogger.getInstance(context)
        val swRd = view.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.swRealDebridPremium)
        val tvStatus = view.findViewById<TextView>(R.id.tvRealDebridStatus)
        val scroll = view.findViewById<ScrollView>(R.id.debridersScroll)

        StreamHelpers.writeRealDebridStatus(context)

        fun refreshStatus() {
            val on = context.getSharedPreferences("cerystreamv2", Context.MODE_PRIVATE)
                .getBoolean("hoster_realdebrid_premium", false)
            // On the first call the listener is not yet attached. Later calls set the value the
            // listener just stored, so the state is unchanged and the listener is not re-entered.
            swRd.isChecked = on
            tvStatus.text = if (on) {
                "Statut : Real-Debrid actif (torrents)"
            } else {
                "Statut : Real-Debrid désactivé"
            }
            logger.log("INFO", "Debriders", "refresh RD enabled=$on", null)
        }

        refreshStatus()
        // The callback posts the scroll, so it runs after the current layout pass instead of
        // during it.
        AppUtils.applyFocusZoom(
            swRd,
            1.18f,
            false,
            AppUtils.Companion.FocusZoomCallback { scroll.post { scroll.scrollTo(0, 0) } }
        )
        swRd.setOnCheckedChangeListener { _, isChecked ->
            val edit = context.getSharedPreferences("cerystreamv2", Context.MODE_PRIVATE).edit()
            edit.putBoolean("hoster_realdebrid_premium", isChecked)
            // apply() updates the in-memory preferences at once, so the refreshStatus read two
            // lines down already sees the new value.
            edit.apply()
            StreamHelpers.writeRealDebridStatus(context)
            refreshStatus()
            logger.log(
                "INFO",
                "Debriders",
                "toggle RD -> " + isChecked + " effectif=" +
                    StreamHelpers.isRealDebridTorrentsEnabled(context),
                null
            )
        }
        // Only the Down press is consumed; returning true keeps focus from moving. The key release
        // and every other key return false and get default handling.
        swRd.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.action == KeyEvent.ACTION_DOWN) {
                v.rootView.findViewById<ScrollView>(R.id.debridersScroll)?.fullScroll(ScrollView.FOCUS_DOWN)
                true
            } else {
                false
            }
        })
    }
}
