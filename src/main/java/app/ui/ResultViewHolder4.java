/*
 * Holds the four views of a search-result row: the title, the thumbnail and two badges. They are
 * looked up once when the holder is created so that binding does not search the view tree again.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.cerystreamv2.R;

import kotlin.jvm.internal.Intrinsics;

public final class ResultViewHolder4 extends RecyclerView.ViewHolder {

    public final TextView title;

    public final ImageView thumb;

    public final TextView nativeBadge;

    public final TextView torrentBadge;

    public ResultViewHolder4(View view) {
        super(view);
        // Each lookup is checked for null at once, so a layout missing any of these ids fails when
        // the holder is built rather than later during binding.
        View findViewById = view.findViewById(R.id.resultTitle);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.title = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.resultThumb);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.thumb = (ImageView) findViewById2;
        View findViewById3 = view.findViewById(R.id.badgeNatif);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.nativeBadge = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.badgeTorrent);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.torrentBadge = (TextView) findViewById4;
    }
}
