/*
 * Holds the title, thumbnail and two badge views of one result row, looked up once when the holder
 * is built so binding can reuse them.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevel.cerystreamv2.R;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

public final class ResultViewHolder10 extends RecyclerView.ViewHolder {
    public final TextView nativeBadge;
    public final TextView title;
    public final ImageView thumb;
    public final TextView torrentBadge;

    public ResultViewHolder10(View view) {
        super(view);
        // Each lookup is checked with checkNotNullExpression as soon as the holder is built, not
        // later at bind time.
        View findViewById = view.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(findViewById, "findViewById(...)");
        this.title = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(findViewById2, "findViewById(...)");
        this.thumb = (ImageView) findViewById2;
        // The view with id badgeNatif is kept as nativeBadge.
        View findViewById3 = view.findViewById(R.id.badgeNatif);
        StreamHelpers.checkNotNullExpression(findViewById3, "findViewById(...)");
        this.nativeBadge = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.badgeTorrent);
        StreamHelpers.checkNotNullExpression(findViewById4, "findViewById(...)");
        this.torrentBadge = (TextView) findViewById4;
    }
}
