/*
 * Shows the combined size of the app's internal and external cache directories and empties both on
 * a button press. onViewCreated fills the size label through updateCacheInfo. The click handler
 * then sums and deletes each directory's contents with deleteTreeAndSize, reports the bytes and
 * elapsed time in a toast, and recomputes the label. sizeOf walks a tree and adds up file lengths,
 * and deleteTreeAndSize uses it to measure each child before deleting it.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.ixvevel.cerystreamv2.R
import java.io.File

class CacheClearFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_clear_cache, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        val tvInfo = view.findViewById<TextView>(R.id.tvCacheInfo)
        val btnClear = view.findViewById<Button>(R.id.btnClearCache)

        updateCacheInfo(context, tvInfo)

        // Deletion runs synchronously on the main thread inside the click handler. Both
        // directories themselves are kept, and only their contents are removed.
        btnClear.setOnClickListener {
            val before = SystemClock.uptimeMillis()
            var cleared = 0L
            
            // Clear cacheDir recursively
            cleared += deleteTreeAndSize(context.cacheDir)
            
            // Clear externalCacheDir recursively
            cleared += deleteTreeAndSize(context.externalCacheDir)
            
            val duration = SystemClock.uptimeMillis() - before
            Toast.makeText(context, "Cache vidé · $cleared octets en ${duration} ms", Toast.LENGTH_SHORT).show()
            
            updateCacheInfo(context, tvInfo)
        }

        AppUtils.applyFocusZoom(btnClear, 1.04f)
    }

    fun updateCacheInfo(context: Context, tv: TextView) {
        val internalSize = sizeOf(context.cacheDir)
        val externalSize = context.externalCacheDir?.let { sizeOf(it) } ?: 0L
        
        val totalSize = internalSize + externalSize
        // Under 1024 bytes the raw count is shown. Otherwise it is divided by 1024 once or twice
        // and shown with one decimal in the default locale, so 1536 gives 1.5 Ko and 3145728 gives
        // 3.0 Mo.
        val sizeStr = if (totalSize < 1024L) {
            "$totalSize o"
        } else {
            val kb = totalSize / 1024.0
            if (kb < 1024.0) {
                "%.1f Ko".format(kb)
            } else {
                val mb = kb / 1024.0
                "%.1f Mo".format(mb)
            }
        }
        
        tv.text = "Cache actuel : $sizeStr"
    }

    fun sizeOf(file: File?): Long {
        if (file == null || !file.exists()) return 0L
        var size = 0L
        file.walkTopDown().forEach { f ->
            if (f.isFile) {
                size += f.length()
            }
        }
        return size
    }

    /**
     * Returns 0 for a null, missing or unlistable directory. Each child is measured before it is
     * deleted, so the total is the size found rather than a count of what was removed.
     */
    fun deleteTreeAndSize(file: File?): Long {
        if (file == null || !file.exists()) return 0L
        var size = 0L
        val children = file.listFiles() ?: return 0L
        for (child in children) {
            size += sizeOf(child)
            // Delete the child tree bottom-up, files before their folders
            child.walkBottomUp().fold(true) { result, it -> (it.delete() || !it.exists()) && result }
        }
        return size
    }
}
