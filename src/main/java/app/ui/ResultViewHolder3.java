/*
 * RecyclerView view holder that looks up one result row's title text and thumbnail image once, at
 * construction, so binding code can reuse them without repeated lookups.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.cerystreamv2.R;

import app.shared.StreamHelpers;

public final class ResultViewHolder3 extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView thumb;

    public ResultViewHolder3(View view) {
        super(view);
        View titleView = view.findViewById(R.id.resultTitle);
        // Fails at construction if the row layout lacks the id, rather than later during binding.
        StreamHelpers.checkNotNullExpression(titleView, "findViewById(...)");
        this.title = (TextView) titleView;
        View thumbView = view.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(thumbView, "findViewById(...)");
        this.thumb = (ImageView) thumbView;
    }
}
