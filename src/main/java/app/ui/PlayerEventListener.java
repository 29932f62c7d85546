/*
 * Reacts to ExoPlayer callbacks for one PlayerActivity session, reading and writing the activity's
 * fields directly: logger, progressBar, sessionId, bufferEvents, startPosition, errorShown,
 * retryPending, reportedDuration and more. State changes drive the spinner, a one-shot initial
 * seek, a forced play() on READY, an abort when IDLE follows buffering, and resume-point removal
 * plus next-episode chaining on ENDED. A decoder error can trigger a single restart, which
 * releases the attached player and asks the activity to start a new one from the same position.
 * Timeline changes keep the longest known duration and recalibrate the progress bar when it grows
 * past the bar's length.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.PlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * Listener ExoPlayer de la session en cours : journalise chaque événement et
 * pilote spinner, reprise, enchaînement d'épisodes et nouvel essai de lecture.
 * Toute exception est journalisée sans jamais remonter au lecteur.
 */
public final class PlayerEventListener implements Player.Listener {

    public final PlayerActivity activity;
    /**
     * This is the player the listener was attached to, and it can differ from activity.player:
     * several callbacks read activity.player instead, and the decoder retry clears activity.player
     * when it still points here.
     */
    public final ExoPlayer player;

    public PlayerEventListener(PlayerActivity activity, ExoPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    @Override
    public final void onIsPlayingChanged(boolean playing) {
        // Lecture arrêtée : si l'utilisateur a mis en pause (playWhenReady == false),
        // on recale la barre ; sinon c'est un buffering et la calibration attendra
        // la reprise ou la pause.
        try {
            RemoteLogger log = activity.logger;
            if (log == null) StreamHelpers.throwUninitialized("logger");
            // The line pairs the new playing flag with playWhenReady, the state name and the
            // position, so a pause and a stall can be told apart in the log.
            StringBuilder append = new StringBuilder().append("SESSION #").append(activity.sessionId).append(" IsPlaying=").append(playing).append(" playWhenReady=").append(player.getPlayWhenReady()).append(" state=");
            String message = append.append(PlayerActivity.playbackStateName(player.getPlaybackState())).append(" pos=").append(PlayerActivity.formatTime(player.getCurrentPosition())).toString();
            log.log("INFO", "Player", message, (Throwable) null);
            if (!playing) {
                // Reads activity.player rather than this.player, so the pause check follows the
                // activity's current player. Nothing is calibrated when that field is null, for
                // example after a retry has cleared it.
                ExoPlayer player2 = activity.player;
                if (player2 != null) {
                    if (!player2.getPlayWhenReady()) {
                        activity.calibrate(player2, "pause utilisateur");
                    } else {
                        RemoteLogger log2 = activity.logger;
                        if (log2 == null) StreamHelpers.throwUninitialized("logger");
                        log2.log("INFO", "Player", "Buffering — barre figée, calibration à la reprise/pause", (Throwable) null);
                    }
                }
            }
            // The icon and the keep-screen-on flag are refreshed on every change, whether playback
            // started or stopped.
            activity.updatePlayIcon();
            activity.updateKeepScreenOn();
        } catch (Throwable e) {
            // Reporting order is crash reporter, then the local debug log with only the
            // exception's simple class name, then the remote logger with the full class name,
            // message and throwable.
            try {
                Thread thread = Thread.currentThread();
                CrashReporter.reportNonFatal(thread, e);
                DebugLog.addLogEntry("PlayerCb onIsPlayingChanged ".concat(e.getClass().getSimpleName()));
                RemoteLogger log3 = activity.logger;
                if (log3 == null) StreamHelpers.throwUninitialized("logger");
                log3.log("FATAL", "Player", "Listener onIsPlayingChanged: " + e.getClass().getName() + ": " + e.getMessage(), e);
            } catch (Throwable ignored) {
                // La journalisation d'une erreur ne doit jamais faire planter le lecteur.
            }
        }
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        try {
            String stateName = PlayerActivity.playbackStateName(state);
            // State 2 is Player.STATE_BUFFERING. The counter is bumped before the message is
            // built, so the first buffering logs "(#1 buffer)".
            if (state == 2) {
                activity.bufferEvents++;
            }
            RemoteLogger log = activity.logger;
            if (log == null) StreamHelpers.throwUninitialized("logger");
            StringBuilder append = new StringBuilder().append("SESSION #").append(activity.sessionId).append(" État lecture: ").append(stateName).append(" (#").append(activity.bufferEvents).append(" buffer) playWhenReady=").append(player.getPlayWhenReady()).append(" pos=");
            String message = append.append(PlayerActivity.formatTime(player.getCurrentPosition())).toString();
            log.log("INFO", "Player", message, (Throwable) null);
            // Spinner visible uniquement pendant BUFFERING.
            View view = activity.progressBar;
            if (view == null) StreamHelpers.throwUninitialized("progressBar");
            // 0 and 8 are View.VISIBLE and View.GONE.
            view.setVisibility(state == 2 ? 0 : 8);
            if (state == 2) {
                RemoteLogger log2 = activity.logger;
                if (log2 == null) StreamHelpers.throwUninitialized("logger");
                log2.log("INFO", "Player", "SESSION #" + activity.sessionId + " Spinner affiché (BUFFERING)", (Throwable) null);
            } else {
                View view2 = activity.progressBar;
                if (view2 == null) StreamHelpers.throwUninitialized("progressBar");
                // The line above has just set GONE for every non-buffering state, so in practice
                // only READY (3) writes this log line. IDLE and ENDED hide the spinner without
                // logging.
                if (view2.getVisibility() == 8 && state == 3) {
                    RemoteLogger log3 = activity.logger;
                    if (log3 == null) StreamHelpers.throwUninitialized("logger");
                    log3.log("INFO", "Player", "SESSION #" + activity.sessionId + " Spinner masqué (READY)", (Throwable) null);
                }
            }
            // State 3 is READY. startPosition is applied once: it is reset to 0 after the seek, so
            // later READY states skip it, and a value of 0 or less means no seek. For example,
            // 90000 seeks to 90000 ms.
            if (state == 3) {
                long j2 = activity.startPosition;
                if (j2 > 0) {
                    player.seekTo(j2);
                    RemoteLogger log4 = activity.logger;
                    if (log4 == null) StreamHelpers.throwUninitialized("logger");
                    log4.log("INFO", "Player", "SESSION #" + activity.sessionId + " Seek initial appliqué: " + PlayerActivity.formatTime(activity.startPosition), (Throwable) null);
                    activity.startPosition = 0L;
                    activity.tick("READY seek");
                }
            }
            if (state == 3) {
                // errorShown is set on every READY, and the IDLE check below requires it to be
                // false. An IDLE that comes after the stream has reached READY at least once
                // therefore does not abort.
                activity.errorShown = true;
                // READY avec playWhenReady mais sans lecture en cours : forcer play().
                if (player.getPlayWhenReady() && !player.isPlaying()) {
                    player.play();
                }
                activity.tick("READY");
                activity.logPlayerState("READY");
            }
            // IDLE après un buffering sans jamais avoir atteint READY = échec de
            // chargement du flux : abandon de la lecture.
            if (state == 1 && activity.bufferingSeen && !activity.errorShown && !activity.isFinishing()) {
                RemoteLogger log5 = activity.logger;
                if (log5 == null) StreamHelpers.throwUninitialized("logger");
                log5.log("ERROR", "Player", "SESSION #" + activity.sessionId + " Flux passé en IDLE sans READY (échec chargement HLS/MP4)", (Throwable) null);
                activity.logPlayerState("IDLE_FAIL");
                activity.abortPlayback(player);
            }
            // State 4 is ENDED. The stored resume position for this resume key and stream URL is
            // removed, then the session length is logged in whole seconds; for example, 125400 ms
            // elapsed prints 125s.
            if (state == 4) {
                ResumeStore resumeStore = activity.resumeManager;
                if (resumeStore == null) StreamHelpers.throwUninitialized("resumeManager");
                resumeStore.removeResumePosition(activity.resumeKey, activity.streamUrl);
                long j3 = 1000;
                long currentTimeMillis = (System.currentTimeMillis() - activity.sessionStart) / j3;
                RemoteLogger log6 = activity.logger;
                if (log6 == null) StreamHelpers.throwUninitialized("logger");
                log6.log("INFO", "Player", "SESSION #" + activity.sessionId + " FIN durée session=" + currentTimeMillis + "s position finale=" + PlayerActivity.formatTime(player.getCurrentPosition()) + " titre=" + activity.title, (Throwable) null);
                activity.logPlayerState("ENDED");
                // The credits/next UI is hidden before deciding whether to chain to another
                // episode.
                activity.hideCreditsNext();
                if (activity.hasNextEpisode()) {
                    // Progress is saved with true before playEpisode moves to episodeIndex + 1,
                    // for example from index 4 to index 5.
                    activity.saveProgress(true);
                    RemoteLogger log7 = activity.logger;
                    if (log7 == null) StreamHelpers.throwUninitialized("logger");
                    log7.log("INFO", "Player", "SESSION #" + activity.sessionId + " Enchaînement épisode suivant", (Throwable) null);
                    activity.playEpisode(activity.episodeIndex + 1);
                }
            }
            // These refreshes run after every state, including after an abort or an episode switch
            // started above.
            activity.updatePlayIcon();
            activity.updateKeepScreenOn();
        } catch (Throwable e) {
            try {
                Thread thread = Thread.currentThread();
                CrashReporter.reportNonFatal(thread, e);
                DebugLog.addLogEntry("PlayerCb onPlaybackStateChanged ".concat(e.getClass().getSimpleName()));
                RemoteLogger log8 = activity.logger;
                if (log8 == null) StreamHelpers.throwUninitialized("logger");
                log8.log("FATAL", "Player", "Listener onPlaybackStateChanged: " + e.getClass().getName() + ": " + e.getMessage(), e);
            } catch (Throwable ignored) {
                // La journalisation d'une erreur ne doit jamais faire planter le lecteur.
            }
        }
    }

    /**
     * Erreur ExoPlayer : journalisation, puis un seul nouvel essai en décodeur
     * logiciel si l'erreur s'y prête ; sinon abandon de la lecture.
     */
    @Override
    public final void onPlayerError(PlaybackException error) {
        try {
            int i = activity.sessionId;
            // The code is logged both as a number and by name. The cause is read twice, once for
            // its simple class name and once for its message, and both reads guard against null,
            // so a missing cause prints "cause=null:null".
            int err = error.errorCode;
            String errName = error.getErrorCodeName();
            String errMsg = error.getMessage();
            Throwable cause = error.getCause();
            String causeSimpleName = cause != null ? cause.getClass().getSimpleName() : null;
            Throwable cause2 = error.getCause();
            String formatted = "SESSION #" + i + " Erreur lecteur code=" + err + " name=" + errName + " msg=" + errMsg + " cause=" + causeSimpleName + ":" + (cause2 != null ? cause2.getMessage() : null);
            // The debug log receives StringTruncator.Q2(200, ...) of the text, while the remote
            // log gets the full text plus the PlaybackException itself.
            DebugLog.addLogEntry(app.text.StringTruncator.Q2(200, formatted));
            RemoteLogger log = activity.logger;
            if (log == null) StreamHelpers.throwUninitialized("logger");
            log.log("ERROR", "Player", formatted, (Throwable) error);
            RemoteLogger appLogger = activity.logger;
            if (appLogger == null) StreamHelpers.throwUninitialized("logger");
            // The logger is flushed right after the error line and before any retry or abort step.
            appLogger.flush();
            activity.logPlayerState("ERROR");
            // Un seul nouvel essai en décodeur logiciel ; abortPlayback si impossible.
            if (!activity.retryPending) {
                if (PlayerActivity.isDecoderError(activity, error)) {
                    activity.retryPending = true;
                    activity.softwareDecoder = true;
                    // The restart position is the current position bounded by 0 through
                    // StreamHelpers.maxLong.
                    long max = StreamHelpers.maxLong(player.getCurrentPosition(), 0L);
                    // The URL is taken in this order: streamUrl, then sourceUrl, then lastKey,
                    // then "". A value that is null or for which StringUtils.o2 holds falls through to
                    // the next one.
                    String string = (activity.streamUrl == null || app.text.StringUtils.isNullOrBlank(activity.streamUrl)) ? (activity.sourceUrl == null || app.text.StringUtils.isNullOrBlank(activity.sourceUrl)) ? (activity.lastKey != null ? activity.lastKey : "") : activity.sourceUrl : activity.streamUrl;
                    // Headers fall back to cachedHeaders only when activity.headers is null; an
                    // empty map is kept as is.
                    Map<String, String> map = activity.headers;
                    if (map == null) {
                        map = activity.cachedHeaders;
                    }
                    Map<String, String> headers = map;
                    // When every URL source is null or blank the restart is skipped and control
                    // drops to abortPlayback, even though retryPending and softwareDecoder are
                    // already set.
                    if (!app.text.StringUtils.isNullOrBlank(string)) {
                        RemoteLogger appLogger2 = activity.logger;
                        if (appLogger2 == null) StreamHelpers.throwUninitialized("logger");
                        int sessionId = activity.sessionId;
                        String shortUrl = app.text.StringTruncator.Q2(120, string);
                        appLogger2.log("WARN", "Player", "SESSION #" + sessionId + " Retry décodeur logiciel (Vidzy/box) embed=" + shortUrl, (Throwable) null);
                        Toast.makeText(activity, "Nouvel essai lecture…", Toast.LENGTH_SHORT).show();
                        try {
                            // The failed player is released first. activity.player is cleared only
                            // if it still references this player, so a different player already
                            // stored there is left untouched.
                            player.release();
                            if (activity.player == player) {
                                activity.player = null;
                            }
                            activity.startPlayback(string, headers, max);
                            // Returning here skips abortPlayback. If release or startPlayback
                            // throws, the catch logs the failure and control falls through to
                            // abortPlayback with this player.
                            return;
                        } catch (Throwable e2) {
                            RemoteLogger log3 = activity.logger;
                            if (log3 == null) StreamHelpers.throwUninitialized("logger");
                            log3.log("ERROR", "Player", "Retry soft decoder échoué: " + e2.getMessage(), e2);
                        }
                    }
                }
            }
            // Reached for every error that was not restarted: a retry already used, a non-decoder
            // error, no usable URL, or a failed restart.
            activity.abortPlayback(player);
        } catch (Throwable e3) {
            try {
                Thread thread = Thread.currentThread();
                CrashReporter.reportNonFatal(thread, e3);
                DebugLog.addLogEntry("PlayerCb onPlayerError ".concat(e3.getClass().getSimpleName()));
                RemoteLogger log2 = activity.logger;
                if (log2 == null) StreamHelpers.throwUninitialized("logger");
                log2.log("FATAL", "Player", "Listener onPlayerError: " + e3.getClass().getName() + ": " + e3.getMessage(), e3);
            } catch (Throwable ignored) {
                // La journalisation d'une erreur ne doit jamais faire planter le lecteur.
            }
        }
    }

    @Override
    public final void onRenderedFirstFrame() {
        try {
            // firstFrame is set and the spinner hidden whatever the playback state.
            activity.firstFrame = true;
            View view = activity.progressBar;
            if (view == null) StreamHelpers.throwUninitialized("progressBar");
            view.setVisibility(View.GONE);
            // Milliseconds since sessionStart; for example, a start at 10000 and now 12500 logs
            // "après 2500ms".
            long sessionStart = System.currentTimeMillis() - activity.sessionStart;
            RemoteLogger log = activity.logger;
            if (log == null) StreamHelpers.throwUninitialized("logger");
            StringBuilder append = new StringBuilder().append("SESSION #").append(activity.sessionId).append(" Première frame vidéo rendue après ").append(sessionStart).append("ms pos=");
            String message = append.append(PlayerActivity.formatTime(player.getCurrentPosition())).toString();
            log.log("INFO", "Player", message, (Throwable) null);
            activity.logPlayerState("FIRST_FRAME");
            // The auto-next prompt is shown at most once per request. The flag is cleared before
            // showAutoNext, so later first-frame callbacks do nothing until it is set again.
            if (activity.autoNextPending) {
                activity.autoNextPending = false;
                PlayerActivity.showAutoNext(activity);
            }
        } catch (Throwable e) {
            try {
                Thread thread = Thread.currentThread();
                CrashReporter.reportNonFatal(thread, e);
                DebugLog.addLogEntry("PlayerCb onRenderedFirstFrame ".concat(e.getClass().getSimpleName()));
                RemoteLogger log2 = activity.logger;
                if (log2 == null) StreamHelpers.throwUninitialized("logger");
                log2.log("FATAL", "Player", "Listener onRenderedFirstFrame: " + e.getClass().getName() + ": " + e.getMessage(), e);
            } catch (Throwable ignored) {
                // La journalisation d'une erreur ne doit jamais faire planter le lecteur.
            }
        }
    }

    /**
     * Nouvelle durée de timeline : seule une durée plus longue que la précédente
     * est retenue, et la barre n'est recalée que si cette durée dépasse la durée
     * actuelle de la barre.
     */
    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
        try {
            ExoPlayer player2 = activity.player;
            // The current item index comes from activity.player. With no player or an empty
            // timeline, neither reportedDuration nor the bar changes.
            if (player2 != null && timeline.getWindowCount() > 0) {
                Timeline.Window window = new Timeline.Window();
                timeline.getWindow(player2.getCurrentMediaItemIndex(), window);
                long durationMs = window.getDurationMs();
                // -9223372036854775807L is C.TIME_UNSET. For example, with 2700000 ms stored, a
                // new 2760000 ms is accepted and a new 2600000 ms is ignored.
                if (durationMs > 0 && durationMs != -9223372036854775807L && (activity.reportedDuration == -9223372036854775807L || durationMs > activity.reportedDuration)) {
                    activity.reportedDuration = durationMs;
                    long j = activity.maxDuration;
                    // maxDuration is the bar's current length, and an unset, non-positive or
                    // shorter bar is recalibrated. The log prints whole minutes, so 2760000 ms
                    // shows as 46min.
                    if (j == -9223372036854775807L || j <= 0 || durationMs > j) {
                        RemoteLogger log = activity.logger;
                        if (log == null) StreamHelpers.throwUninitialized("logger");
                        log.log("INFO", "Player", "SESSION #" + activity.sessionId + " Timeline " + (durationMs / 60000) + "min > barre actuelle " + (j / 60000) + "min → recalibration reason=" + reason, (Throwable) null);
                        activity.calibrate(player2, "timeline reason=" + reason);
                    } else if (player2.isPlaying()) {
                        RemoteLogger log2 = activity.logger;
                        if (log2 == null) StreamHelpers.throwUninitialized("logger");
                        log2.log("INFO", "Player", "SESSION #" + activity.sessionId + " Timeline " + (durationMs / 60000) + "min (lecture — calibration à la pause) reason=" + reason, (Throwable) null);
                    }
                }
            }
        } catch (Throwable e) {
            try {
                Thread thread = Thread.currentThread();
                CrashReporter.reportNonFatal(thread, e);
                DebugLog.addLogEntry("PlayerCb onTimelineChanged ".concat(e.getClass().getSimpleName()));
                RemoteLogger log3 = activity.logger;
                if (log3 == null) StreamHelpers.throwUninitialized("logger");
                log3.log("FATAL", "Player", "Listener onTimelineChanged: " + e.getClass().getName() + ": " + e.getMessage(), e);
            } catch (Throwable ignored) {
                // La journalisation d'une erreur ne doit jamais faire planter le lecteur.
            }
        }
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        try {
            // Both steps are static PlayerActivity helpers given the activity, and only logTracks
            // receives the tracks object.
            PlayerActivity.logTracks(activity, tracks);
            PlayerActivity.updateBadges(activity);
        } catch (Throwable e) {
            try {
                Thread thread = Thread.currentThread();
                CrashReporter.reportNonFatal(thread, e);
                DebugLog.addLogEntry("PlayerCb onTracksChanged ".concat(e.getClass().getSimpleName()));
                RemoteLogger log = activity.logger;
                if (log == null) StreamHelpers.throwUninitialized("logger");
                log.log("FATAL", "Player", "Listener onTracksChanged: " + e.getClass().getName() + ": " + e.getMessage(), e);
            } catch (Throwable ignored) {
                // La journalisation d'une erreur ne doit jamais faire planter le lecteur.
            }
        }
    }
}
