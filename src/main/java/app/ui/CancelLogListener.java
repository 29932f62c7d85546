/*
 * Records that the user cancelled the audio, subtitle, video-quality or speed selector of a
 * PlayerActivity. Each is logged as an INFO entry tagged Player through that activity's logger,
 * with the session number in the message.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvevel.cerystreamv2.PlayerActivity;

/**
 * One cancel listener shared by several dialogs, and mode picks the behaviour. Modes 0 to 3 cast
 * target to PlayerActivity and log which selector was closed. Any other mode casts target to
 * Function0 and calls invoke(). A target whose type does not match its mode fails with ClassCastException.
 */
public final class CancelLogListener implements DialogInterface.OnCancelListener {

    /**
     * For modes 0 to 3 this also picks the message: 0 audio, 1 subtitles, 2 video quality, 3
     * speed.
     */
    public final int mode;
    public final Object target;

    /**
     * Nothing here ties i to the type of obj, so a mismatch only shows up when the dialog is
     * cancelled.
     */
    public CancelLogListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        RemoteLogger remoteLogger;
        String concatIntString;
        switch (this.mode) {
            case 0:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                app.shared.StreamHelpers.checkParameterNotNull(playerActivity, "this$0");
                remoteLogger = playerActivity.logger;
                // An unassigned logger raises an error through throwUninitialized, and the throw
                // null stops the case from ever reaching the logging line.
                if (remoteLogger == null) {
                    app.shared.StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                // The message is built by TextHelpers.concatIntString from the SESSION # prefix,
                // the activity's sessionId and a suffix naming the selector.
                concatIntString = TextHelpers.concatIntString("SESSION #", playerActivity.sessionId, " Sélecteur audio annulé");
                remoteLogger.log("INFO", "Player", concatIntString, null);
                return;
            // Modes 1 to 3 repeat mode 0's steps exactly and differ only in the suffix, which
            // names the subtitle, video-quality or speed selector.
            case 1:
                PlayerActivity playerActivity2 = (PlayerActivity) this.target;
                app.shared.StreamHelpers.checkParameterNotNull(playerActivity2, "this$0");
                remoteLogger = playerActivity2.logger;
                if (remoteLogger == null) {
                    app.shared.StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                concatIntString = TextHelpers.concatIntString("SESSION #", playerActivity2.sessionId, " Sélecteur sous-titres annulé");
                remoteLogger.log("INFO", "Player", concatIntString, null);
                return;
            case 2:
                PlayerActivity playerActivity3 = (PlayerActivity) this.target;
                app.shared.StreamHelpers.checkParameterNotNull(playerActivity3, "this$0");
                remoteLogger = playerActivity3.logger;
                if (remoteLogger == null) {
                    app.shared.StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                concatIntString = TextHelpers.concatIntString("SESSION #", playerActivity3.sessionId, " Sélecteur qualité vidéo annulé");
                remoteLogger.log("INFO", "Player", concatIntString, null);
                return;
            case 3:
                PlayerActivity playerActivity4 = (PlayerActivity) this.target;
                app.shared.StreamHelpers.checkParameterNotNull(playerActivity4, "this$0");
                remoteLogger = playerActivity4.logger;
                if (remoteLogger == null) {
                    app.shared.StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                concatIntString = TextHelpers.concatIntString("SESSION #", playerActivity4.sessionId, " Sélecteur vitesse annulé");
                remoteLogger.log("INFO", "Player", concatIntString, null);
                return;
            // Any mode outside 0 to 3 lands here, not just 4. Target must implement Function0.
            default:
                ((kotlin.jvm.functions.Function0) this.target).invoke();
                return;
        }
    }
}
