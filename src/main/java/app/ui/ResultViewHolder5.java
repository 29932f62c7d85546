/*
 * RecyclerView holder for a result row. It finds the title, thumbnail and three badge views once
 * when it is built, so binding code can reuse the fields without further lookups.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.ixvevel.cerystreamv2.R;

public final class ResultViewHolder5 extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final ImageView thumbView;
    public final TextView nativeBadge;
    public final TextView torrentBadge;
    public final TextView mangaBadge;

    public ResultViewHolder5(View view) {
        super(view);
        // findViewById returns null for an id missing from the layout, which leaves that field
        // null; the casts fail only when an id points to a view of a different type.
        View v = view.findViewById(R.id.resultTitle);
        titleView = (TextView) v;
        View v2 = view.findViewById(R.id.resultThumb);
        thumbView = (ImageView) v2;
        View v3 = view.findViewById(R.id.badgeNatif);
        nativeBadge = (TextView) v3;
        View v4 = view.findViewById(R.id.badgeTorrent);
        torrentBadge = (TextView) v4;
        View v5 = view.findViewById(R.id.badgeMangaType);
        mangaBadge = (TextView) v5;
    }
}
