/*
 * Result-row view holder that looks up the thumbnail ImageView and title TextView once, when the
 * row view is created, so binding code can reuse them.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.R;

public final class ResultHolder extends RecyclerView.ViewHolder {
    public final ImageView thumb;
    public final TextView title;

    public ResultHolder(View view) {
        super(view);
        // Each lookup goes through a null check before the cast to its widget type.
        View thumbView = view.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(thumbView, "findViewById(...)");
        thumb = (ImageView) thumbView;
        View titleView = view.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(titleView, "findViewById(...)");
        title = (TextView) titleView;
    }
}
