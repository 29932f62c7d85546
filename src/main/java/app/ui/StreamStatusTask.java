package app.ui;

import android.widget.TextView;

import com.ixvevel.cerystreamv2.PlayerActivity;
import com.ixvevel.cerystreamv2.sources.HosterResult;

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
        int algo = PlayerActivity.DEFAULT_CODE;
        PlayerActivity self = activity;
        t1.f_2.F(self, "this$0");
        HosterResult myHoster = hoster;
        t1.f_2.F(myHoster, "$hoster");

        String name = myHoster.getName();
        int maxLen = 100;
        String sizeInfo = n2.r_2.K2(n2.r_2.x2(name, "\n", " ", false)).toString();
        String hName = n2.s_2.Q2(maxLen, sizeInfo);
        int myAttempt = attempt;
        int myTotal = total;

        String summary;
        // A total above 1 means several streams are tried in turn. Attempt 2 of 3 shows "Flux 2/3
        // — …" in the status line. With a single stream, the fixed torrent messages are used.
        if (myTotal > 1) {
            String prefix = TextHelpers.buildIntPair("Essai flux ", myAttempt, "/", myTotal, "\n");
            summary = i.a_2.c(prefix, hName, "\n\nDébridage Real-Debrid…");
        } else {
            summary = "Débridage du torrent via Real-Debrid.\nPeut prendre 1 à 2 minutes…";
        }

        TextView statusText = self.statusText;
        if (statusText == null) {
            t1.f_2.T1("tvStatus");
        }
        String label;
        if (myTotal > 1) {
            label = "Flux " + myAttempt + "/" + myTotal + " — Real-Debrid…";
        } else {
            label = "Débridage torrent Real-Debrid…";
        }
        statusText.setText(label);

        f.h_2 dialog = self.debridDialog;
        // If no debrid dialog exists, only the status line changes. Otherwise the summary is
        // stored in the dialog, and also set on its text view when that view exists.
        if (dialog != null) {
            f.f_2 controller = dialog.e;
            controller.f = summary;
            android.widget.TextView textView = controller.B;
            if (textView != null) {
                textView.setText(summary);
            }
        }
    }
}
