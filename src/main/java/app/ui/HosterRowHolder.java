/*
 * View holder for one hoster row that looks up its label, watch-status and quality TextViews once
 * at construction and fails at once through checkNotNullExpression if the layout lacks any of
 * them.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.R;

public final class HosterRowHolder extends RecyclerView.ViewHolder {

    public final TextView labelView;
    public final TextView watchStatusView;
    public final TextView qualityView;
    /**
     * Main-looper handler owned by the holder; lastRunMs starts at 0 and pendingRunnable at null,
     * and nothing in this class sets them.
     */
    public final Handler handler;
    public long lastRunMs;
    public Runnable pendingRunnable;

    public HosterRowHolder(View view) {
        super(view);
        View v = view.findViewById(R.id.hosterRowLabel);
        StreamHelpers.checkNotNullExpression(v, "findViewById(...)");
        this.labelView = (TextView) v;

        v = view.findViewById(R.id.hosterRowWatchStatus);
        StreamHelpers.checkNotNullExpression(v, "findViewById(...)");
        this.watchStatusView = (TextView) v;

        v = view.findViewById(R.id.hosterRowQuality);
        StreamHelpers.checkNotNullExpression(v, "findViewById(...)");
        this.qualityView = (TextView) v;

        this.handler = new Handler(Looper.getMainLooper());
    }
}
