/*
 * Runs deferred work for PlayerActivity on one ExoPlayer, and both modes first hide the loading
 * indicator. Mode 0 shows a dialog saying torrent playback is unavailable while Real-Debrid is
 * turned off, and leaves what happens to the player to that dialog's OK button. Any other mode
 * aborts playback at once.
 */
package app.ui;

import androidx.media3.exoplayer.ExoPlayer;

import app.dialog.AlertDialogBuilder;
import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.PlayerActivity;

public final class PlayerDeferredTask implements Runnable {
    public final int mode;
    public final ExoPlayer player;
    public final PlayerActivity activity;

    public PlayerDeferredTask(PlayerActivity activity, ExoPlayer player, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ExoPlayer exoPlayer = this.player;
                PlayerActivity activity = this.activity;
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                StreamHelpers.checkParameterNotNull(exoPlayer, "$exoPlayer");
                activity.hideLoading();
                AlertDialogBuilder activity2 = new AlertDialogBuilder(activity).setTitle("Torrent indisponible");
                String message = "Real-Debrid désactivé.\n\nActivez-le dans Paramètres → Débrideurs.";
                activity2.params.message = message;
                // ButtonClickListener mode 8 receives the player and activity, so the player is
                // only dealt with when OK is pressed.
                activity2.setPositiveButton("OK", new androidx.media3.ui.ButtonClickListener(exoPlayer, 8, activity));
                // With cancelable false, back presses and outside taps do not dismiss the dialog,
                // so the OK button's listener is the only way out.
                activity2.params.cancelable = false;
                activity2.show();
                return;
            default:
                ExoPlayer exoPlayer2 = this.player;
                PlayerActivity activity3 = this.activity;
                StreamHelpers.checkParameterNotNull(activity3, "this$0");
                StreamHelpers.checkParameterNotNull(exoPlayer2, "$exoPlayer");
                activity3.hideLoading();
                activity3.abortPlayback(exoPlayer2);
                return;
        }
    }
}
