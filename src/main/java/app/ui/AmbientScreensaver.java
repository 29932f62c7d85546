/*
 * Tracks the one activity that is both focused and resumed and posts a single idle task on the
 * main thread once the user has been inactive for a stored timeout of 5 to 300 seconds. Lifecycle
 * and input hooks feed it: track and markUserActive reset the shared idle clock lastActivityMs,
 * and scheduleIdleCheck and scheduleIdle re-post the task. onLeave, onFocusChanged and
 * setAmbientEnabled can close a shown overlay held in pendingCallback. All state is static and
 * shared across activities, and weak references and weak maps let finished activities be
 * collected. Excluded activities, a disabled switch, a held wake lock or pending requests keep the
 * timer from being posted.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.SplashActivity;
import com.ixvevel.cerystreamv2.TransferProgressActivity;
import com.ixvevel.cerystreamv2.UpdateProgressActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.WeakHashMap;

/**
 * Schedules the ambient screensaver once the focused, resumed activity has been idle
 * for the configured timeout.
 */
public final class AmbientScreensaver {

    /**
     * Both keys live in the same private preferences file, always read through the application
     * context.
     */
    private static final String AMBIENT_PREFER_KEY = "ambient_screensaver_enabled";
    private static final String PREFS_NAME = "CeryStreamV2Prefs";

    /**
     * Main-looper handler, so the idle task runs on the UI thread; every removeCallbacks call
     * targets the single idleRunnable instance.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final AmbientScreensaverTask idleRunnable = new AmbientScreensaverTask(0);

    /**
     * Weak references so that holding the current activity here never keeps a destroyed activity
     * alive.
     */
    public static WeakReference<Activity> foregroundActivity = new WeakReference<>(null);
    // The timer is only scheduled when the focused activity is also the resumed one.
    public static WeakReference<Activity> resumedActivity = new WeakReference<>(null);
    public static final WeakHashMap dimmedActivities = new WeakHashMap<>();
    public static final WeakHashMap<Activity, Integer> stoppedActivityPriorities = new WeakHashMap<Activity, Integer>();

    /**
     * Overlay currently shown, if any; each close path calls dismissDialog and then sets this back
     * to null.
     */
    public static ScreensaverOverlay pendingCallback = null;

    /**
     * elapsedRealtime in milliseconds of the last user activity; 0 means never set, and
     * scheduleIdleCheck then starts the clock at the current time.
     */
    public static long lastActivityMs = 0L;

    public static boolean isExcludedActivity(Activity a) {
        return a instanceof TransferProgressActivity
            || a instanceof UpdateProgressActivity
            || a instanceof SplashActivity;
    }

    /**
     * A missing key reads as true, so the screensaver is on until it is switched off.
     */
    private static boolean isEnabled(Context ctx) {
        StreamHelpers.checkParameterNotNull(ctx, "context");
        return ctx.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(AMBIENT_PREFER_KEY, true);
    }

    public static void scheduleIdleCheck(Activity activity) {
        // Cancels first, so an earlier timer is gone even when one of the guards below returns
        // early.
        handler.removeCallbacks(idleRunnable);
        if (foregroundActivity.get() != activity) return;
        if (resumedActivity.get() != activity) return;       // pas visible (paused/stopping) → pas de timer
        if (isExcludedActivity(activity)) return;
        if (!isEnabled(activity)) return;
        if (StreamHelpers.wakeLockActive || AppUtils.activeRequests > 0) return;
        if (lastActivityMs == 0L) lastActivityMs = SystemClock.elapsedRealtime();

        long elapsed = SystemClock.elapsedRealtime() - lastActivityMs;
        // Example: a stored 2 is raised to 5 and gives 5000 ms, and with 3200 ms elapsed the task
        // is posted 1800 ms out; with no stored value the default 60 gives 60000 ms.
        long timeoutMs = StreamHelpers.coerceIn(
                activity.getApplicationContext()
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getInt("ambient_idle_timeout_sec", 60),
                5, 300) * 1000L;
        // When the idle time already exceeds the timeout, for example 7000 ms elapsed against
        // 5000, the negative rest is raised to 0 and the task runs on the next turn of the main
        // loop.
        long remaining = StreamHelpers.coerceAtLeast(timeoutMs - elapsed, 0L);
        handler.postDelayed(idleRunnable, remaining);
    }

