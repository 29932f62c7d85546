/*
 * Holds the label TextView of a hoster section row. The view is looked up once at construction, so
 * binding only has to set its text.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.cerystreamv2.R;

public final class HosterSectionViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;

    public HosterSectionViewHolder(final View view) {
        super(view);
        final View viewById = view.findViewById(R.id.hosterSectionLabel);
        this.label = (TextView) viewById;
    }
}
