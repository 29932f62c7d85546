/*
 * Fills the about screen with the installed package's version name, version code and package name,
 * read from the package manager when the view is created.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.shared.getVersionCodeLong
import com.ixvevel.cerystreamv2.R

class InfoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        try {
            // Flags 0 asks only for base package info. If this or any later step throws, the catch
            // writes fallback texts into three of the four fields and leaves the commit label as
            // the layout sets it.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // A null versionName is shown as unknown instead of failing.
            val versionName = packageInfo.versionName ?: "unknown"
            val versionCode = getVersionCodeLong(packageInfo)

            val tvVersion = view.findViewById<TextView>(R.id.tvVersion)
            val tvVersionCode = view.findViewById<TextView>(R.id.tvVersionCode)
            val tvPackage = view.findViewById<TextView>(R.id.tvPackage)
            val tvGitCommit = view.findViewById<TextView>(R.id.tvGitCommit)

            tvVersion.text = "Version ".plus(versionName)
            tvVersionCode.text = "Build ${versionCode}"
            tvPackage.text = context.packageName
            tvGitCommit.text = "Commit unknown"
        } catch (e: Exception) {
            view.findViewById<TextView>(R.id.tvVersion).text = "Version : unknown"
            view.findViewById<TextView>(R.id.tvVersionCode).text = "VersionCode : unknown"
            view.findViewById<TextView>(R.id.tvPackage).text = "Package : unknown"
        }
    }
}
