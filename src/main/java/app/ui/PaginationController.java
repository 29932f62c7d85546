/*
 * Splits a list of items into fixed-size pages for a RecyclerView screen driven by D-pad keys.
 * setItems and goToItem change the list or page index. Every change goes through updateControls,
 * which shows or hides the pager, enables and dims the previous and next buttons, updates the
 * label, hands the current slice to onPageChanged and logs the page. Key handling moves focus
 * between the grid and the two pager buttons and turns confirm or side keys on those buttons into
 * page changes. The items list, pageIndex and the button views are the state shared by all of
 * this.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;
import kotlin.collections.CollectionsKt;
import app.device.DeviceInfo;
import kotlin.jvm.functions.Function1;
import tasks.PositionRunnable;

import java.util.List;

public final class PaginationController {
    public static final int NO_PAGE;
    public final AppCompatActivity activity;
    public final TextView nextButton;
    public final View pageContainer;
    public final TextView pageLabel;
    public final TextView previousButton;
    public final Function1 onPageChanged;
    /**
     * Must be positive; pageCount and goToItem divide by it.
     */
    public final int pageSize;
    public final RecyclerView recycler;
    public final RemoteLogger session;
    /**
     * Replaced as a whole by setItems; page slices are subList views of it.
     */
    public List items;
    /**
     * Zero-based; setItems and the paging methods keep it between 0 and pageCount() - 1.
     */
    public int pageIndex = 0;

    public PaginationController(AppCompatActivity activity, View pageContainer, TextView previousButton, TextView nextButton, TextView pageLabel, RecyclerView recycler, RemoteLogger session, Function1 onPageChanged, int pageSize) {
        StreamHelpers.checkParameterNotNull(activity, "activity");
        this.activity = activity;
        this.pageContainer = pageContainer;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
        this.pageLabel = pageLabel;
        this.recycler = recycler;
        this.session = session;
        this.onPageChanged = onPageChanged;
        this.pageSize = pageSize;
        this.items = CollectionsKt.emptyList();
    }

    static {
        NO_PAGE = 0;
    }

    public final boolean isPageContainerVisible() {
        // 0 is View.VISIBLE.
        return this.pageContainer.getVisibility() == 0;
    }

    public final int pageCount() {
        List list = this.items;
        // An empty list still counts as one page, so the index bound stays 0 and the arithmetic
        // below never sees size 0.
        if (list.isEmpty()) {
            return 1;
        }
        int size = list.size();
        int i3 = this.pageSize;
        // Ceiling division: 25 items with pageSize 10 gives (25 + 9) / 10 = 3 pages.
        return (size + i3 - 1) / i3;
    }

    public final boolean handleKeyEvent(int i3, KeyEvent keyEvent) {
        StreamHelpers.checkParameterNotNull(keyEvent, "event");
        View currentFocus = this.activity.getCurrentFocus();
        View view = this.previousButton;
        View view2 = this.nextButton;
        // When a pager button has focus, confirm keys are always consumed. handleKey pages on
        // center, enter and numpad enter, while BUTTON_A falls through to this check and is
        // swallowed without paging.
        if (currentFocus != null && (currentFocus == view || currentFocus == view2)) {
            if (handleKey(i3, keyEvent)) {
                return true;
            }
            int keyCode = keyEvent.getKeyCode();
            return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
        }
        // When focus is elsewhere, the order is: pager navigation first, then the focused card's
        // own key handler, then generic grid movement.
        if (handleKey(i3, keyEvent)) {
            return true;
        }
        RecyclerView recyclerView = this.recycler;
        StreamHelpers.checkParameterNotNull(recyclerView, "recycler");
        View focusedChild = recyclerView.getFocusedChild();
        if (focusedChild != null) {
            Object tag = focusedChild.getTag(com.ixvevel.cerystreamv2.R.id.tag_delayed_click_guard);
            // The tag is null when absent or of another type, and in either case the card step is
            // skipped.
            HolderAction guard = tag instanceof HolderAction ? (HolderAction) tag : null;
            if (guard != null && guard.matchesTag(focusedChild) && FilmCardBinder.onKeyEvent(guard, keyEvent)) {
                return true;
            }
        }
        // Only key-down events are forwarded to the grid mover, so key-up events are never
        // consumed there.
        return keyEvent.getAction() == KeyEvent.ACTION_DOWN && DeviceInfo.handleRecyclerKey(recyclerView, keyEvent.getKeyCode(), i3);
    }

    /**
     * Jumps to an absolute item index. For example, pageSize 10 and index 23 gives pageIndex 2 and
     * in-page position 3.
     */
    public final void goToItem(int i3) {
        List list = this.items;
        boolean z2 = !list.isEmpty();
        RecyclerView recyclerView = this.recycler;
        if (!z2 || i3 < 0 || i3 >= list.size()) {
            // For an empty list or an out-of-range index, the page is not changed; the view only
            // scrolls to the first row if the current page has items.
            if (getPageItems().isEmpty()) {
                return;
            }
            StreamHelpers.checkParameterNotNull(recyclerView, "recycler");
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter.getItemCount() != 0) {
                TextHelpers.scrollAndPost(recyclerView, 0, recyclerView, 0, 2);
            }
        } else {
            this.pageIndex = i3 / this.pageSize;
            // null means updateControls does not pull focus to a pager button.
            updateControls(null);
            // Posted so the scroll to the in-page position runs after updateControls has handed
            // the new slice to onPageChanged.
            recyclerView.post(new PositionRunnable(i3 - (this.pageIndex * this.pageSize), 1, this));
        }
    }

    /**
     * i3 is a position threshold: with i3 = 5, UP from position 3 jumps to the pager, while UP
     * from position 7 is left to the grid.
     */
    public final boolean handleKey(int i3, KeyEvent keyEvent) {
        View currentFocus = this.activity.getCurrentFocus();
        if (currentFocus == null) {
            return false;
        }
        TextView view2 = this.previousButton;
        TextView view = this.nextButton;
        if (currentFocus == view2 || currentFocus == view) {
            int keyCode = keyEvent.getKeyCode();
            // Confirm keys on a pager button return true for both down and up events, so the
            // view's own click never fires. Only the down event pages, and a disabled button
            // swallows the key.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (StreamHelpers.equalsNullSafe(currentFocus, view2)) {
                        if (view2.isEnabled()) {
                            previousPage(view2);
                        }
                    } else if (StreamHelpers.equalsNullSafe(currentFocus, view) && view.isEnabled()) {
                        nextPage(view);
                    }
                }
                return true;
            }
        }
        // Every remaining case reacts to the press only.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int keyCode2 = keyEvent.getKeyCode();
        RecyclerView recyclerView = this.recycler;
        switch (keyCode2) {
            // 19 is KEYCODE_DPAD_UP.
            case 19: {
                View focusedChild = recyclerView.getFocusedChild();
                if (focusedChild == null) {
                    return false;
                }
                int position = recyclerView.getChildViewHolder(focusedChild).getBindingAdapterPosition();
                // -1 is RecyclerView.NO_POSITION. Focus prefers next because it is enabled on page
                // 1, where previous is not.
                if (position != -1 && position < i3) {
                    View view4 = this.pageContainer;
                    if (view4.getVisibility() == 0) {
                        if (view4.getVisibility() == 0) {
                            if (view.isEnabled()) {
                                view.requestFocus();
                            } else {
                                view2.requestFocus();
                            }
                        }
                        return true;
                    }
                }
                break;
            }
            // 20 is KEYCODE_DPAD_DOWN; from a pager button it returns to the first grid item and
            // is consumed even when the page is empty.
            case 20:
                if (currentFocus != view2 && currentFocus != view) {
                    break;
                }
                if (!getPageItems().isEmpty()) {
                    StreamHelpers.checkParameterNotNull(recyclerView, "recycler");
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null && adapter.getItemCount() != 0) {
                        TextHelpers.scrollAndPost(recyclerView, 0, recyclerView, 0, 2);
                    }
                }
                return true;
            // 21 is KEYCODE_DPAD_LEFT: from next it only moves focus to previous, and from an
            // enabled previous it turns the page back.
            case 21:
                if (currentFocus == view) {
                    view2.requestFocus();
                    return true;
                }
                if (currentFocus == view2 && view2.isEnabled()) {
                    previousPage(view2);
                    return true;
                }
                break;
            // 22 is KEYCODE_DPAD_RIGHT, the mirror of LEFT.
            case 22:
                if (currentFocus == view2) {
                    view.requestFocus();
                    return true;
                }
                if (currentFocus == view && view.isEnabled()) {
                    nextPage(view);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public final void nextPage(TextView view) {
        // No-op on the last page, so pageIndex never passes pageCount() - 1.
        if (this.pageIndex >= pageCount() - 1) {
            return;
        }
        this.pageIndex++;
        updateControls(view);
    }

    public final void previousPage(TextView view) {
        int i3 = this.pageIndex;
        // No-op on the first page.
        if (i3 <= 0) {
            return;
        }
        this.pageIndex = i3 - 1;
        updateControls(view);
    }

    public final void updateControls(View view) {
        int iF = pageCount();
        // The pager appears only when the items overflow one page; exactly pageSize items, or
        // fewer, hides it.
        boolean z2 = this.items.size() > this.pageSize;
        this.pageContainer.setVisibility(z2 ? 0 : 8);
        boolean z3 = this.pageIndex > 0;
        TextView textView = this.previousButton;
        textView.setEnabled(z3);
        boolean z4 = this.pageIndex < iF - 1;
        TextView textView2 = this.nextButton;
        textView2.setEnabled(z4);
        float f3 = 1.0f;
        // Disabled buttons are dimmed to 0.4 alpha, and enabled ones use full opacity.
        textView.setAlpha(textView.isEnabled() ? 1.0f : 0.4f);
        if (!textView2.isEnabled()) {
            f3 = 0.4f;
        }
        textView2.setAlpha(f3);
        // The label uses the 1-based page number, the page count and the total item count, or the
        // no-results text when the list is empty.
        this.pageLabel.setText(this.items.isEmpty() ? "Aucun résultat" : TextHelpers.finish(TextHelpers.buildIntPair("Page ", this.pageIndex + 1, " / ", iF, " · "), this.items.size(), " jaquette(s)"));
        // onPageChanged receives the current slice on every refresh, including the null-view calls
        // from setItems and goToItem.
        this.onPageChanged.invoke(getPageItems());
        RemoteLogger remoteLogger = this.session;
        // The logger is optional; without it the page is not logged.
        if (remoteLogger != null) {
            int pageItemCount = getPageItems().size();
            StringBuilder sbH = TextHelpers.buildIntPair("Page ", this.pageIndex + 1, "/", iF, " — ");
            sbH.append(pageItemCount);
            sbH.append(" affiché(s) / ");
            sbH.append(this.items.size());
            remoteLogger.log("INFO", "Pagination", sbH.toString(), null);
        }
        // Focus returns to the button that was pressed only while the pager is visible, and it is
        // posted so it runs after the list change.
        if (view != null && z2) {
            this.recycler.post(new FocusRequester(view, 1));
        }
    }

    public final void setItems(List list, boolean z2) {
        StreamHelpers.checkParameterNotNull(list, "items");
        this.items = list;
        if (z2) {
            this.pageIndex = 0;
        } else {
            // Keeps the current page when possible but clamps it. For example, pageIndex 4 with a
            // new list of 12 items at pageSize 10 gives 2 pages, so pageIndex becomes 1.
            this.pageIndex = StreamHelpers.coerceIntIn(this.pageIndex, 0, pageCount() - 1);
        }
        updateControls(null);
    }

    /**
     * Sets which view receives focus when UP is pressed on either pager button.
     */
    public final void setNextFocusUp(int i3) {
        this.previousButton.setNextFocusUpId(i3);
        this.nextButton.setNextFocusUpId(i3);
    }

    public final List getPageItems() {
        int i3 = this.pageIndex * this.pageSize;
        List emptyResult = CollectionsKt.emptyList();
        // The slice is a subList view, not a copy. With 25 items, pageSize 10 and pageIndex 2 it
        // is subList(20, 25), and a start at or past the end gives an empty list.
        return (this.items.isEmpty() || i3 >= this.items.size()) ? emptyResult : this.items.subList(i3, Math.min(this.pageSize + i3, this.items.size()));
    }
}
