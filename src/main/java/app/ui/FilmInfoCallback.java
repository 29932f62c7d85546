/*
 * Function1 for FilmInfoActivity whose $arity picks the behaviour. With 0, it logs a warning
 * carrying an actor photo message. With any other value, it opens an actor menu for an
 * ActorResult. The menu opens only while actorMenuShown is false and the activity is not
 * finishing. It offers toggle favourite, search films, search series and cancel. Choices go to
 * ActorDialogClickListener, and a FilmInfoDismissListener with mode 1 is attached. Both paths need
 * the activity's logger to be initialised.
 */
package app.ui;

import app.dialog.AlertDialogBuilder;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import app.cynovan.ActorResult;
import app.shared.StreamHelpers;
import kotlin.Unit;
import com.ixvevel.cerystreamv2.FilmInfoActivity;

public final class FilmInfoCallback extends Lambda implements Function1 {
    public final int $arity;
    public final FilmInfoActivity this$0;

    public FilmInfoCallback(FilmInfoActivity filmInfoActivity, int i) {
        super(1);
        this.$arity = i;
        this.this$0 = filmInfoActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        int i = this.$arity;
        FilmInfoActivity filmInfoActivity = this.this$0;
        switch (i) {
            case 0:
                String str = (String) obj;
                StreamHelpers.checkParameterNotNull(str, "msg");
                RemoteLogger remoteLogger = filmInfoActivity.logger;
                if (remoteLogger != null) {
                    remoteLogger.log("WARN", "FilmInfo", "Photo acteur: ".concat(str), null);
                    break;
                } else {
                    // If throwUninitialized returns, throw null still raises a
                    // NullPointerException, so this branch always ends in an exception.
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
            default:
                ActorResult actorResult = (ActorResult) obj;
                StreamHelpers.checkParameterNotNull(actorResult, "actor");
                if (!filmInfoActivity.actorMenuShown && !filmInfoActivity.isFinishing()) {
                    // The flag is set before the dialog is built, so further calls return without
                    // doing anything for as long as it stays true.
                    filmInfoActivity.actorMenuShown = true;
                    RemoteLogger remoteLogger3 = filmInfoActivity.logger;
                    if (remoteLogger3 != null) {
                        String str2 = actorResult.name;
                        remoteLogger3.log("INFO", "FilmInfo", "Acteur OK court: " + str2, null);
                        String str3 = actorResult.name;
                        ActorFavoritesManager actorFavoritesManager = ActorFavoritesManager.lock.getCacheManager(filmInfoActivity);
                        // The favourite state is read once here. It chooses the first item's label
                        // and is passed to the click listener along with the manager, so the
                        // listener gets the state the label was built from.
                        boolean b = actorFavoritesManager.isFavorite(str3);
                        String[] strArr = {b ? "Retirer des favoris" : "Ajouter aux favoris", "Rechercher films", "Rechercher séries", "Annuler"};
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(filmInfoActivity);
                        alertDialogBuilder.setTitle(str3);
                        alertDialogBuilder.setItems((CharSequence[]) strArr, new ActorDialogClickListener(filmInfoActivity, actorResult, actorFavoritesManager, b, 1));
                        alertDialogBuilder.params.onDismissListener = new FilmInfoDismissListener(filmInfoActivity, 1);
                        alertDialogBuilder.show();
                        break;
                    } else {
                        // If the logger is missing, this ends in an exception after actorMenuShown
                        // is already set, so no menu is shown and the flag stays true.
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                }
                break;
        }
        return unit;
    }
}
