/*
 * Handles the manual send-logs button on the logs settings screen. A click logs the request, asks
 * the logger to flush, shows a confirmation and disables the button. After 1.8 seconds it posts a
 * UiRunnable on the main thread, passing it the fragment, the status text and the button.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.emoji2.text.UiRunnable;

import kotlin.jvm.internal.Intrinsics;

public final class LogSendClickListener implements View.OnClickListener {

    public final Button sendLogsButton;

    public final TextView logsStatusText;

    public final RemoteLogger logger;

    public final Context context;

    public final LogsSettingsFragment fragment;

    public LogSendClickListener(Button button, TextView textView, RemoteLogger appLogger, Context context, LogsSettingsFragment logsSettingsFragment) {
        this.sendLogsButton = button;
        this.logsStatusText = textView;
        this.logger = appLogger;
        this.context = context;
        this.fragment = logsSettingsFragment;
    }

    @Override
    public final void onClick(View view) {
        RemoteLogger logger = this.logger;
        Intrinsics.checkNotNullParameter(logger, "$logger");
        Context context = this.context;
        Intrinsics.checkNotNullParameter(context, "$context");
        LogsSettingsFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Button sendLogsBtn = this.sendLogsButton;
        // Clickability acts as an in-flight guard: once it is set to false below, further taps do
        // nothing until the button is made clickable again.
        if (sendLogsBtn.isClickable()) {
            TextView statusText = this.logsStatusText;
            statusText.setText("Envoi en cours…");
            sendLogsBtn.setClickable(false);
            // The button is dimmed so that its disabled state is visible.
            sendLogsBtn.setAlpha(0.55f);
            logger.log("INFO", "Settings", "Envoi manuel des logs depuis Paramètres", null);
            logger.scheduleFlush();
            // The toast appears right after the flush is scheduled, not after the flush has
            // finished.
            Toast.makeText(context, "Logs envoyés au serveur", Toast.LENGTH_SHORT).show();
            // Delayed by 1800 ms on the main looper; the runnable receives the fragment and both
            // views.
            new Handler(Looper.getMainLooper()).postDelayed(new UiRunnable(fragment, statusText, sendLogsBtn, 22), 1800L);
        }
    }
}
