package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.ixvevel.cerystreamv2.R

class SeniorModeFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_senior_mode, container, false)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        val logger = RemoteLogger.getLogger(context)
        view.findViewById<SwitchCompat>(R.id.swSeniorMode).apply {
            isChecked = context.applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).getBoolean("senior_mode_enabled", false)
            setOnCheckedChangeListener(SeniorModeSwitchListener(context, logger))
            AppUtils.applyFocusZoom(this, 1.06f)  // Scale control a bit on focus
        }
    }
}
