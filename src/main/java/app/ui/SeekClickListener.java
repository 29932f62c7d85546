/*
 * Click listener for AmbientSettingsFragment that changes a timeout through the static
 * adjustTimeout, passing the context and the value view. Kind 0 passes -5 and any other kind
 * passes +5.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.shared.StreamHelpers;

public final class SeekClickListener implements View.OnClickListener {
    public final int kind;
    public final AmbientSettingsFragment fragment;
    public final Context ctx;
    public final TextView tvValue;

    /**
     * Parameter order is fragment, context, value view, then kind.
     */
    public SeekClickListener(AmbientSettingsFragment ambientSettingsFragment, Context context, TextView textView, int i) {
        this.kind = i;
        this.fragment = ambientSettingsFragment;
        this.ctx = context;
        this.tvValue = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        TextView textView = this.tvValue;
        Context ctx = this.ctx;
        AmbientSettingsFragment fragment = this.fragment;
        switch (i) {
            case 0:
                // The fragment is only null-checked; adjustTimeout is static and never receives
                // it.
                StreamHelpers.checkParameterNotNull(fragment, "this$0");
                StreamHelpers.checkParameterNotNull(ctx, "$ctx");
                // A null value view is rejected here, before adjustTimeout receives it.
                StreamHelpers.checkNotNull(textView);
                AmbientSettingsFragment.adjustTimeout(ctx, textView, -5);
                return;
            default:
                StreamHelpers.checkParameterNotNull(fragment, "this$0");
                StreamHelpers.checkParameterNotNull(ctx, "$ctx");
                StreamHelpers.checkNotNull(textView);
                AmbientSettingsFragment.adjustTimeout(ctx, textView, 5);
                return;
        }
    }
}
