/*
 * Holds the check, name and detail text views of one list entry row, looked up once when the
 * holder is created so binding code reads them from fields.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.R;

public final class EntryViewHolder extends RecyclerView.ViewHolder {
    public final TextView checkText;
    public final TextView detailText;
    public final TextView nameText;

    /**
     * Each view goes through a null check before the cast to TextView; the row layout must contain
     * entryCheck, entryName and entryDetail.
     */
    public EntryViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.entryCheck);
        StreamHelpers.checkNotNullExpression(findViewById, "findViewById(...)");
        this.checkText = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.entryName);
        StreamHelpers.checkNotNullExpression(findViewById2, "findViewById(...)");
        this.nameText = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.entryDetail);
        StreamHelpers.checkNotNullExpression(findViewById3, "findViewById(...)");
        this.detailText = (TextView) findViewById3;
    }
}
