/*
 * Holds a result row's title and thumbnail views, found once when the holder is created; it keeps
 * no badge views, so it suits layouts that carry only these two ids.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.R;

public final class ResultViewHolder11 extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView thumb;

    public ResultViewHolder11(View view) {
        super(view);
        View titleView = view.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(titleView, "findViewById(...)");
        this.title = (TextView) titleView;
        View thumbView = view.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(thumbView, "findViewById(...)");
        this.thumb = (ImageView) thumbView;
    }
}
