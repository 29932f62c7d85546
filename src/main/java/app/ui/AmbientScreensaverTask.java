/*
 * Runs one of several jobs chosen by kind. Kind 0 is the idle check for the ambient screensaver:
 * it stops unless a live, non-excluded foreground activity exists, the feature preference is on,
 * no wake lock or request is active and the idle time has reached the timeout. Otherwise it
 * reschedules itself, or it builds a ScreensaverOverlay, fills its playlist from image assets and
 * shows it in a full-screen dialog with slideshow timers and an IP lookup. Kind 1 kills the app
 * process, and any other kind clears the backup in-progress flag and releases the keep-awake hold.
 */
package app.ui;

import android.content.Context;
import android.app.Activity;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import app.shared.StreamHelpers;
import java.util.ArrayList;
import java.util.List;

public final class AmbientScreensaverTask implements Runnable {

    public final int kind; // 0=show the ambient screensaver when idle, 1=kill the process, other=clear the backup flag and release keep-awake

    public AmbientScreensaverTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {

        switch (kind) {

            case 0: {
                // foregroundActivity is read through get(), so null means no activity is held; a
                // finishing or destroyed activity is skipped because the dialog built below is
                // tied to that activity.
                final Activity activity = (Activity) AmbientScreensaver.foregroundActivity.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                final Handler handler = AmbientScreensaver.handler;
                if (AmbientScreensaver.isExcludedActivity(activity)) {
                    return;
                }
                android.content.SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE);
                // The screensaver defaults to enabled when the preference has never been written.
                if (!prefs.getBoolean("ambient_screensaver_enabled", true)) {
                    return;
                }
                // An active wake lock or any in-flight request counts as activity; returning here
                // also schedules no recheck, unlike the idle-time branch below.
                if (StreamHelpers.wakeLockActive) {
                    return;
                }
                if (AppUtils.activeRequests > 0) {
                    return;
                }
                long idleMs = SystemClock.elapsedRealtime() - AmbientScreensaver.lastActivityMs;
                // The stored timeout defaults to 60 seconds and passes through coerceIntIn with 5
                // and 300 before use.
                int timeoutSec = StreamHelpers.coerceIntIn(activity.getApplicationContext().getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).getInt("ambient_idle_timeout_sec", 60), 5, 300);
                // The timeout is compared in milliseconds: with 60 s, 45000 ms of idle time
                // schedules another check and ends the run, while 60000 ms goes on to show the
                // screensaver.
                if (idleMs < timeoutSec * 1000L) {
                    AmbientScreensaver.scheduleIdleCheck(activity);
                    return;
                }
                // An overlay that is already on screen is left alone, so repeated checks do not
                // stack a second screensaver.
                ScreensaverOverlay existing = AmbientScreensaver.pendingCallback;
                if (existing != null && existing.isDialogShowing()) {
                    return;
                }
                final ScreensaverOverlay sv = new ScreensaverOverlay(activity, new androidx.lifecycle.NoArgAction(1, activity));
                AmbientScreensaver.pendingCallback = sv;
                // rebuild the photo list
                ArrayList items = sv.items;
                // The playlist is rebuilt from the assets each time the screensaver is about to
                // show.
                items.clear();
                try {
                    android.content.res.AssetManager assets = activity.getAssets();
                    // AssetManager.list can return null, and in that case an empty list is passed
                    // on to the interleaving step.
                    String[] rawFiles = assets.list("ambient");
                    List imageFiles = null;
                    if (rawFiles != null) {
                        List imgList = new ArrayList();
                        for (String file : rawFiles) {
                            if (app.text.StringUtils.endsWith(file, ".jpg", true)
                                || app.text.StringUtils.endsWith(file, ".jpeg", true)
                                || app.text.StringUtils.endsWith(file, ".png", true)) {
                                imgList.add(file);
                            }
                        }
                        imageFiles = imgList;
                    }
                    // equilibre les styles a parts egales
                    List balanced = WallpaperCatalog.interleaveByCategory(imageFiles != null ? imageFiles : (List) kotlin.collections.CollectionsKt.emptyList());
                    for (String style : (List<String>) balanced) {
                        // Names from the asset listing are relative to the ambient folder, so they
                        // get that prefix to be opened from the asset root.
                        items.add("ambient/" + style);
                    }
                    // The playlist is cut to 45 entries; e.g. 60 images keep the first 45 in
                    // interleaved order.
                    if (items.size() > 45) {
                        items.subList(45, items.size()).clear();
                    }
                    RemoteLogger.companion.getLogger(activity).log("INFO", "Ambient", "Playlist équilibrée: " + items.size() + " image(s) (styles à parts égales)", null);
                } catch (Exception ignored) {}
                if (items.isEmpty()) {
                    return;
                }
                if (sv.dialog != null && sv.dialog.isShowing()) {
                    return;
                }
                KeyDismissDialog keyDialog = new KeyDismissDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                keyDialog.setContentView(sv.view);
                // With cancel and outside-touch dismissal turned off, the back key and stray taps
                // do not close the overlay through the default dialog paths.
                keyDialog.setCancelable(false);
                keyDialog.setCanceledOnTouchOutside(false);
                Window window = keyDialog.getWindow();
                if (window != null) {
                    window.setLayout(-1, -1);
                    window.clearFlags(2);
                }
                DialogDismissListener2 dismissListener = new DialogDismissListener2(2, sv);
                keyDialog.setOnDismissListener(dismissListener);
                sv.dialog = keyDialog;
                ImageView wpA = sv.wallpaperA;
                // The first image goes into wallpaperA, and wallpaperB starts fully transparent,
                // so only A is visible at first.
                sv.loadWallpaper(wpA, (String) items.get(0));
                sv.wallpaperB.setAlpha(0f);
                View panel = sv.panel;
                int h = panel.getHeight();
                // The panel starts above its final place by its height, but by at least 800 px;
                // before layout getHeight is 0, which gives -800, while a 1000 px panel gives
                // -1000.
                float displacement = h < 800.0f ? 800.0f : (float) h;
                panel.setTranslationY(-displacement);
                keyDialog.show();
                Runnable slideIn = new androidx.activity.PostedJob(8, sv);
                // post queues the slide-in on the panel's message queue, so it runs after show()
                // has attached the view.
                panel.post(slideIn);
                sv.updateClock();
                // The primary ticker fires after 30 s. The secondary one is only started when
                // there are at least two images, and it first removes any earlier secondary task
                // so the task is not queued twice.
                sv.primaryTask = new SlideshowTicker(sv, 0);
                sv.handler.postDelayed(sv.primaryTask, 30000);
                if (items.size() >= 2) {
                    SlideshowTicker prev = sv.secondaryTask;
                    if (prev != null) {
                        sv.handler.removeCallbacks(prev);
                    }
                    sv.secondaryTask = new SlideshowTicker(sv, 1);
                    sv.handler.postDelayed(sv.secondaryTask, 5000);
                }
                // The IP check is handed to WeatherLocator.executor instead of running here, with
                // its callback bound to this overlay.
                WeatherLocator.executor.execute(new IpCheckTask(activity, new CallbackDispatcher(0, sv), 0));
                // Focus goes to the overlay view so that key presses reach it.
                sv.view.requestFocus();
                RemoteLogger.companion.getLogger(activity).log("INFO", "Ambient", "Écran de veille affiché", null);
                return;
            }

            case 1: {
                // This ends the whole process at once, without any further activity callbacks.
                Process.killProcess(Process.myPid());
                return;
            }

            case 2: {
                // Kinds 2, 3 and any other do the same work: mark that no backup is in progress,
                // then release the keep-awake hold.
                DeviceBackupClient.inProgress.set(false);
                AppUtils.quaternaryInstance.releaseKeepAwake();
                return;
            }

            case 3: {
                DeviceBackupClient.inProgress.set(false);
                AppUtils.quaternaryInstance.releaseKeepAwake();
                return;
            }

            default: {
                DeviceBackupClient.inProgress.set(false);
                AppUtils.quaternaryInstance.releaseKeepAwake();
                return;
            }

        }

    }
}
