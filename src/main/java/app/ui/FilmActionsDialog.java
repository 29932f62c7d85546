/*
 * Builds and shows a long-press action menu for a film card when invoked as a no-argument
 * function, and returns Unit either way. It goes ahead only if the HolderAction in holder still
 * matches anchorView. It then picks which favorites store applies and whether the item counts as a
 * series, and fills two parallel lists: button labels and the callbacks they run. Each label
 * becomes a button in dialog_film_actions, and each click listener gets the dialog, the action
 * list and that button's index, so labels and actions must be added in the same order.
 */
package app.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.device.DeviceInfo;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;
import androidx.core.content.ContextCompat;

public final class FilmActionsDialog extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final app.runtime.ResultHolder holder;
    public final View anchorView;
    public final RemoteLogger logger;
    public final String title;
    public final AppCompatActivity activity;
    public final String pageUrl;
    public final String posterUrl;
    public final HistoryFilm film;
    public final kotlin.jvm.functions.Function0 onAddFavorite;
    public final kotlin.jvm.functions.Function0 onRemoveFavorite;
    /**
     * seriesFlag only counts when the unforced detail check is false. It then marks the item as a
     * series even if neither the film nor the URL does.
     */
    public final boolean seriesFlag;
    /**
     * Passed only to the showDetails check. The series check always passes false instead.
     */
    public final boolean forceFlag;
    /**
     * May be null, in which case the history entry is left out of the menu.
     */
    public final kotlin.jvm.functions.Function0 onRemoveHistory;

    public FilmActionsDialog(app.runtime.ResultHolder holder, View anchorView, RemoteLogger logger, String title, AppCompatActivity activity, String pageUrl,
            String posterUrl, HistoryFilm film, kotlin.jvm.functions.Function0 onAddFavorite, kotlin.jvm.functions.Function0 onRemoveFavorite, boolean seriesFlag, boolean forceFlag,
            kotlin.jvm.functions.Function0 onRemoveHistory) {
        super(0);
        this.holder = holder;
        this.anchorView = anchorView;
        this.logger = logger;
        this.title = title;
        this.activity = activity;
        this.pageUrl = pageUrl;
        this.posterUrl = posterUrl;
        this.film = film;
        this.onAddFavorite = onAddFavorite;
        this.onRemoveFavorite = onRemoveFavorite;
        this.seriesFlag = seriesFlag;
        this.forceFlag = forceFlag;
        this.onRemoveHistory = onRemoveHistory;
    }

    @Override
    public final Object invoke() {
        HolderAction tracker = (HolderAction) this.holder.value;
        // Only open the menu while the card is still bound to this guard
        if (tracker.matchesTag(this.anchorView)) {
            this.logger.log("INFO", "Favorites", "Menu longue s\u00e9lection (2s): " + this.title, null);
            AppCompatActivity activity = this.activity;
            String title = this.title;
            String pageUrl = this.pageUrl;
            String posterUrl = this.posterUrl;
            RemoteLogger logger = this.logger;
            ArrayList<String> labels = new ArrayList<>();
            ArrayList actions = new ArrayList();
            HistoryFilm film = this.film;
            boolean showDetails = FilmCardBinder.shouldShowDetails(film, pageUrl, this.forceFlag);
            // Because series uses the unforced check, forceFlag can make showDetails and series
            // both true. In that case the favorite lookup uses the detail store, while the status
            // entries follow the series branch below.
            boolean series = !FilmCardBinder.shouldShowDetails(film, pageUrl, false)
                    && (this.seriesFlag || film.isSeriesContent() || AppUtils.isSeriesUrl(pageUrl));
            boolean favorite;
            if (showDetails) {
                MangaFavoritesStore store = MangaFavoritesStore.Companion.getWatchStore(activity);
                // Manga URLs are keyed by mangaKey from title and URL, everything else by the
                // cleaned title. The item counts as a favorite if any stored film's keyOf equals
                // that key, and the scan stops at the first match.
                String key = DeviceInfo.isMangaUrl(pageUrl) ? DeviceInfo.mangaKey(title, pageUrl) : android.support.v4.media.session.FilmMatcher.cleanTitle(title);
                List entries = store.getAll();
                favorite = false;
                Iterator iterator = entries.iterator();
                while (iterator.hasNext()) {
                    if (Objects.equals(MangaFavoritesStore.keyOf((HistoryFilm) iterator.next()), key)) {
                        favorite = true;
                        break;
                    }
                }
            } else if (series) {
                favorite = SeriesFavorites.version.getSettings(activity).contains(title, pageUrl);
            } else {
                favorite = FavoritesStore.Companion.getInstance(activity).isFavorite(title);
            }
            // A favorite with a null onRemoveFavorite gets no favorites entry at all, because the
            // else-if only adds the entry when favorite is false.
            if (favorite && this.onRemoveFavorite != null) {
                labels.add("Retirer des favoris");
                actions.add(this.onRemoveFavorite);
            } else if (!favorite) {
                labels.add("Mettre en favoris");
                actions.add(this.onAddFavorite);
            }
            kotlin.jvm.functions.Function0 onRemoveHistory = this.onRemoveHistory;
            if (onRemoveHistory != null) {
                labels.add("Supprimer de l'historique");
                actions.add(new MenuActionDispatcher(activity, logger, title, onRemoveHistory));
            }
            // Share and Infos are always added, so the menu never has fewer than two action
            // buttons.
            labels.add("Partager");
            actions.add(new MenuActionDispatcher(logger, title, activity, film));
            labels.add("Infos");
            actions.add(new FilmInfoLauncher(logger, title, series, activity, pageUrl, posterUrl));
            if (series) {
                // Strip the "Saison N" suffix to get the series name
                String trimmed = app.text.StringUtils.trim(title).toString();
                kotlin.text.RegexOption ignoreCase = kotlin.text.RegexOption.IGNORE_CASE;
                // Both patterns ignore case, and the text is trimmed after each step. For example
                // "Show - Saison 2 (VF)" loses " - Saison 2 (VF)" in the first pass, and "Show
                // Saison 2" loses " Saison 2" in the second, giving "Show" in both cases.
                String withoutDashSeason = app.text.StringUtils.trim(new app.text.Regex("\\s*[-\u2013\u2014]\\s*Saison\\s+\\d+.*$", ignoreCase)
                        .replace(trimmed, "")).toString();
                String seriesTitle = app.text.StringUtils.trim(new app.text.Regex("\\s+Saison\\s+\\d+.*$", ignoreCase).replace(withoutDashSeason, "")).toString();
                // The status is read and written under the stripped series title, so seasons with
                // the same stripped name share one status. Only states other than the current one
                // are offered: with IN_PROGRESS the menu gets Fini and Non lu.
                WatchState state = AppUtils.getSeriesStatus(activity, seriesTitle);
                WatchState watched = WatchState.WATCHED;
                if (state != watched) {
                    labels.add("Fini");
                    actions.add(new ResultsAction(activity, seriesTitle, watched, logger, "Fini", 1));
                }
                WatchState inProgress = WatchState.IN_PROGRESS;
                if (state != inProgress) {
                    labels.add("En cours");
                    actions.add(new ResultsAction(activity, seriesTitle, inProgress, logger, "En cours", 1));
                }
                WatchState unseen = WatchState.UNSEEN;
                if (state != unseen) {
                    labels.add("Non lu");
                    actions.add(new ResultsAction(activity, seriesTitle, unseen, logger, "Non lu", 1));
                }
            } else if (!showDetails) {
                WatchStatus state = DeviceInfo.getMovieStatus(activity, title, pageUrl);
                if (state != WatchStatus.WATCHED) {
                    StatusDialogAction setter = new StatusDialogAction(activity, title, pageUrl, 0);
                    labels.add("Fini");
                    actions.add(new ResultsAction(setter, logger, "Fini", title, activity, 2));
                }
                if (state != WatchStatus.IN_PROGRESS) {
                    StatusDialogAction setter = new StatusDialogAction(activity, title, pageUrl, 1);
                    labels.add("En cours");
                    actions.add(new ResultsAction(setter, logger, "En cours", title, activity, 2));
                }
                if (state != WatchStatus.UNSEEN) {
                    StatusDialogAction setter = new StatusDialogAction(activity, title, pageUrl, 2);
                    labels.add("Non lu");
                    actions.add(new ResultsAction(setter, logger, "Non lu", title, activity, 2));
                }
            }
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_film_actions, null);
            ((TextView) view.findViewById(R.id.dialogFilmTitle)).setText(title);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialogFilmActions);
            // The 8 dp gap is converted to pixels, e.g. 16 px at density 2.0. It is used as the
            // top margin of every button except the first.
            int spacing = (int) (8 * activity.getResources().getDisplayMetrics().density);
            // The dialog is created before the buttons so each click listener can hold a reference
            // to it. It is shown only after all buttons have been added.
            AlertDialog dialog = new AlertDialogBuilder(activity).setView(view).create();
            int index = 0;
            for (String label : labels) {
                Button button = new Button(activity);
                button.setText(label);
                button.setAllCaps(false);
                button.setTextColor(ContextCompat.getColor(activity, R.color.white));
                button.setTextSize(16.0F);
                button.setBackgroundResource(R.drawable.bg_keyboard_key);
                button.setFocusable(true);
                button.setFocusableInTouchMode(true);
                button.setStateListAnimator(null);
                button.setMinHeight(0);
                button.setMinimumHeight(0);
                button.setMinWidth(0);
                button.setMinimumWidth(0);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each button takes the full width
                // and its natural height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                if (index > 0) {
                    params.topMargin = spacing;
                }
                button.setLayoutParams(params);
                // index links this button to the callback at the same position in actions.
                button.setOnClickListener(new DialogActionClickListener(dialog, actions, index));
                layout.addView(button);
                index++;
            }
            ((Button) view.findViewById(R.id.btnDialogFilmCancel)).setOnClickListener(new DismissClickListener(dialog, 0));
            Window window = dialog.getWindow();
            if (window != null) {
                // Colour 0 is fully transparent, so only the inflated layout's own background is
                // visible.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            dialog.setOnShowListener(new ShowFocusListener(layout, 0));
            dialog.show();
        }
        return kotlin.Unit.INSTANCE;
    }
}
