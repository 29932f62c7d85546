/*
 * Fills the sources settings screen with one row per entry of a fixed list built in code, showing
 * each source's name, its category and an Actif or Off status. The active flags are for display
 * only: nothing here reads or changes any setting.
 */
package app.ui

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ixvevel.cerystreamv2.R

class SourcesSettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sources_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val container = view.findViewById<LinearLayout>(R.id.sourcesListContainer)
        val inflater = LayoutInflater.from(requireContext())
        val sources = listOf(
            SourceCatalogEntry("French-Stream", "Films & séries", true),
            SourceCatalogEntry("CineStream", "Films & séries", true),
            SourceCatalogEntry("Movix", "Films & séries", true),
            SourceCatalogEntry("DuLourd", "Films & séries", true),
            SourceCatalogEntry("MediaFusion", "Mangas", true),
            SourceCatalogEntry("Torrentio", "Torrents · désactivé", false),
            SourceCatalogEntry("TV en direct", "Playlists IPTV", true)
        )
        sources.forEachIndexed { index, source ->
            val row = inflater.inflate(R.layout.item_settings_source_row, container, false)
            row.findViewById<TextView>(R.id.tvSourceName).text = source.name
            row.findViewById<TextView>(R.id.tvSourceCategory).text = source.category
            val status = row.findViewById<TextView>(R.id.tvSourceStatus)
            status.text = if (source.active) "Actif" else "Off"
            // Active sources are shown in the gold colour, inactive ones in the system darker
            // grey.
            status.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (source.active) R.color.gold else android.R.color.darker_gray
                )
            )
            // Every row but the first gets an 8dp top gap converted to pixels and truncated:
            // density 2.0 gives 16 px and density 1.5 gives 12 px.
            if (index > 0) {
                val params = row.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = (8 * resources.displayMetrics.density).toInt()
                row.layoutParams = params
            }
            container.addView(row)
        }
    }
}
