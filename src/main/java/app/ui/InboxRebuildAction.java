package app.ui;

import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

/**
 * Re-runs ProgressDialogs.populateInbox with the layout, manager, dialog and activity captured
 * here, so each rebuild targets the same dialog. invoke() never reads the name or signature strings
 * passed to super.
 */
public final class InboxRebuildAction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {

    public final LinearLayout layout;
    public final ShareInboxManager shareManager;
    public final AlertDialog dialog;
    public final AppCompatActivity inboxActivity;

    public InboxRebuildAction(LinearLayout linearLayout, ShareInboxManager shareInboxManager, AlertDialog alertDialog, AppCompatActivity appCompatActivity) {
        super(0, ShareUi.class, "rebuildList", "showInboxDialog$rebuildList(Landroid/widget/LinearLayout;Lcom/ixvevel/cerystreamv2/PosterShareManager;Landroidx/appcompat/app/AlertDialog;Landroidx/appcompat/app/AppCompatActivity;)V", 1);
        this.layout = linearLayout;
        this.shareManager = shareInboxManager;
        this.dialog = alertDialog;
        this.inboxActivity = appCompatActivity;
    }

    @Override
    public final Object invoke() {
        AlertDialog alertDialog = this.dialog;
        AppCompatActivity appCompatActivity = this.inboxActivity;
        ShareUi.populateInbox(layout, shareManager, alertDialog, appCompatActivity);
        return kotlin.Unit.INSTANCE;
    }
}
