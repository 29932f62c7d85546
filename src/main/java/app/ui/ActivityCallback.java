/*
 * Routes the two-argument callbacks of many screens through one class, where the integer kind
 * fixed at construction decides how the untyped arguments are cast and which screen target is cast
 * to. invoke sorts kinds into five groups: menu item activation, logging, focus changes, a sorted
 * genre list and a chosen hoster. The first three groups go on to onItemActivated, logMessage and
 * onFocusChanged, which switch on kind again to pick the screen and action. Most menu kinds
 * compare the activated label against fixed text and start the matching activity, while the hoster
 * path checks Real-Debrid rules and builds the player intent. Each instance must be built with a
 * target whose type matches its kind, or the casts fail at call time.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import app.cynovan.LiveTvChannel;

import com.ixvevel.cerystreamv2.ActorSearchActivity;
import com.ixvevel.cerystreamv2.ActorsActivity;
import com.ixvevel.cerystreamv2.BoxOfficeActivity;
import com.ixvevel.cerystreamv2.CeryStreamSiteActivity;
import com.ixvevel.cerystreamv2.DownloadsBrowserActivity;
import com.ixvevel.cerystreamv2.FavoritesMenuActivity;
import com.ixvevel.cerystreamv2.FilmsActivity;
import com.ixvevel.cerystreamv2.GenreFilmsActivity;
import com.ixvevel.cerystreamv2.GenresActivity;
import com.ixvevel.cerystreamv2.HistoryActivity;
import com.ixvevel.cerystreamv2.HostersActivity;
import com.ixvevel.cerystreamv2.LastAddedActivity;
import com.ixvevel.cerystreamv2.MainActivity;
import com.ixvevel.cerystreamv2.MangaHistoryActivity;
import com.ixvevel.cerystreamv2.MangaSearchActivity;
import com.ixvevel.cerystreamv2.MangasActivity;
import com.ixvevel.cerystreamv2.PlayerActivity;
import com.ixvevel.cerystreamv2.SagaFilmsActivity;
import com.ixvevel.cerystreamv2.SagaSearchActivity;
import com.ixvevel.cerystreamv2.SagasActivity;
import com.ixvevel.cerystreamv2.SearchActivity;
import com.ixvevel.cerystreamv2.SeriesActivity;
import com.ixvevel.cerystreamv2.SeriesHistoryActivity;
import com.ixvevel.cerystreamv2.SeriesLastAddedActivity;
import com.ixvevel.cerystreamv2.SeriesSearchActivity;
import com.ixvevel.cerystreamv2.SettingsActivity;
import com.ixvevel.cerystreamv2.StreamingActivity;
import com.ixvevel.cerystreamv2.TorrentHistoryActivity;
import com.ixvevel.cerystreamv2.TorrentSearchActivity;
import com.ixvevel.cerystreamv2.TorrentsActivity;
import com.ixvevel.cerystreamv2.TvChannelsActivity;
import com.ixvevel.cerystreamv2.TvOkActivity;
import com.ixvevel.cerystreamv2.YoutubeActivity;
import com.ixvevel.cerystreamv2.sources.HosterResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

import gate.CountryGate;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Two-argument callback shared by several screens; {@code kind} selects which screen
 * {@code target} is and what the callback does.
 */
public final class ActivityCallback extends Lambda implements Function2 {
    /**
     * Selects the behaviour: 0, 3, 8, 9, 10, 11, 14, 15 and 16 are menu activations, 1, 6, 12 and
     * 13 are logging, 2 and 7 are focus handling, 4 is genre sorting, 5 is hoster selection, and
     * any other value takes the logging default.
     */
    public final int kind;
    /**
     * Screen, view, fragment or forwarding callback the kind acts on; it is cast without checks,
     * so it has to match the kind.
     */
    public final Object target;

    /**
     * Both fields are final, so one instance keeps a single behaviour and target for its whole
     * life.
     */
    public ActivityCallback(int kind, Object target) {
        // Declares an arity of two for Kotlin's Lambda base, which matches the Function2 contract
        // this class implements.
        super(2);
        this.kind = kind;
        this.target = target;
    }

