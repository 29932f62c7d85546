/*
 * Holds one search result row's title, thumbnail and two badge views, found by id once when the
 * holder is built so binding code can fill each row without new lookups.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.cerystreamv2.R;

public final class SearchResultViewHolder2 extends RecyclerView.ViewHolder {

    public final TextView titleView;

    public final ImageView thumbView;

    public final TextView nativeBadge;
    public final TextView torrentBadge;

    /**
     * A missing id gives null from findViewById, and the cast then keeps that null in the field.
     */
    public SearchResultViewHolder2(View view) {
        super(view);
        View viewFindViewById = view.findViewById(R.id.resultTitle);
        this.titleView = (TextView) viewFindViewById;
        View viewFindViewById2 = view.findViewById(R.id.resultThumb);
        this.thumbView = (ImageView) viewFindViewById2;
        // Each badge is its own TextView field, so binding can set the two independently.
        View viewFindViewById3 = view.findViewById(R.id.badgeNatif);
        this.nativeBadge = (TextView) viewFindViewById3;
        View viewFindViewById4 = view.findViewById(R.id.badgeTorrent);
        this.torrentBadge = (TextView) viewFindViewById4;
    }
}
