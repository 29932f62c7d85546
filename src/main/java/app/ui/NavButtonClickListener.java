/*
 * Sends a pagination click to PaginationController, passing the stored TextView to previousPage or
 * nextPage as index selects.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.shared.StreamHelpers;

// Click listener for the pagination buttons; index selects the action
// (0 and 2 go to the previous page, the others to the next page).
public final class NavButtonClickListener implements View.OnClickListener {

	public final int index;
	public final PaginationController helper;
	public final TextView button;

	public NavButtonClickListener(PaginationController helper, TextView button, int index) {
		this.index = index;
		this.helper = helper;
		this.button = button;
	}

	@Override
	public final void onClick(View v) {
		int index = this.index;
		TextView button = this.button;
		PaginationController helper = this.helper;
		switch (index) {
			case 0: {
				StreamHelpers.checkParameterNotNull(helper, "$helper");
				// Only indexes 0 and 1 also reject a null button; index 2 and every other value
				// hand the button on unchecked.
				StreamHelpers.checkParameterNotNull(button, "$btnPrev");
				helper.previousPage(button);
				break;
			}
			case 1: {
				StreamHelpers.checkParameterNotNull(helper, "$helper");
				StreamHelpers.checkParameterNotNull(button, "$btnNext");
				helper.nextPage(button);
				break;
			}
			case 2: {
				StreamHelpers.checkParameterNotNull(helper, "$helper");
				helper.previousPage(button);
				break;
			}
			default: {
				StreamHelpers.checkParameterNotNull(helper, "$helper");
				helper.nextPage(button);
				break;
			}
		}
	}
}