    /**
     * The argument types depend on kind: a label and a position, a level and a message, a view and
     * a focus flag, a list and a flag, or a hoster and a trigger name; every branch returns Unit.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
            case 3:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
            case 16: {
                String item = (String) obj;
                // The position arrives as a Number, so intValue unwraps any boxed numeric type
                // before it is passed on.
                onItemActivated(((Number) obj2).intValue(), item);
                return unit;
            }
            case 1:
            case 6:
            case 12:
            case 13:
                // The first argument is the log level and the second the message text.
                logMessage((String) obj, (String) obj2);
                return unit;
            case 2:
            case 7:
                // Unboxing the Boolean here throws if a null flag is passed.
                onFocusChanged((View) obj, (Boolean) obj2);
                return unit;
            case 4: {
                List sorted = (List) obj;
                boolean booleanValue = (Boolean) obj2;
                GenreFilmsActivity genreFilmsActivity = (GenreFilmsActivity) this.target;
                PaginationController paginationController = genreFilmsActivity.pagination;
                // The pagination controller gets every result and the flag, even when the count
                // has not changed.
                paginationController.setItems(sorted, booleanValue);
                // pendingCount keeps the last count that was logged, so the message appears only
                // when the size changes; a list of 20, another of 20, then one of 18 gives two log
                // lines.
                if (sorted.size() != genreFilmsActivity.pendingCount) {
                    genreFilmsActivity.pendingCount = sorted.size();
                    genreFilmsActivity.logger.log("INFO", "GenreFilms", "Grille triée: " + sorted.size() + " film(s)", null);
                }
                return unit;
            }
            case 5: {
                HosterResult hosterResult = (HosterResult) obj;
                String trigger = (String) obj2;
                HostersActivity hostersActivity = (HostersActivity) this.target;
                // The final true makes the prefix test ignore case, so "MAGNET:?xt=" counts as a
                // magnet as well.
                boolean isMagnet = StringsKt.startsWith(hosterResult.getUrl(), "magnet:", true);
                // The premium flag is read from the private "cerystreamv2" preferences and
                // defaults to false when it was never stored.
                boolean hasRealDebrid = hostersActivity.getSharedPreferences("cerystreamv2", Context.MODE_PRIVATE)
                        .getBoolean("hoster_realdebrid_premium", false);
                // Reads the same preference a second time; the result goes into the log line as
                // tokenLen and is not used anywhere else.
                int tokenLength = (hostersActivity.getSharedPreferences("cerystreamv2", Context.MODE_PRIVATE)
                        .getBoolean("hoster_realdebrid_premium", false)
                        ? "REAL_DEBRID_API_TOKEN" : "").length();
                // Writes one line with every attribute of the selection before any decision is
                // made, so a blocked choice is logged just like a launched one; quality and URL
                // first pass through Q2 with the limits 60 and 160.
                hostersActivity.logger.log("INFO", "Hosters", "SELECT trigger=" + trigger + " source=" + hosterResult.getSource() + " torrent=" + hostersActivity.isTorrent() + " magnet=" + isMagnet + " rd=" + hasRealDebrid + " tokenLen=" + tokenLength + " name=" + hosterResult.getName() + " host=" + hosterResult.getHostname() + " lang=" + hosterResult.getLang() + " quality=" + app.text.StringTruncator.Q2(60, hosterResult.getQuality()) + " url=" + app.text.StringTruncator.Q2(160, hosterResult.getUrl()), null);
                // Torrent mode is checked before the magnet test, so a torrent screen without
                // premium always logs the torrent warning, even for a magnet URL.
                if (hostersActivity.isTorrent() && !hasRealDebrid) {
                    hostersActivity.logger.log("WARN", "Hosters", "Lecture bloquée: Real-Debrid requis pour torrent", null);
                    hostersActivity.showRealDebridRequired(true);
                } else if (isMagnet && !hasRealDebrid) {
                    hostersActivity.logger.log("WARN", "Hosters", "Lecture bloquée: magnet sans Real-Debrid", null);
                    hostersActivity.showRealDebridRequired(true);
                } else {
                    // Building the intent and starting the activity share one try, so any
                    // exception thrown by these steps ends in the error dialog and not in a crash.
                    try {
                        String pageUrl = hostersActivity.pageUrl;
                        // A blank screen page URL, empty or only whitespace, falls back to the
                        // page URL of the hoster itself.
                        String playerPageUrl = StringsKt.isBlank(pageUrl) ? hosterResult.getPageUrl() : pageUrl;
                        Intent intent = new Intent(hostersActivity, PlayerActivity.class);
                        intent.putExtra("extra_url", hosterResult.getUrl());
                        intent.putExtra("extra_title", hostersActivity.movieTitle);
                        intent.putExtra("extra_lang", hosterResult.getLang());
                        intent.putExtra("extra_quality", hosterResult.getQuality());
                        intent.putExtra("extra_hoster_name", hosterResult.getName());
                        intent.putExtra("extra_page_url", playerPageUrl);
                        // A magnet link is marked as torrent even when the screen is not in
                        // torrent mode.
                        intent.putExtra("extra_is_torrent", hostersActivity.isTorrent() || isMagnet);
                        Bundle bundle = new Bundle();
                        // Every launch sends the same fixed desktop browser User-Agent, with the
                        // stream URL itself used as Referer.
                        bundle.putString("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:123.0) Gecko/20100101 Firefox/123.0");
                        bundle.putString("Referer", hosterResult.getUrl());
                        intent.putExtra("extra_headers", bundle);
                        SeasonResult season = hostersActivity.season;
                        // The season extra is only added when a season is set, so the player gets
                        // no key at all for films.
                        if (season != null) {
                            intent.putExtra("extra_season", season);
                        }
                        // The episode list is sent only when there is one and the current index is
                        // not negative; it is copied into a fresh ArrayList before it goes into
                        // the intent.
                        if (!hostersActivity.episodes.isEmpty() && hostersActivity.episodeIndex >= 0) {
                            intent.putExtra("extra_episodes", new ArrayList(hostersActivity.episodes));
                            intent.putExtra("extra_episode_index", hostersActivity.episodeIndex);
                        }
                        // A non-empty hoster list in torrent mode is sent whole as a queue, so the
                        // player gets the other entries along with the chosen one.
                        if (hostersActivity.isTorrent() && !hostersActivity.hosters.isEmpty()) {
                            intent.putExtra("extra_torrent_queue", new ArrayList(hostersActivity.hosters));
                            // Position of the chosen hoster in the queue, first entry if absent
                            Iterator iterator = hostersActivity.hosters.iterator();
                            int queueIndex = -1;
                            int position = 0;
                            while (iterator.hasNext()) {
                                // Compares URLs with Objects.equals, which handles null, and stops
                                // at the first match, so with duplicate URLs the earliest entry
                                // wins.
                                if (Objects.equals(((HosterResult) iterator.next()).getUrl(), hosterResult.getUrl())) {
                                    queueIndex = position;
                                    break;
                                }
                                position++;
                            }
                            // For queue URLs a, b and c and a choice of b the index is 1; a URL
                            // found nowhere leaves -1, which is sent as 0.
                            intent.putExtra("extra_torrent_queue_index", queueIndex >= 0 ? queueIndex : 0);
                        }
                        hostersActivity.logger.log("INFO", "Hosters", "Launch PlayerActivity title=" + hostersActivity.movieTitle, null);
                        hostersActivity.startActivity(intent);
                        hostersActivity.logger.log("INFO", "Hosters", "PlayerActivity lancée OK", null);
                    } catch (Exception e) {
                        // The exception itself is handed to the logger, so the stack trace is kept
                        // along with the message.
                        hostersActivity.logger.log("ERROR", "Hosters", "Échec lancement PlayerActivity: " + e.getMessage(), e);
                        // Flushes the logger before the dialog appears.
                        hostersActivity.logger.flush();
                        AlertDialog.Builder dialog = new AlertDialog.Builder(hostersActivity).setTitle("Lecture impossible");
                        dialog.setMessage("Impossible d'ouvrir le lecteur : " + e.getMessage());
                        // A null listener on the OK button means pressing it only dismisses the
                        // dialog.
                        dialog.setPositiveButton("OK", null);
                        dialog.show();
                    }
                }
                return unit;
            }
            default:
                // Kinds with no case of their own are treated as logging, which ends in the
                // TvOkActivity branch of logMessage.
                logMessage((String) obj, (String) obj2);
                return unit;
        }
    }

    /**
     * Switches on kind again and picks the screen; the label must match the fixed text exactly and
     * is case-sensitive, and only some branches use the position, which otherwise goes only to the
     * log.
     */
    public final void onItemActivated(int position, String item) {
        switch (this.kind) {
            case 0: {
                ActorsActivity actorsActivity = (ActorsActivity) this.target;
                actorsActivity.logger.log("INFO", "Actors", "Item ACTIVATED: item=" + item + ", position=" + position, null);
                // This screen reacts only to "Rechercher"; other labels are just logged.
                if ("Rechercher".equals(item)) {
                    actorsActivity.startActivity(new Intent(actorsActivity, ActorSearchActivity.class));
                }
                return;
            }
            case 3: {
                FilmsActivity filmsActivity = (FilmsActivity) this.target;
                filmsActivity.logger.log("INFO", "Films", "Item ACTIVATED: item=" + item + ", position=" + position, null);
                // Switch on a string matches with equals, so labels outside the seven listed do
                // nothing beyond the log line.
                switch (item) {
                    case "Derniers ajouts":
                        filmsActivity.startActivity(new Intent(filmsActivity, LastAddedActivity.class));
                        break;
                    case "Sagas":
                        filmsActivity.startActivity(new Intent(filmsActivity, SagasActivity.class));
                        break;
                    case "Rechercher":
                        filmsActivity.startActivity(new Intent(filmsActivity, SearchActivity.class));
                        break;
                    case "Acteurs":
                        filmsActivity.startActivity(new Intent(filmsActivity, ActorsActivity.class));
                        break;
                    case "Box Office":
                        filmsActivity.startActivity(new Intent(filmsActivity, BoxOfficeActivity.class));
                        break;
                    case "Historiques":
                        filmsActivity.startActivity(new Intent(filmsActivity, HistoryActivity.class));
                        break;
                    case "Genres":
                        filmsActivity.startActivity(new Intent(filmsActivity, GenresActivity.class));
                        break;
                    default:
                        break;
                }
                return;
            }
            case 8: {
                MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.logger.log("INFO", "Menu", "Item ACTIVATED: item=" + item + ", position=" + position, null);
                // Any label beginning with "Mise à jour " followed by a space takes this branch,
                // matched case-sensitively, whatever text comes after it.
                if (StringsKt.startsWith(item, "Mise à jour ", false)) {
                    mainActivity.logger.log("INFO", "Navigation", "MAJ — téléchargement direct dernière version", null);
                    mainActivity.downloadLatestVersion();
                } else if ("Streaming".equals(item)) {
                    // Streaming and TV go through CountryGate and are never started here directly;
                    // the gate gets the activity, a Country value, the feature label and a
                    // SeniorModeAction built with 3 or 4.
                    CountryGate.launchFeature(mainActivity, Country.SPAIN, "Streaming", new SeniorModeAction(mainActivity, 3));
                } else if ("TV".equals(item)) {
                    CountryGate.launchFeature(mainActivity, Country.FRANCE, "TV", new SeniorModeAction(mainActivity, 4));
                } else if ("Youtube".equals(item)) {
                    mainActivity.logger.log("INFO", "Navigation", "Opening YoutubeActivity", null);
                    mainActivity.startActivity(new Intent(mainActivity, YoutubeActivity.class));
                } else if ("Navigateur".equals(item)) {
                    mainActivity.logger.log("INFO", "Navigation", "Opening CeryStreamSiteActivity (Navigateur)", null);
                    Intent intent = new Intent(mainActivity, CeryStreamSiteActivity.class);
                    // The flag is set false explicitly, which sets this menu launch apart from
                    // other launches of the same activity.
                    intent.putExtra("fromUpdateMenu", false);
                    mainActivity.startActivity(intent);
                } else if ("Browser".equals(item)) {
                    mainActivity.logger.log("INFO", "Navigation", "Opening DownloadsBrowserActivity", null);
                    mainActivity.startActivity(new Intent(mainActivity, DownloadsBrowserActivity.class));
                } else if ("Param\u00e8tres".equals(item)) {
                    mainActivity.logger.log("INFO", "Navigation", "Opening SettingsActivity", null);
                    mainActivity.startActivity(new Intent(mainActivity, SettingsActivity.class));
                } else {
                    // Any label without a branch ends here and is only logged, so a new menu entry
                    // needs its own branch before it opens anything.
                    mainActivity.logger.log("INFO", "Menu", "Section not yet implemented: ".concat(item), null);
                }
                return;
            }
            case 9: {
                MangasActivity mangasActivity = (MangasActivity) this.target;
                mangasActivity.logger.log("INFO", "Mangas", "Item ACTIVATED: item=" + item + ", position=" + position, null);
                if ("Rechercher".equals(item)) {
                    mangasActivity.startActivity(new Intent(mangasActivity, MangaSearchActivity.class));
                } else if ("Historiques".equals(item)) {
                    mangasActivity.startActivity(new Intent(mangasActivity, MangaHistoryActivity.class));
                }
                return;
            }
            case 10: {
                SagasActivity sagasActivity = (SagasActivity) this.target;
                sagasActivity.logger.log("INFO", "Sagas", "Item ACTIVATED: ".concat(item), null);
                // Every label other than "Rechercher" is treated as a saga name and looked up in
                // the loaded list.
                if (!"Rechercher".equals(item)) {
                    SagaResult saga = null;
                    Iterator iterator = sagasActivity.sagas.iterator();
                    while (iterator.hasNext()) {
                        SagaResult candidate = (SagaResult) iterator.next();
                        // Looks for the first saga whose name equals the label; with duplicate
                        // names the earliest one is used.
                        if (Objects.equals(candidate.name, item)) {
                            saga = candidate;
                            break;
                        }
                    }
                    // A label matching no saga, for example one activated before the list loaded,
                    // starts nothing.
                    if (saga != null) {
                        sagasActivity.logger.log("INFO", "Sagas", "Selected saga: " + saga.name + " (id=" + saga.sagaId + ")", null);
                        Intent intent = new Intent(sagasActivity, SagaFilmsActivity.class);
                        // The id, name and genre tag of the saga are all that SagaFilmsActivity
                        // gets, under these three keys.
                        intent.putExtra("sagaId", saga.sagaId);
                        intent.putExtra("sagaName", saga.name);
                        intent.putExtra("sagaGenreTag", saga.genreTag);
                        sagasActivity.startActivity(intent);
                    }
                    return;
                }
                sagasActivity.startActivity(new Intent(sagasActivity, SagaSearchActivity.class));
                return;
            }
            case 11: {
                SeriesActivity seriesActivity = (SeriesActivity) this.target;
                seriesActivity.logger.log("INFO", "Series", "Item ACTIVATED: item=" + item + ", position=" + position, null);
                switch (item) {
                    case "Derniers ajouts":
                        seriesActivity.startActivity(new Intent(seriesActivity, SeriesLastAddedActivity.class));
                        break;
                    case "Rechercher":
                        seriesActivity.startActivity(new Intent(seriesActivity, SeriesSearchActivity.class));
                        break;
                    case "Historiques":
                        seriesActivity.startActivity(new Intent(seriesActivity, SeriesHistoryActivity.class));
                        break;
                    case "Genres":
                        // Series reuse the film genre screen, and the forSeries extra set to true
                        // tells it apart from the film menu.
                        seriesActivity.startActivity(new Intent(seriesActivity, GenresActivity.class).putExtra("forSeries", true));
                        break;
                    default:
                        break;
                }
                return;
            }
            case 14: {
                StreamingActivity streamingActivity = (StreamingActivity) this.target;
                streamingActivity.logger.log("INFO", "Streaming", "Item ACTIVATED: item=" + item + ", position=" + position, null);
                switch (item) {
                    case "Mangas":
                        streamingActivity.startActivity(new Intent(streamingActivity, MangasActivity.class));
                        break;
                    // The label holds an accented character and must match exactly, so "Series"
                    // without the accent does nothing.
                    case "Séries":
                        streamingActivity.startActivity(new Intent(streamingActivity, SeriesActivity.class));
                        break;
                    case "Torrents":
                        streamingActivity.startActivity(new Intent(streamingActivity, TorrentsActivity.class));
                        break;
                    case "Films":
                        streamingActivity.startActivity(new Intent(streamingActivity, FilmsActivity.class));
                        break;
                    case "Favoris":
                        streamingActivity.startActivity(new Intent(streamingActivity, FavoritesMenuActivity.class));
                        break;
                    default:
                        break;
                }
                return;
            }
            case 15: {
                TorrentsActivity torrentsActivity = (TorrentsActivity) this.target;
                torrentsActivity.logger.log("INFO", "Torrents", "Item ACTIVATED: item=".concat(item), null);
                if ("Rechercher".equals(item)) {
                    torrentsActivity.startActivity(new Intent(torrentsActivity, TorrentSearchActivity.class));
                } else if ("Historiques".equals(item)) {
                    torrentsActivity.startActivity(new Intent(torrentsActivity, TorrentHistoryActivity.class));
                }
                return;
            }
            // Also serves kind 16: the position, not the label, picks the channel in the list of
            // the screen.
            default: {
                TvChannelsActivity tvChannelsActivity = (TvChannelsActivity) this.target;
                // The lookup goes through getOrNull, so a position with no channel gives null here
                // and no player is started.
                LiveTvChannel liveTvChannel = (LiveTvChannel) app.collections.CollectionUtils.getOrNull(position, tvChannelsActivity.channels);
                if (liveTvChannel != null) {
                    String streamUrl = liveTvChannel.streamUrl;
                    // The log gets the Q2 result with limit 80, while the intent gets the full
                    // stream URL.
                    String shortUrl = app.text.StringTruncator.Q2(80, streamUrl);
                    String name = liveTvChannel.name;
                    tvChannelsActivity.logger.log("INFO", "TV-OK", "Lecture chaîne: " + name + " | " + shortUrl, null);
                    Intent intent = new Intent(tvChannelsActivity, PlayerActivity.class);
                    intent.putExtra("extra_url", streamUrl);
                    intent.putExtra("extra_title", name);
                    // A live channel has no separate page, so its stream URL is also sent as the
                    // page URL.
                    intent.putExtra("extra_page_url", streamUrl);
                    intent.putExtra("extra_hoster_name", "TV Live");
                    intent.putExtra("extra_lang", "Direct");
                    intent.putExtra("extra_quality", "Live");
                    // Fixed hoster, language and quality labels plus the live flag set this launch
                    // apart from the hoster path, which sends no live extra.
                    intent.putExtra("extra_is_live", true);
                    tvChannelsActivity.startActivity(intent);
                }
                return;
            }
        }
    }

