package tasks;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.PaginationController;
import app.ui.TextHelpers;

/**
 * Posted after a page change: focuses the item at position on the new page. An item that is not
 * laid out yet is scrolled to and focused once the recycler has bound it.
 */
public final class PositionRunnable implements Runnable {
    public final int position;
    public final int mode;
    public final PaginationController pagination;

    public PositionRunnable(int position, int mode, PaginationController pagination) {
        this.position = position;
        this.mode = mode;
        this.pagination = pagination;
    }

    @Override
    public final void run() {
        RecyclerView recycler = this.pagination.recycler;
        int position = this.position;
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestFocus();
        } else {
            TextHelpers.scrollAndPost(recycler, position, recycler, position, 2);
        }
    }
}
