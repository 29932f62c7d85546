/*
 * Delivers a film list to a GenreFilmsActivity in one of two ways chosen by mode. Mode 0 takes a
 * partial batch: it stores it as the activity's raw list, updates the count and title, then either
 * performs the first sort and display or, once that has happened, refreshes the pagination bar.
 * Any other mode takes the finished catalogue: it closes the loading dialog, warns when the list
 * is empty, and otherwise stores it and either does the first sort or re-sorts in place. The
 * activity's pendingFlag is the shared state recording whether the first display already ran, and
 * both modes do nothing once the activity is finishing.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.GenreFilmsActivity;

import java.util.List;

// Mode 0 : affichage initial et pagination ; autre mode : catalogue complet et tri final.
public final class GenreFilmsUpdateTask implements Runnable {
    public final GenreFilmsActivity activity;
    public final List films;
    public final int mode;

    public GenreFilmsUpdateTask(GenreFilmsActivity activity, List films, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.films = films;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                GenreFilmsActivity genreFilmsActivity = this.activity;
                List list = this.films;
                StreamHelpers.checkParameterNotNull(genreFilmsActivity, "this$0");
                StreamHelpers.checkParameterNotNull(list, "$films");
                // A finishing activity may have torn down its views, so nothing is touched once
                // isFinishing is true.
                if (!genreFilmsActivity.isFinishing()) {
                    GenreFilmsActivity.showLoadingCount(genreFilmsActivity.loadingCount, list.size());
                    genreFilmsActivity.raw = list;
                    genreFilmsActivity.updateTitle(list.size(), false);
                    // First non-empty batch: pendingFlag is set before refreshSort so later
                    // batches take the pagination branch instead of redisplaying; an empty batch
                    // leaves the flag false so a later batch can still trigger the first display.
                    if (!genreFilmsActivity.pendingFlag && !list.isEmpty()) {
                        genreFilmsActivity.pendingFlag = true;
                        genreFilmsActivity.refreshSort();
                        View view = genreFilmsActivity.resultsRecycler;
                        if (view == null) {
                            StreamHelpers.throwUninitialized("resultsRecycler");
                            // If throwUninitialized returns, throw null still ends the branch with
                            // a NullPointerException; the same pattern guards every
                            // late-initialised field below.
                            throw null;
                        }
                        // Deferred through View.post so the task runs on a later turn of the UI
                        // thread, after refreshSort has returned.
                        view.post(new GenreFilmsTask(genreFilmsActivity, 1));
                        RemoteLogger remoteLogger = genreFilmsActivity.logger;
                        if (remoteLogger == null) {
                            StreamHelpers.throwUninitialized("logger");
                            throw null;
                        }
                        remoteLogger.log("INFO", "GenreFilms", TextHelpers.concatIntStrings("Affichage initial: ", list.size(), " jaquette(s) pour ", genreFilmsActivity.genreName), null);
                    } else if (genreFilmsActivity.pendingFlag) {
                        PaginationController paginationController = genreFilmsActivity.pagination;
                        if (paginationController == null) {
                            StreamHelpers.throwUninitialized("pagination");
                            throw null;
                        }
                        int size = list.size();
                        if (size > 0) {
                            int pageSize = paginationController.pageSize;
                            // Ceiling division: 45 films with pageSize 20 gives (45 + 19) / 20 = 3
                            // pages. pageSize must be positive or this divides by zero.
                            int pageCount = ((size + pageSize) - 1) / pageSize;
                            View view2 = paginationController.pageContainer;
                            // 0 is View.VISIBLE: the bar is shown once more than one page exists,
                            // otherwise its current visibility is kept, so this line never hides
                            // it.
                            view2.setVisibility(size > pageSize ? 0 : view2.getVisibility());
                            // pageIndex is zero-based, hence the + 1 for display.
                            String pageText = TextHelpers.finish(TextHelpers.buildIntPair("Page ", paginationController.pageIndex + 1, " / ", pageCount, " · "), size, " jaquette(s)…");
                            paginationController.pageLabel.setText(pageText);
                            // Previous is enabled only past the first page and next only before
                            // the last; with pageIndex 2 of 3 pages, next is disabled.
                            boolean z3 = paginationController.pageIndex > 0;
                            TextView textView3 = paginationController.previousButton;
                            textView3.setEnabled(z3);
                            boolean z4 = paginationController.pageIndex < pageCount - 1;
                            TextView textView4 = paginationController.nextButton;
                            textView4.setEnabled(z4);
                            // Disabled buttons are dimmed to 40% opacity so their state shows
                            // without focusing them.
                            textView3.setAlpha(textView3.isEnabled() ? 1.0f : 0.4f);
                            textView4.setAlpha(textView4.isEnabled() ? 1.0f : 0.4f);
                        }
                    }
                }
                return;
            default:
                GenreFilmsActivity genreFilmsActivity2 = this.activity;
                List list2 = this.films;
                StreamHelpers.checkParameterNotNull(genreFilmsActivity2, "this$0");
                StreamHelpers.checkParameterNotNull(list2, "$films");
                if (!genreFilmsActivity2.isFinishing()) {
                    // The loading dialog is dismissed before the empty check so it closes in both
                    // outcomes.
                    genreFilmsActivity2.dismissLoadingDialog();
                    // An empty catalogue logs a warning, shows a toast and returns before raw or
                    // the title change, leaving whatever a partial batch stored.
                    if (list2.isEmpty()) {
                        RemoteLogger remoteLogger2 = genreFilmsActivity2.logger;
                        if (remoteLogger2 == null) {
                            StreamHelpers.throwUninitialized("logger");
                            throw null;
                        }
                        remoteLogger2.log("WARN", "GenreFilms", TextHelpers.concatTwo("Aucun film pour: ", genreFilmsActivity2.genreName), null);
                        AppUtils.showToast(genreFilmsActivity2, "Aucun film trouvé");
                        return;
                    }
                    genreFilmsActivity2.raw = list2;
                    genreFilmsActivity2.updateTitle(list2.size(), true);
                    // If no partial batch was ever displayed this performs the first sort;
                    // otherwise the sort controller is given the full list and re-applies its
                    // sort.
                    if (!genreFilmsActivity2.pendingFlag) {
                        genreFilmsActivity2.pendingFlag = true;
                        genreFilmsActivity2.refreshSort();
                    } else {
                        RemoteLogger remoteLogger3 = genreFilmsActivity2.logger;
                        if (remoteLogger3 == null) {
                            StreamHelpers.throwUninitialized("logger");
                            throw null;
                        }
                        remoteLogger3.log("INFO", "GenreFilms", TextHelpers.concatIntString("Tri final catalogue: ", list2.size(), " film(s)"), null);
                        SortController sortController = genreFilmsActivity2.sortBarHelper;
                        if (sortController == null) {
                            StreamHelpers.throwUninitialized("sortBarHelper");
                            throw null;
                        }
                        // Read back from raw, which was just set to list2, so the controller sorts
                        // the same list the activity holds.
                        List results = genreFilmsActivity2.raw;
                        StreamHelpers.checkParameterNotNull(results, "results");
                        sortController.items = results;
                        sortController.applySort(false, false);
                    }
                    // Logged on both branches; a missing logger throws only after the UI has
                    // already been updated.
                    RemoteLogger remoteLogger4 = genreFilmsActivity2.logger;
                    if (remoteLogger4 != null) {
                        remoteLogger4.log("INFO", "GenreFilms", "Catalogue complet: " + list2.size() + " films FS pour " + genreFilmsActivity2.genreName + " (clic jaquette → toutes sources)", null);
                        return;
                    } else {
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                }
                return;
        }
    }
}
