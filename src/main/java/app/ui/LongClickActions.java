package app.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvevel.cerystreamv2.ActorFavoritesActivity;
import com.ixvevel.cerystreamv2.HostersActivity;

/**
 * Mode 0 requires an ActorFavoritesActivity, and every other mode a HostersActivity, or the cast
 * throws. Both branches return true, so the long press is consumed.
 */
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
                ActorFavoritesActivity actorFavoritesActivity = (ActorFavoritesActivity) this.activity;
                int i = ActorFavoritesActivity.INITIAL_PAGE_INDEX;
                t1.f_2.F(actorFavoritesActivity, "this$0");
                f.g_2 builder = new f.g_2(actorFavoritesActivity).setTitle("Vider tous les favoris");
                builder.a.f = "Voulez-vous vraiment supprimer tous les acteurs favoris ?";
                // Only the "Oui" handler acts. Showing the dialog removes nothing by itself.
                builder.c("Oui", new DialogClickHandler(0, actorFavoritesActivity));
                // A null listener means "Non" runs no code of its own.
                builder.b("Non", null);
                builder.d();
                return true;
            default:
                HostersActivity hostersActivity = (HostersActivity) this.activity;
                t1.f_2.F(hostersActivity, "this$0");
                HostersActivity.showStatusDialog(hostersActivity);
                return true;
        }
    }
}
