/*
 * Three-step focus helper for the downloads browser list, in which mode selects the step and each
 * step posts the next onto the RecyclerView's queue. Mode 0 only defers to mode 1, so the first
 * attempt comes after work already queued on the view, such as a pending layout. Mode 1 then
 * focuses the row or scrolls to it, and mode 2 makes one final attempt. Every step reads
 * activity.recyclerView again and calls StreamHelpers.throwUninitialized if it is still unset.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.DownloadsBrowserActivity;

// Moves focus to the row at a position, scrolling to it first when its holder is not bound yet.
public final class FocusRunnable implements Runnable {
    public final DownloadsBrowserActivity activity;
    public final int position;
    public final int mode;

    public FocusRunnable(DownloadsBrowserActivity activity, int position, int mode) {
        this.activity = activity;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public final void run() {
        DownloadsBrowserActivity activity = this.activity;
        int position = this.position;
        switch (mode) {
            case 0: {
                RecyclerView recyclerView = activity.recyclerView;
                if (recyclerView == null) {
                    StreamHelpers.throwUninitialized("browserRecycler");
                    throw null;
                }
                recyclerView.post(new FocusRunnable(activity, position, 1));
                return;
            }
            case 1: {
                // Focus the bound holder, or scroll to the position and retry
                RecyclerView recyclerView2 = activity.recyclerView;
                if (recyclerView2 == null) {
                    StreamHelpers.throwUninitialized("browserRecycler");
                    throw null;
                }
                // findViewHolderForAdapterPosition gives null when the row at that position is not
                // laid out, for example when it is scrolled off-screen.
                RecyclerView.ViewHolder h2 = recyclerView2.findViewHolderForAdapterPosition(position);
                if (h2 != null) {
                    h2.itemView.requestFocus();
                } else {
                    RecyclerView recyclerView3 = activity.recyclerView;
                    if (recyclerView3 == null) {
                        StreamHelpers.throwUninitialized("browserRecycler");
                        throw null;
                    }
                    RecyclerView.LayoutManager layoutManager = recyclerView3.getLayoutManager();
                    LinearLayoutManager managerBinder = null;
                    if (layoutManager instanceof LinearLayoutManager) {
                        managerBinder = (LinearLayoutManager) layoutManager;
                    }
                    if (managerBinder != null) {
                        // Offset 0 puts the row at the start edge of the list; with any other
                        // layout manager no scroll happens, yet mode 2 is still posted.
                        managerBinder.scrollToPositionWithOffset(position, 0);
                    }
                    RecyclerView recyclerView4 = activity.recyclerView;
                    if (recyclerView4 == null) {
                        StreamHelpers.throwUninitialized("browserRecycler");
                        throw null;
                    }
                    // Worked case: position 40 is off-screen, so no holder is found, the scroll
                    // brings row 40 to the top, and mode 2, running after the resulting layout,
                    // finds its holder and focuses it.
                    recyclerView4.post(new FocusRunnable(activity, position, 2));
                }
                return;
            }
            default: {
                // Final Runnable: force focus after scroll
                RecyclerView recyclerView3 = activity.recyclerView;
                if (recyclerView3 == null) {
                    StreamHelpers.throwUninitialized("browserRecycler");
                    throw null;
                }
                RecyclerView.ViewHolder h3 = recyclerView3.findViewHolderForAdapterPosition(position);
                // If the row still has no holder, the runnable gives up without posting another
                // attempt.
                if (h3 != null) {
                    View view = h3.itemView;
                    if (view != null) {
                        view.requestFocus();
                    }
                }
                return;
            }
        }
    }
}
