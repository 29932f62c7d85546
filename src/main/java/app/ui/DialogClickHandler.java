/*
 * Carries out the confirmed action of a dialog for one of several screens, with kind picking the
 * branch and target cast to the screen object that branch expects. Five branches empty a stored
 * list (actor favorites, the main history, or the manga, series or torrent history file), then log
 * it and refresh the screen, and the history ones also show a toast. The remaining branches open
 * this app's system settings page, only log a cancelled player menu, or reset a season and redraw
 * its episodes. The clicked button index is never read, so the same action runs for any button
 * this listener is attached to.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.cerystreamv2.ActorFavoritesActivity;
import com.ixvevel.cerystreamv2.HistoryActivity;
import com.ixvevel.cerystreamv2.MangaHistoryActivity;
import com.ixvevel.cerystreamv2.PlayerActivity;
import com.ixvevel.cerystreamv2.SeriesEpisodesActivity;
import com.ixvevel.cerystreamv2.SeriesHistoryActivity;
import com.ixvevel.cerystreamv2.TorrentHistoryActivity;

/** Dialog button handler shared by several screens; {@code kind} selects the screen. */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * 0 actor favorites, 1 HistoryActivity, 2 LocationFragment, 3 manga history, 4 player, 5
     * series episodes, 6 series history; any other value runs the torrent history branch.
     */
    public final int kind;

    /**
     * Cast on click to the type the kind expects, so a mismatched pair throws ClassCastException
     * only when the button is pressed.
     */
    public final Object target;

    public DialogClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int i) {
        switch (this.kind) {
            case 0: {
                ActorFavoritesActivity activity = (ActorFavoritesActivity) this.target;
                ActorFavoritesManager favoritesManager = activity.favoritesManager;
                // Drop the favorites file and store an empty list
                synchronized (favoritesManager) {
                    if (favoritesManager.file.exists()) {
                        favoritesManager.file.delete();
                    }
                    favoritesManager.saveFavorites(kotlin.collections.CollectionsKt.emptyList());
                }
                activity.logger.log("INFO", "ActorFavorites", "Cleared all favorites", null);
                // Refresh runs after the store is emptied so the list redraws with no entries.
                activity.refresh();
                return;
            }
            case 1: {
                HistoryActivity activity = (HistoryActivity) this.target;
                // The main history is emptied through the store's save method, while the manga,
                // series and torrent branches write an empty JSON list straight to their own file.
                HistoryStore.companion.getSettingsStore(activity).save(kotlin.collections.CollectionsKt.emptyList());
                RemoteLogger.Companion.getLogger(activity).log("INFO", "History", "Historique vid\u00e9 par l'utilisateur", null);
                activity.refresh();
                AppUtils.showToast(activity, "Historique vid\u00e9");
                return;
            }
            case 2: {
                LocationFragment fragment = (LocationFragment) this.target;
                // Open the system settings page of this app
                fragment.E(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.fromParts("package", fragment.B().getPackageName(), null)));
                return;
            }
            case 3: {
                MangaHistoryActivity activity = (MangaHistoryActivity) this.target;
                HistoryStore store = HistoryStore.companion.getSettingsStore(activity);
                HistoryStore.writeJson(store.mangaHistoryFile, kotlin.collections.CollectionsKt.emptyList());
                RemoteLogger.Companion.getLogger(activity).log("INFO", "MangaHistory", "Historique mangas vid\u00e9 par l'utilisateur", null);
                activity.refresh();
                AppUtils.showToast(activity, "Historique vid\u00e9");
                return;
            }
            case 4: {
                PlayerActivity activity = (PlayerActivity) this.target;
                // Only logs the cancel with the session number; no player state changes.
                String message = TextHelpers.concatIntString("SESSION #", activity.sessionId, " Menu Options annul\u00e9");
                activity.logger.log("INFO", "Player", message, null);
                return;
            }
            case 5: {
                SeriesEpisodesActivity activity = (SeriesEpisodesActivity) this.target;
                // The season is reset first so showEpisodes redraws the list after the reset.
                AppUtils.resetSeason(activity, activity.season, activity.episodes);
                String message = TextHelpers.concatTwo("Saison r\u00e9initialis\u00e9e: ", activity.season.getTitle());
                activity.logger.log("INFO", "SeriesEpisodes", message, null);
                activity.showEpisodes(activity.episodes);
                RecyclerView episodesRecycler = activity.episodesRecycler;
                RecyclerView.Adapter adapter = episodesRecycler.getAdapter();
                // Scrolling to position 0 is only attempted when the adapter exists and has at
                // least one item.
                if (adapter != null && adapter.getItemCount() != 0) {
                    TextHelpers.scrollAndPost(episodesRecycler, 0, episodesRecycler, 0, 2);
                }
                return;
            }
            case 6: {
                SeriesHistoryActivity activity = (SeriesHistoryActivity) this.target;
                HistoryStore store = HistoryStore.companion.getSettingsStore(activity);
                HistoryStore.writeJson(store.seriesHistoryFile, kotlin.collections.CollectionsKt.emptyList());
                RemoteLogger.Companion.getLogger(activity).log("INFO", "SeriesHistory", "Historique s\u00e9ries vid\u00e9 par l'utilisateur", null);
                activity.refresh();
                AppUtils.showToast(activity, "Historique vid\u00e9");
                return;
            }
            default: {
                // Any kind outside 0 to 6 lands here, so target must then be a
                // TorrentHistoryActivity.
                TorrentHistoryActivity activity = (TorrentHistoryActivity) this.target;
                HistoryStore store = HistoryStore.companion.getSettingsStore(activity);
                HistoryStore.writeJson(store.torrentHistoryFile, kotlin.collections.CollectionsKt.emptyList());
                RemoteLogger.Companion.getLogger(activity).log("INFO", "TorrentHistory", "Historique torrents vid\u00e9 par l'utilisateur", null);
                activity.refresh();
                AppUtils.showToast(activity, "Historique vid\u00e9");
                return;
            }
        }
    }
}
