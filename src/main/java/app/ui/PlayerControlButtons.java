/*
 * Lazily supplies player-screen objects from PlayerActivity, selected by mode. Mode 0 builds a
 * list of the ten control buttons in a fixed order: previous episode, play/pause, next episode,
 * stop, subtitles, video, audio, bookmark, settings and close. Any other mode returns the
 * activity's player field as it stands at call time. Both read the activity's fields when invoked,
 * not at construction, so the caller must invoke after the views are assigned. Each mode 0 call
 * fills a new array.
 */
package app.ui;

import android.widget.ImageButton;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.PlayerActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PlayerControlButtons extends Lambda implements Function0 {
    public final int mode;

    /**
     * Only the reference is kept. The buttons and player are read from it on each invoke, so later
     * assignments on the activity are seen.
     */
    public final PlayerActivity activity;

    public PlayerControlButtons(PlayerActivity playerActivity, int i) {
        super(0);
        this.mode = i;
        this.activity = playerActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                PlayerActivity playerActivity = this.activity;
                // The size of 10 matches the ten slots filled below, indexes 0 through 9. Adding a
                // button means raising this size, or a store at index 10 throws
                // ArrayIndexOutOfBoundsException.
                ImageButton[] imageButtonArr = new ImageButton[10];
                ImageButton imageButton = playerActivity.episodePrevButton;
                // Each button is checked before it is stored. The first null one ends the call
                // with an exception naming that field, so a partly filled list is never returned.
                if (imageButton == null) {
                    StreamHelpers.throwUninitialized("btnEpisodePrev");
                    throw null;
                }
                imageButtonArr[0] = imageButton;
                ImageButton imageButton2 = playerActivity.playPauseButton;
                if (imageButton2 == null) {
                    StreamHelpers.throwUninitialized("btnPlayPause");
                    throw null;
                }
                imageButtonArr[1] = imageButton2;
                ImageButton imageButton3 = playerActivity.episodeNextButton;
                if (imageButton3 == null) {
                    StreamHelpers.throwUninitialized("btnEpisodeNext");
                    throw null;
                }
                imageButtonArr[2] = imageButton3;
                ImageButton imageButton4 = playerActivity.stopButton;
                if (imageButton4 == null) {
                    StreamHelpers.throwUninitialized("btnStop");
                    throw null;
                }
                imageButtonArr[3] = imageButton4;
                ImageButton imageButton5 = playerActivity.subtitlesButton;
                if (imageButton5 == null) {
                    StreamHelpers.throwUninitialized("btnSubtitles");
                    throw null;
                }
                imageButtonArr[4] = imageButton5;
                ImageButton imageButton6 = playerActivity.videoButton;
                if (imageButton6 == null) {
                    StreamHelpers.throwUninitialized("btnVideo");
                    throw null;
                }
                imageButtonArr[5] = imageButton6;
                ImageButton imageButton7 = playerActivity.audioButton;
                if (imageButton7 == null) {
                    StreamHelpers.throwUninitialized("btnAudio");
                    throw null;
                }
                imageButtonArr[6] = imageButton7;
                ImageButton imageButton8 = playerActivity.bookmarkButton;
                if (imageButton8 == null) {
                    StreamHelpers.throwUninitialized("btnBookmark");
                    throw null;
                }
                imageButtonArr[7] = imageButton8;
                ImageButton imageButton9 = playerActivity.settingsButton;
                if (imageButton9 == null) {
                    StreamHelpers.throwUninitialized("btnSettings");
                    throw null;
                }
                imageButtonArr[8] = imageButton9;
                ImageButton imageButton10 = playerActivity.closeButton;
                // Close is the last slot, at index 9. Only when it is set too is the array turned
                // into the returned list.
                if (imageButton10 != null) {
                    imageButtonArr[9] = imageButton10;
                    return StreamHelpers.listOfVarargs(imageButtonArr);
                }
                StreamHelpers.throwUninitialized("btnClose");
                throw null;
            default:
                // Unlike the buttons, this field has no null check, so the caller gets whatever it
                // holds, null included.
                return this.activity.player;
        }
    }
}
