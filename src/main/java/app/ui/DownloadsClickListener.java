/*
 * Click handler for the two buttons of the downloads browser, chosen by mode. Mode 0 toggles
 * select-all over the activity's listed APK paths, then refreshes the list, the buttons and the
 * status line and logs the result. Any other mode asks for confirmation before deleting the
 * currently selected files, handing the list to a ButtonClickListener that runs on the positive
 * button. Both modes work on the activity's selectedFiles set, which they share with the rest of
 * the browser.
 */
package app.ui;

import android.view.View;

import androidx.media3.ui.ButtonClickListener;
import androidx.recyclerview.widget.RecyclerView;

import app.collections.CollectionUtils;
import app.dialog.AlertDialogBuilder;
import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.DownloadsBrowserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DownloadsClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Activity whose selection set, adapter and status views the handler reads and updates.
     */
    public final DownloadsBrowserActivity activity;

    public DownloadsClickListener(DownloadsBrowserActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                DownloadsBrowserActivity this$0 = this.activity;
                StreamHelpers.checkParameterNotNull(this$0, "this$0");
                // An empty list makes the click do nothing at all, not even a log line.
                List allPaths = this$0.selectedPaths();
                if (!allPaths.isEmpty()) {
                    // True when every listed path is already selected: the click then clears the selection.
                    boolean allSelected = true;
                    if (!allPaths.isEmpty()) {
                        Iterator it = allPaths.iterator();
                        while (it.hasNext()) {
                            if (!this$0.selectedFiles.contains((String) it.next())) {
                                allSelected = false;
                                break;
                            }
                        }
                    }
                    // Example: with 3 listed paths of which 2 are selected, allSelected is false,
                    // so all 3 are added; a second click finds all 3 present and removes them.
                    if (allSelected) {
                        this$0.selectedFiles.removeAll(CollectionUtils.asCollection(allPaths));
                    } else {
                        this$0.selectedFiles.addAll(allPaths);
                    }
                    RecyclerView.Adapter adapter = this$0.adapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Buttons and status are refreshed after the selection change so they show the
                    // new count; the status update is skipped when no current directory is set.
                    this$0.updateButtons();
                    File file = this$0.currentDir;
                    if (file != null) {
                        this$0.updateStatus(file);
                    }
                    RemoteLogger appLogger = this$0.logger;
                    if (appLogger != null) {
                        // The log message reports which way the toggle went and how many paths
                        // were affected.
                        String message = TextHelpers.concatIntString(allSelected ? "Tout désélectionné (" : "Tout sélectionné (", allPaths.size(), " APK)");
                        AppUtils companion = RemoteLogger.companion;
                        appLogger.log("INFO", "Browser", message, null);
                        return;
                    }
                    // Reached only when the logger was never set; the selection change has already
                    // been applied by then.
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                return;
            default:
                DownloadsBrowserActivity this$02 = this.activity;
                StreamHelpers.checkParameterNotNull(this$02, "this$0");
                // The list taken here is both counted in the message and handed to the delete
                // action below.
                List toList = CollectionUtils.toList(this$02.selectedFiles);
                if (!toList.isEmpty()) {
                    AlertDialogBuilder materialAlertDialogBuilder = new AlertDialogBuilder(this$02).setTitle("Suppression définitive");
                    String message2 = TextHelpers.concatIntString("Supprimer définitivement ", toList.size(), " APK sélectionné(s) ?\n\nCette action est irréversible.");
                    materialAlertDialogBuilder.params.message = message2;
                    // The positive button runs ButtonClickListener in its mode 2 with this list;
                    // the cancel button has no listener.
                    materialAlertDialogBuilder.setPositiveButton("Supprimer", new ButtonClickListener(this$02, 2, toList));
                    materialAlertDialogBuilder.setNegativeButton("Annuler", null);
                    materialAlertDialogBuilder.show();
                    return;
                }
                return;
        }
    }
}
