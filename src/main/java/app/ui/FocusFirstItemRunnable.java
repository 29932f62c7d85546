/*
 * Moves focus to the first item of the downloads browser's list, falling back to the list itself
 * when position 0 has no bound view holder. Both kinds run identical code.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.DownloadsBrowserActivity;

/** Implements Runnable */
public final class FocusFirstItemRunnable implements Runnable {
    public final int kind;
    public final DownloadsBrowserActivity activity;

    /**
     * The kind only picks a switch branch, and the branches are the same, so every value behaves
     * alike.
     */
    public FocusFirstItemRunnable(DownloadsBrowserActivity activity, int kind) {
        this.kind = kind; this.activity = activity;
    }

    @Override
    public void run() {
        int kind = this.kind;
        DownloadsBrowserActivity activity = this.activity;
        switch (kind) {
            case 0:
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                RecyclerView recycler = activity.recyclerView;
                if (recycler == null) { StreamHelpers.throwUninitialized("browserRecycler"); throw null; }
                // Returns null when position 0 is not laid out, for example when the adapter is
                // empty or before the first layout pass.
                RecyclerView.ViewHolder viewHolder = recycler.findViewHolderForAdapterPosition(0);
                View itemView = viewHolder != null ? viewHolder.itemView : null;
                if (itemView != null) { itemView.requestFocus(); return; }
                RecyclerView recycler2 = activity.recyclerView;
                // Focusing the list itself still keeps focus inside the browser when no first row
                // exists.
                if (recycler2 != null) { recycler2.requestFocus(); return; }
                // Reached only if the field reads null on this second read after passing the first
                // check.
                StreamHelpers.throwUninitialized("browserRecycler");
                throw null;
            default:
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                RecyclerView recycler3 = activity.recyclerView;
                if (recycler3 == null) { StreamHelpers.throwUninitialized("browserRecycler"); throw null; }
                RecyclerView.ViewHolder viewHolder2 = recycler3.findViewHolderForAdapterPosition(0);
                View itemView2 = viewHolder2 != null ? viewHolder2.itemView : null;
                if (itemView2 != null) { itemView2.requestFocus(); return; }
                RecyclerView recycler4 = activity.recyclerView;
                if (recycler4 != null) { recycler4.requestFocus(); return; }
                StreamHelpers.throwUninitialized("browserRecycler");
                throw null;
        }
    }
}
