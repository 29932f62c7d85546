/*
 * View holder that resolves a result row's title TextView and thumbnail ImageView once, at
 * construction, for reuse while binding.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.R;

public final class ResultTitleFirstHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView thumb;

    public ResultTitleFirstHolder(View view) {
        super(view);
        // Both ids must exist in the inflated layout and name a TextView and an ImageView, or the
        // null check or the cast fails.
        View titleView = view.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(titleView, "findViewById(...)");
        title = (TextView) titleView;
        View thumbView = view.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(thumbView, "findViewById(...)");
        thumb = (ImageView) thumbView;
    }
}
