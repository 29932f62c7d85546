/*
 * Holds the name, logo and program views of one channel row, found by id once when the holder is
 * made so an adapter can bind each row without new lookups.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.cerystreamv2.R;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {

    public final TextView nameView;

    public final ImageView logoView;

    public final TextView programView;

    public ChannelViewHolder(View view) {
        super(view);
        // A missing id gives null from findViewById, and the cast then keeps that null in the
        // field.
        View viewFindViewById = view.findViewById(R.id.tvChannelName);
        this.nameView = (TextView) viewFindViewById;
        View viewFindViewById2 = view.findViewById(R.id.tvChannelLogo);
        this.logoView = (ImageView) viewFindViewById2;
        View viewFindViewById3 = view.findViewById(R.id.tvChannelProgram);
        this.programView = (TextView) viewFindViewById3;
    }
}