    /**
     * Only gaining focus does anything; losing focus is ignored in both branches.
     */
    public final void onFocusChanged(View focusedView, boolean hasFocus) {
        switch (this.kind) {
            case 2:
                if (hasFocus) {
                    // Kind 2 needs a ScrollView as target; the cast fails for any other view.
                    View scrollView = (ScrollView) this.target;
                    // The work is posted to the view's message queue rather than run at once, so
                    // it runs after the current focus callback has returned; the runnable gets the
                    // scroll view, 14 and the focused view.
                    scrollView.post(new app.dialog.ActionRunnable(scrollView, 14, focusedView));
                }
                return;
            default:
                // Kind 7 and any other value hand the focused view to the fragment's scrollToView.
                if (hasFocus) {
                    ((LocationFragment) this.target).scrollToView(focusedView);
                }
                return;
        }
    }

    /**
     * Switches on kind to pick the target screen's logger; all three French-Stream screens log
     * under the same tag.
     */
    public final void logMessage(String level, String msg) {
        switch (this.kind) {
            case 1:
                ((BoxOfficeActivity) this.target).logger.log(level, "French-Stream", msg, null);
                return;
            case 6:
                ((LastAddedActivity) this.target).logger.log(level, "French-Stream", msg, null);
                return;
            case 12:
                ((SeriesLastAddedActivity) this.target).logger.log(level, "French-Stream", msg, null);
                return;
            case 13:
                ((Function2) this.target).invoke(level, msg);
                return;
            default:
                ((TvOkActivity) this.target).logger.log(level, "TV", msg, null);
                return;
        }
    }
}
