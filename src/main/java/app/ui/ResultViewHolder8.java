/*
 * A RecyclerView view holder that looks up the result title text and thumbnail image once, when it
 * is created. Binding code can then set them without searching the view tree again.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevel.cerystreamv2.R;

import androidx.recyclerview.widget.RecyclerView;
import app.shared.StreamHelpers;

public final class ResultViewHolder8 extends RecyclerView.ViewHolder {
    public final TextView titleText;
    public final ImageView thumbImage;

    public ResultViewHolder8(View view) {
        super(view);
        // The item layout must contain resultTitle and resultThumb. The views are checked for null
        // and cast once here.
        View findViewById = view.findViewById(R.id.resultTitle);
        StreamHelpers.checkNotNullExpression(findViewById, "findViewById(...)");
        this.titleText = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.resultThumb);
        StreamHelpers.checkNotNullExpression(findViewById2, "findViewById(...)");
        this.thumbImage = (ImageView) findViewById2;
    }
}
