package com.ixvevel.cerystreamv2

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.cynovan.ActorResult
import app.ui.AppUtils
import app.ui.ImageDownloader

/**
 * Cast grid of FilmInfoActivity: one cell per actor with its name and photo. Each photo is
 * downloaded once on a background thread and kept in photos by URL. A click passes the actor and
 * its position to onClick.
 */
class CastAdapter(
    private val cast: List<ActorResult>,
    private val photos: LinkedHashMap<String, Bitmap>,
    private val activity: AppCompatActivity,
    private val onClick: (ActorResult, Int) -> Unit,
) : RecyclerView.Adapter<CastAdapter.CastViewHolder>() {

    class CastViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumb: ImageView = view.findViewById(R.id.resultThumb)
        val title: TextView = view.findViewById(R.id.resultTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CastViewHolder =
        CastViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_result, parent, false))

    override fun getItemCount(): Int = cast.size

    override fun onBindViewHolder(holder: CastViewHolder, position: Int) {
        val actor = cast[position]
        holder.title.text = actor.name
        val url = actor.photo
        // The tag tells a late download whether the cell still shows this actor.
        holder.thumb.tag = url
        val cached = photos[url]
        if (cached != null) {
            holder.thumb.setImageBitmap(cached)
        } else {
            holder.thumb.setImageResource(R.drawable.ic_actor_profile_default)
            if (url.isNotBlank()) {
                Thread {
                    val bitmap = try { ImageDownloader.downloadBitmap(url) } catch (e: Exception) { null }
                    if (bitmap != null) {
                        activity.runOnUiThread {
                            photos[url] = bitmap
                            if (holder.thumb.tag == url) holder.thumb.setImageBitmap(bitmap)
                        }
                    }
                }.start()
            }
        }
        holder.itemView.isFocusable = true
        holder.itemView.setOnClickListener { onClick(actor, holder.bindingAdapterPosition) }
        AppUtils.applyFocusHighlight(holder.itemView)
    }
}
