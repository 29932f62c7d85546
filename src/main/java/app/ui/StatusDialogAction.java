/*
 * Kotlin no-argument callback that shows a dialog on the stored activity with the stored title and
 * message: kind 0 the navigation dialog, 1 the update dialog, any other value the VPN dialog.
 * invoke runs runAction for every kind and returns Unit; the choice is made in runAction.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.ActivityDialogs;

public final class StatusDialogAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final AppCompatActivity activity;
    public final String title;

    public final String message;

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                runAction();
                return unit;
            case 1:
                runAction();
                return unit;
            default:
                runAction();
                return unit;
        }
    }

    public StatusDialogAction(AppCompatActivity appCompatActivity, String title, String message, int kind) {
        // Arity 0 matches Function0; nothing is shown until invoke runs.
        super(0);
        this.kind = kind;
        this.activity = appCompatActivity;
        this.title = title;
        this.message = message;
    }

    public final void runAction() {
        // Any kind other than 0 or 1 falls to the VPN dialog.
        switch (this.kind) {
            case 0:
                ActivityDialogs.showNavigationDialog(this.activity, this.title, this.message);
                return;
            case 1:
                ActivityDialogs.showUpdateDialog(this.activity, this.title, this.message);
                return;
            default:
                ActivityDialogs.showVpnDialog(this.activity, this.title, this.message);
                return;
        }
    }
}
