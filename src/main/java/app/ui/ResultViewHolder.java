/*
 * Row holder for a result list that looks up the thumbnail and title views once when it is
 * created, so binding a row does not search the layout again.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.R;

public final class ResultViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final TextView title;

    public ResultViewHolder(View itemView) {
        super(itemView);
        View viewFindViewById = itemView.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(viewFindViewById, "findViewById(...)");
        // The layout must contain both ids, and the casts require an ImageView and a TextView
        // there, or construction fails.
        this.thumbnail = (ImageView) viewFindViewById;
        View viewFindViewById2 = itemView.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(viewFindViewById2, "findViewById(...)");
        this.title = (TextView) viewFindViewById2;
    }
}
