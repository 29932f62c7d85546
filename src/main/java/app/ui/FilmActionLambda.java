/*
 * Bundles the no-argument click and callback actions of several screens into one Kotlin Function0,
 * chosen by caseId, with target and argument cast to whatever that case expects. invoke always
 * delegates to perform and returns Unit. Most cases forward a SearchResult or HistoryFilm to an
 * adapter's listener. The others throttle a callback, log a cancelled hoster load, remove a cover
 * from one of four history files and reload the screen, post a callback to a main-thread handler,
 * or type a key on an on-screen keyboard. A target or argument of the wrong type for its caseId
 * ends in a ClassCastException.
 */
package app.ui;

import android.os.Handler;
import android.support.v4.media.session.FilmMatcher;
import android.widget.TextView;

import kotlin.Unit;
import app.shared.StreamHelpers;

import kotlin.jvm.functions.Function0;

import app.collections.CollectionUtils;

import com.ixvevel.cerystreamv2.HistoryActivity;
import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;
import com.ixvevel.cerystreamv2.MangaHistoryActivity;
import com.ixvevel.cerystreamv2.SeriesHistoryActivity;
import com.ixvevel.cerystreamv2.TorrentHistoryActivity;
import com.ixvevel.cerystreamv2.VirtualKeyboardView;
import com.ixvevel.cerystreamv2.sources.SearchResult;

