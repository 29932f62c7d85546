/*
 * Keeps the group, label and hint text views of one settings menu row, found by id when the holder
 * is constructed so later binding needs no lookups.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.R;

public final class SettingsMenuViewHolder extends RecyclerView.ViewHolder {
    public final TextView group;
    public final TextView label;
    public final TextView hint;

    public SettingsMenuViewHolder(View itemView) {
        super(itemView);
        // Each view is null-checked before its TextView cast, so an item layout missing any of the
        // three ids fails when the holder is created.
        View findViewById = itemView.findViewById(R.id.settingsMenuGroup);
        StreamHelpers.checkNotNullExpression(findViewById, "findViewById(...)");
        TextView textView = (TextView) findViewById;
        this.group = textView;
        View findViewById2 = itemView.findViewById(R.id.settingsMenuLabel);
        StreamHelpers.checkNotNullExpression(findViewById2, "findViewById(...)");
        TextView textView2 = (TextView) findViewById2;
        this.label = textView2;
        View findViewById3 = itemView.findViewById(R.id.settingsMenuHint);
        StreamHelpers.checkNotNullExpression(findViewById3, "findViewById(...)");
        TextView textView3 = (TextView) findViewById3;
        this.hint = textView3;
    }
}
