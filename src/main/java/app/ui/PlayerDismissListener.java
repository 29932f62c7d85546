/*
 * Handles the dismissal of two different PlayerActivity dialogs, chosen by kind. Kind 0 clears the
 * resume-dialog flag and reference, so the resume dialog can be shown again. Any other kind marks
 * the options menu as closed and logs that event with the player's session number. That path needs
 * the activity's logger to be set, otherwise throwUninitialized reports it.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvevel.cerystreamv2.PlayerActivity;

import app.shared.StreamHelpers;

public final class PlayerDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerDismissListener(PlayerActivity playerActivity, int i) {
        this.kind = i;
        this.activity = playerActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = this.kind;
        PlayerActivity playerActivity = this.activity;
        switch (i) {
            case 0:
                StreamHelpers.checkParameterNotNull(playerActivity, "this$0");
                // Resetting the flag and dropping the dialog reference together keeps the activity
                // from holding a dismissed dialog while it believes none is shown.
                playerActivity.resumeDialogShown = false;
                playerActivity.resumeDialog = null;
                break;
            default:
                StreamHelpers.checkParameterNotNull(playerActivity, "this$0");
                // optionsOpen is cleared before logging, so it is already false if the logger
                // check throws.
                playerActivity.optionsOpen = false;
                RemoteLogger appLogger = playerActivity.logger;
                if (appLogger != null) {
                    // The message is built from a fixed prefix, the integer session id and a fixed
                    // suffix, so log lines can be grouped by session.
                    appLogger.log("INFO", "Player", TextHelpers.concatIntString("SESSION #", playerActivity.sessionId, " Menu Options fermé"), null);
                    break;
                } else {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
        }
    }
}
