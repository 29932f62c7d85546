/*
 * ResultListener that stores update-check outcomes in MainActivity's updateVersion, updateUrl and
 * updateChanges fields and then calls refreshUpdateButton. $arity picks the mode. With 0, a
 * no-update result shows a toast, and a found update starts the activity built by
 * AppUtils.buildUpdateIntent. With any other value, a no-update result acts only if an update was
 * stored before. Results found in that mode post an ActionRunnable to the UI thread and are
 * logged.
 */
package app.ui;

import android.widget.Toast;

import kotlin.collections.CollectionsKt;
import app.dialog.ActionRunnable;
import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.MainActivity;

import java.util.List;

public final class UpdateCheckListener implements ResultListener {
    public final int $arity;
    public final MainActivity this$0;

    public UpdateCheckListener(MainActivity mainActivity, int i) {
        this.$arity = i;
        this.this$0 = mainActivity;
    }

    @Override
    public final void onFinished() {
        // The cleared state uses an empty list rather than null for updateChanges.
        List list = CollectionsKt.emptyList();
        switch ($arity) {
            case 0:
                MainActivity mainActivity = this.this$0;
                mainActivity.updateVersion = null;
                mainActivity.updateUrl = null;
                mainActivity.updateChanges = list;
                // The fields are written first, so refreshUpdateButton runs against the new
                // values.
                mainActivity.refreshUpdateButton();
                Toast.makeText(mainActivity, "Aucune mise à jour disponible", Toast.LENGTH_SHORT).show();
                return;
            default:
                MainActivity mainActivity2 = this.this$0;
                // This runs only when something was stored. A repeated no-update result with both
                // fields already null leaves the button, the UI task and the log untouched.
                if (mainActivity2.updateVersion != null || mainActivity2.updateUrl != null) {
                    mainActivity2.updateVersion = null;
                    mainActivity2.updateUrl = null;
                    mainActivity2.updateChanges = list;
                    mainActivity2.refreshUpdateButton();
                    // MainActivityTask mode 4 is posted to the UI thread, while
                    // refreshUpdateButton just above runs on whatever thread called onFinished.
                    mainActivity2.runOnUiThread(new MainActivityTask(mainActivity2, 4));
                    RemoteLogger remoteLogger = mainActivity2.logger;
                    if (remoteLogger != null) {
                        remoteLogger.log("INFO", "Update", "Bouton MAJ mode facile masqué — à jour", null);
                        return;
                    } else {
                        // If throwUninitialized returns, throw null still raises a
                        // NullPointerException, so this branch always ends in an exception after
                        // the fields are cleared.
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                }
                return;
        }
    }

    @Override
    public final void onResults(String str, String str2, List list) {
        switch (this.$arity) {
            case 0:
                MainActivity mainActivity = this.this$0;
                mainActivity.updateVersion = str;
                mainActivity.updateUrl = str2;
                mainActivity.updateChanges = list;
                mainActivity.refreshUpdateButton();
                MainActivity mainActivity2 = this.this$0;
                // buildUpdateIntent takes the URL before the version, the reverse of the order
                // onResults receives them in.
                mainActivity2.startActivity(AppUtils.buildUpdateIntent(mainActivity2, str2, str, null, false, list));
                return;
            default:
                MainActivity mainActivity4 = this.this$0;
                mainActivity4.updateVersion = str;
                mainActivity4.updateUrl = str2;
                mainActivity4.updateChanges = list;
                mainActivity4.refreshUpdateButton();
                // ActionRunnable mode 22 receives the version string and runs on the UI thread,
                // after the fields and button are already updated on the calling thread.
                this.this$0.runOnUiThread(new ActionRunnable(this.this$0, 22, str));
                RemoteLogger remoteLogger = this.this$0.logger;
                if (remoteLogger != null) {
                    remoteLogger.log("INFO", "Update", TextHelpers.finish(TextHelpers.start("Bouton MAJ mode facile affiché : ", str, " (url=", str2, ", changes="), list.size(), ")"), null);
                    return;
                } else {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
        }
    }
}
