/*
 * Runs the special keys of the on-screen keyboard. Each instance is bound to one key kind and one
 * VirtualKeyboardView, and invoke always delegates to perform, which switches on that kind. Cancel
 * and done reach the hosting search activity through the keyboard's listener, which is cast to
 * KeyboardCallbacks; the listener's own kind picks which of six activity classes the host is cast
 * to. Done trims the typed text, shows a non-cancelable progress dialog, acquires keep-awake and
 * starts the search for that screen type. The dialog is handed to a SearchResultCallback together
 * with the query.
 */
package app.ui;

import android.content.Context;
import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvevel.cerystreamv2.ActorSearchActivity;
import com.ixvevel.cerystreamv2.MangaSearchActivity;
import com.ixvevel.cerystreamv2.SagaSearchActivity;
import com.ixvevel.cerystreamv2.SearchActivity;
import com.ixvevel.cerystreamv2.SeriesSearchActivity;
import com.ixvevel.cerystreamv2.TorrentSearchActivity;
import com.ixvevel.cerystreamv2.VirtualKeyboardView;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;

public final class KeyboardActionHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    /**
     * Chooses the action in perform: 0 cancel, 1 shift, 2 caps lock, 3 period, 4 accent, 5 done, 6
     * space, 7 backspace, 8 cursor left. Any other value, negatives included, moves the cursor
     * right.
     */
    public final int kind;
    /**
     * Every branch of perform dereferences this view, so a null keyboard fails with a
     * NullPointerException on the first key press.
     */
    public final VirtualKeyboardView keyboard;

    public KeyboardActionHandler(VirtualKeyboardView virtualKeyboardView, int i2) {
        // super(0) declares zero arguments, which matches Function0.
        super(0);
        this.kind = i2;
        this.keyboard = virtualKeyboardView;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // All ten branches, default included, call perform and return Unit. The action taken
        // therefore depends only on the switch inside perform.
        switch (this.kind) {
            case 0:
                perform();
                return unit;
            case 1:
                perform();
                return unit;
            case 2:
                perform();
                return unit;
            case 3:
                perform();
                return unit;
            case 4:
                perform();
                return unit;
            case 5:
                perform();
                return unit;
            case 6:
                perform();
                return unit;
            case 7:
                perform();
                return unit;
            case 8:
                perform();
                return unit;
            default:
                perform();
                return unit;
        }
    }

    public final void perform() {
        int kind = this.kind;
        VirtualKeyboardView virtualKeyboardView = this.keyboard;
        switch (kind) {
            case 0: {
                // Cancel: log and close the hosting search screen
                KeyboardListener listener = virtualKeyboardView.listener;
                // With no listener attached, cancel does nothing: nothing is logged and no
                // activity is finished.
                if (listener != null) {
                    // A listener that is not a KeyboardCallbacks fails this cast with a
                    // ClassCastException.
                    KeyboardCallbacks searchListener = (KeyboardCallbacks) listener;
                    int listenerKind = searchListener.kind;
                    AppCompatActivity host = searchListener.activity;
                    // The listener kind maps to the host type: 0 actor, 1 manga, 2 saga, 3 general
                    // search, 4 series, and anything else torrents. The host cast throws if the
                    // activity does not match that kind.
                    switch (listenerKind) {
                        case 0: {
                            ActorSearchActivity actorSearchActivity = (ActorSearchActivity) host;
                            RemoteLogger remoteLogger = actorSearchActivity.logger;
                            if (remoteLogger == null) {
                                // The host's logger must be set before the key is pressed;
                                // otherwise the action ends here, before the log entry and before
                                // finish.
                                app.shared.StreamHelpers.throwUninitialized("logger");
                                throw null;
                            }
                            remoteLogger.log("INFO", "ActorSearch", "Virtual keyboard cancelled", null);
                            actorSearchActivity.finish();
                            break;
                        }
                        case 1: {
                            MangaSearchActivity mangaSearchActivity = (MangaSearchActivity) host;
                            RemoteLogger remoteLogger = mangaSearchActivity.logger;
                            if (remoteLogger == null) {
                                app.shared.StreamHelpers.throwUninitialized("logger");
                                throw null;
                            }
                            remoteLogger.log("INFO", "MangaSearch", "Virtual keyboard cancelled", null);
                            mangaSearchActivity.finish();
                            break;
                        }
                        case 2: {
                            SagaSearchActivity sagaSearchActivity = (SagaSearchActivity) host;
                            RemoteLogger remoteLogger = sagaSearchActivity.logger;
                            if (remoteLogger == null) {
                                app.shared.StreamHelpers.throwUninitialized("logger");
                                throw null;
                            }
                            remoteLogger.log("INFO", "SagaSearch", "Virtual keyboard cancelled", null);
                            sagaSearchActivity.finish();
                            break;
                        }
                        case 3: {
                            SearchActivity searchActivity = (SearchActivity) host;
                            RemoteLogger remoteLogger = searchActivity.logger;
                            if (remoteLogger == null) {
                                app.shared.StreamHelpers.throwUninitialized("logger");
                                throw null;
                            }
                            remoteLogger.log("INFO", "Search", "Virtual keyboard cancelled", null);
                            searchActivity.finish();
                            break;
                        }
                        case 4: {
                            SeriesSearchActivity seriesSearchActivity = (SeriesSearchActivity) host;
                            RemoteLogger remoteLogger = seriesSearchActivity.logger;
                            if (remoteLogger == null) {
                                app.shared.StreamHelpers.throwUninitialized("logger");
                                throw null;
                            }
                            remoteLogger.log("INFO", "SeriesSearch", "Virtual keyboard cancelled", null);
                            seriesSearchActivity.finish();
                            break;
                        }
                        default: {
                            TorrentSearchActivity torrentSearchActivity = (TorrentSearchActivity) host;
                            RemoteLogger remoteLogger = torrentSearchActivity.logger;
                            if (remoteLogger == null) {
                                app.shared.StreamHelpers.throwUninitialized("logger");
                                throw null;
                            }
                            remoteLogger.log("INFO", "Torrents", "Virtual keyboard cancelled", null);
                            torrentSearchActivity.finish();
                            break;
                        }
                    }
                }
                return;
            }
            case 1:
                // XOR with true flips the flag, so false becomes true and true becomes false. Each
                // modifier toggle (kinds 1, 2 and 4) then calls updateModifierLabels.
                virtualKeyboardView.shiftOn ^= true;
                virtualKeyboardView.updateModifierLabels();
                return;
            case 2:
                // Turning caps lock on clears shift
                if (virtualKeyboardView.capsLockOn ^= true) {
                    virtualKeyboardView.shiftOn = false;
                }
                virtualKeyboardView.updateModifierLabels();
                return;
            case 3: {
                // The period is inserted at the cursor position, not appended to the end of the
                // text.
                virtualKeyboardView.insertAtCursor(".");
                return;
            }
            case 4:
                // Unlike caps lock, toggling accentOn does not touch shiftOn.
                virtualKeyboardView.accentOn ^= true;
                virtualKeyboardView.updateModifierLabels();
                return;
            case 5: {
                // Done: start the search of the hosting screen with the typed text
                String raw = virtualKeyboardView.getText().toString();
                app.shared.StreamHelpers.checkNotNullExpression(raw, "toString(...)");
                // The query is the trimmed text. For example "  dune " becomes "dune", while "   "
                // becomes empty.
                String str = app.text.StringUtils.trim(raw).toString();
                // Empty or whitespace-only input makes done do nothing: no toast, no dialog, and
                // the keyboard stays open.
                if (str.length() > 0) {
                    KeyboardListener listener = virtualKeyboardView.listener;
                    if (listener != null) {
                        KeyboardCallbacks searchListener = (KeyboardCallbacks) listener;
                        // The keep-awake instance is read once, before dispatch. Each branch that
                        // shows a dialog calls acquireKeepAwake on it just before attaching a
                        // DialogDismissListener.
                        AppUtils keepAwake = AppUtils.quaternaryInstance;
                        int listenerKind = searchListener.kind;
                        AppCompatActivity host = searchListener.activity;
                        switch (listenerKind) {
                            case 0: {
                                ActorSearchActivity actorSearchActivity = (ActorSearchActivity) host;
                                RemoteLogger remoteLogger = actorSearchActivity.logger;
                                if (remoteLogger == null) {
                                    app.shared.StreamHelpers.throwUninitialized("logger");
                                    throw null;
                                }
                                String doneMessage = "Virtual keyboard done: ".concat(str);
                                // The log records the trimmed text, before the per-screen check
                                // below.
                                remoteLogger.log("INFO", "ActorSearch", doneMessage, null);
                                String query = app.text.StringUtils.trim(str).toString();
                                // This second empty check follows an extra trim and shows a toast
                                // instead of starting the search.
                                if (query.length() == 0) {
                                    AppUtils.showToast(actorSearchActivity, "Saisissez un nom d'acteur");
                                    break;
                                }
                                AlertDialogBuilder builder = new AlertDialogBuilder(actorSearchActivity).setTitle("Recherche en cours");
                                // With query "Tom Hanks" the message is "Recherche d'acteurs pour
                                // « Tom Hanks »…".
                                String message = TextHelpers.concatThree("Recherche d'acteurs pour « ", query, " »…");
                                AlertParams params = builder.params;
                                params.message = message;
                                // Because cancelable is false, the user cannot dismiss the dialog;
                                // it goes to the SearchResultCallback below with the query.
                                params.cancelable = false;
                                Dialog dialog = builder.create();
                                app.shared.StreamHelpers.checkNotNullExpression(dialog, "create(...)");
                                keepAwake.acquireKeepAwake();
                                // The dismiss listener is attached before show, so it is already
                                // in place for any later dismissal.
                                dialog.setOnDismissListener(new DialogDismissListener());
                                dialog.show();
                                RemoteLogger remoteLogger2 = actorSearchActivity.logger;
                                if (remoteLogger2 == null) {
                                    app.shared.StreamHelpers.throwUninitialized("logger");
                                    throw null;
                                }
                                remoteLogger2.log("INFO", "ActorSearch", "Launching actor search for: ".concat(query), null);
                                // The inner callback with kind 0 holds the activity, dialog and
                                // query. The kind 16 callback wraps it together with the query and
                                // is the one handed to the search task.
                                SearchResultCallback callback = new SearchResultCallback(actorSearchActivity, dialog, query, 0);
                                SourceSearchKt.logInfo(actorSearchActivity, "INFO", "SearchActors",
                                        TextHelpers.concatThree("Démarrage recherche acteurs='", query, "' (TMDB)"));
                                SearchResultCallback wrapped = new SearchResultCallback(16, actorSearchActivity, callback, query);
                                // The TMDB task runs with mode 2 on a new plain Thread, so perform
                                // returns at once while the dialog stays on screen.
                                new Thread(new TmdbSearchTask(query, wrapped, 2)).start();
                                break;
                            }
                            case 1: {
                                MangaSearchActivity mangaSearchActivity = (MangaSearchActivity) host;
                                RemoteLogger remoteLogger = mangaSearchActivity.logger;
                                if (remoteLogger == null) {
                                    app.shared.StreamHelpers.throwUninitialized("logger");
                                    throw null;
                                }
                                String doneMessage = "Virtual keyboard done: ".concat(str);
                                remoteLogger.log("INFO", "MangaSearch", doneMessage, null);
                                // Unlike the actor and saga branches, manga search starts without
                                // a second trim or empty check, using str directly.
                                AlertDialogBuilder builder = new AlertDialogBuilder(mangaSearchActivity).setTitle("Recherche en cours");
                                AlertParams params = builder.params;
                                params.message = "Recherche de mangas dans les sources...";
                                params.cancelable = false;
                                Dialog dialog = builder.create();
                                app.shared.StreamHelpers.checkNotNullExpression(dialog, "create(...)");
                                keepAwake.acquireKeepAwake();
                                dialog.setOnDismissListener(new DialogDismissListener());
                                dialog.show();
                                RemoteLogger remoteLogger2 = mangaSearchActivity.logger;
                                if (remoteLogger2 == null) {
                                    app.shared.StreamHelpers.throwUninitialized("logger");
                                    throw null;
                                }
                                remoteLogger2.log("INFO", "MangaSearch", "Launching manga search for: ".concat(str), null);
                                // The manga search goes through searchRequest with a kind 7
                                // callback that carries the dialog and the query.
                                SourceSearchKt.searchRequest(mangaSearchActivity, str, new SearchResultCallback(mangaSearchActivity, dialog, str, 7));
                                break;
                            }
                            case 2: {
                                SagaSearchActivity sagaSearchActivity = (SagaSearchActivity) host;
                                RemoteLogger remoteLogger = sagaSearchActivity.logger;
                                if (remoteLogger == null) {
                                    app.shared.StreamHelpers.throwUninitialized("logger");
                                    throw null;
                                }
                                String doneMessage = "Virtual keyboard done: ".concat(str);
                                remoteLogger.log("INFO", "SagaSearch", doneMessage, null);
                                // Saga search repeats the actor flow: trim again, show a toast if
                                // empty, then a dialog whose message quotes the query.
                                String query = app.text.StringUtils.trim(str).toString();
                                if (query.length() == 0) {
                                    AppUtils.showToast(sagaSearchActivity, "Saisissez un nom de saga");
                                    break;
                                }
                                AlertDialogBuilder builder = new AlertDialogBuilder(sagaSearchActivity).setTitle("Recherche en cours");
                                String message = TextHelpers.concatThree("Recherche de sagas pour « ", query, " »…");
                                AlertParams params = builder.params;
                                params.message = message;
                                params.cancelable = false;
                                Dialog dialog = builder.create();
                                app.shared.StreamHelpers.checkNotNullExpression(dialog, "create(...)");
                                keepAwake.acquireKeepAwake();
                                dialog.setOnDismissListener(new DialogDismissListener());
                                dialog.show();
                                RemoteLogger remoteLogger2 = sagaSearchActivity.logger;
                                if (remoteLogger2 == null) {
                                    app.shared.StreamHelpers.throwUninitialized("logger");
                                    throw null;
                                }
                                remoteLogger2.log("INFO", "SagaSearch", "Launching saga search for: ".concat(query), null);
                                // Here the kind 9 callback goes straight to the task, without the
                                // wrapping callback used for actors.
                                SearchResultCallback callback = new SearchResultCallback(sagaSearchActivity, dialog, query, 9);
                                // The TmdbSearchTask runs in mode 3 on a new thread.
                                new Thread(new TmdbSearchTask(query, callback, 3)).start();
                                break;
                            }
                            case 3: {
                                SearchActivity searchActivity = (SearchActivity) host;
                                RemoteLogger remoteLogger = searchActivity.logger;
                                if (remoteLogger == null) {
                                    app.shared.StreamHelpers.throwUninitialized("logger");
                                    throw null;
                                }
                                String doneMessage = "Virtual keyboard done: ".concat(str);
                                remoteLogger.log("INFO", "Search", doneMessage, null);
                                AlertDialogBuilder builder = new AlertDialogBuilder(searchActivity).setTitle("Recherche en cours");
                                AlertParams params = builder.params;
                                // The general search dialog uses a fixed message that does not
                                // include the query.
                                params.message = "Recherche dans les sources...";
                                params.cancelable = false;
                                Dialog dialog = builder.create();
                                app.shared.StreamHelpers.checkNotNullExpression(dialog, "create(...)");
                                keepAwake.acquireKeepAwake();
                                dialog.setOnDismissListener(new DialogDismissListener());
                                dialog.show();
                                RemoteLogger remoteLogger2 = searchActivity.logger;
                                if (remoteLogger2 == null) {
                                    app.shared.StreamHelpers.throwUninitialized("logger");
                                    throw null;
                                }
                                // The flag comes from the private "cerystreamv2" preferences under
                                // "hoster_realdebrid_premium", default false. Here it only appears
                                // in the log line.
                                remoteLogger2.log("INFO", "Search",
                                        "Launching search with progress dialog for: " + str + " (realDebrid="
                                        + searchActivity.getSharedPreferences("cerystreamv2", Context.MODE_PRIVATE)
                                        .getBoolean("hoster_realdebrid_premium", false) + ")", null);
                                // The general search goes through searchQuery with a kind 10
                                // callback.
                                SourceSearchKt.searchQuery(searchActivity, str, new SearchResultCallback(searchActivity, dialog, str, 10));
                                break;
                            }
                            case 4: {
                                SeriesSearchActivity seriesSearchActivity = (SeriesSearchActivity) host;
                                RemoteLogger remoteLogger = seriesSearchActivity.logger;
                                if (remoteLogger == null) {
                                    app.shared.StreamHelpers.throwUninitialized("logger");
                                    throw null;
                                }
                                String doneMessage = "Virtual keyboard done: ".concat(str);
                                remoteLogger.log("INFO", "SeriesSearch", doneMessage, null);
                                AlertDialogBuilder builder = new AlertDialogBuilder(seriesSearchActivity).setTitle("Recherche en cours");
                                AlertParams params = builder.params;
                                // The series dialog uses a fixed message that does not quote the
                                // query.
                                params.message = "Recherche de séries dans les sources...";
                                params.cancelable = false;
                                Dialog dialog = builder.create();
                                app.shared.StreamHelpers.checkNotNullExpression(dialog, "create(...)");
                                keepAwake.acquireKeepAwake();
                                dialog.setOnDismissListener(new DialogDismissListener());
                                dialog.show();
                                RemoteLogger remoteLogger2 = seriesSearchActivity.logger;
                                if (remoteLogger2 == null) {
                                    app.shared.StreamHelpers.throwUninitialized("logger");
                                    throw null;
                                }
                                remoteLogger2.log("INFO", "SeriesSearch", "Launching series search for: ".concat(str), null);
                                // The series search goes through searchTitle with a kind 12
                                // callback.
                                SourceSearchKt.searchTitle(seriesSearchActivity, str, new SearchResultCallback(seriesSearchActivity, dialog, str, 12));
                                break;
                            }
                            default: {
                                TorrentSearchActivity torrentSearchActivity = (TorrentSearchActivity) host;
                                RemoteLogger remoteLogger = torrentSearchActivity.logger;
                                if (remoteLogger == null) {
                                    app.shared.StreamHelpers.throwUninitialized("logger");
                                    throw null;
                                }
                                String doneMessage = "Virtual keyboard done: ".concat(str);
                                remoteLogger.log("INFO", "Torrents", doneMessage, null);
                                String query = app.text.StringUtils.trim(str).toString();
                                // The torrent branch tests with isNullOrBlank rather than a length
                                // check, so a query made only of whitespace also gets the toast.
                                if (app.text.StringUtils.isNullOrBlank(query)) {
                                    AppUtils.showToast(torrentSearchActivity, "Saisissez un titre");
                                    break;
                                }
                                AlertDialogBuilder builder = new AlertDialogBuilder(torrentSearchActivity).setTitle("Recherche en cours");
                                AlertParams params = builder.params;
                                params.message = "Recherche de torrents…";
                                params.cancelable = false;
                                Dialog dialog = builder.create();
                                app.shared.StreamHelpers.checkNotNullExpression(dialog, "create(...)");
                                keepAwake.acquireKeepAwake();
                                dialog.setOnDismissListener(new DialogDismissListener());
                                dialog.show();
                                RemoteLogger remoteLogger2 = torrentSearchActivity.logger;
                                if (remoteLogger2 == null) {
                                    app.shared.StreamHelpers.throwUninitialized("logger");
                                    throw null;
                                }
                                // The preference flag is read separately for this log line and
                                // again for the logInfo call below.
                                remoteLogger2.log("INFO", "Torrents",
                                        "Launching Torrents search: '" + query + "' (Torrentio+MediaFusion, rd="
                                        + torrentSearchActivity.getSharedPreferences("cerystreamv2", Context.MODE_PRIVATE)
                                        .getBoolean("hoster_realdebrid_premium", false) + ")", null);
                                // The kind 18 callback carries the dialog and the query.
                                SearchResultCallback callback = new SearchResultCallback(torrentSearchActivity, dialog, query, 18);
                                SourceSearchKt.logInfo(torrentSearchActivity, "INFO", "SearchTorrents",
                                        "Torrents query='" + query + "' (MediaFusion+Cinemeta) rd="
                                        + torrentSearchActivity.getSharedPreferences("cerystreamv2", Context.MODE_PRIVATE)
                                        .getBoolean("hoster_realdebrid_premium", false));
                                // No thread is started here: the callback runs at once on the
                                // calling thread, with an empty list as its argument.
                                callback.invoke(kotlin.collections.CollectionsKt.emptyList());
                                break;
                            }
                        }
                    }
                }
                return;
            }
            case 6: {
                // The space is inserted at the cursor, the same way the period key inserts its
                // character.
                virtualKeyboardView.insertAtCursor(" ");
                return;
            }
            case 7: {
                // deleteBackward removes text before the cursor.
                virtualKeyboardView.deleteBackward();
                return;
            }
            case 8: {
                // A step of -1 moves the cursor one position left.
                virtualKeyboardView.moveCursor(-1);
                return;
            }
            default: {
                // Every kind outside 0 to 8 lands here, so an unexpected kind moves the cursor one
                // position right.
                virtualKeyboardView.moveCursor(1);
                return;
            }
        }
    }
}
