/*
 * Drives location suggestions as the user types. Each edit resets the selected location, cancels
 * the pending lookup and reduces the text to its trimmed part before the first comma. Text shorter
 * than 2 characters clears the suggestions. Otherwise matches from the current suggestions are
 * shown at once, and a fuller lookup is scheduled through the fragment's handler.
 */
package app.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

import kotlin.collections.CollectionsKt;
import app.text.StringUtils;

public final class SearchTextWatcher implements TextWatcher {
    public final EditText editText;
    public final LocationFragment owner;

    public SearchTextWatcher(EditText editText, LocationFragment fragment) {
        this.owner = fragment;
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        LocationFragment fragment = this.owner;
        // While the fragment's busy flag is set, edits are ignored entirely: the selection stays
        // and no lookup is scheduled.
        if (fragment.isBusy) {
            return;
        }
        // Any edit invalidates a previously chosen location.
        fragment.selectedLocation = null;
        // For example, "  Lyon, France " becomes "Lyon"; a null editable is treated as empty.
        String cleaned = StringUtils.trim(StringUtils.substringBefore(StringUtils.trim(editable != null ? editable.toString() : "").toString(), ',')).toString();
        Runnable pendingRunnable = fragment.pendingRunnable;
        Handler handler = fragment.mainHandler;
        if (pendingRunnable != null) {
            // Only the latest text may trigger a lookup, so the previous scheduled one is dropped.
            handler.removeCallbacks(pendingRunnable);
        }
        // For example, "L" clears both the stored and the shown suggestions and schedules nothing.
        if (cleaned.length() < 2) {
            fragment.suggestions = CollectionsKt.emptyList();
            fragment.clearSuggestions();
            return;
        }
        // The match runs against the suggestions already loaded; an empty result leaves the
        // current list on screen.
        List items = LocationFragment.findMatches(fragment, cleaned, fragment.suggestions);
        if (!items.isEmpty()) {
            LocationFragment.updateSuggestions(fragment, items);
        }
        // Debounce the lookup by 200 ms
        Runnable runnable = new androidx.emoji2.text.UiRunnable(cleaned, fragment, this.editText, 21);
        // The runnable is stored so the next keystroke can cancel it.
        fragment.pendingRunnable = runnable;
        handler.postDelayed(runnable, 200L);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i3, int i4, int i5) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i3, int i4, int i5) {
    }
}
