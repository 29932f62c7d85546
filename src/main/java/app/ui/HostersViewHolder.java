/*
 * Caches the label, watch-status and quality TextViews of one hoster row so binding code does not
 * search the row again on each bind.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.R;

public final class HostersViewHolder extends RecyclerView.ViewHolder {
    public final TextView labelView;
    public final TextView qualityView;
    public final TextView statusView;

    public HostersViewHolder(View view) {
        super(view);
        // Each lookup is checked before its cast, so a row layout missing any of the three ids
        // fails when the holder is created rather than later during binding.
        View label = view.findViewById(R.id.hosterRowLabel);
        StreamHelpers.checkNotNullExpression(label, "findViewById(...)");
        this.labelView = (TextView) label;
        View status = view.findViewById(R.id.hosterRowWatchStatus);
        StreamHelpers.checkNotNullExpression(status, "findViewById(...)");
        this.statusView = (TextView) status;
        View quality = view.findViewById(R.id.hosterRowQuality);
        StreamHelpers.checkNotNullExpression(quality, "findViewById(...)");
        this.qualityView = (TextView) quality;
    }
}
