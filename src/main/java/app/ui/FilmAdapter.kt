package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixvevel.cerystreamv2.HistoryFilm
import com.ixvevel.cerystreamv2.R
import com.ixvevel.cerystreamv2.SeniorFavoritesActivity

/**
 * Poster grid of the senior favourites screen. [allResults] holds the page shown; a click on a card
 * hands its film to [onItemClick].
 */
class FilmAdapter(
    val activity: AppCompatActivity,
    @JvmField val allResults: ArrayList<HistoryFilm>,
    val isSeries: Boolean,
    @JvmField val onItemClick: (HistoryFilm) -> Any?,
) : RecyclerView.Adapter<ResultViewHolder4>() {

    override fun getItemCount(): Int = allResults.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder4 =
        ResultViewHolder4(LayoutInflater.from(parent.context).inflate(R.layout.item_history_film, parent, false))

    override fun onBindViewHolder(holder: ResultViewHolder4, position: Int) {
        val film = allResults[position]
        val logger = RemoteLogger.getInstance(activity)
        holder.title.text = film.title
        PosterImageLoader.loadInto(film.thumb, holder.thumb, logTag = "SeniorFavorites", logger = logger)
        val sources = film.nativeEntries().size
        holder.nativeBadge.visibility = if (sources > 0) View.VISIBLE else View.GONE
        holder.nativeBadge.text = "$sources SRC"
        holder.torrentBadge.visibility = if (film.hasTorrent()) View.VISIBLE else View.GONE
        // The binder's last flag marks manga details pages; a series is told by its own URL and kind.
        // A favourite removed from its card reloads both grids, as the other favourites screens do.
        FilmCardBinder.instance.bindFilmWithCallback(holder.itemView, activity, film, FilmCallback(this, film, 0),
            { (activity as? SeniorFavoritesActivity)?.loadFavorites() }, logger, false)
        AppUtils.applyFocusHighlight(holder.itemView)
    }
}
