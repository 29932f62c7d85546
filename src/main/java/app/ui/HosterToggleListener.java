/*
 * Handles a click by asking the owning LocationFragment for a location, passing the stored context
 * and logger plus a new SwitchStateUpdater that wraps the switch, status text and action button
 * with mode 2. All six references are fixed at construction and reused on every click.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.shared.StreamHelpers;

public final class HosterToggleListener implements View.OnClickListener {
    public final LocationFragment owner;
    public final Context context;
    public final RemoteLogger logger;
    public final SwitchCompat switchView;
    public final TextView statusView;
    public final Button actionButton;

    public HosterToggleListener(LocationFragment owner, Context context, RemoteLogger logger,
            SwitchCompat switchView, TextView statusView, Button actionButton) {
        this.owner = owner;
        this.context = context;
        this.logger = logger;
        this.switchView = switchView;
        this.statusView = statusView;
        this.actionButton = actionButton;
    }

    @Override
    public final void onClick(View view) {
        SwitchCompat switchView = this.switchView;
        TextView statusView = this.statusView;
        Button actionButton = this.actionButton;
        LocationFragment owner = this.owner;
        // Only the fragment, context and logger go through the parameter null check, on each click
        // and before the request; the three views are passed on unchecked.
        StreamHelpers.checkParameterNotNull(owner, "this$0");
        Context context = this.context;
        StreamHelpers.checkParameterNotNull(context, "$ctx");
        RemoteLogger logger = this.logger;
        StreamHelpers.checkParameterNotNull(logger, "$logger");
        owner.requestLocation(context, logger,
                new SwitchStateUpdater(switchView, context, statusView, actionButton, 2));
    }
}
