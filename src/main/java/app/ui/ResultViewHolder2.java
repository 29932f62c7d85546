/*
 * Holds the views of one search result row for a RecyclerView. The title, thumbnail, native badge
 * and torrent badge are looked up once when the holder is built, so binding can set them without
 * calling findViewById again. Each lookup goes through a null check before its cast, so the item
 * layout has to contain all four ids.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.R;

public final class ResultViewHolder2 extends RecyclerView.ViewHolder {
    public final TextView torrentBadge;
    public final ImageView thumb;
    public final TextView nativeBadge;
    public final TextView title;

    public ResultViewHolder2(View itemView) {
        super(itemView);
        View findViewById = itemView.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(findViewById, "findViewById(...)");
        title = (TextView) findViewById;
        View findViewById2 = itemView.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(findViewById2, "findViewById(...)");
        thumb = (ImageView) findViewById2;
        View findViewById3 = itemView.findViewById(R.id.badgeNatif);
        StreamHelpers.checkNotNullExpression(findViewById3, "findViewById(...)");
        nativeBadge = (TextView) findViewById3;
        View findViewById4 = itemView.findViewById(R.id.badgeTorrent);
        StreamHelpers.checkNotNullExpression(findViewById4, "findViewById(...)");
        torrentBadge = (TextView) findViewById4;
    }
}
