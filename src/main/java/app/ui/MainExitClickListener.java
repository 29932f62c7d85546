package app.ui;

import android.view.View;

import com.ixvevel.cerystreamv2.MainActivity;

/**
 * One listener class serves two buttons. Kind 0 starts the update; any other kind asks for exit
 * confirmation.
 */
public final class MainExitClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainExitClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                int i = MainActivity.NO_FLAG;
                t1.f_2.F(mainActivity, "this$0");
                mainActivity.startUpdate();
                break;
            default:
                int i2 = MainActivity.NO_FLAG;
                t1.f_2.F(mainActivity, "this$0");
                AppLogger logger = mainActivity.logger;
                if (logger == null) {
                    t1.f_2.T1("logger");
                    throw null;
                }
                AppUtils companion = AppLogger.companion;
                logger.log("INFO", "Navigation", "btnOff clicked: showing exit confirmation", (Throwable) null);
                f.g_2 builder = new f.g_2(mainActivity).setTitle("Quitter l'application");
                // dialog message
                builder.a.f = "Voulez-vous vraiment quitter CeryStream ?";
                // ExitDialogListener kinds 2 and 3 select the Yes and No behaviour, so the app is
                // left only from the positive button.
                builder.c("Oui", new ExitDialogListener(mainActivity, 2));
                builder.b("Non", new ExitDialogListener(mainActivity, 3));
                builder.create().show();
                break;
        }
    }
}
