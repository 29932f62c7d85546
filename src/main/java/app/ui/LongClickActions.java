/*
 * Handles long presses for two activities, chosen by mode. Mode 0, on ActorFavoritesActivity, asks
 * for confirmation before clearing every favourite actor. Any other mode opens HostersActivity's
 * status dialog.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvevel.cerystreamv2.ActorFavoritesActivity;
import com.ixvevel.cerystreamv2.HostersActivity;
import app.dialog.AlertDialogBuilder;

public final class LongClickActions implements View.OnLongClickListener {

    public final int mode;
    public final AppCompatActivity activity;

    public LongClickActions(AppCompatActivity appCompatActivity, int i) {
        this.mode = i;
        this.activity = appCompatActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.mode) {
            case 0:
                // Mode 0 needs an ActorFavoritesActivity; any other activity type fails this cast.
                ActorFavoritesActivity actorFavoritesActivity = (ActorFavoritesActivity) this.activity;
                app.shared.StreamHelpers.checkParameterNotNull(actorFavoritesActivity, "this$0");
                AlertDialogBuilder builder = new AlertDialogBuilder(actorFavoritesActivity).setTitle("Vider tous les favoris");
                builder.params.message = "Voulez-vous vraiment supprimer tous les acteurs favoris ?";
                // The clearing itself is left to DialogClickHandler in mode 0.
                builder.setPositiveButton("Oui", new DialogClickHandler(0, actorFavoritesActivity));
                // With a null listener, No just closes the dialog and leaves the favourites as
                // they are.
                builder.setNegativeButton("Non", null);
                builder.show();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            default:
                HostersActivity hostersActivity = (HostersActivity) this.activity;
                app.shared.StreamHelpers.checkParameterNotNull(hostersActivity, "this$0");
                HostersActivity.showStatusDialog(hostersActivity);
                return true;
        }
    }
}
