package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Moves focus to the item at {@code position}; {@code kind} selects the retry strategy. */
public final class RecyclerFocusTask implements Runnable {
    /**
     * 0 focuses or hands off to scrollAndPostFocus, 1 focuses only an already bound item, 2
     * focuses or reposts as 3, 3 scrolls and tries, then once more as 1, any other value falls back to the
     * recycler itself.
     */
    public final int kind;
    public final int position;
    public final RecyclerView recycler;

    public RecyclerFocusTask(RecyclerView recyclerView, int position, int kind) {
        this.kind = kind;
        this.recycler = recyclerView;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        int position = this.position;
        RecyclerView recyclerView = this.recycler;
        switch (kind) {
            case 0: {
                // Without a holder the work goes to the shared scroll-and-focus helper.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.itemView.requestFocus();
                } else {
                    TextHelpers.scrollAndPost(recyclerView, position, recyclerView, position, 1);
                }
                return;
            }
            case 1: {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    View itemView = holder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                    }
                }
                // When no bound view exists, nothing happens and no retry is scheduled.
                return;
            }
            case 2: {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    View itemView = holder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                        return;
                    }
                }
                // Not laid out yet: retry with a scroll first
                recyclerView.post(new RecyclerFocusTask(recyclerView, position, 3));
                return;
            }
            // Reposts at most once as 1, which never reposts, so the 2 to 3 chain cannot loop.
            case 3: {
                recyclerView.scrollToPosition(position);
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    View itemView = holder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                    }
                } else {
                    recyclerView.post(new RecyclerFocusTask(recyclerView, position, 1));
                }
                return;
            }
            default: {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                View itemView;
                if (holder != null) {
                    itemView = holder.itemView;
                } else {
                    itemView = null;
                }
                if (itemView != null) {
                    itemView.requestFocus();
                } else if (recyclerView.isFocusable()) {
                    recyclerView.requestFocus();
                }
                return;
            }
        }
    }
}
