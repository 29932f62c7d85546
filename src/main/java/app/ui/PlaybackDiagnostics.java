/*
 * Static state for long-playback diagnostics, shared by every caller through the class itself.
 * logTick takes one sample: it numbers the tick and reads the player through the supplier. It then
 * writes one line to DebugLog, CrashReporter, the remote logger and preferences. Preferences hold
 * an "alive" flag, a short snapshot, the start time and the tick count. The flag stays true after
 * a tick until a clean stop clears it. stopDiagnostics always removes tickRunnable from the main
 * handler and drops the activity and player references. Only a clean stop with the activity still
 * reachable clears the flag and logs a summary.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.Player;

import app.shared.StreamHelpers;
import kotlin.jvm.functions.Function0;
import app.text.StringTruncator;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

// ═════════════════════════════════════════════════════════════════
// DIAGNOSTIC VISIONNAGE LONGUE DURÉE (heartbeat + métriques + crash)
// ═════════════════════════════════════════════════════════════════
public final class PlaybackDiagnostics {
    public static final PlaybackDiagnostics INSTANCE = new PlaybackDiagnostics();

    /**
     * Upper bound for the stored snapshot; tick entries are first cut to DIAG_TICK_MAX_CHARS, so
     * for them the 900 cap has no further effect.
     */
    private static final int DIAG_SNAPSHOT_MAX_CHARS = 900;
    private static final int DIAG_TICK_MAX_CHARS = 350;
    private static final String PREFS_NAME = "CeryStreamV2Prefs";

    /**
     * Elapsed seconds that get a MILESTONE tag; a tick counts only when its whole elapsed second
     * equals one of these exactly.
     */
    public static final int[] milestonesSec = {60, 120, 180, 240, 300, 330, 360, 390, 420, 450, 480, 540, 600};
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * sessionId and the two start times are read here but set elsewhere. A start time of 0 or less
     * means unset: elapsed then reads 0 and the stored start falls back to the current time.
     */
    public static int sessionId;
    public static long diagStartedAt;
    public static long startedAtRealtime;
    public static final AtomicInteger tickCounter = new AtomicInteger(0);
    /**
     * Supplies the current Player on each tick; null supplier or null result gives state "null",
     * positions of -1 and false flags.
     */
    public static Function0 player;
    /**
     * A weak reference, so the diagnostics never keep the activity alive; stopDiagnostics resets
     * it to an empty reference.
     */
    public static WeakReference activityRef = new WeakReference(null);
    public static String hoster = "";
    public static String host = "";
    /**
     * set.add returns false for a repeat, so each milestone is logged as WARN only the first time
     * it is hit.
     */
    public static final HashSet reachedMilestones = new HashSet();
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
    public static final androidx.emoji2.text.MonitorTicker tickRunnable = new androidx.emoji2.text.MonitorTicker(1);

    public static String formatElapsed(long ms) {
        // The sentinel is media3's C.TIME_UNSET, which getDuration returns while the duration is
        // unknown. 3723500 ms gives 3723 s and so "01:02:03". Hours are not wrapped, so 90000000
        // ms shows as "25:00:00".
        if (ms < 0 || ms == -9223372036854775807L) return "--:--:--";
        int totalSec = (int) (ms / 1000);
        int h = totalSec / 3600;
        int m = (totalSec % 3600) / 60;
        int s = totalSec % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
    }

    public static void saveDiagSnapshot(Context context, String entry) {
        // Going through the application context means the write does not depend on the activity;
        // apply() saves in the background without blocking.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("playback_diag_alive", true).putString("playback_diag_snapshot", StringTruncator.truncate(DIAG_SNAPSHOT_MAX_CHARS, entry)).putLong("playback_diag_started_at", diagStartedAt > 0 ? diagStartedAt : System.currentTimeMillis()).putInt("playback_diag_tick", tickCounter.get()).apply();
    }

    public static void stopDiagnostics(boolean clean) {
        // Pending ticks are removed first, even on an unclean stop, so no tick runs after the
        // player reference is cleared.
        mainHandler.removeCallbacks(tickRunnable);
        Activity a = (Activity) activityRef.get();
        if (a != null && clean) {
            Context ctx = a.getApplicationContext();
            ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("playback_diag_alive", false).apply();
            // Whole seconds since startedAtRealtime on the monotonic clock, 0 when no start was
            // recorded.
            long elapsedSec = startedAtRealtime > 0 ? (SystemClock.elapsedRealtime() - startedAtRealtime) / 1000 : 0L;
            AppUtils com = RemoteLogger.companion;
            RemoteLogger l = com.getLogger(a);
            l.log("INFO", "PlayDiag", "DIAG_STOP_CLEAN session=#" + sessionId + " elapsed=" + elapsedSec + "s ticks=" + tickCounter.get() + " hoster=" + hoster + " " + DebugLog.memorySnapshot(a), null);
            com.getLogger(a).scheduleFlush();
        }
        // Both references are cleared whether or not the stop was clean.
        activityRef = new WeakReference(null);
        player = null;
    }

    public static void logTick(Activity a) {
        // The first tick is 1 when the counter starts from 0; the value is also stored in
        // preferences.
        int tick = tickCounter.incrementAndGet();
        long elapsedSec = startedAtRealtime > 0 ? (SystemClock.elapsedRealtime() - startedAtRealtime) / 1000 : 0L;
        // Every tick asks for the screen to stay on.
        StreamHelpers.setKeepScreenOn(a, true);
        Function0 f = player;
        Player p = f != null ? (Player) f.invoke() : null;
        Integer playbackState = p != null ? Integer.valueOf(p.getPlaybackState()) : null;
        String stateName = "null";
        // Player states are media3's constants: 1 IDLE, 2 BUFFERING, 3 READY, 4 ENDED; any other
        // value is named UNKNOWN.
        if (playbackState == null || playbackState.intValue() != 1) {
            if (playbackState != null && playbackState.intValue() == 2) stateName = "BUFFERING";
            else if (playbackState != null && playbackState.intValue() == 3) stateName = "READY";
            else if (playbackState != null && playbackState.intValue() == 4) stateName = "ENDED";
            else if (playbackState != null) stateName = "UNKNOWN";
        }
        else stateName = "IDLE";
        long pos = p != null ? p.getCurrentPosition() : -1L;
        long posBuf = p != null ? p.getBufferedPosition() : -1L;
        long posDur = p != null ? p.getDuration() : -1L;
        boolean isPlaying = p != null && p.isPlaying();
        boolean playWhenReady = p != null && p.getPlayWhenReady();
        Integer milestone = null;
        // Exact match only: elapsed 330 finds milestone 330, while 331 finds none and leaves
        // milestone null.
        for (int m : milestonesSec) {
            if (m == elapsedSec) {
                milestone = Integer.valueOf(m);
                break;
            }
        }
        String level = (milestone != null && reachedMilestones.add(milestone)) ? "WARN" : "INFO";
        String milestoneTag = milestone != null ? " MILESTONE_" + milestone + "s" : "";
        String wakeLocks = StreamHelpers.getWakeLockState();
        String vpnOrProxy = "ext";
        // Buffer ahead in ms: position 60000 with buffered 75000 gives 15000, and -1 when either
        // value is missing.
        long bufAhead = (pos < 0 || posBuf < 0) ? -1L : posBuf - pos;
        // Native heap is converted from bytes to kilobytes.
        long nativeHeap = Debug.getNativeHeapAllocatedSize() / 1024;
        int threads = Thread.activeCount();
        // Process.myPid() = PID de ce processus.
        int pid = android.os.Process.myPid();
        String memSnap = DebugLog.memorySnapshot(a);
        String entry = "DIAG_TICK#" + tick + milestoneTag + " session=#" + sessionId + " elapsed=" + elapsedSec + "s wall=" + timeFormat.format(new Date()) + " hoster=" + hoster + " host=" + host + " state=" + stateName + " playing=" + isPlaying + " playWhenReady=" + playWhenReady + " pos=" + formatElapsed(pos) + " buf=" + formatElapsed(posBuf) + " dur=" + formatElapsed(posDur) + " bufAheadMs=" + bufAhead + " locks=" + wakeLocks + " vpn=" + vpnOrProxy + " ambientPlayback=" + StreamHelpers.wakeLockActive + " uiBusy=" + (AppUtils.activeRequests > 0) + " nativeHeapKb=" + nativeHeap + " threads=" + threads + " pid=" + pid + " " + memSnap;
        // A short form for the in-app log, such as "DIAG t=120s READY pos=00:01:55".
        String compactEntry = "DIAG t=" + elapsedSec + "s " + stateName + " pos=" + formatElapsed(pos);
        DebugLog.addLogEntry(compactEntry);
        CrashReporter.writeDiagSnapshot("TICK_" + tick, entry);
        RemoteLogger lv = RemoteLogger.companion.getLogger(a);
        lv.log(level, "PlayDiag", entry, null);
        // The entry is cut to 350 chars before saveDiagSnapshot applies its own 900 cap.
        saveDiagSnapshot(a, StringTruncator.truncate(DIAG_TICK_MAX_CHARS, entry));
        // Flushes on milestone ticks and on every sixth tick, such as 6, 12 and 18; other entries
        // wait in the logger.
        if (milestone != null || tick % 6 == 0) {
            lv.scheduleFlush();
        }
    }
}
