/*
 * Zero-argument action bound to MainActivity whose mode picks what it does. Mode 0 opens actor
 * search, 1 shows a settings prompt with a text field, 2 registers the device, refreshes the share
 * inbox and queues a background task, 3 opens the streaming screen, and any other value opens the
 * TV screen with a fixed playlist extra. invoke runs dispatchAction and returns Unit, so the
 * object fits wherever a Kotlin () -> Unit is expected. Navigation branches log through the
 * activity's logger before starting the next activity.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import app.dialog.AlertDialogBuilder;
import app.dialog.BackgroundTask;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;
import com.ixvevel.cerystreamv2.ActorSearchActivity;
import com.ixvevel.cerystreamv2.MainActivity;
import com.ixvevel.cerystreamv2.StreamingActivity;
import com.ixvevel.cerystreamv2.TvOkActivity;

public final class SeniorModeAction extends Lambda implements Function0 {
    public final MainActivity activity;
    public final int mode;

    public SeniorModeAction(MainActivity activity, int mode) {
        super(0);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        this.dispatchAction();
        return Unit.INSTANCE;
    }

    public final void dispatchAction() {
        Intent intent;
        EditText editText;
        switch (mode) {
            case 0: {
                MainActivity mainActivity = activity;
                RemoteLogger remoteLogger = mainActivity.logger;
                // logger is read from the activity and must already be set; otherwise
                // throwUninitialized reports it by name.
                if (remoteLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                AppUtils companion = RemoteLogger.companion;
                remoteLogger.log("INFO", "Navigation", "Senior mode — Opening ActorSearchActivity", null);
                mainActivity.startActivity(new Intent(mainActivity, ActorSearchActivity.class));
                return;
            }
            case 1: {
                MainActivity mainActivity = activity;
                RemoteLogger remoteLogger = mainActivity.logger;
                if (remoteLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                AppUtils companion = RemoteLogger.companion;
                remoteLogger.log("INFO", "SeniorMode", "Demande ouverture paramètres — mot de passe", null);
                editText = new EditText(mainActivity);
                editText.setInputType(18);
                editText.setHint("Mot de passe (0000)");
                editText.setTextColor(-1);
                editText.setHintTextColor(-7829368);

                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(mainActivity).setTitle("Paramètres");
                alertDialogBuilder.params.message = "Saisissez le mot de passe pour accéder aux paramètres.";
                AlertDialogBuilder dialogBuilder = alertDialogBuilder.setView(editText);
                // Checking the entered text is left to the positive-button listener, which
                // receives the field and the activity; the negative button gets a
                // CancelDialogClickListener.
                dialogBuilder.setPositiveButton("Valider", new androidx.media3.ui.ButtonClickListener(editText, 6, mainActivity));
                dialogBuilder.setNegativeButton("Annuler", new CancelDialogClickListener(0));

                Dialog dialog = dialogBuilder.create();
                // The show listener receives the field, so it acts once the dialog is on screen
                // and not when the dialog is created.
                dialog.setOnShowListener(new FocusOnShowListener(editText, 0));
                dialog.show();
                return;
            }
            case 2: {
                MainActivity mainActivity = activity;
                ShareApi.registerDevice(mainActivity);
                ShareInboxManager.get(mainActivity).refreshInbox();
                // The task gets the application context, which outlives the activity, and is
                // handed to DeviceBackupClient's executor.
                BackgroundTask backgroundTask = new BackgroundTask(mainActivity.getApplicationContext(), 1);
                DeviceBackupClient.executor.execute(backgroundTask);
                return;
            }
            case 3: {
                MainActivity mainActivity = activity;
                RemoteLogger remoteLogger = mainActivity.logger;
                if (remoteLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                AppUtils companion = RemoteLogger.companion;
                remoteLogger.log("INFO", "Navigation", "Opening StreamingActivity", null);
                mainActivity.startActivity(new Intent(mainActivity, StreamingActivity.class));
                return;
            }
            default: {
                MainActivity mainActivity = activity;
                RemoteLogger remoteLogger = mainActivity.logger;
                if (remoteLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                AppUtils companion = RemoteLogger.companion;
                remoteLogger.log("INFO", "Navigation", "Opening TvOkActivity", null);
                intent = new Intent(mainActivity, TvOkActivity.class);
                // playlist_id always carries the same fixed value from this action.
                intent.putExtra("playlist_id", "fra");
                mainActivity.startActivity(intent);
                return;
            }
        }
    }
}
