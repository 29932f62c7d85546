/*
 * Zero-argument callback that performs one of three menu actions; which one is fixed by the
 * constructor used. Variant 0 asks for confirmation before removing a title from history, variant
 * 1 logs the choice and opens the share dialog for a HistoryFilm, and variant 2 asks a
 * LocationFragment to request the location. Each constructor stores a different kind of object in
 * the untyped label, target and payload fields, so dispatch casts them back according to variant.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.AlertDialogBuilder;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.ixvevel.cerystreamv2.HistoryFilm;

public final class MenuActionDispatcher extends Lambda implements Function0 {
    public final int variant;
    public final RemoteLogger logger;
    /**
     * A String title for variants 0 and 1; a Context for variant 2.
     */
    public final Object label;
    /**
     * The AppCompatActivity for variants 0 and 1; the LocationFragment for variant 2.
     */
    public final Object target;
    /**
     * The removal or location Function0 for variants 0 and 2; the HistoryFilm for variant 1.
     */
    public final Object payload;

    public MenuActionDispatcher(RemoteLogger remoteLogger, String str, AppCompatActivity appCompatActivity, HistoryFilm historyFilm) {
        super(0);
        this.variant = 1;
        this.logger = remoteLogger;
        this.label = str;
        this.target = appCompatActivity;
        this.payload = historyFilm;
    }

    public MenuActionDispatcher(Context context, LocationFragment locationFragment, RemoteLogger remoteLogger, Function0 function0) {
        super(0);
        this.variant = 2;
        this.target = locationFragment;
        this.label = context;
        this.logger = remoteLogger;
        this.payload = function0;
    }

    public MenuActionDispatcher(AppCompatActivity appCompatActivity, RemoteLogger remoteLogger, String str, Function0 function0) {
        super(0);
        this.variant = 0;
        this.target = appCompatActivity;
        this.label = str;
        this.payload = function0;
        this.logger = remoteLogger;
    }

    public final void dispatch() {
        Object obj = this.payload;
        Object obj2 = this.target;
        switch (this.variant) {
            case 0:
                AppCompatActivity activity = (AppCompatActivity) obj2;
                AlertDialogBuilder builder = new AlertDialogBuilder(activity).setTitle("Supprimer");
                String title = (String) this.label;
                String message = TextHelpers.buildThree("Retirer « ", title, " » de l'historique ?");
                builder.params.message = message;
                Function0 function0 = (Function0) obj;
                // The removal Function0 goes to the positive button's listener together with the
                // title and logger. Nothing here calls it directly.
                builder.setPositiveButton("Supprimer", new DialogActionClickListener2(activity, this.logger, title, function0));
                // Cancel has no listener, so declining only closes the dialog and the removal
                // callback is never run.
                builder.setNegativeButton("Annuler", null);
                builder.show();
                return;
            case 1:
                Object obj3 = this.label;
                String str = TextHelpers.concatTwo("Menu Partager sélectionné: ", (String) obj3);
                AppUtils companion = RemoteLogger.companion;
                this.logger.log("INFO", "Share", str, null);
                ShareUi.showShareDialog((AppCompatActivity) obj2, (HistoryFilm) obj);
                return;
            // Every variant other than 0 and 1 is treated as the location request.
            default:
                LocationFragment locationFragment = (LocationFragment) obj2;
                Context context = (Context) this.label;
                Function0 function02 = (Function0) obj;
                locationFragment.requestLocation(context, this.logger, function02);
                return;
        }
    }

    @Override // app.functions.Function0
    public final Object invoke() {
        // All three variants run dispatch and return Unit.
        switch (this.variant) {
            case 0:
                dispatch();
                return Unit.INSTANCE;
            case 1:
                dispatch();
                return Unit.INSTANCE;
            default:
                dispatch();
                return Unit.INSTANCE;
        }
    }
}
