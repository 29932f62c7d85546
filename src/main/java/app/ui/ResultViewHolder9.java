/*
 * Holds the views of a search-result row: title, thumbnail, and two badge text views. All four are
 * looked up once, when the holder is created.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.R;

/** Result row holder: title, thumbnail, and native/torrent badges. */
public final class ResultViewHolder9 extends RecyclerView.ViewHolder {
    public final TextView nativeBadge;
    public final ImageView thumbView;
    public final TextView titleView;
    public final TextView torrentBadge;

    public ResultViewHolder9(View view) {
        super(view);
        // Each lookup is null-checked at once, so a layout missing one of these ids fails when the
        // holder is built, not later during a bind.
        View findViewById = view.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(findViewById, "findViewById(...)");
        this.titleView = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(findViewById2, "findViewById(...)");
        this.thumbView = (ImageView) findViewById2;
        View findViewById3 = view.findViewById(R.id.badgeNatif);
        StreamHelpers.checkNotNullExpression(findViewById3, "findViewById(...)");
        // The casts require each id to name a view of the matching kind, a TextView for the badges
        // and an ImageView for the thumbnail.
        this.nativeBadge = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.badgeTorrent);
        StreamHelpers.checkNotNullExpression(findViewById4, "findViewById(...)");
        this.torrentBadge = (TextView) findViewById4;
    }
}
