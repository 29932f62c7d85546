/*
 * Shows where the RemoteLogger keeps its local log file and offers a button to send the logs. The
 * sending logic sits in LogSendClickListener, which receives the button, the status label, the
 * logger, the context and this fragment, so the click can act on the screen's views.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixvevel.cerystreamv2.R

class LogsSettingsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_logs_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = requireContext()
        val logger = RemoteLogger.getLogger(ctx)

        val tvLogsStatus = view.findViewById<TextView>(R.id.tvLogsStatus)
        val btnSendLogs = view.findViewById<Button>(R.id.btnSendLogs)
        // The status label starts with the absolute path of the local log file, and it is also
        // handed to the send listener.
        val localLogPath = logger.logFile.absolutePath
        tvLogsStatus.setText("Fichier local : " + localLogPath)

        btnSendLogs.setOnClickListener(LogSendClickListener(btnSendLogs, tvLogsStatus, logger, ctx, this))

        AppUtils.applyFocusZoom(btnSendLogs, 1.06f, false, null, 28)
    }
}
