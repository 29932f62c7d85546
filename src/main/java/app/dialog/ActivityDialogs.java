package app.dialog;

import androidx.appcompat.app.AppCompatActivity;

import app.device.DeviceInfo;
import app.ui.WatchStatus;

/**
 * Watch-status setters behind the "Fini", "En cours" and "Non lu" buttons of a film's action
 * dialog. Each stores the film's status under its title and page URL.
 */
public final class ActivityDialogs {
    private ActivityDialogs() {
    }

    /** Marks the film as watched ("Fini"). */
    public static void showNavigationDialog(AppCompatActivity activity, String title, String pageUrl) {
        DeviceInfo.setMovieStatus(activity, title, pageUrl, WatchStatus.WATCHED);
    }

    /** Marks the film as in progress ("En cours"). */
    public static void showUpdateDialog(AppCompatActivity activity, String title, String pageUrl) {
        DeviceInfo.setMovieStatus(activity, title, pageUrl, WatchStatus.IN_PROGRESS);
    }

    /** Marks the film as unseen ("Non lu"). */
    public static void showVpnDialog(AppCompatActivity activity, String title, String pageUrl) {
        DeviceInfo.setMovieStatus(activity, title, pageUrl, WatchStatus.UNSEEN);
    }
}
