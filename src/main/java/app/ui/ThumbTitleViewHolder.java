/*
 * Row holder for MultiTypeAdapter that keeps a reference to its owning adapter and looks up the
 * resultThumb image and resultTitle text once at construction. Both lookups pass through
 * checkNotNullExpression and a cast, so the layout must supply those ids with those view types.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.shared.StreamHelpers;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.cerystreamv2.R;

public final class ThumbTitleViewHolder extends RecyclerView.ViewHolder {
    public static final int maxItems = 0;
    public final MultiTypeAdapter owner;
    public final ImageView thumb;
    public final TextView title;

    public ThumbTitleViewHolder(MultiTypeAdapter multiTypeAdapter, View view) {
        super(view);
        this.owner = multiTypeAdapter;
        View findViewById = view.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(findViewById, "findViewById(...)");
        this.thumb = (ImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(findViewById2, "findViewById(...)");
        this.title = (TextView) findViewById2;
    }
}
