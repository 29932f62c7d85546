/*
 * Row holder that looks up a result's title text, thumbnail image and two badge texts
 * (resultTitle, resultThumb, badgeNatif, badgeTorrent) once at construction, so binding code can
 * reuse them. Each lookup passes through checkNotNullExpression before its cast to TextView or
 * ImageView. The given layout must therefore provide all four ids with those view types.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.shared.StreamHelpers;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.cerystreamv2.R;

public final class ResultBadgeViewHolder extends RecyclerView.ViewHolder {
    public final TextView nativeBadge;
    public final TextView title;
    public final TextView torrentBadge;
    public final ImageView thumb;

    public ResultBadgeViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(findViewById, "findViewById(...)");
        this.title = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(findViewById2, "findViewById(...)");
        this.thumb = (ImageView) findViewById2;
        View findViewById3 = view.findViewById(R.id.badgeNatif);
        StreamHelpers.checkNotNullExpression(findViewById3, "findViewById(...)");
        this.nativeBadge = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.badgeTorrent);
        StreamHelpers.checkNotNullExpression(findViewById4, "findViewById(...)");
        this.torrentBadge = (TextView) findViewById4;
    }
}
