/*
 * Keeps the title text view and thumbnail image view of a result row, found once by id when the
 * holder is created so that binding can reuse them without further lookups.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.R;

public final class ResultViewHolder6 extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final ImageView thumbView;

    public ResultViewHolder6(View view) {
        super(view);
        // The row layout must contain views with the ids resultTitle and resultThumb; both lookups
        // are checked non-null.
        View view2 = view.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(view2, "findViewById(...)");
        this.titleView = (TextView) view2;
        View view3 = view.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(view3, "findViewById(...)");
        this.thumbView = (ImageView) view3;
    }
}
