/*
 * Runs one of four deferred actions when invoked as a no-argument function, picked by kind:
 * logging a cancelled hoster load for a film (0) or a source (1), logging and acknowledging a
 * removed share and then running a callback (2), or opening a shared item (any other kind). The
 * three Object fields change meaning with kind and are cast inside runAction, so the caller must
 * pass types that match the kind. Opening an actor share starts two searches whose results a
 * worker thread collects through a latch; other shares open a manga search, a series, a film or a
 * film search.
 */
package app.ui;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.collections.CollectionsKt;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;
import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.runtime.ResultHolder;
import app.shared.StreamHelpers;
import kotlin.Unit;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;

import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

public final class ShareActionTask extends Lambda implements Function0 {
    public final int kind;
    public final Object owner;
    public final Object logger;
    public final Object payload;

    public ShareActionTask(Object owner, Object logger, Object payload, int kind) {
        // The zero passed up declares an arity of zero, matching Function0.
        super(0);
        this.kind = kind;
        this.owner = owner;
        this.logger = logger;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // Every case makes the same call, so invoke always runs runAction and returns Unit; the
        // real branching on kind happens there.
        switch (kind) {
            case 0:
                runAction();
                return unit;
            case 1:
                runAction();
                return unit;
            case 2:
                runAction();
                return unit;
            default:
                runAction();
                return unit;
        }
    }

    // kind 0/1: hoster loading cancelled, 2: share removed, other: open a shared film
    public final void runAction() {
        int kind = this.kind;
        Object payload = this.payload;
        Object loggerRef = logger;
        Object owner = this.owner;

        switch (kind) {
            case 0: {
                    AlertDialog dialog = (AlertDialog) owner;
                    // Kinds 0 and 1 accept a null dialog, and any exception from dismissing it is
                    // swallowed so the cancellation is still logged.
                    if (dialog != null) {
                        try {
                            if (dialog.isShowing()) dialog.dismiss();
                        } catch (Exception ignored) { }
                    }
                    RemoteLogger remote = (RemoteLogger) loggerRef;
                    String message = TextHelpers.concatTwo(
                            "Chargement hébergeurs annulé (BACK) pour ",
                            ((HistoryFilm) payload).getTitle()
                    );
                    AppUtils navigator = RemoteLogger.companion;
                    remote.log("WARN", "FilmNavigation", message, null);
                    // Only the film case also records a debug log entry; kind 1 logs remotely
                    // alone.
                    DebugLog.addLogEntry("FilmNav hosters cancelled BACK");
                    return;
                }
                case 1: {
                    AlertDialog dialog = (AlertDialog) owner;
                    if (dialog != null) {
                        try {
                            if (dialog.isShowing()) dialog.dismiss();
                        } catch (Exception ignored) { }
                    }
                    RemoteLogger remote = (RemoteLogger) loggerRef;
                    String message = TextHelpers.concatTwo(
                            "Hébergeurs annulés (BACK) ",
                            ((HistorySourceEntry) payload).getSource()
                    );
                    AppUtils navigator = RemoteLogger.companion;
                    remote.log("WARN", "FilmNavigation", message, null);
                    return;
                }
                case 2: {
                    AppUtils navigator = RemoteLogger.companion;
                    AppCompatActivity activity = (AppCompatActivity) owner;
                    // Here the logger is looked up for the activity held in owner, because the
                    // logger field carries the SharedPoster in this kind.
                    RemoteLogger remote = navigator.getLogger(activity);
                    SharedPoster share = (SharedPoster) loggerRef;
                    remote.log("INFO", "Share", TextHelpers.buildFour(
                            "Partage supprimé de ", share.fromPseudo,
                            " : ", share.film.getTitle()), null);
                    Toast.makeText(activity, "Partage supprimé", Toast.LENGTH_SHORT).show();
                    ((Function0) payload).invoke();
                    return;
                }
                default: {
                    ((AlertDialog) owner).dismiss();
                    WeakHashMap badgeViews = ShareUi.badgeViews;
                    AppCompatActivity activity = (AppCompatActivity) loggerRef;
                    SharedPoster share = (SharedPoster) payload;
                    HistoryFilm film = share.film;
                    RemoteLogger remote = RemoteLogger.companion.getLogger(activity);
                    // An actor share starts a search by its title across sources instead of
                    // opening the item; every other share is opened directly in the else branch.
                    if (film.isActorShare()) {
                        remote.log("INFO", "Share", TextHelpers.buildFour(
                                "Films acteur partagé de ", share.fromPseudo,
                                " : ", film.getTitle()), null);
                        String title = film.getTitle();
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity)
                                .setTitle("Recherche en cours");
                        String message = TextHelpers.buildThree(
                                "Recherche de « ", title, " » dans toutes les sources…");
                        AlertParams params = builder.params;
                        params.message = message;
                        // Not cancelable, so back presses and outside touches don't close the
                        // dialog while the searches run.
                        params.cancelable = false;
                        AlertDialog dialog = builder.create();
                        StreamHelpers.checkNotNullExpression(dialog, "create(...)");
                        AppUtils.quaternaryInstance.acquireKeepAwake();
                        dialog.setOnDismissListener(new DialogDismissListener());
                        dialog.show();
                        // both searches count down the latch; the worker thread waits for them
                        CountDownLatch latch = new CountDownLatch(2);
                        ResultHolder holder = new ResultHolder();
                        // Both holders start with the same empty list, so the worker reads a list
                        // rather than null for a search whose callback leaves its holder unset.
                        java.util.List empty = CollectionsKt.emptyList();
                        holder.value = empty;
                        ResultHolder holder2 = new ResultHolder();
                        holder2.value = empty;
                        // The film search and the series search each fill their own holder, while
                        // both callbacks share the one latch of count 2.
                        SourceSearchKt.searchByActor(activity, title,
                                new ListResultCallback(holder, latch, 6));
                        SourceSearchKt.searchByActorSeries(activity, title,
                                new ListResultCallback(holder2, latch, 7));
                        // The waiting happens on this new thread, so runAction returns right after
                        // starting the searches; the worker receives the dialog, both holders and
                        // the title.
                        new Thread(new AsyncActionTask(latch, activity, dialog,
                                holder, holder2, title, 4)).start();
                    } else {
                        remote.log("INFO", "Share", TextHelpers.buildFour(
                                "Visionnage partage de ", share.fromPseudo,
                                " : ", film.getTitle()), null);
                        // The checks run in order: manga first, then series, then a film with
                        // stored entries opens directly, and a film with none falls back to a
                        // search. A film flagged as both manga and series therefore goes to the
                        // manga search.
                        if (film.isMangaContent()) {
                            AppUtils.openMangaSearch(activity, film, film.getTitle(), false, remote);
                        } else {
                            if (film.isSeriesContent()) {
                                AppUtils.openSeries(activity, film, film.getTitle(), false, remote);
                            } else if (!film.getEntries().isEmpty()) {
                                StreamHelpers.openFilmDirectly(activity, film, film.getTitle(), false, remote);
                            } else {
                                StreamHelpers.openFilmSearch(activity, film, film.getTitle(), false, remote);
                            }
                        }
                    }
                    return;
                }
        }
    }
}
