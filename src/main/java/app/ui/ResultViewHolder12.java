/*
 * Holds one result row's title text and thumbnail image, looked up by id once when the holder is
 * created so later binding needs no lookups.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.R;

public final class ResultViewHolder12 extends RecyclerView.ViewHolder {

    public final TextView title;
    public final ImageView thumb;

    public ResultViewHolder12(View view) {
        super(view);

        // Each lookup goes through checkNotNullExpression before its cast, so a layout without
        // resultTitle or resultThumb is reported at construction instead of at bind time.
        View findViewById = view.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(findViewById, "findViewById(...)");
        title = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(findViewById2, "findViewById(...)");

       this.thumb = (ImageView) findViewById2;
    }
}
