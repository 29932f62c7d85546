/*
 * Handles a choice in a track-selection dialog by logging the chosen label and index for the
 * player session, then calling selectTrack on the PlayerActivity with a track type and the
 * TrackGroup at the same index. Mode 0 selects with type 1, mode 1 with type 3, and any other mode
 * with type 2.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.media3.common.TrackGroup;

import app.shared.StreamHelpers;
import kotlin.Pair;
import com.ixvevel.cerystreamv2.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

/* Applique la piste choisie dans le dialogue (audio, sous-titre ou qualité vidéo) et la journalise. */
public final class TrackChoiceListener implements DialogInterface.OnClickListener {
    /**
     * Parallel to tracks: labels[i] is the text shown for tracks[i], so both must have the same
     * length and order.
     */
    public final String[] labels;
    /**
     * Each element is a Pair whose first component is the Media3 TrackGroup to select.
     */
    public final List tracks;
    public final int mode;
    public final PlayerActivity activity;

    public TrackChoiceListener(PlayerActivity activity, String[] strArr, ArrayList choices, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.labels = strArr;
        this.tracks = choices;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        PlayerActivity activity = this.activity;
        String[] labels = this.labels;
        List tracks = this.tracks;
        switch (this.mode) {
            case 0: {
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                StreamHelpers.checkParameterNotNull(labels, "$labels");
                StreamHelpers.checkParameterNotNull(tracks, "$tracks");
                RemoteLogger remoteLogger = activity.logger;
                if (remoteLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                // Logged before selection, so the choice is recorded even if selectTrack fails.
                String message = TextHelpers.finish(TextHelpers.buildMixed("SESSION #", activity.sessionId, " Piste audio choisie: ", labels[which], " (#"), which, ")");
                remoteLogger.log("INFO", "Player", message, null);
                // 1 matches Media3's C.TRACK_TYPE_AUDIO.
                activity.selectTrack(1, (TrackGroup) ((Pair) tracks.get(which)).getFirst(), labels[which]);
                break;
            }
            case 1: {
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                StreamHelpers.checkParameterNotNull(labels, "$labels");
                StreamHelpers.checkParameterNotNull(tracks, "$tracks");
                RemoteLogger remoteLogger = activity.logger;
                if (remoteLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                String message = TextHelpers.finish(TextHelpers.buildMixed("SESSION #", activity.sessionId, " Sous-titre choisi: ", labels[which], " (#"), which, ")");
                remoteLogger.log("INFO", "Player", message, null);
                // 3 matches C.TRACK_TYPE_TEXT, the subtitle track type.
                activity.selectTrack(3, (TrackGroup) ((Pair) tracks.get(which)).getFirst(), labels[which]);
                break;
            }
            default: {
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                StreamHelpers.checkParameterNotNull(labels, "$labels");
                StreamHelpers.checkParameterNotNull(tracks, "$tracks");
                RemoteLogger remoteLogger = activity.logger;
                if (remoteLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                String message = TextHelpers.finish(TextHelpers.buildMixed("SESSION #", activity.sessionId, " Qualité vidéo choisie: ", labels[which], " (#"), which, ")");
                remoteLogger.log("INFO", "Player", message, null);
                // 2 matches C.TRACK_TYPE_VIDEO, which carries the quality variants.
                activity.selectTrack(2, (TrackGroup) ((Pair) tracks.get(which)).getFirst(), labels[which]);
                break;
            }
        }
    }
}
