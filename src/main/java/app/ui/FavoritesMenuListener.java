/*
 * Click handler for the favorites menu. The destination value given at construction decides which
 * favorites screen opens, and the menu activity is the launching context. The menu activity is not
 * finished, so it stays below the opened screen.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.ActorFavoritesActivity;
import com.ixvevel.cerystreamv2.FavoritesActivity;
import com.ixvevel.cerystreamv2.FavoritesMenuActivity;
import com.ixvevel.cerystreamv2.MangaFavoritesActivity;
import com.ixvevel.cerystreamv2.SeriesFavoritesActivity;

public final class FavoritesMenuListener implements android.view.View.OnClickListener {
    /**
     * 0 opens FavoritesActivity, 1 opens SeriesFavoritesActivity and 2 opens
     * MangaFavoritesActivity. Any other value, negatives included, falls through to
     * ActorFavoritesActivity.
     */
    public final int destination;
    public final FavoritesMenuActivity activity;

    public FavoritesMenuListener(FavoritesMenuActivity activity, int i) {
        this.destination = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        int destination = this.destination;
        // The menu activity is itself a Context, so it both builds the explicit intents and starts
        // them.
        Context activity = this.activity;
        switch (destination) {
            case 0:
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                intent = new Intent(activity, FavoritesActivity.class);
                activity.startActivity(intent);
                break;
            case 1:
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                intent = new Intent(activity, SeriesFavoritesActivity.class);
                activity.startActivity(intent);
                break;
            case 2:
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                intent = new Intent(activity, MangaFavoritesActivity.class);
                activity.startActivity(intent);
                break;
            default:
                StreamHelpers.checkParameterNotNull(activity, "this$0");
                intent = new Intent(activity, ActorFavoritesActivity.class);
                activity.startActivity(intent);
                break;
        }
    }
}
