package app.ui;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Runs when a shared poster is accepted: it logs the sender and title, shows a toast worded by
 * isActor, then calls onAccepted last.
 */
public final class FavoriteCallback extends g2.i_2 implements f2.a_2 {
    public final AppCompatActivity activity;
    public final SharedPoster poster;
    public final boolean isActor;
    public final f2.a_2 onAccepted;

    public FavoriteCallback(final AppCompatActivity appCompatActivity, final SharedPoster poster, final boolean isActor, final f2.a_2 onAccepted) {
        super(0);
        this.activity = appCompatActivity;
        this.poster = poster;
        this.isActor = isActor;
        this.onAccepted = onAccepted;
    }

    @Override
    public final Object d() {
        final LoggerCompanion companion = AppLogger.companion;
        final AppCompatActivity activity = this.activity;
        final AppLogger logger = companion.get(activity);
        final SharedPoster poster = this.poster;
        logger.log("INFO", "Share", "Partage accepté de " + poster.sender + " : " + poster.media.getTitle(), null);
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(activity, isActor ? "Acteur ajouté aux favoris" : "Ajouté aux favoris", 0).show();
        this.onAccepted.d();
        return t1.h_2.a;
    }
}
