/*
 * Loads the favorite actors, displays a sorted copy through a two-handler adapter, and starts one
 * background TmdbSearchTask thread for each favorite whose photo is blank. The generation counter
 * and the scrolledToTop flag persist between refresh calls. Each refresh gets a new number that is
 * passed to its searches, and the list scrolls to the top at most once. openSearch separately
 * launches SearchResultsActivity with a query and a film list.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.collections.CollectionUtils;
import app.cynovan.ActorResult;
import app.shared.StreamHelpers;
import app.text.StringUtils;

import com.ixvevel.cerystreamv2.SearchResultsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Panneau "Mes acteurs favoris" : charge les favoris et complète les photos manquantes.
 */
public final class ActorPanel {

    /**
     * Incremented before each refresh starts its searches, so the first refresh uses 1.
     */
    public int generation;
    /**
     * Set on the first non-empty refresh, even when the scroll itself is skipped.
     */
    public boolean scrolledToTop;
    public boolean initialLoadDone;
    public final AppCompatActivity activity;
    public final RecyclerView recycler;
    public final TextView titleView;
    public final View headerView;
    public final View emptyView;
    public final View loadingView;
    public final View errorView;
    public final RemoteLogger logger;

    public final ActorFavoritesManager favoritesRepo;
    public final MultiTypeAdapter actorAdapter;
    public final ArrayList actors = new ArrayList();

    /**
     * Ouvre l'écran de résultats de recherche avec les films fournis.
     */
    public void openSearch(String names, List films, boolean fromHistory) {
        Intent intent = new Intent(activity, SearchResultsActivity.class);
        intent.putExtra("query", names);
        // The films are copied into a new ArrayList before being stored in the Intent extra.
        intent.putExtra("films", new ArrayList(films));
        if (fromHistory) {
            intent.putExtra("mediaType", "series");
        }
        activity.startActivity(intent);
    }

    public ActorPanel(AppCompatActivity activity,
               View rootView,
               RecyclerView recycler,
               TextView titleView,
               View headerView,
               View emptyView,
               View loadingView,
               View errorView,
               RemoteLogger logger) {
        StreamHelpers.checkParameterNotNull(activity, "activity");
        this.activity = activity;
        this.recycler = recycler;
        this.titleView = titleView;
        this.headerView = headerView;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
        this.errorView = errorView;
        this.logger = logger;

        this.favoritesRepo = ActorFavoritesManager.lock.getCacheManager(activity);

        // Both handlers point back to this panel and differ only by their int argument.
        this.actorAdapter = new MultiTypeAdapter(
            new ActorClickHandler(this, 0),
            new ActorClickHandler(this, 1)
        );
    }

    /** Rafraîchit les acteurs depuis les favoris et lance la récupération des photos manquantes. */
    public void refresh() {
        int request = ++generation;
        List<ActorResult> manager = this.favoritesRepo.loadFavorites();
        actors.clear();
        actors.addAll(manager);
        String concatIntString = TextHelpers.concatIntString("Chargement ", manager.size(), " acteur(s) favori(s)");
        logger.log("INFO", "HomeActorPanel", concatIntString, null);
        // This local list shadows the field: the field keeps load order, while the adapter gets
        // the sorted copy.
        List<ActorResult> actors = CollectionUtils.sortedWith(this.actors, new androidx.recyclerview.widget.ItemComparator(7));
        titleView.setText("Mes acteurs favoris");
        actorAdapter.setItems(actors);
        // Scroll une seule fois au premier affichage
        if (!actors.isEmpty() && !scrolledToTop) {
            scrolledToTop = true;
            RecyclerView recycler = this.recycler;
            StreamHelpers.checkParameterNotNull(recycler, "recycler");
            RecyclerView.Adapter adapter = recycler.getAdapter();
            // Scrolls only if the RecyclerView currently has an adapter with items. A skipped
            // scroll is never retried, because the flag is already set.
            if (adapter != null && adapter.getItemCount() != 0) {
                TextHelpers.scrollAndPost(recycler, 0, recycler, 0, 2);
            }
        }
        // With no favorites, the title switches to its empty variant and no searches run.
        if (manager.isEmpty()) {
            titleView.setText("Mes acteurs favoris — aucun acteur");
            return;
        }
        int idx = 0;
        for (ActorResult actor : manager) {
            // Counts every favorite in load order, skipped ones included, so the index refers to
            // the unsorted list rather than the displayed order.
            int myIndex = idx++;
            // The flag is true when a photo is present, so only actors without a photo reach the
            // search.
            boolean blank = !StringUtils.isBlank(actor.photo);
            if (blank) continue;

            // Recherche de la photo manquante en arrière-plan
            String name = actor.name;
            FavoriteResultCallback callback = new FavoriteResultCallback(
                request, this, name, myIndex, 1);
            StreamHelpers.checkParameterNotNull(name, "query");
            // Each missing photo gets its own thread, so three favorites without photos start
            // three threads per refresh.
            new Thread(new TmdbSearchTask(name, callback, 2)).start();
        }
    }
}
