/*
 * Holds one search-result row using the same resultThumb and resultTitle ids as
 * SearchResultRowViewHolder, looked up once when the holder is built.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.R;

public final class SearchResultViewHolder3 extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final TextView title;

    public SearchResultViewHolder3(View view) {
        super(view);
        View thumbView = view.findViewById(R.id.resultThumb);
        // The thumbnail is looked up first here. A missing view fails at creation instead of later
        // during binding.
        StreamHelpers.checkNotNullExpression(thumbView, "findViewById(...)");
        this.thumbnail = (ImageView) thumbView;
        View titleView = view.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(titleView, "findViewById(...)");
        this.title = (TextView) titleView;
    }
}
