/*
 * Moves the hosters list to a given adapter position and focuses the row there. It works in small
 * steps posted to the RecyclerView, so each step runs after the previous layout pass. caseId 0
 * scrolls with an offset and posts caseId 1, which focuses the row or, if it is not laid out yet,
 * posts caseId 2 after 120 ms as a last try. caseId 3 scrolls flush and posts caseId 4, the
 * default, which focuses the row or falls back to the list itself. Every step throws if
 * hostersRecycler is unset.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.HostersActivity;

public final class HostersScrollRunnable
implements Runnable {
    /**
     * Step to run; any value other than 0 to 3 runs the default focusing step that pairs with
     * caseId 3.
     */
    public final int caseId;
    public final HostersActivity activity;
    /**
     * Adapter position to reveal and focus; it is carried unchanged from one step to the next.
     */
    public final int position;

    public HostersScrollRunnable(HostersActivity activity, int position, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        int caseId = this.caseId;
        int position = this.position;
        HostersActivity activity = this.activity;
        switch (caseId) {
            case 0: {
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                RecyclerView recycler = activity.hostersRecycler;
                if (recycler == null) {
                    StreamHelpers.throwUninitialized("hostersRecycler");
                    throw null;
                }
                RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
                // A layout manager that is not a LinearLayoutManager is skipped: no scroll
                // happens, yet the focus step is still posted.
                LinearLayoutManager manager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
                if (manager != null) {
                    // scroll to the position with a 48 px offset
                    manager.scrollToPositionWithOffset(position, 48);
                    manager.requestLayout();
                }
                View recyclerView = activity.hostersRecycler;
                if (recyclerView == null) {
                    StreamHelpers.throwUninitialized("hostersRecycler");
                    throw null;
                }
                // Posting defers the lookup until the scroll request has been laid out, because
                // findViewHolderForAdapterPosition returns null for rows not yet bound to a view.
                recyclerView.post(new HostersScrollRunnable(activity, position, 1));
                return;
            }
            case 1: {
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                RecyclerView recycler = activity.hostersRecycler;
                if (recycler == null) {
                    StreamHelpers.throwUninitialized("hostersRecycler");
                    throw null;
                }
                // Step 1 differs from step 2 only in scheduling one retry when the holder or its
                // view is missing.
                RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
                View itemView = holder != null ? holder.itemView : null;
                if (itemView != null) {
                    itemView.requestFocus();
                } else {
                    View recyclerView = activity.hostersRecycler;
                    if (recyclerView == null) {
                        StreamHelpers.throwUninitialized("hostersRecycler");
                        throw null;
                    }
                    // the item is not laid out yet, try once more a little later
                    recyclerView.postDelayed(new HostersScrollRunnable(activity, position, 2), 120L);
                }
                return;
            }
            case 2: {
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                RecyclerView recycler = activity.hostersRecycler;
                if (recycler == null) {
                    StreamHelpers.throwUninitialized("hostersRecycler");
                    throw null;
                }
                // Last attempt in this chain: if the row still has no holder, nothing is focused
                // and no further retry is made.
                RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    View itemView = holder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                    }
                }
                return;
            }
            case 3: {
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                RecyclerView recycler = activity.hostersRecycler;
                if (recycler == null) {
                    StreamHelpers.throwUninitialized("hostersRecycler");
                    throw null;
                }
                RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
                LinearLayoutManager manager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
                if (manager != null) {
                    // scroll to the position without offset
                    manager.scrollToPositionWithOffset(position, 0);
                    manager.requestLayout();
                }
                View recyclerView = activity.hostersRecycler;
                if (recyclerView == null) {
                    StreamHelpers.throwUninitialized("hostersRecycler");
                    throw null;
                }
                // Same deferral as in step 0, leading to the default step.
                recyclerView.post(new HostersScrollRunnable(activity, position, 4));
                return;
            }
            default: {
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                RecyclerView recycler = activity.hostersRecycler;
                if (recycler == null) {
                    StreamHelpers.throwUninitialized("hostersRecycler");
                    throw null;
                }
                RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    View itemView = holder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                        return;
                    }
                }
                // When the row cannot be found, focus is requested on the list itself, unlike step
                // 2, which gives up without focusing anything.
                View recyclerView = activity.hostersRecycler;
                if (recyclerView == null) {
                    StreamHelpers.throwUninitialized("hostersRecycler");
                    throw null;
                }
                recyclerView.requestFocus();
                return;
            }
        }
    }
}
