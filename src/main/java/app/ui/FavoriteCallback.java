/*
 * Runs when a shared poster is accepted. It logs an INFO "Share" entry naming the sender's pseudo
 * and the film title, shows a short toast whose wording depends on isActor, and then calls
 * onAccepted.
 */
package app.ui;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public final class FavoriteCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final AppCompatActivity activity;
    public final SharedPoster poster;
    public final boolean isActor;
    /**
     * Called with no arguments once the log entry and the toast are issued; its result is ignored,
     * and invoke itself returns Unit.
     */
    public final kotlin.jvm.functions.Function0 onAccepted;

    public FavoriteCallback(final AppCompatActivity appCompatActivity, final SharedPoster poster, final boolean isActor, final kotlin.jvm.functions.Function0 onAccepted) {
        // Arity 0 matches Function0, since invoke takes no arguments.
        super(0);
        this.activity = appCompatActivity;
        this.poster = poster;
        this.isActor = isActor;
        this.onAccepted = onAccepted;
    }

    @Override
    public final Object invoke() {
        final AppUtils companion = RemoteLogger.companion;
        final AppCompatActivity activity = this.activity;
        final RemoteLogger logger = companion.getLogger(activity);
        final SharedPoster poster = this.poster;
        logger.log("INFO", "Share", "Partage accepté de " + poster.fromPseudo + " : " + poster.film.getTitle(), null);
        Toast.makeText(activity, isActor ? "Acteur ajouté aux favoris" : "Ajouté aux favoris", Toast.LENGTH_SHORT).show();
        this.onAccepted.invoke();
        return kotlin.Unit.INSTANCE;
    }
}
