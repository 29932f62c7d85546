/*
 * Runs the action for an item tapped in an actor dialog, chosen by the item index `which` and by
 * the kind fixed at construction. Kinds 0 and 1 act on the film screen, and kind 1 adds film and
 * series searches. Any other kind acts on the actor results screen. Each branch casts host to the
 * activity type it expects.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;
import androidx.appcompat.app.AlertDialog;
import app.cynovan.ActorResult;
import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.ActorResultsActivity;
import com.ixvevel.cerystreamv2.FilmInfoActivity;

/**
 * Kind participants:
 *  0 - FilmInfoActivity
 *  1 - FilmInfoActivity
 *  2 - ActorResultsActivity
 */
public final class ActorDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Cast to FilmInfoActivity for kinds 0 and 1 and to ActorResultsActivity otherwise, so a kind
     * that does not match the host throws ClassCastException only when an item is clicked.
     */
    public final AppCompatActivity host; 
    public final ActorFavoritesManager manager;
    public final ActorResult actor;
    /**
     * The actor's favorite state captured when the dialog was built; it decides add versus remove
     * and is not re-read at click time.
     */
    public final boolean favorite;
    public final int kind;

    /**
     * The only constructor that can produce kind 1, since the other two fix the kind at 0 and 2.
     */
    public ActorDialogClickListener(FilmInfoActivity activity, ActorResult actor, ActorFavoritesManager manager, boolean isFavorite, int _kind) {
        this.kind = _kind; this.host = activity; this.actor = actor; this.manager = manager; this.favorite = isFavorite;
    }

    /** The film screen's own actor menu (favorite, share, cancel): kind 0. */
    public ActorDialogClickListener(FilmInfoActivity activity, ActorResult actor, ActorFavoritesManager manager, boolean isFavorite) {
        this(activity, actor, manager, isFavorite, 0);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int k = this.kind;
        boolean isFavorite = this.favorite;
        ActorResult actor = this.actor;
        ActorFavoritesManager manager = this.manager;
        AppCompatActivity hostCast = this.host;
        // Any kind other than 0 or 1 takes the default branch, which treats the host as an actor
        // results screen.
        switch (k) {
            case 0:
                FilmInfoActivity toggleFavFallback = (FilmInfoActivity) hostCast;
                StreamHelpers.checkParameterNotNull(toggleFavFallback, "this$0");
                StreamHelpers.checkParameterNotNull(actor, "$actor");
                StreamHelpers.checkParameterNotNull(manager, "$manager");
                // Index 0 toggles the favorite and 1 shares; any other index, such as a cancel
                // item, does nothing.
                if (which != 0) {
                    if (which == 1) {
                        ShareUi.shareActor(toggleFavFallback, actor);
                    }
                } else {
                    toggleFavFallback.toggleFavorite(actor, manager, isFavorite);
                }
                break;

            case 1:
                FilmInfoActivity filmActivity = (FilmInfoActivity) hostCast;
                StreamHelpers.checkParameterNotNull(filmActivity, "this$0");
                StreamHelpers.checkParameterNotNull(actor, "$actor");
                StreamHelpers.checkParameterNotNull(manager, "$manager");
                // Kind 1 items are 0 toggle favorite, 1 search films and 2 search series; other
                // indexes do nothing.
                switch (which) {
                    case 0:
                        filmActivity.toggleFavorite(actor, manager, isFavorite);
                        break;
                    case 1:
                        // The film and series cases differ only in the message prefix, the search
                        // function and the last FilmInfoListCallback argument (0 for films, 1 for
                        // series).
                        AppUtils navigator = AppUtils.quaternaryInstance;
                        String name4 = actor.name;
                        AlertDialogBuilder filmsBuilder = new AlertDialogBuilder(filmActivity).setTitle("Recherche en cours");
                        String filmsMessage = TextHelpers.buildThree("Films de « ", name4, " »…");
                        AlertParams dp4 = filmsBuilder.params;
                        dp4.message = filmsMessage;
                        // A non-cancelable dialog cannot be dismissed by the user while the search
                        // runs; the dialog is handed to the callback, which receives the results.
                        dp4.cancelable = false;
                        AlertDialog loadDialog4 = filmsBuilder.create();
                        StreamHelpers.checkNotNullExpression(loadDialog4, "create(...)");
                        navigator.acquireKeepAwake();
                        // The dismiss listener is attached before show, so no dismissal of the
                        // loading dialog can happen without it.
                        loadDialog4.setOnDismissListener(new DialogDismissListener());
                        loadDialog4.show();
                        SourceSearchKt.searchByActor(filmActivity, name4, new FilmInfoListCallback(filmActivity, loadDialog4, actor, 0));
                        break;
                    case 2:
                        AppUtils navigator2 = AppUtils.quaternaryInstance;
                        String name5 = actor.name;
                        AlertDialogBuilder seriesBuilder = new AlertDialogBuilder(filmActivity).setTitle("Recherche en cours");
                        String seriesMessage = TextHelpers.buildThree("Séries de « ", name5, " »…");
                        AlertParams dp5 = seriesBuilder.params;
                        dp5.message = seriesMessage;
                        dp5.cancelable = false;
                        AlertDialog loadDialog5 = seriesBuilder.create();
                        StreamHelpers.checkNotNullExpression(loadDialog5, "create(...)");
                        navigator2.acquireKeepAwake();
                        loadDialog5.setOnDismissListener(new DialogDismissListener());
                        loadDialog5.show();
                        SourceSearchKt.searchByActorSeries(filmActivity, name5, new FilmInfoListCallback(filmActivity, loadDialog5, actor, 1));
                        break;
                }
                break;

            default:
                ActorResultsActivity resultsActivity = (ActorResultsActivity) hostCast;
                StreamHelpers.checkParameterNotNull(manager, "$manager");
                StreamHelpers.checkParameterNotNull(actor, "$actor");
                StreamHelpers.checkParameterNotNull(resultsActivity, "this$0");
                // Index 0 removes the actor when it was a favorite or adds it with its photo, and
                // logs either way; 1 shares.
                switch (which) {
                    case 0:
                        String actorNm = actor.name;
                        if (isFavorite) {
                            manager.removeFavorite(actorNm);
                            RemoteLogger logger = resultsActivity.logger;
                            // throwUninitialized is expected to throw; the following throw null
                            // only runs if it returns.
                            if (logger == null) { StreamHelpers.throwUninitialized("logger"); throw null; }
                            logger.log("INFO", "ActorResults", "Removed from favorites: ".concat(actorNm), null);
                        } else {
                            manager.addFavorite(actorNm, actor.photo);
                            RemoteLogger logger = resultsActivity.logger;
                            if (logger == null) { StreamHelpers.throwUninitialized("logger"); throw null;}
                            logger.log("INFO", "ActorResults", "Added to favorites: ".concat(actorNm), null);
                        }
                        break;
                    case 1:
                        ShareUi.shareActor(resultsActivity, actor);
                        break;
                }
                // Runs after every index, including ones that do nothing, so any click resets the
                // results screen's scrolledToTop flag.
                resultsActivity.scrolledToTop = false;
                break;
        }
    }

    /**
     * Constructor for the actor results screen, always kind 2.
     */
    public ActorDialogClickListener(boolean isFavorite, ActorFavoritesManager manager, ActorResult actor, ActorResultsActivity activity) {
        this.kind = 2; this.favorite = isFavorite; this.manager = manager; this.actor = actor; this.host = activity;
    }
}
