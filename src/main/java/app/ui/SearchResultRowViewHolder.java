/*
 * Holds one search-result row and caches its title text and thumbnail image, both looked up by id
 * once when the holder is built.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.R;

public final class SearchResultRowViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView thumbnail;

    public SearchResultRowViewHolder(View view) {
        super(view);
        View titleView = view.findViewById(R.id.resultTitle);
        // A missing view fails here, when the holder is created. The cast that follows also fails
        // if the id belongs to a view of another type.
        StreamHelpers.checkNotNullExpression(titleView, "findViewById(...)");
        this.title = (TextView) titleView;
        View thumbView = view.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(thumbView, "findViewById(...)");
        this.thumbnail = (ImageView) thumbView;
    }
}
