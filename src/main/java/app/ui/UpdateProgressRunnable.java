/*
 * A Runnable and Function0 whose mode picks one step of the in-app update flow on
 * UpdateProgressActivity. Modes 0 and 4 finish the activity, 1 relaunches the app from its launch
 * intent, and 2 focuses the installer button. Mode 3 runs the download, 5 shows the completion
 * state, and any other mode shows the install prompt and button. Mode 3 calls
 * StreamHelpers.downloadUpdateApk with a progress lambda, a dispatcher holding a shared result
 * holder, and a mode-0 instance of this class. It then posts an ActionRunnable carrying the file
 * and that holder to the front of the activity's main handler queue. Several modes throw if a
 * late-set view or the logger is still null.
 */
package app.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.UpdateProgressActivity;
import kotlin.jvm.internal.Ref;

import java.io.File;

public final class UpdateProgressRunnable implements Runnable, kotlin.jvm.functions.Function0 {
    public final int mode;

    public final UpdateProgressActivity activity;

    public UpdateProgressRunnable(UpdateProgressActivity updateProgressActivity, int i) {
        this.mode = i;
        this.activity = updateProgressActivity;
    }

    /** Same step as run(), for callers that take a Function0. */
    @Override
    public final Object invoke() {
        run();
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public final void run() {
        // Stays null unless the download call returns normally, so after an exception the posted
        // ActionRunnable receives a null file.
        File file = null;
        switch (this.mode) {
            case 0:
                UpdateProgressActivity updateProgressActivity = this.activity;
                StreamHelpers.checkParameterNotNull(updateProgressActivity, "this$0");
                updateProgressActivity.finish();
                return;
            case 1:
                UpdateProgressActivity updateProgressActivity2 = this.activity;
                StreamHelpers.checkParameterNotNull(updateProgressActivity2, "this$0");
                // getLaunchIntentForPackage may return null. In that case nothing is started and
                // the activity stays open.
                Intent launchIntentForPackage = updateProgressActivity2.getPackageManager().getLaunchIntentForPackage(updateProgressActivity2.getPackageName());
                if (launchIntentForPackage != null) {
                    launchIntentForPackage.addFlags(268468224);
                    updateProgressActivity2.startActivity(launchIntentForPackage);
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, after the relaunch has been requested.
                    updateProgressActivity2.finishAffinity();
                    // A follow-up task with code 1 runs on the main looper 400 ms later.
                    new Handler(Looper.getMainLooper()).postDelayed(new AmbientScreensaverTask(1), 400L);
                    return;
                }
                return;
            case 2:
                UpdateProgressActivity updateProgressActivity3 = this.activity;
                StreamHelpers.checkParameterNotNull(updateProgressActivity3, "this$0");
                View view = updateProgressActivity3.installButton;
                if (view == null) {
                    StreamHelpers.throwUninitialized("btnOpenInstaller");
                    throw null;
                }
                // Reached only when installButton is set; a null button has already ended the call
                // with an exception.
                view.requestFocus();
                return;
            case 3:
                UpdateProgressActivity updateProgressActivity4 = this.activity;
                StreamHelpers.checkParameterNotNull(updateProgressActivity4, "this$0");
                RemoteLogger remoteLogger = updateProgressActivity4.logger;
                if (remoteLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                // Records which thread runs the download, for example "runHttpDownload
                // thread=main" when run on the UI thread.
                String message = TextHelpers.concatTwo("runHttpDownload thread=", Thread.currentThread().getName());
                AppUtils companion = RemoteLogger.companion;
                remoteLogger.log("INFO", "Update", message, null);
                ProgressLambda progressLambda = new ProgressLambda(updateProgressActivity4, 0);
                // Shared holder for a result text. It is handed to the CallbackDispatcher, set by
                // the catch below, and read later by the posted ActionRunnable.
                Ref.ObjectRef resultHolder = new Ref.ObjectRef();
                try {
                    // The last argument is a mode-0 instance of this class, which finishes the
                    // activity when run.
                    file = StreamHelpers.downloadUpdateApk(updateProgressActivity4, updateProgressActivity4.updateUrl, updateProgressActivity4.apkFileName, progressLambda, new CallbackDispatcher(7, resultHolder), new UpdateProgressRunnable(updateProgressActivity4, 0));
                } catch (Exception e) {
                    RemoteLogger remoteLogger2 = updateProgressActivity4.logger;
                    if (remoteLogger2 == null) {
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                    remoteLogger2.log("ERROR", "Update", TextHelpers.concatTwo("runHttpDownload exception: ", e.getMessage()), e);
                    // Example: an exception with the message "timeout" leaves "Erreur
                    // téléchargement : timeout" in the holder.
                    resultHolder.element = TextHelpers.concatTwo("Erreur téléchargement : ", e.getMessage());
                }
                // postAtFrontOfQueue runs the result step before any other message already waiting
                // on the main handler. It is posted whether or not the download succeeded.
                updateProgressActivity4.mainHandler.postAtFrontOfQueue(new ActionRunnable(updateProgressActivity4, file, resultHolder, 5));
                return;
            case 4:
                UpdateProgressActivity updateProgressActivity5 = this.activity;
                StreamHelpers.checkParameterNotNull(updateProgressActivity5, "this$0");
                updateProgressActivity5.finish();
                return;
            case 5:
                StreamHelpers.checkParameterNotNull(this.activity, "this$0");
                UpdateProgressActivity.showDownloadComplete(this.activity);
                return;
            default:
                UpdateProgressActivity updateProgressActivity6 = this.activity;
                StreamHelpers.checkParameterNotNull(updateProgressActivity6, "this$0");
                TextView textView = updateProgressActivity6.statusText;
                if (textView == null) {
                    StreamHelpers.throwUninitialized("statusText");
                    throw null;
                }
                textView.setText("Confirmez « Installer » sur l'écran système.\nSi rien n'apparaît : OK sur « Ouvrir l'installateur ».");
                // The prompt text is set before the button is shown, so both appear together.
                updateProgressActivity6.showInstallButton();
                return;
        }
    }
}