    public static void markUserActive(Activity activity) {
        lastActivityMs = SystemClock.elapsedRealtime();
        scheduleIdleCheck(activity);
    }

    public static void onLeave(Activity activity, int reason) {
        // Leaving an activity always closes a shown overlay before anything else.
        if (pendingCallback != null) pendingCallback.dismissDialog();
        pendingCallback = null;
        // A non-zero reason is remembered per activity.
        if (reason != 0) stoppedActivityPriorities.put(activity, reason);

        // Leaving counts as activity: the idle clock restarts, and the timer is re-armed only if
        // this activity still passes every guard in scheduleIdleCheck.
        markUserActive(activity);
        postDecorRedraw(activity);
    }

    public static void logRestoreFocus(Activity activity, String action, String target) {
        // Any failure while logging is swallowed, so restoreFocus never throws from its logging
        // step.
        try {
            RemoteLogger.companion.getInstance(activity).log("INFO", "Navigation", "restoreFocus " + action + " " + target + " | " + StreamHelpers.describe(activity), null);
            SimpleDateFormat timeFormat = DebugLog.timeFormat;
            DebugLog.addLogEntry("restoreFocus " + action + " " + target);
        } catch (Exception e) {}
    }

    public static void postDecorRedraw(Activity activity) {
        StreamHelpers.checkParameterNotNull(activity, "activity");
        Window w = activity.getWindow();
        if (w == null) return;
        View decor = w.getDecorView();
        if (decor == null) return;
        // Posting to the decor view runs the redraw later from the view's message queue; a missing
        // window or decor skips it silently.
        decor.post(new androidx.core.app.DecorRedraw(activity, 1));
    }

    public static void onFocusChanged(boolean hasFocus) {
        Activity activity = foregroundActivity.get();
        if (activity == null) return;
        // Both branches leave the timer cancelled; gaining focus only closes a shown overlay and
        // posts nothing here.
        handler.removeCallbacks(idleRunnable);

        if (hasFocus) {
            if (pendingCallback != null) pendingCallback.dismissDialog();
            pendingCallback = null;
        } else if (!StreamHelpers.wakeLockActive) {
            // Losing focus while no wake lock is held restarts the clock and tries to re-arm, and
            // the guards in scheduleIdleCheck decide whether anything is posted.
            markUserActive(activity);
        }
    }

    /**
     * Same test as isExcludedActivity, under the name the lifecycle callbacks use.
     */
    public static boolean isExempt(Activity activity) {
        return isExcludedActivity(activity);
    }

    /**
     * A resumed activity counts as user activity: the idle clock restarts from now.
     */
    public static void track(Activity activity) {
        // Nothing is posted here; scheduleIdle re-arms the timer as a separate call.
        lastActivityMs = SystemClock.elapsedRealtime();
    }

    public static void scheduleIdle(Activity activity) {
        scheduleIdleCheck(activity);
    }

    /**
     * Gives the focus back when no shown view holds it: the content asks its first focusable view
     * for focus, and the outcome is logged through logRestoreFocus.
     */
    public static void restoreFocus(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        View focused = activity.getCurrentFocus();
        // Leaves focus alone when there is no content view or when a visible view already holds
        // it.
        if (content == null || (focused != null && focused.isShown())) return;
        boolean ok = content.requestFocus();
        View now = activity.getCurrentFocus();
        // The logged target is the simple class name of the view focused after the request, or a
        // fixed text when none is.
        logRestoreFocus(activity, ok ? "ok" : "échec", now != null ? now.getClass().getSimpleName() : "aucune vue");
    }

    /**
     * Stores the switch. Off cancels the timer and closes a shown screensaver; on re-arms the timer
     * of the current activity.
     */
    public static void setAmbientEnabled(Context context, boolean enabled) {
        // apply updates the in-memory preferences at once, so the isEnabled check reached through
        // markUserActive below already sees the new value.
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(AMBIENT_PREFER_KEY, enabled).apply();
        handler.removeCallbacks(idleRunnable);
        if (!enabled) {
            if (pendingCallback != null) pendingCallback.dismissDialog();
            pendingCallback = null;
        } else {
            Activity activity = foregroundActivity.get();
            if (activity != null) markUserActive(activity);
        }
    }
}
