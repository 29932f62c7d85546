/*
 * ViewHolder for one search result row. It looks up its title, thumbnail and two badge views once
 * at construction, so binding code can reuse the fields without repeating findViewById.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevel.cerystreamv2.R;

public final class SearchResultViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView thumb;
    public final TextView natifBadge;
    public final TextView torrentBadge;

    public SearchResultViewHolder(View view) {
        super(view);
        // Each lookup is checked right away, so a layout missing any of the four ids fails here in
        // the constructor rather than later during binding.
        View findViewById = view.findViewById(R.id.resultTitle);
        app.shared.StreamHelpers.checkNotNullExpression(findViewById, "findViewById(...)");
        this.title = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.resultThumb);
        app.shared.StreamHelpers.checkNotNullExpression(findViewById2, "findViewById(...)");
        this.thumb = (ImageView) findViewById2;
        View findViewById3 = view.findViewById(R.id.badgeNatif);
        app.shared.StreamHelpers.checkNotNullExpression(findViewById3, "findViewById(...)");
        this.natifBadge = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.badgeTorrent);
        app.shared.StreamHelpers.checkNotNullExpression(findViewById4, "findViewById(...)");
        this.torrentBadge = (TextView) findViewById4;
    }
}