import app.device.DeviceInfo;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class FilmActionLambda
extends Lambda
implements Function0 {
    /**
     * Chooses the branch in perform; any value not listed, including anything above 22, runs the
     * keyboard branch.
     */
    public final int caseId;
    /**
     * Object the action works on: an adapter, activity, fragment, logger, keyboard view or
     * LongRef, depending on caseId.
     */
    public final Object target;
    /**
     * Payload for the action, such as the item clicked, a callback to run or the key view pressed.
     */
    public final Object argument;

    public FilmActionLambda(Object target, int caseId, Object argument) {
        super(0);
        this.caseId = caseId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        Unit result = Unit.INSTANCE;
        switch (this.caseId) {
            default: {
                this.perform();
                return result;
            }
        }
    }

    public final void perform() {
        // Companion that hands out the HistoryStore used by the history removal cases 7, 12, 18
        // and 21.
        FilmMatcher store = HistoryStore.companion;
        int caseId = this.caseId;
        Object argument = this.argument;
        Object target = this.target;
        switch (caseId) {
            // Cases 0, 1, 5, 6, 8, 10, 11, 16, 17, 19, 20 and 22 only forward the argument to the
            // MultiTypeAdapter's listener, as a SearchResult or a HistoryFilm; cases 13 to 15 do
            // the same for the other two adapters.
            case 0: {
                ((MultiTypeAdapter) target).listener.invoke((SearchResult) argument);
                return;
            }
            case 1: {
                ((MultiTypeAdapter) target).listener.invoke((HistoryFilm) argument);
                return;
            }
            case 2: {
                // Throttle example: with the last accepted click at 1000 ms, a click at 1500 is
                // dropped (500 < 700) and the stored time stays 1000; a click at 1800 passes (800
                // ≥ 700), runs the callback and becomes the new reference.
                long currentTimeMillis = System.currentTimeMillis();
                Ref.LongRef throttle = (Ref.LongRef) target;
                // ignore clicks that follow the previous one within 700 ms
                if (currentTimeMillis - throttle.element >= 700L) {
                    // The stored time changes only when a click is accepted, so dropped clicks do
                    // not extend the wait.
                    throttle.element = currentTimeMillis;
                    ((Function0) argument).invoke();
                }
                return;
            }
            case 3: {
                // Records the user backing out while hosters are still loading for the film, both
                // in the remote logger and in the local debug log.
                RemoteLogger remoteLogger = (RemoteLogger) target;
                remoteLogger.log("INFO", "FilmNavigation", "BACK/annulation pendant chargement h\u00e9bergeurs", null);
                DebugLog.addLogEntry("FilmNav cancel hosters " + ((HistoryFilm) argument).getTitle());
                return;
            }
            case 4: {
                RemoteLogger remoteLogger = (RemoteLogger) target;
                // Same two logs as case 3, but for a single hoster source, identified by its
                // source string.
                HistorySourceEntry historySourceEntry = (HistorySourceEntry) argument;
                String message = TextHelpers.concatTwo("BACK/annulation h\u00e9bergeurs ", historySourceEntry.getSource());
                remoteLogger.log("INFO", "FilmNavigation", message, null);
                DebugLog.addLogEntry("FilmNav cancel hoster " + historySourceEntry.getSource());
                return;
            }
            case 5: {
                ((MultiTypeAdapter) target).listener.invoke((HistoryFilm) argument);
                return;
            }
            case 6: {
                ((MultiTypeAdapter) target).listener.invoke((HistoryFilm) argument);
                return;
            }
            case 7: {
                HistoryActivity activity = (HistoryActivity) target;
                // Film history removal reads the history file with the flag set to true and
                // normalises it. It copies the result into a mutable list, then drops every entry
                // matching the cleaned title.
                HistoryStore repository = store.getSettingsStore(activity);
                HistoryFilm film = (HistoryFilm) argument;
                StreamHelpers.checkParameterNotNull(film, "film");
                ArrayList list = CollectionUtils.toMutableList(DeviceInfo.normalizeList(repository.readJson(repository.historyFile, true)));
                String key = FilmMatcher.cleanTitle(film.getTitle());
                // The size before removal tells whether anything matched; the list is saved and
                // the removal logged only if at least one entry went, so a miss writes nothing.
                int size = list.size();
                CollectionUtils.removeAll(list, new HistoryFilmFilter(key, 0));
                if (list.size() != size) {
                    repository.save(list);
                    RemoteLogger.Companion.getLogger(activity).log("INFO", "History", TextHelpers.concatTwo("Jaquette retir\u00e9e: ", film.getTitle()), null);
                }
                // The screen is reloaded even when nothing was removed.
                activity.loadHistory();
                return;
            }
            case 8: {
                ((MultiTypeAdapter) target).listener.invoke((SearchResult) argument);
                return;
            }
            case 9: {
                // Wraps the callback in a CallbackInvoker and hands it to the fragment's main
                // handler, so it runs later on that handler's thread rather than inside this call.
                Handler handler = ((LocationFragment) target).mainHandler;
                Function0 action = (Function0) argument;
                handler.post(new CallbackInvoker(action, 0));
                return;
            }
            case 10: {
                ((MultiTypeAdapter) target).listener.invoke((HistoryFilm) argument);
                return;
            }
            case 11: {
                ((MultiTypeAdapter) target).listener.invoke((HistoryFilm) argument);
                return;
            }
            case 12: {
                MangaHistoryActivity activity = (MangaHistoryActivity) target;
                HistoryStore repository = store.getSettingsStore(activity);
                HistoryFilm film = (HistoryFilm) argument;
                StreamHelpers.checkParameterNotNull(film, "manga");
                // Manga history works unlike case 7: the file is read with the flag false, without
                // normalising, and the key comes from HistoryStore.keyOf. ResultHandler2, given
                // the store, mode 5 and that key, decides which entries match.
                File historyFile = repository.mangaHistoryFile;
                ArrayList list = CollectionUtils.toMutableList(repository.readJson(historyFile, false));
                String key = HistoryStore.keyOf(film);
                int size = list.size();
                CollectionUtils.removeAll(list, new ResultHandler2(repository, 5, key));
                if (list.size() != size) {
                    // Writes straight to the manga file through HistoryStore.writeJson, not
                    // through the store's save used for films.
                    HistoryStore.writeJson(historyFile, list);
                    RemoteLogger.Companion.getLogger(activity).log("INFO", "MangaHistory", TextHelpers.concatTwo("Jaquette retir\u00e9e: ", film.getTitle()), null);
                }
                activity.loadHistory();
                return;
            }
            case 13: {
                ((MixedResultsAdapter) target).onItemClick.invoke((HistoryFilm) argument);
                return;
            }
            case 14: {
                ((ResultsAdapter) target).listener.invoke((HistoryFilm) argument);
                return;
            }
            case 15: {
                ((ResultsAdapter) target).listener.invoke((SearchResult) argument);
                return;
            }
            case 16: {
                ((MultiTypeAdapter) target).listener.invoke((HistoryFilm) argument);
                return;
            }
            case 17: {
                ((MultiTypeAdapter) target).listener.invoke((HistoryFilm) argument);
                return;
            }
            case 18: {
                SeriesHistoryActivity activity = (SeriesHistoryActivity) target;
                HistoryStore repository = store.getSettingsStore(activity);
                HistoryFilm film = (HistoryFilm) argument;
                StreamHelpers.checkParameterNotNull(film, "series");
                // Series keys combine the title with the URL of the first entry. When firstOrNull
                // yields null or that entry's URL is null, an empty URL is used instead.
                File historyFile = repository.seriesHistoryFile;
                ArrayList list = CollectionUtils.toMutableList(repository.readJson(historyFile, false));
                AppUtils companion = AppUtils.tertiaryInstance;
                String title = film.getTitle();
                HistorySourceEntry entry = (HistorySourceEntry) CollectionUtils.firstOrNull(film.getEntries());
                String url;
                if (entry == null || (url = entry.getUrl()) == null) {
                    url = "";
                }
                String key = companion.normalizeTitle(title, url);
                int size = list.size();
                // The filter gets the title-plus-URL key with mode 1, whereas films (mode 0) and
                // torrents (mode 2) pass a cleaned title.
                CollectionUtils.removeAll(list, new HistoryFilmFilter(key, 1));
                if (list.size() != size) {
                    HistoryStore.writeJson(historyFile, list);
                    RemoteLogger.Companion.getLogger(activity).log("INFO", "SeriesHistory", TextHelpers.concatTwo("Jaquette retir\u00e9e: ", film.getTitle()), null);
                }
                activity.loadHistory();
                return;
            }
            case 19: {
                ((MultiTypeAdapter) target).listener.invoke((SearchResult) argument);
                return;
            }
            case 20: {
                ((MultiTypeAdapter) target).listener.invoke((HistoryFilm) argument);
                return;
            }
            case 21: {
                TorrentHistoryActivity activity = (TorrentHistoryActivity) target;
                HistoryStore repository = store.getSettingsStore(activity);
                HistoryFilm film = (HistoryFilm) argument;
                StreamHelpers.checkParameterNotNull(film, "torrent");
                // Torrent history uses the film-style cleaned title key, but reads without
                // normalising, writes with writeJson and ends with refresh instead of loadHistory.
                File historyFile = repository.torrentHistoryFile;
                ArrayList list = CollectionUtils.toMutableList(repository.readJson(historyFile, false));
                String key = FilmMatcher.cleanTitle(film.getTitle());
                int size = list.size();
                CollectionUtils.removeAll(list, new HistoryFilmFilter(key, 2));
                if (list.size() != size) {
                    HistoryStore.writeJson(historyFile, list);
                    RemoteLogger.Companion.getLogger(activity).log("INFO", "TorrentHistory", TextHelpers.concatTwo("Jaquette retir\u00e9e: ", film.getTitle()), null);
                }
                activity.refresh();
                return;
            }
            case 22: {
                ((MultiTypeAdapter) target).listener.invoke((SearchResult) argument);
                return;
            }
            default: {
                // Keyboard branch: takes the label of the pressed key view and applies shift, caps
                // lock and accent modes before inserting it.
                VirtualKeyboardView keyboard = (VirtualKeyboardView) target;
                String text = ((TextView) argument).getText().toString();
                // Either shift or caps lock gives an uppercase letter; only shift is cleared
                // afterwards.
                boolean upperCase = keyboard.shiftOn || keyboard.capsLockOn;
                // Modifiers act only on a single letter. Longer labels and non-letters such as
                // digits or punctuation are inserted unchanged and leave shift set.
                if (text.length() == 1 && Character.isLetter(text.charAt(0))) {
                    if (upperCase) {
                        text = text.toUpperCase(Locale.ROOT);
                        StreamHelpers.checkNotNullExpression(text, "toUpperCase(...)");
                    }
                    if (keyboard.accentOn) {
                        // The lowercase form picks the accent, and comparing the text with its
                        // uppercase form keeps the case. An uppercase E equals itself uppercased
                        // and gets the uppercase accented form, while e gets the lowercase one.
                        String lower = text.toLowerCase(Locale.ROOT);
                        StreamHelpers.checkNotNullExpression(lower, "toLowerCase(...)");
                        String upper;
                        // A one-character string hashes to its character code, so a is 97 and u is
                        // 117. Each case rechecks with equals, and letters other than a, c, e, i,
                        // o and u keep their text.
                        switch (lower.hashCode()) {
                            case 117: {
                                if (!lower.equals("u")) break;
                                upper = text.toUpperCase(Locale.ROOT);
                                StreamHelpers.checkNotNullExpression(upper, "toUpperCase(...)");
                                text = StreamHelpers.equalsNullSafe(text, upper) ? "\u00d9" : "\u00f9";
                                break;
                            }
                            case 111: {
                                if (!lower.equals("o")) break;
                                upper = text.toUpperCase(Locale.ROOT);
                                StreamHelpers.checkNotNullExpression(upper, "toUpperCase(...)");
                                text = StreamHelpers.equalsNullSafe(text, upper) ? "\u00d4" : "\u00f4";
                                break;
                            }
                            case 105: {
                                if (!lower.equals("i")) break;
                                upper = text.toUpperCase(Locale.ROOT);
                                StreamHelpers.checkNotNullExpression(upper, "toUpperCase(...)");
                                text = StreamHelpers.equalsNullSafe(text, upper) ? "\u00cf" : "\u00ef";
                                break;
                            }
                            case 101: {
                                if (!lower.equals("e")) break;
                                upper = text.toUpperCase(Locale.ROOT);
                                StreamHelpers.checkNotNullExpression(upper, "toUpperCase(...)");
                                text = StreamHelpers.equalsNullSafe(text, upper) ? "\u00c9" : "\u00e9";
                                break;
                            }
                            case 99: {
                                if (!lower.equals("c")) break;
                                upper = text.toUpperCase(Locale.ROOT);
                                StreamHelpers.checkNotNullExpression(upper, "toUpperCase(...)");
                                text = StreamHelpers.equalsNullSafe(text, upper) ? "\u00c7" : "\u00e7";
                                break;
                            }
                            case 97: {
                                if (!lower.equals("a")) break;
                                upper = text.toUpperCase(Locale.ROOT);
                                StreamHelpers.checkNotNullExpression(upper, "toUpperCase(...)");
                                text = StreamHelpers.equalsNullSafe(text, upper) ? "\u00c0" : "\u00e0";
                            }
                        }
                    }
                    // shift applies to a single letter only
                    if (keyboard.shiftOn) {
                        keyboard.shiftOn = false;
                        keyboard.updateModifierLabels();
                    }
                }
                // Insertion happens for every key, with or without modifiers applied.
                keyboard.insertAtCursor(text);
                return;
            }
        }
    }
}
