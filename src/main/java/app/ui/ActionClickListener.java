/*
 * Routes a click to one of ten actions chosen by an integer tag, with the target object held
 * untyped and cast inside each branch. Several history screens read their stored count from
 * HistoryStore and either show a toast that it is empty or open a confirmation dialog whose
 * positive button hands a DialogClickHandler tag back to the same activity. The other branches
 * send a device-link start request on the LinkApi executor, open the share inbox, close the
 * transfer screen, open the APK installer, or stop or toggle the virtual keyboard. The kind must
 * match the runtime type of thunk, because each branch casts it without checking.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvevel.cerystreamv2.CeryStreamSiteActivity;
import com.ixvevel.cerystreamv2.HistoryActivity;
import com.ixvevel.cerystreamv2.MangaHistoryActivity;
import com.ixvevel.cerystreamv2.SeriesEpisodesActivity;
import com.ixvevel.cerystreamv2.SeriesHistoryActivity;
import com.ixvevel.cerystreamv2.TorrentHistoryActivity;
import com.ixvevel.cerystreamv2.TransferProgressActivity;
import com.ixvevel.cerystreamv2.UpdateProgressActivity;
import com.ixvevel.cerystreamv2.VirtualKeyboardView;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import app.dialog.AlertDialogBuilder;

/**
 * Click listener shared by several screens: {@code kind} selects the
 * action and {@code thunk} holds the activity, fragment or view it acts on.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0 to 9 have their own cases, and any other value falls
     * to the default branch, which casts thunk to VirtualKeyboardView.
     */
    public final int kind;
    /**
     * Its expected type changes with kind, and a mismatch only fails with ClassCastException when
     * the click arrives, not in the constructor.
     */
    public final Object thunk;

    public ActionClickListener(int kind, Object thunk) {
        this.kind = kind;
        this.thunk = thunk;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                CeryStreamSiteActivity self = (CeryStreamSiteActivity) thunk;
                app.shared.StreamHelpers.checkParameterNotNull(self, "this$0");
                // Loads a fixed download page through the activity's safeLoadPage, passing a
                // button tag as the first argument.
                self.safeLoadPage("btn-cerystream",
                        "https://downloads.example/index.php?p=telecharger&app=Player&client=player");
                break;
            }
            case 1: {
                DeviceIdFragment self = (DeviceIdFragment) thunk;
                app.shared.StreamHelpers.checkParameterNotNull(self, "this$0");
                Context ctx = self.requireContext();
                View btnConnect = self.btnConnect;
                if (btnConnect == null) app.shared.StreamHelpers.throwUninitialized("btnConnect");
                // A click while the connect button is not clickable skips the whole branch, so no
                // request is built or sent.
                if (btnConnect.isClickable()) {
                    self.setConnectBusy(true);
                    TextView tvAccountStatus = self.tvAccountStatus;
                    if (tvAccountStatus == null) app.shared.StreamHelpers.throwUninitialized("tvAccountStatus");
                    tvAccountStatus.setText("Ouverture du site…");
                    // Clears LinkApi's shared polling flag before the new start request is queued.
                    LinkApi.polling.set(false);
                    JSONObject req = new JSONObject();
                    try {
                        req.put("action", "start");
                        req.put("deviceId", app.device.DeviceInfo.getDeviceId(ctx));
                        req.put("machine", app.device.DeviceInfo.getMachineName(ctx));
                        String model = Build.MODEL;
                        // Build.MODEL is sent as an empty string when it is null, so the model key
                        // is always present in the request.
                        req.put("model", model != null ? model : "");
                    } catch (JSONException e) {
                        // rethrow passes the checked JSONException on unchanged, without wrapping
                        // it.
                        throw rethrow(e);
                    }
                    // Tag 3 with the fragment and its context decides how ResultHandler2 handles
                    // the server reply.
                    ResultHandler2 cb = new ResultHandler2(self, 3, ctx);
                    // The request runs on LinkApi's executor, off the click thread, so onClick
                    // returns before any reply arrives.
                    LinkApi.executor.execute(new ServerRequestRunnable(req, cb, 1));
                }
                break;
            }
            case 2: {
                HistoryActivity self = (HistoryActivity) thunk;
                app.shared.StreamHelpers.checkParameterNotNull(self, "this$0");
                HistoryStore historyStore = HistoryStore.companion.getSettingsStore(self);
                // Movie history is read with the flag true and converted by DeviceInfo.toArrayList
                // before counting. The manga, series and torrent branches instead call size()
                // directly on readJson's result.
                int n = app.device.DeviceInfo.toArrayList(historyStore.readJson(historyStore.historyFile, true)).size();
                // An empty history only produces a toast: no log entry is written and no dialog is
                // opened.
                if (n == 0) {
                    AppUtils.showToast(self, "Historique déjà vide");
                } else {
                    RemoteLogger remoteLogger = self.logger;
                    if (remoteLogger == null) app.shared.StreamHelpers.throwUninitialized("logger");
                    // The request is logged before the user confirms, so cancelling the dialog
                    // still leaves this entry. With 12 films the message reads Demande vidage
                    // historique (12 films).
                    remoteLogger.log("INFO", "History",
                            TextHelpers.concatIntString("Demande vidage historique (", n, " films)"), null);
                    AlertDialogBuilder builder = new AlertDialogBuilder(self).setTitle("Vider l'historique");
                    builder.params.message = TextHelpers.concatIntString("Supprimer les ", n, " film(s) de l'historique ?");
                    // Confirmation goes to DialogClickHandler with tag 1 and this activity.
                    // Annuler gets no listener.
                    builder.setPositiveButton("Vider", new DialogClickHandler(1, self));
                    builder.setNegativeButton("Annuler", null);
                    builder.show();
                }
                break;
            }
            case 3: {
                MangaHistoryActivity self = (MangaHistoryActivity) thunk;
                app.shared.StreamHelpers.checkParameterNotNull(self, "this$0");
                HistoryStore ms = HistoryStore.companion.getSettingsStore(self);
                // Counted without the toArrayList step and without a log entry, unlike the movie,
                // series and torrent branches.
                int n = ms.readJson(ms.mangaHistoryFile, false).size();
                if (n == 0) {
                    AppUtils.showToast(self, "Historique déjà vide");
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(self).setTitle("Vider l'historique");
                    builder.params.message = TextHelpers.concatIntString("Supprimer les ", n, " manga(s) de l'historique ?");
                    // Tag 3 routes the confirmation to the manga handling in DialogClickHandler.
                    builder.setPositiveButton("Vider", new DialogClickHandler(3, self));
                    builder.setNegativeButton("Annuler", null);
                    builder.show();
                }
                break;
            }
            case 4: {
                SeriesEpisodesActivity self = (SeriesEpisodesActivity) thunk;
                app.shared.StreamHelpers.checkParameterNotNull(self, "this$0");
                // No count is checked here, so the reset dialog opens on every click. Confirmation
                // goes to DialogClickHandler with tag 5.
                AlertDialogBuilder builder = new AlertDialogBuilder(self).setTitle("Réinitialiser la saison");
                builder.params.message = "Remettre tous les épisodes en Non lu ?\n\nLes marque-pages de reprise seront aussi effacés.";
                builder.setPositiveButton("Réinitialiser", new DialogClickHandler(5, self));
                builder.setNegativeButton("Annuler", null);
                builder.show();
                break;
            }
            case 5: {
                SeriesHistoryActivity self = (SeriesHistoryActivity) thunk;
                app.shared.StreamHelpers.checkParameterNotNull(self, "this$0");
                HistoryStore sh = HistoryStore.companion.getSettingsStore(self);
                int n = sh.readJson(sh.seriesHistoryFile, false).size();
                if (n == 0) {
                    AppUtils.showToast(self, "Historique déjà vide");
                } else {
                    RemoteLogger remoteLogger = self.logger;
                    if (remoteLogger == null) app.shared.StreamHelpers.throwUninitialized("logger");
                    remoteLogger.log("INFO", "SeriesHistory",
                            TextHelpers.concatIntString("Demande vidage historique (", n, " séries)"), null);
                    AlertDialogBuilder builder = new AlertDialogBuilder(self).setTitle("Vider l'historique");
                    builder.params.message = TextHelpers.concatIntString("Supprimer les ", n, " série(s) de l'historique ?");
                    // Tag 6 routes the confirmation to the series handling in DialogClickHandler.
                    builder.setPositiveButton("Vider", new DialogClickHandler(6, self));
                    builder.setNegativeButton("Annuler", null);
                    builder.show();
                }
                break;
            }
            case 6: {
                AppCompatActivity activity = (AppCompatActivity) thunk;
                WeakHashMap map = ShareUi.badgeViews;
                app.shared.StreamHelpers.checkParameterNotNull(activity, "$activity");
                // The activity itself is handed to ShareUi.showInbox; nothing else happens on this
                // click.
                ShareUi.showInbox(activity);
                break;
            }
            case 7: {
                TorrentHistoryActivity self = (TorrentHistoryActivity) thunk;
                app.shared.StreamHelpers.checkParameterNotNull(self, "this$0");
                HistoryStore ts = HistoryStore.companion.getSettingsStore(self);
                int n = ts.readJson(ts.torrentHistoryFile, false).size();
                if (n == 0) {
                    AppUtils.showToast(self, "Historique déjà vide");
                } else {
                    RemoteLogger remoteLogger = self.logger;
                    if (remoteLogger == null) app.shared.StreamHelpers.throwUninitialized("logger");
                    remoteLogger.log("INFO", "TorrentHistory",
                            TextHelpers.concatIntString("Demande vidage historique (", n, " torrents)"), null);
                    AlertDialogBuilder builder = new AlertDialogBuilder(self).setTitle("Vider l'historique");
                    builder.params.message = TextHelpers.concatIntString("Supprimer les ", n, " jaquette(s) torrent de l'historique ?");
                    // Tag 7 routes the confirmation to the torrent handling in DialogClickHandler.
                    builder.setPositiveButton("Vider", new DialogClickHandler(7, self));
                    builder.setNegativeButton("Annuler", null);
                    builder.show();
                }
                break;
            }
            case 8: {
                TransferProgressActivity self = (TransferProgressActivity) thunk;
                AtomicBoolean atomicBoolean = TransferProgressActivity.transferActive;
                app.shared.StreamHelpers.checkParameterNotNull(self, "this$0");
                // The only effect of this button is to close the transfer screen with finish().
                self.finish();
                break;
            }
            case 9: {
                UpdateProgressActivity self = (UpdateProgressActivity) thunk;
                app.shared.StreamHelpers.checkParameterNotNull(self, "this$0");
                File f = self.apkFile;
                // The installer path needs apkFile to be set and still present on disk. A null or
                // deleted file leads to the warning log and the long toast below instead.
                if (f != null && f.exists()) {
                    RemoteLogger remoteLogger = self.logger;
                    if (remoteLogger == null) app.shared.StreamHelpers.throwUninitialized("logger");
                    remoteLogger.log("INFO", "Update", "Bouton « Ouvrir l'installateur » pressé", null);
                    DebugLog.addLogEntry("Update btnOpenInstaller");
                    TextView statusText = self.statusText;
                    if (statusText == null) app.shared.StreamHelpers.throwUninitialized("statusText");
                    statusText.setText("Ouverture de l'installateur…\nSur la télécommande : validez « Installer ».");
                    // Click listeners run on the UI thread, so runOnUiThread executes
                    // InstallRetryTask right away, before yieldToInstaller is called.
                    self.runOnUiThread(new InstallRetryTask(self, "Update", f, 0));
                    ApkInstallHelper.yieldToInstaller(self, "Update");
                } else {
                    RemoteLogger remoteLogger = self.logger;
                    if (remoteLogger == null) app.shared.StreamHelpers.throwUninitialized("logger");
                    remoteLogger.log("WARN", "Update", "Bouton installateur : APK absent", null);
                    Toast.makeText(self, "Fichier APK introuvable — relancez la mise à jour", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                VirtualKeyboardView self = (VirtualKeyboardView) thunk;
                app.shared.StreamHelpers.checkParameterNotNull(self, "this$0");
                // While voice input is listening, a click asks the listener to stop it; otherwise
                // it toggles the keyboard. A null listener makes the click do nothing in either
                // case.
                if (self.getListening()) {
                    VirtualKeyboardView.Listener m = self.listener;
                    if (m != null) m.onVoiceStopRequested();
                } else {
                    KeyboardListener m = self.listener;
                    if (m != null) m.toggle();
                }
            }
        }
    }

    // Lets a checked exception pass through unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original checked exception is thrown as is. The return type only lets callers write
        // throw rethrow(e).
        throw (T) thrown;
    }
}
