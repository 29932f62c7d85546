/*
 * Updates the player screen for the current stream attempt. It builds a one-line label for the
 * status text and a longer summary for the debrid dialog, and total decides whether both use the
 * multi-stream or the single-torrent wording. The hoster name has its newlines replaced by spaces
 * and is trimmed before it is passed to StringTruncator.Q2 with a limit of 100.
 */
package app.ui;

import android.widget.TextView;

import com.ixvevel.cerystreamv2.PlayerActivity;
import com.ixvevel.cerystreamv2.sources.HosterResult;
import androidx.appcompat.app.AlertDialog;

/**
 * Shows the current stream attempt in the player's status text and in the
 * message of its debrid dialog.
 */
public final class StreamStatusTask implements Runnable {
    public final PlayerActivity activity;
    public final int attempt;
    public final int total;
    public final HosterResult hoster;

    public StreamStatusTask(PlayerActivity activity, int attempt, int total, HosterResult hoster) {
        this.activity = activity;
        this.attempt = attempt;
        this.total = total;
        this.hoster = hoster;
    }

    @Override
    public final void run() {
        PlayerActivity self = activity;
        app.shared.StreamHelpers.checkParameterNotNull(self, "this$0");
        HosterResult myHoster = hoster;
        app.shared.StreamHelpers.checkParameterNotNull(myHoster, "$hoster");

        String name = myHoster.getName();
        int maxLen = 100;
        // Replacing newlines before trimming keeps a multi-line hoster name on one line inside the
        // summary.
        String sizeInfo = app.text.StringUtils.trim(app.text.StringUtils.replace(name, "\n", " ", false)).toString();
        String hName = app.text.StringTruncator.Q2(maxLen, sizeInfo);
        int myAttempt = attempt;
        int myTotal = total;

        String summary;
        // With total 1 or less the attempt number is not shown. For attempt 2 of 3, the summary
        // starts with Essai flux 2/3 on its own line, followed by the name.
        if (myTotal > 1) {
            String prefix = TextHelpers.buildIntPair("Essai flux ", myAttempt, "/", myTotal, "\n").toString();
            summary = TextHelpers.concatThree(prefix, hName, "\n\nDébridage Real-Debrid…");
        } else {
            summary = "Débridage du torrent via Real-Debrid.\nPeut prendre 1 à 2 minutes…";
        }

        TextView statusText = self.statusText;
        // A null status text throws here, before the label is set.
        if (statusText == null) {
            app.shared.StreamHelpers.throwUninitialized("tvStatus");
        }
        String label;
        if (myTotal > 1) {
            // For attempt 2 of 3 this gives Flux 2/3 — Real-Debrid…
            label = "Flux " + myAttempt + "/" + myTotal + " — Real-Debrid…";
        } else {
            label = "Débridage torrent Real-Debrid…";
        }
        statusText.setText(label);

        AlertDialog dialog = self.debridDialog;
        // When there is no debrid dialog, only the status text changes.
        if (dialog != null) {
            dialog.setMessage(summary);
        }
    }
}
