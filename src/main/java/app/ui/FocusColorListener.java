/*
 * Focus listener that recolors a row's two text views: gaining focus turns the label gold and the
 * quality text white, losing it reverses that. Kind 0 serves episode list rows, logging the
 * focused item under the adapter's title and, on focus loss, cancelling any runnable pending on
 * the row's handler. Other kinds serve hoster rows in HostersActivity, saving the focused position
 * as the scroll index and logging the hoster's source, name, language and quality. The three
 * object slots are cast back according to kind.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.HostersActivity;
import com.ixvevel.cerystreamv2.R;
import com.ixvevel.cerystreamv2.sources.HosterResult;

public final class FocusColorListener implements View.OnFocusChangeListener {
    /**
     * Zero selects the episode-row case; any other value selects the hoster-row case.
     */
    public final int kind;
    /**
     * Slot order differs by kind: kind 0 stores the adapter, item and holder; the hoster case
     * stores the activity, holder and item.
     */
    public final Object target;
    public final Object first;
    public final Object second;

    public FocusColorListener(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                EpisodeListAdapter this$0 = (EpisodeListAdapter) this.target;
                WatchStatusRow item = (WatchStatusRow) this.first;
                HosterRowHolder holder = (HosterRowHolder) this.second;
                StreamHelpers.checkParameterNotNull(this$0, "this$0");
                StreamHelpers.checkParameterNotNull(item, "$item");
                StreamHelpers.checkParameterNotNull(holder, "$holder");
                AppCompatActivity activity = this$0.activity;
                TextView qtView = holder.qualityView;
                TextView labelView = holder.labelView;
                // On focus the row is logged before its colors change.
                if (hasFocus) {
                    RemoteLogger appLogger = this$0.logger;
                    String tag = this$0.title;
                    String message = "Focus " + item.label + " | " + item.subtitle;
                    AppUtils companion = RemoteLogger.companion;
                    appLogger.log("INFO", tag, message, null);
                    labelView.setTextColor(activity.getResources().getColor(R.color.gold, null));
                    qtView.setTextColor(activity.getResources().getColor(R.color.white, null));
                    return;
                }
                labelView.setTextColor(activity.getResources().getColor(R.color.white, null));
                qtView.setTextColor(activity.getResources().getColor(R.color.gold, null));
                // Removing the pending runnable from the row's handler and clearing the reference
                // stops a delayed action from running once focus has left the row.
                Runnable runnable = holder.pendingRunnable;
                if (runnable != null) {
                    holder.handler.removeCallbacks(runnable);
                }
                holder.pendingRunnable = null;
                return;
            default:
                HostersActivity hostersActivity = (HostersActivity) this.target;
                HosterRowHolder holder2 = (HosterRowHolder) this.first;
                HosterResult item2 = (HosterResult) this.second;
                StreamHelpers.checkParameterNotNull(hostersActivity, "this$0");
                StreamHelpers.checkParameterNotNull(holder2, "$holder");
                StreamHelpers.checkParameterNotNull(item2, "$item");
                TextView qtView2 = holder2.qualityView;
                TextView labelView2 = holder2.labelView;
                if (hasFocus) {
                    // The position is negative when the holder is not bound to an adapter; only
                    // valid positions are saved, so lastScrollIndex keeps its earlier value
                    // otherwise.
                    int pos = holder2.getBindingAdapterPosition();
                    if (pos >= 0) {
                        hostersActivity.lastScrollIndex = pos;
                    } else {
                    }
                    RemoteLogger appLogger2 = hostersActivity.logger;
                    if (appLogger2 != null) {
                        String source = item2.getSource();
                        String hostname = item2.getHostname();
                        String lang = item2.getLang();
                        String quality = item2.getQuality();
                        // Builds one line naming the hoster's source, hostname, language and
                        // quality.
                        String message2 = TextHelpers.start("Focused [", source, "] ", hostname, " ").append(lang).append(" ").append(quality).toString();
                        appLogger2.log("INFO", "HostersFocus", message2, null);
                        labelView2.setTextColor(hostersActivity.getResources().getColor(R.color.gold, null));
                        qtView2.setTextColor(hostersActivity.getResources().getColor(R.color.white, null));
                        return;
                    }
                    // Colors are changed only after logging, so with no logger set the row keeps
                    // its old colors and throwUninitialized is reached.
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                // Losing focus only restores the colors; this case keeps no pending runnable to
                // cancel.
                labelView2.setTextColor(hostersActivity.getResources().getColor(R.color.white, null));
                qtView2.setTextColor(hostersActivity.getResources().getColor(R.color.gold, null));
                return;
        }
    }
}
