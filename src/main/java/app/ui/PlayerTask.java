/*
 * Self-rescheduling job on PlayerActivity's mainHandler whose behaviour is fixed by task. Task 0
 * is a heartbeat every 5 s that builds one status line from the player and session and writes it
 * to DebugLog, a diagnostic snapshot and the remote logger. Task 1 saves the resume position every
 * 5 s, task 2 calls tick every 500 ms, and any other task steps a backward scan every 500 ms.
 * Failures in tasks 0 to 2 are saved as crashes and logged, and the job is still reposted.
 */
package app.ui;

import androidx.media3.common.Player;

import com.ixvevel.cerystreamv2.PlayerActivity;

import java.text.SimpleDateFormat;

import app.shared.StreamHelpers;

public final class PlayerTask implements Runnable {
    public final PlayerActivity activity;
    public final int task;

    /**
     * Activity comes first and task second; any task above 2 selects the scan branch.
     */
    public PlayerTask(PlayerActivity episodePickerPanel, int i) {
        this.task = i;
        this.activity = episodePickerPanel;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.task) {
            case 0:
                PlayerActivity episodePickerPanel = this.activity;
                // A finishing activity ends the heartbeat: returning here skips the repost below.
                if (episodePickerPanel.isFinishing()) {
                    return;
                }
                try {
                    Player player = episodePickerPanel.player;
                    // Whole seconds since sessionStart, truncated: a start 61,500 ms ago gives 61,
                    // and no session start (zero or less) gives -1.
                    long currentTimeMillis = episodePickerPanel.sessionStart > 0 ? (System.currentTimeMillis() - episodePickerPanel.sessionStart) / 1000 : -1L;
                    int i = episodePickerPanel.sessionId;
                    String str = episodePickerPanel.currentHosterName;
                    String str2 = episodePickerPanel.currentHost;
                    // With no player, each field falls back to null or -, so a heartbeat is still
                    // logged before a player exists.
                    String playbackStateName = player != null ? PlayerActivity.playbackStateName(player.getPlaybackState()) : "null";
                    Boolean valueOf = player != null ? Boolean.valueOf(player.isPlaying()) : null;
                    Boolean valueOf2 = player != null ? Boolean.valueOf(player.getPlayWhenReady()) : null;
                    String formatTime = player != null ? PlayerActivity.formatTime(player.getCurrentPosition()) : "-";
                    String formatTime2 = player != null ? PlayerActivity.formatTime(player.getBufferedPosition()) : "-";
                    boolean z = episodePickerPanel.errorShown;
                    boolean z2 = episodePickerPanel.softwareDecoder;
                    String wakeLockState = StreamHelpers.getWakeLockState();
                    String memorySnapshot = DebugLog.memorySnapshot(episodePickerPanel);
                    StringBuilder sb = new StringBuilder("HEARTBEAT session=#");
                    sb.append(i);
                    sb.append(" elapsed=");
                    sb.append(currentTimeMillis);
                    sb.append("s hoster=");
                    sb.append(str);
                    sb.append(" host=");
                    sb.append(str2);
                    sb.append(" state=");
                    sb.append(playbackStateName);
                    sb.append(" playing=");
                    sb.append(valueOf);
                    sb.append(" playWhenReady=");
                    sb.append(valueOf2);
                    sb.append(" pos=");
                    sb.append(formatTime);
                    sb.append(" buf=");
                    sb.append(formatTime2);
                    sb.append(" ready=");
                    sb.append(z);
                    sb.append(" softDecoder=");
                    sb.append(z2);
                    sb.append(" locks=");
                    sb.append(wakeLockState);
                    sb.append(" vpn=ext ");
                    sb.append(memorySnapshot);
                    String obj = sb.toString();
                    DebugLog.addLogEntry(obj);
                    // The same line goes to DebugLog, CrashReporter's diagnostic snapshot and the
                    // remote logger at INFO.
                    CrashReporter.writeDiagSnapshot("HEARTBEAT", obj);
                    RemoteLogger remoteLogger = episodePickerPanel.logger;
                    // An unset logger throws here, and the catch below records that as a heartbeat
                    // crash.
                    if (remoteLogger == null) {
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                    RemoteLogger.Companion.getClass();
                    remoteLogger.log("INFO", "Player", obj, null);
                    // Keep-screen-on is reapplied on every heartbeat to follow whether a player
                    // exists.
                    StreamHelpers.setKeepScreenOn(episodePickerPanel, episodePickerPanel.player != null);
                    // stallCount rises once per heartbeat. Every sixth beat (counts 6, 12, 18),
                    // about every 30 s at 5 s spacing, schedules a remote flush.
                    int i2 = episodePickerPanel.stallCount + 1;
                    episodePickerPanel.stallCount = i2;
                    if (i2 % 6 == 0) {
                        RemoteLogger remoteLogger2 = episodePickerPanel.logger;
                        if (remoteLogger2 != null) {
                            remoteLogger2.scheduleFlush();
                        } else {
                            StreamHelpers.throwUninitialized("logger");
                            throw null;
                        }
                    }
                } catch (Throwable th2) {
                    // Reporting is itself guarded, so a failure here, including an unset logger,
                    // is swallowed and cannot stop the loop.
                    try {
                        SimpleDateFormat simpleDateFormat = CrashReporter.timestampFormat;
                        Thread currentThread = Thread.currentThread();
                        StreamHelpers.checkNotNullExpression(currentThread, "currentThread(...)");
                        // The failure is saved through CrashReporter.saveUncaughtCrash with the
                        // current thread before the FATAL log is sent.
                        CrashReporter.saveUncaughtCrash(currentThread, th2);
                        RemoteLogger remoteLogger3 = episodePickerPanel.logger;
                        if (remoteLogger3 != null) {
                            remoteLogger3.log("FATAL", "Player", "HEARTBEAT crash: " + th2.getMessage(), th2);
                        } else {
                            StreamHelpers.throwUninitialized("logger");
                            throw null;
                        }
                    } catch (Throwable unused) {
                    }
                }
                // The repost sits outside the try, so the heartbeat keeps running after a failed
                // beat.
                episodePickerPanel.mainHandler.postDelayed(this, 5000L);
                return;
            case 1:
                try {
                    PlayerActivity playerActivity = this.activity;
                    playerActivity.saveResumePosition(true);
                } catch (Throwable th3) {
                    try {
                        SimpleDateFormat simpleDateFormat2 = CrashReporter.timestampFormat;
                        Thread currentThread2 = Thread.currentThread();
                        StreamHelpers.checkNotNullExpression(currentThread2, "currentThread(...)");
                        CrashReporter.saveUncaughtCrash(currentThread2, th3);
                        RemoteLogger remoteLogger4 = this.activity.logger;
                        if (remoteLogger4 != null) {
                            remoteLogger4.log("FATAL", "Player", "positionSaver: " + th3.getMessage(), th3);
                        } else {
                            StreamHelpers.throwUninitialized("logger");
                            throw null;
                        }
                    } catch (Throwable unused2) {
                    }
                }
                // Tasks 1 and 2 repost unconditionally, so they run until this runnable is removed
                // from the handler.
                this.activity.mainHandler.postDelayed(this, 5000L);
                return;
            case 2:
                try {
                    PlayerActivity playerActivity3 = this.activity;
                    playerActivity3.tick("tick");
                } catch (Throwable th4) {
                    try {
                        SimpleDateFormat simpleDateFormat3 = CrashReporter.timestampFormat;
                        Thread currentThread3 = Thread.currentThread();
                        StreamHelpers.checkNotNullExpression(currentThread3, "currentThread(...)");
                        CrashReporter.saveUncaughtCrash(currentThread3, th4);
                        RemoteLogger remoteLogger5 = this.activity.logger;
                        if (remoteLogger5 != null) {
                            remoteLogger5.log("FATAL", "Player", "progressUpdater: " + th4.getMessage(), th4);
                        } else {
                            StreamHelpers.throwUninitialized("logger");
                            throw null;
                        }
                    } catch (Throwable unused3) {
                    }
                }
                // Progress ticks repost every 500 ms, ten times the heartbeat rate.
                this.activity.mainHandler.postDelayed(this, 500L);
                return;
            default:
                PlayerActivity playerActivity4 = this.activity;
                // A zero scanDirection ends the scan: returning here skips the repost.
                if (playerActivity4.scanDirection == 0) {
                    return;
                }
                Player player2 = playerActivity4.player;
                if (player2 != null && playerActivity4.scanDirection != 0) {
                    // The step scales with the current speed taken from speeds at speedIndex: at
                    // 4.0, each 500 ms step moves back 2,000 ms.
                    float floatValue = ((Number) playerActivity4.speeds.get(playerActivity4.speedIndex)).floatValue();
                    long currentPosition = player2.getCurrentPosition() + (long) (-500L * floatValue);
                    // Reaching the start resets the speed and parks at 0: position 1,500 ms at
                    // speed 4.0 gives -500, so the player seeks to 0 instead.
                    if (currentPosition <= 0) {
                        playerActivity4.resetSpeed();
                        player2.seekTo(0L);
                        playerActivity4.tick("scan début");
                    } else {
                        player2.seekTo(currentPosition);
                        playerActivity4.tick("scan " + floatValue);
                    }
                }
                // Reposted even when there is no player, so the loop keeps polling while
                // scanDirection is non-zero.
                playerActivity4.mainHandler.postDelayed(this, 500L);
                return;
        }
    }
}
