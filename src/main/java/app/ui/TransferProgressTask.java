/*
 * Updates TransferProgressActivity's views when a transfer ends. Action 0 shows message as an
 * unfinished state, with a dash for the percentage and a Fermer button. Any other value shows
 * completion at 100 %. Both branches reveal btnDone and move focus to it so it can be pressed
 * right away.
 */
package app.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvevel.cerystreamv2.TransferProgressActivity;

public final class TransferProgressTask implements Runnable {
    public final int action;
    public final TransferProgressActivity activity;
    public final String message;

    public TransferProgressTask(final TransferProgressActivity activity, final String message, final int action) {
        this.action = action;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        final int action = this.action;
        final String message = this.message;
        final TransferProgressActivity activity = this.activity;
        switch (action) {
            case 0: {
                // Transfer ended without completing: show the status and a close button
                final TextView statusText = activity.statusText;
                statusText.setText(message);
                final TextView percentText = activity.percentText;
                // The percentage is replaced by a dash instead of keeping the last value, and the
                // progress bar is left where it was.
                percentText.setText("\u2014");
                final TextView btnDone = activity.btnDone;
                btnDone.setText("Fermer");
                btnDone.setVisibility(View.VISIBLE);
                btnDone.requestFocus();
                return;
            }
            default: {
                // Transfer completed
                final ProgressBar progressBar = activity.progressBar;
                progressBar.setProgress(100);
                final TextView percentText = activity.percentText;
                percentText.setText("100 %");
                final TextView statusText = activity.statusText;
                statusText.setText(message);
                final TextView peerText = activity.peerText;
                // peerText is cleared only on completion.
                peerText.setText("");
                final TextView btnDone = activity.btnDone;
                // Unlike action 0, this branch leaves the button text unchanged, so it keeps
                // whatever label it already had.
                btnDone.setVisibility(View.VISIBLE);
                btnDone.requestFocus();
                return;
            }
        }
    }
}
