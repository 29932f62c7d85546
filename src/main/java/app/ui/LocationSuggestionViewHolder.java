/*
 * Holds one row of a location-suggestion list and looks up its text view once, when the holder is
 * built, so binding a row needs no findViewById.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.R;

public final class LocationSuggestionViewHolder extends RecyclerView.ViewHolder {
    public final TextView suggestionText;

    public LocationSuggestionViewHolder(View view) {
        super(view);
        View suggestionView = view.findViewById(R.id.tvLocationSuggestion);
        // A layout without tvLocationSuggestion fails here, when the holder is created, instead of
        // later during binding.
        StreamHelpers.checkNotNullExpression(suggestionView, "findViewById(...)");
        this.suggestionText = (TextView) suggestionView;
    }
}
