/*
 * Wraps single Android platform calls that exist only from API level 26 onward: notification
 * channels, foreground-service pending intents, job storage constraints, receiver registration
 * with an export flag, audio focus requests and package installer reasons. The class is abstract,
 * holds no state and has only static members, so each method is a stateless call-through.
 */
package app.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public abstract class ApiCompatHelpers {

    // ============================================================
    // ApiCompat
    // ============================================================

    public static void noOpInit() {
    }

    public static void noOpSetup() {
    }

    /**
     * Channels made here get IMPORTANCE_LOW, which shows notifications without sound; the overload
     * below takes any importance level instead.
     */
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name) {
        return new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createNotificationChannelWithImportance(String channelId, String name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    /**
     * Must be applied before the channel is registered with NotificationManager, since a channel's
     * badge setting cannot be changed by the app afterwards.
     */
    public static void hideChannelBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static PendingIntent createImmutableForegroundServiceIntent(Context context, int requestCode, Intent intent) {
        return PendingIntent.getForegroundService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The request code is fixed at 0, so two calls whose intents match under Intent.filterEquals
     * return the same PendingIntent, and the flags decide whether its extras are replaced or kept.
     */
    public static PendingIntent createForegroundServiceIntent(Context context, Intent intent, int flags) {
        return PendingIntent.getForegroundService(context, 0, intent, flags);
    }

    public static void requireStorageNotLow(JobInfo.Builder builder) {
        builder.setRequiresStorageNotLow(true);
    }

    /**
     * Returns the first sticky broadcast matching the filter, or null if there is none;
     * RECEIVER_NOT_EXPORTED stops other apps from sending broadcasts to this receiver.
     */
    public static Intent registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Same registration as above, but the sticky-intent result is dropped and only a
     * DownloadCompleteReceiver is accepted.
     */
    public static void registerReceiverQuietly(Context context, DownloadCompleteReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(int audioFocusGain) {
        return new AudioFocusRequest.Builder(audioFocusGain);
    }

    public static void abandonFocusRequest(AudioManager audioManager, AudioFocusRequest focusRequest) {
        audioManager.abandonAudioFocusRequest(focusRequest);
    }

    /**
     * The builder starts with every setting of the given request, so a caller can change one field
     * and build a new request from it.
     */
    public static AudioFocusRequest.Builder copyAudioFocusRequestBuilder(AudioFocusRequest current) {
        return new AudioFocusRequest.Builder(current);
    }

    public static void markInstallReasonUser(PackageInstaller.SessionParams params) {
        params.setInstallReason(PackageManager.INSTALL_REASON_USER);
    }
}
