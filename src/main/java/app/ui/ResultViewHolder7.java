/*
 * Row holder that finds the resultTitle text and the resultThumb image once in the given view and
 * keeps them for binding. Each lookup goes through checkNotNullExpression and a cast, so the
 * layout must supply both ids with those view types.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.shared.StreamHelpers;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.cerystreamv2.R;

public final class ResultViewHolder7 extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView thumb;

    public ResultViewHolder7(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(findViewById, "findViewById(...)");
        this.title = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(findViewById2, "findViewById(...)");
        this.thumb = (ImageView) findViewById2;
    }
}
