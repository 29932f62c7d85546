package app.ui;

import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Re-runs ProgressDialogs.populateInbox with the layout, manager, dialog and activity captured
 * here, so each rebuild targets the same dialog. d() never reads the name or signature strings
 * passed to super.
 */
public final class InboxRebuildAction extends g2.g_2 implements f2.a_2 {

    public final LinearLayout layout;
    public final ShareInboxManager shareManager;
    public final f.h_2 dialog;
    public final AppCompatActivity inboxActivity;

    public InboxRebuildAction(LinearLayout linearLayout, ShareInboxManager shareInboxManager, f.h_2 alertDialog, AppCompatActivity appCompatActivity) {
        super(0, g2.h_2.class, "rebuildList", "showInboxDialog$rebuildList(Landroid/widget/LinearLayout;Lcom/ixvevel/cerystreamv2/PosterShareManager;Landroidx/appcompat/app/AlertDialog;Landroidx/appcompat/app/AppCompatActivity;)V");
        this.layout = linearLayout;
        this.shareManager = shareInboxManager;
        this.dialog = alertDialog;
        this.inboxActivity = appCompatActivity;
    }

    @Override
    public final Object d() {
        f.h_2 alertDialog = this.dialog;
        AppCompatActivity appCompatActivity = this.inboxActivity;
        ProgressDialogs.populateInbox(layout, shareManager, alertDialog, appCompatActivity);
        return t1.h_2.a;
    }
}
