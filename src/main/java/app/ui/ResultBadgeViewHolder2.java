/*
 * Holds one result row's title, thumbnail and two badge text views. They are looked up once when
 * the holder is created, so later binding can set them without searching the row again.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.R;

public final class ResultBadgeViewHolder2 extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView thumb;
    public final TextView nativeBadge;
    public final TextView torrentBadge;

    public ResultBadgeViewHolder2(View view) {
        super(view);
        // Each lookup passes through the null-expression check before its cast, so the row layout
        // given to this holder is expected to contain all four ids.
        View titleView = view.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(titleView, "findViewById(...)");
        this.title = (TextView) titleView;
        View thumbView = view.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(thumbView, "findViewById(...)");
        this.thumb = (ImageView) thumbView;
        View nativeBadgeView = view.findViewById(R.id.badgeNatif);
        StreamHelpers.checkNotNullExpression(nativeBadgeView, "findViewById(...)");
        this.nativeBadge = (TextView) nativeBadgeView;
        View torrentBadgeView = view.findViewById(R.id.badgeTorrent);
        StreamHelpers.checkNotNullExpression(torrentBadgeView, "findViewById(...)");
        this.torrentBadge = (TextView) torrentBadgeView;
    }
}
