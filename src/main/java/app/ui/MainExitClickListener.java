/*
 * Click listener whose kind picks the action: kind 0 starts the main screen's update, and any
 * other kind logs the press and shows a Yes/No dialog asking whether to quit, with both buttons
 * handled by ExitDialogListener under kinds 2 and 3.
 */
package app.ui;

import android.view.View;

import com.ixvevel.cerystreamv2.MainActivity;
import app.dialog.AlertDialogBuilder;

public final class MainExitClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainExitClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                app.shared.StreamHelpers.checkParameterNotNull(mainActivity, "this$0");
                // This branch needs no logger, unlike the exit branch below.
                mainActivity.startUpdate();
                break;
            default:
                app.shared.StreamHelpers.checkParameterNotNull(mainActivity, "this$0");
                RemoteLogger logger = mainActivity.logger;
                if (logger == null) {
                    app.shared.StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                AppUtils companion = RemoteLogger.companion;
                logger.log("INFO", "Navigation", "btnOff clicked: showing exit confirmation", (Throwable) null);
                AlertDialogBuilder builder = new AlertDialogBuilder(mainActivity).setTitle("Quitter l'application");
                // dialog message
                builder.params.message = "Voulez-vous vraiment quitter CeryStream ?";
                // Kinds 2 and 3 tell the shared ExitDialogListener which button it is serving.
                builder.setPositiveButton("Oui", new ExitDialogListener(mainActivity, 2));
                builder.setNegativeButton("Non", new ExitDialogListener(mainActivity, 3));
                // A new dialog is built and shown on every click.
                builder.create().show();
                break;
        }
    }
}
