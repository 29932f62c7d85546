/*
 * Forwards keyboard voice events to the voiceHelper of one of six search activities, chosen by
 * kind: 0 actor, 1 manga, 2 saga, 3 general search, 4 series, and any other value torrent search.
 * Both methods cast the stored activity to the class for its kind and call the same-named method
 * on its voiceHelper. The kind given at construction must match the activity's real class, or the
 * cast throws ClassCastException. An unset voiceHelper is reported through throwUninitialized.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.ActorSearchActivity;
import com.ixvevel.cerystreamv2.MangaSearchActivity;
import com.ixvevel.cerystreamv2.SagaSearchActivity;
import com.ixvevel.cerystreamv2.SearchActivity;
import com.ixvevel.cerystreamv2.SeriesSearchActivity;
import com.ixvevel.cerystreamv2.TorrentSearchActivity;

public final class KeyboardCallbacks implements KeyboardListener {
    /**
     * Values above 4, and negative values, all map to the torrent search branch.
     */
    public final int kind;
    public final AppCompatActivity activity;

    /**
     * Nothing here checks that kind fits the activity's class, so a mismatch shows up only when a
     * callback runs.
     */
    public KeyboardCallbacks(AppCompatActivity appCompatActivity, int kind) {
        this.kind = kind;
        this.activity = appCompatActivity;
    }

    @Override
    public final void finishListening() {
        int kind = this.kind;
        AppCompatActivity appCompatActivity = this.activity;
        // Every case returns or throws, so no case falls through into the next one.
        switch (kind) {
            case 0:
                VoiceInput voiceInput = ((ActorSearchActivity) appCompatActivity).voiceHelper;
                if (voiceInput != null) {
                    voiceInput.finishListening();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("voiceHelper");
                    // This throw ends the branch for the compiler. If throwUninitialized ever
                    // returned, it would raise a NullPointerException.
                    throw null;
                }
            case 1:
                VoiceInput voiceInput2 = ((MangaSearchActivity) appCompatActivity).voiceHelper;
                if (voiceInput2 != null) {
                    voiceInput2.finishListening();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("voiceHelper");
                    throw null;
                }
            case 2:
                VoiceInput voiceInput3 = ((SagaSearchActivity) appCompatActivity).voiceHelper;
                if (voiceInput3 != null) {
                    voiceInput3.finishListening();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("voiceHelper");
                    throw null;
                }
            case 3:
                VoiceInput voiceInput4 = ((SearchActivity) appCompatActivity).voiceHelper;
                if (voiceInput4 != null) {
                    voiceInput4.finishListening();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("voiceHelper");
                    throw null;
                }
            case 4:
                VoiceInput voiceInput5 = ((SeriesSearchActivity) appCompatActivity).voiceHelper;
                if (voiceInput5 != null) {
                    voiceInput5.finishListening();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("voiceHelper");
                    throw null;
                }
            default:
                VoiceInput voiceInput6 = ((TorrentSearchActivity) appCompatActivity).voiceHelper;
                if (voiceInput6 != null) {
                    voiceInput6.finishListening();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("voiceHelper");
                    throw null;
                }
        }
    }

    @Override
    public final void toggle() {
        AppCompatActivity appCompatActivity = this.activity;
        // Uses the same dispatch as finishListening. The difference is that kind 3 first writes an
        // INFO entry under the Voice tag before toggling.
        switch (this.kind) {
            case 0:
                VoiceInput voiceInput = ((ActorSearchActivity) appCompatActivity).voiceHelper;
                if (voiceInput != null) {
                    voiceInput.toggle();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("voiceHelper");
                    throw null;
                }
            case 1:
                VoiceInput voiceInput2 = ((MangaSearchActivity) appCompatActivity).voiceHelper;
                if (voiceInput2 != null) {
                    voiceInput2.toggle();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("voiceHelper");
                    throw null;
                }
            case 2:
                VoiceInput voiceInput3 = ((SagaSearchActivity) appCompatActivity).voiceHelper;
                if (voiceInput3 != null) {
                    voiceInput3.toggle();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("voiceHelper");
                    throw null;
                }
            case 3:
                SearchActivity searchActivity = (SearchActivity) appCompatActivity;
                RemoteLogger appLogger = searchActivity.logger;
                // The logger is checked before voiceHelper, so when both are unset the error names
                // logger and toggle is not reached.
                if (appLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                appLogger.log("INFO", "Voice", "MIC clavier — démarrage", null);
                VoiceInput voiceInput4 = searchActivity.voiceHelper;
                if (voiceInput4 != null) {
                    voiceInput4.toggle();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("voiceHelper");
                    throw null;
                }
            case 4:
                VoiceInput voiceInput5 = ((SeriesSearchActivity) appCompatActivity).voiceHelper;
                if (voiceInput5 != null) {
                    voiceInput5.toggle();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("voiceHelper");
                    throw null;
                }
            default:
                VoiceInput voiceInput6 = ((TorrentSearchActivity) appCompatActivity).voiceHelper;
                if (voiceInput6 != null) {
                    voiceInput6.toggle();
                    return;
                } else {
                    StreamHelpers.throwUninitialized("voiceHelper");
                    throw null;
                }
        }
    }
}
