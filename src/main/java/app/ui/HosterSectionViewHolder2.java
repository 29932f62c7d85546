/*
 * Holds the label text view of a hoster section row, looked up once by id when the holder is
 * created so binding code can set it directly.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.R;

public final class HosterSectionViewHolder2 extends RecyclerView.ViewHolder {
    public final TextView sectionLabel;

    public HosterSectionViewHolder2(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.hosterSectionLabel);
        StreamHelpers.checkNotNullExpression(findViewById, "findViewById(...)");
        this.sectionLabel = (TextView) findViewById;
    }
}
