/*
 * Click handler for the player screen's buttons, chosen by variant. The variants cover play/pause,
 * quality, audio track, bookmark, the options menu, tap-to-toggle controls, stop (6 and 11),
 * previous and next episode, and the two credits-prompt buttons, with subtitles as the default.
 * Each case works on shared PlayerActivity state such as player, logger, sessionId and
 * episodeIndex, and logs an INFO line prefixed with the session number. Each logging path needs
 * activity.logger set; otherwise throwUninitialized throws, and for the picker and menu variants
 * that happens before anything opens.
 */
package app.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.media3.common.Player;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.PlayerActivity;
import app.dialog.AlertDialogBuilder;

public final class PlayerControlListener implements View.OnClickListener{
    public final int variant;public final PlayerActivity activity;
    public PlayerControlListener(PlayerActivity activity,int variant){this.variant=variant;this.activity=activity;}
    @Override public final void onClick(View recycler){
        switch(variant){
            case 0:{StreamHelpers.checkParameterNotNull(activity,"this$0");
                Player player = activity.player;
                // With no player, the click does nothing, not even an icon update.
                if (player != null) {
                    int scanDirection=activity.scanDirection;
                    // A non-zero scanDirection takes the resume branch, logged as "stop scan",
                    // instead of toggling pause.
                    if (!(scanDirection != 0)) {
                        // Pause runs before the logger check, so playback state changes even if
                        // logging then throws.
                        if (player.isPlaying()) {
                            player.pause();
                            RemoteLogger logger = activity.logger;
                            if (logger == null) { StreamHelpers.throwUninitialized("logger"); throw null; }
                            String n = TextHelpers.concatIntStrings("SESSION #",activity.sessionId," Bouton Pause pos=",PlayerActivity.formatTime(player.getCurrentPosition()));
                            RemoteLogger.companion.getClass();
                            logger.log("INFO", "Player", n, null);
                        } else {
                            activity.resumePlayback();
                            RemoteLogger logger = activity.logger;
                            if (logger == null) { StreamHelpers.throwUninitialized("logger"); throw null; }
                            String n = TextHelpers.concatIntStrings("SESSION #",activity.sessionId," Bouton Lecture pos=",PlayerActivity.formatTime(player.getCurrentPosition()));
                            RemoteLogger.companion.getClass();
                            logger.log("INFO", "Player", n, null);
                        }
                    } else {
                        // The scan branch logs "stop scan" to tell it apart from a plain resume.
                        activity.resumePlayback();
                        RemoteLogger logger = activity.logger;
                        if (logger == null) { StreamHelpers.throwUninitialized("logger"); throw null; }
                        String n = TextHelpers.concatIntStrings("SESSION #",activity.sessionId," Bouton Lecture stop scan pos=",PlayerActivity.formatTime(player.getCurrentPosition()));
                        RemoteLogger.companion.getClass();
                        logger.log("INFO", "Player", n, null);
                    }
                    // Runs after every branch, so the icon matches the new play state.
                    activity.updatePlayIcon();
                }
                return;}
           case 1:{StreamHelpers.checkParameterNotNull(activity,"this$0");
                RemoteLogger logger = activity.logger; if (logger==null) { StreamHelpers.throwUninitialized("logger"); throw null; }
                // Logging comes first; an unset logger throws before showQualityPicker runs.
                String msg = TextHelpers.concatIntString("SESSION #",activity.sessionId," Ouverture qualité vidéo (bouton)");
                RemoteLogger.companion.getClass();
                logger.log("INFO", "Player", msg, null);
                activity.showQualityPicker();
                return;}
            case 2:{StreamHelpers.checkParameterNotNull(activity,"this$0");
                RemoteLogger logger2=activity.logger;if(logger2==null){StreamHelpers.throwUninitialized("logger");throw null;}
                String msg2 = TextHelpers.concatIntString("SESSION #",activity.sessionId," Ouverture piste audio (bouton)");
                RemoteLogger.companion.getClass();
                logger2.log("INFO", "Player", msg2, null);
                activity.showAudioPicker();
                return;}
            case 3:{StreamHelpers.checkParameterNotNull(activity,"this$0");
                activity.saveBookmark(false);
                // The toast and the log use the player position, or 0 when there is no player;
                // saveBookmark(false) has already run.
                Player pp=activity.player;long t=pp!=null?pp.getCurrentPosition():0L;
                Toast.makeText(activity,"Marque-page : "+PlayerActivity.formatTime(t),Toast.LENGTH_SHORT).show();
                RemoteLogger logger3=activity.logger;if(logger3==null){StreamHelpers.throwUninitialized("logger");throw null;}
                int id=activity.sessionId;String ss=PlayerActivity.formatTime(t);String keu=activity.resumeKey;
                String ms=TextHelpers.buildMixed("SESSION #",id," Marque-page ",ss," key=").append(keu).toString();
                RemoteLogger.companion.getClass();
                logger3.log("INFO", "Player", ms, null);
                return;}
            case 4:{StreamHelpers.checkParameterNotNull(activity,"this$0");
                RemoteLogger logger4=activity.logger;if(logger4==null){StreamHelpers.throwUninitialized("logger");throw null;}
                String ms4=TextHelpers.concatIntString("SESSION #",activity.sessionId," Ouverture menu Options (bouton)");
                RemoteLogger.companion.getClass();
                logger4.log("INFO", "Player", ms4, null);
                // The same array feeds the log line and the dialog items, so positions reported by
                // the item listener match these labels in order.
                String[] op=new String[]{"Qualité vidéo","Langue audio","Piste audio","3D","Vitesse","Plein écran"};activity.optionsOpen=true;
                RemoteLogger logger5=activity.logger;if(logger5==null){StreamHelpers.throwUninitialized("logger");throw null;}
                // joinToString with "|" and limit -1 joins all six labels, giving a string that
                // starts "Qualité vidéo|Langue audio|".
                logger5.log("INFO","Player",TextHelpers.concatIntStrings("SESSION #",activity.sessionId," Menu Options ouvert choix=",kotlin.collections.ArraysKt.joinToString(op, "|", "", "", -1, "...", null)),null);
                AlertDialogBuilder builder=new AlertDialogBuilder(activity).setTitle("Options");
                // The item listener gets the labels, the code 7 and the activity; Annuler goes to
                // DialogClickHandler with code 4.
                builder.setItems((CharSequence[])op,new androidx.media3.ui.ButtonClickListener(op,7,activity));
                builder.setNegativeButton("Annuler",new DialogClickHandler(4,activity));
                PlayerDismissListener dismissListener=new PlayerDismissListener(activity,1);
                // dismiss listener of the options dialog
                builder.params.onDismissListener=dismissListener;
                builder.show();
                return;}
            case 5:{StreamHelpers.checkParameterNotNull(activity,"this$0");
                // controlsVisible picks the direction: visible controls are hidden with reason
                // "manuel", and hidden ones are shown with the play/pause button passed in.
                if(activity.controlsVisible){RemoteLogger l6=activity.logger;if(l6==null){StreamHelpers.throwUninitialized("logger");throw null;}
                    String ms6=TextHelpers.concatIntString("SESSION #",activity.sessionId," Clic écran -> masquer contrôles");
                    RemoteLogger.companion.getClass();
                    l6.log("INFO", "Player", ms6, null);activity.hideControls("manuel");}
                else{RemoteLogger l7=activity.logger;if(l7==null){StreamHelpers.throwUninitialized("logger");throw null;}
                    String ms7=TextHelpers.concatIntString("SESSION #",activity.sessionId," Clic écran -> afficher contrôles");
                    RemoteLogger.companion.getClass();
                    l7.log("INFO", "Player", ms7, null);ImageButton btn=activity.playPauseButton;if(btn==null){StreamHelpers.throwUninitialized("btnPlayPause");throw null;}activity.showControls(btn);}
                return;}
            // Variants 6 and 11 both just stop playback.
            case 6:{StreamHelpers.checkParameterNotNull(activity,"this$0");activity.stopPlayback();return;}
            // Previous is ignored outside series mode and at index 0. Here break leaves the
            // switch, which ends the method just as return does. Example: episodeIndex 3 plays
            // index 2.
            case 7:{StreamHelpers.checkParameterNotNull(activity,"this$0");if(activity.isSeriesMode()){if(activity.episodeIndex<=0)break;RemoteLogger l9a=activity.logger;if(l9a==null){StreamHelpers.throwUninitialized("logger");throw null;}
                    String ms9=TextHelpers.concatIntString("SESSION #",activity.sessionId," Épisode précédent");
                    RemoteLogger.companion.getClass();
                    l9a.log("INFO", "Player", ms9, null);activity.playEpisode(activity.episodeIndex-1);}
                return;}
            // Only when hasNextEpisode is true does it log and play episodeIndex+1.
            case 8:{StreamHelpers.checkParameterNotNull(activity,"this$0");if(activity.hasNextEpisode()){RemoteLogger l=activity.logger;if(l==null){StreamHelpers.throwUninitialized("logger");throw null;}
                    String ms=TextHelpers.concatIntString("SESSION #",activity.sessionId," Épisode suivant");
                    RemoteLogger.companion.getClass();
                    l.log("INFO", "Player", ms, null);activity.playEpisode(activity.episodeIndex+1);}
                return;}
            case 9:{StreamHelpers.checkParameterNotNull(activity,"this$0");if(activity.hasNextEpisode()){RemoteLogger l=activity.logger;if(l==null){StreamHelpers.throwUninitialized("logger");throw null;}
                    String ms=TextHelpers.concatIntString("SESSION #",activity.sessionId," Générique — lancer épisode suivant");
                    RemoteLogger.companion.getClass();
                    l.log("INFO", "Player", ms, null);
                    // hasNextEpisode is checked a second time before acting. The order is: hide
                    // the credits prompt, save progress, remove the stored resume position for
                    // resumeKey and streamUrl, then switch episodes. No resume position stays
                    // stored for the episode being left.
                    if(activity.hasNextEpisode()){activity.hideCreditsNext();activity.saveProgress(true);ResumeStore s=activity.resumeManager;if(s==null){StreamHelpers.throwUninitialized("resumeManager");throw null;}
                        s.removeResumePosition(activity.resumeKey,activity.streamUrl);
                        activity.playEpisode(activity.episodeIndex+1);}}
                return;}
            // nextDismissed records the choice to stay and is set before the prompt is hidden.
            case 10:{StreamHelpers.checkParameterNotNull(activity,"this$0");activity.nextDismissed=true;activity.hideCreditsNext();RemoteLogger l10=activity.logger;if(l10==null){StreamHelpers.throwUninitialized("logger");throw null;}
                String ms10=TextHelpers.concatIntString("SESSION #",activity.sessionId," Générique — rester sur l'épisode");
                RemoteLogger.companion.getClass();
                l10.log("INFO", "Player", ms10, null);
                return;}
            case 11:{StreamHelpers.checkParameterNotNull(activity,"this$0");activity.stopPlayback();return;}
            // Any variant above 11 logs and opens the subtitle picker.
            default:{StreamHelpers.checkParameterNotNull(activity,"this$0");RemoteLogger l12=activity.logger;if(l12==null){StreamHelpers.throwUninitialized("logger");throw null;}
                String ms12=TextHelpers.concatIntString("SESSION #",activity.sessionId," Ouverture sous-titres (bouton)");
                RemoteLogger.companion.getClass();
                l12.log("INFO", "Player", ms12, null);activity.showSubtitlePicker();return;}
        }
    }
}
