/*
 * Builds a settings page that shows the installed version and two update buttons. It reuses
 * SettingsActivity's update checker when hosted there, and otherwise creates its own for the
 * current activity. Both buttons use the same click listener class, told apart by the third
 * argument: the status listener for checking, or the context for opening the update page.
 */
package app.ui

import app.ui.ViewClickListener as UpdateButtonClickListener
import app.ui.UpdateStatusListener as UpdateStatusView

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.shared.StreamHelpers
import com.ixvevel.cerystreamv2.SettingsActivity
import com.ixvevel.cerystreamv2.R
import app.ui.AppUtils as MediaNavigator

class UpdateSettingsFragment : Fragment() {

    /**
     * Assigned only in onViewCreated; reading it earlier throws.
     */
    lateinit var updateChecker: UpdateChecker

    companion object {
        const val PAGE_INDEX = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_update_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val context = requireContext()

        // Sharing the activity's checker keeps one checker across its pages; the fallback creates
        // a new one each time the view is built.
        updateChecker = (activity as? SettingsActivity)?.updateChecker
            ?: UpdateChecker(requireActivity())

        val tvVersion: TextView = view.findViewById(R.id.tvInstalledVersion)
        val tvStatus: TextView = view.findViewById(R.id.tvUpdateStatus)

        // Show installed version
        try {
            // A lookup failure of any kind shows the fallback text. For example, versionName "2.3"
            // with code 45 gives "v2.3 (build 45)", and a null versionName shows "?".
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            tvVersion.text = "v${pi.versionName ?: "?"} (build ${StreamHelpers.getVersionCodeLong(pi)})"
        } catch (_: Exception) {
            tvVersion.text = "Version inconnue"
        }

        // This status listener ties the context to the status text and is handed only to the check
        // button.
        val statusView = UpdateStatusView(context, tvStatus)

        view.findViewById<Button>(R.id.btnCheckUpdate).setOnClickListener(
            UpdateButtonClickListener(tvStatus, this, statusView)
        )
        view.findViewById<Button>(R.id.btnOpenUpdatePage).setOnClickListener(
            UpdateButtonClickListener(tvStatus, this, context)
        )

        MediaNavigator.applyFocusZoom(view.findViewById<Button>(R.id.btnCheckUpdate), 1.06f)
        MediaNavigator.applyFocusZoom(view.findViewById<Button>(R.id.btnOpenUpdatePage), 1.06f)
    }

}
