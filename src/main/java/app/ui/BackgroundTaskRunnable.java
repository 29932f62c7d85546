/*
 * Runs one of two deferred jobs, chosen by mode, which is set by the constructor that built the
 * object. In mode 0 it carries on an episode selection: if the series activity is still alive it
 * asks SourceSearchKt.getEpisodeHosters for the episode's hosters and passes a ListCallback built
 * from the same captured values; otherwise it closes the loading dialog and clears
 * AppUtils.loadingBusy. In mode 1 it is a 25-second watchdog for one source search. Unless a
 * finished flag shared under a lock is already set, it sets that flag and reports the results
 * merged so far through the callback.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.cynovan.CynoVanSource;
import com.ixvevel.cerystreamv2.SeriesEpisodesActivity;
import com.ixvevel.cerystreamv2.sources.EpisodeResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import androidx.appcompat.app.AlertDialog;

public final class BackgroundTaskRunnable implements Runnable {

    /**
     * Set to 0 by the first constructor and 1 by the second; run() treats any non-zero value as
     * the watchdog job.
     */
    public final int mode;
    /**
     * These untyped slots change meaning with mode. In mode 0 they hold the activity, loading
     * dialog, logger, season and episode, and name and items hold the screen title and all
     * episodes. In mode 1 they hold the lock, finished flag, context, callback and merged map,
     * with the source name and variants. run() casts each slot back, so a slot of the wrong type
     * fails with ClassCastException.
     */
    public final Object owner;
    public final Object state;
    public final Object env;
    public final Object extra;
    public final Serializable payload;
    public final String name;
    public final List items;

    /**
     * loadingDialog may be null because run() checks it before dismissing; the other arguments are
     * only null-checked when run() executes, not here.
     */
    public BackgroundTaskRunnable(AlertDialog loadingDialog, SeriesEpisodesActivity seriesEpisodesActivity, RemoteLogger remoteLogger, EpisodeResult episodeResult, SeasonResult seasonResult, String str, List list) {
        this.mode = 0;
        this.owner = seriesEpisodesActivity;
        this.state = loadingDialog;
        this.env = remoteLogger;
        this.extra = seasonResult;
        this.payload = episodeResult;
        this.name = str;
        this.items = list;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AppCompatActivity appCompatActivity = (AppCompatActivity) this.owner;
                AlertDialog loadingDialog = (AlertDialog) this.state;
                RemoteLogger remoteLogger = (RemoteLogger) this.env;
                SeasonResult seasonResult = (SeasonResult) this.extra;
                EpisodeResult episodeResult = (EpisodeResult) this.payload;
                String str = this.name;
                List list = this.items;
                app.shared.StreamHelpers.checkParameterNotNull(appCompatActivity, "$activity");
                app.shared.StreamHelpers.checkParameterNotNull(remoteLogger, "$logger");
                app.shared.StreamHelpers.checkParameterNotNull(seasonResult, "$season");
                app.shared.StreamHelpers.checkParameterNotNull(episodeResult, "$episode");
                app.shared.StreamHelpers.checkParameterNotNull(str, "$screenTitle");
                app.shared.StreamHelpers.checkParameterNotNull(list, "$allEpisodes");
                // A finishing or destroyed activity must not start a hoster lookup, so in that
                // case the job only cleans up.
                if (!appCompatActivity.isFinishing() && !appCompatActivity.isDestroyed()) {
                    // The early return leaves the dialog showing and loadingBusy unchanged,
                    // handing all seven values on to the ListCallback.
                    SourceSearchKt.getEpisodeHosters(appCompatActivity, seasonResult, episodeResult, new ListCallback(loadingDialog, appCompatActivity, remoteLogger, episodeResult, seasonResult, str, list));
                    return;
                }
                // Any exception from isShowing or dismiss is swallowed so the busy flag below is
                // still released.
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception unused) {
                }
                // The flag is cleared and the release logged only when it was set; if it is
                // already false nothing is logged.
                if (AppUtils.loadingBusy) {
                    AppUtils.loadingBusy = false;
                    remoteLogger.log("INFO", "SeriesNavigation", "loadingBusy=false (post lecteurs activité morte)", null);
                    DebugLog.addLogEntry("SeriesNav releaseBusy post lecteurs activité morte");
                    return;
                }
                return;
            default:
                Object obj = this.owner;
                kotlin.jvm.internal.Ref.BooleanRef completionFlag = (kotlin.jvm.internal.Ref.BooleanRef) this.state;
                Context context = (Context) this.env;
                String str2 = this.name;
                List list2 = this.items;
                kotlin.jvm.functions.Function2 onSourceDone = (kotlin.jvm.functions.Function2) this.extra;
                LinkedHashMap linkedHashMap = (LinkedHashMap) this.payload;
                CynoVanSource cynoVanSource = SourceSearchKt.cynoVan;
                // Every captured value is checked before the sleep, so a null fails at once
                // instead of 25 s later.
                app.shared.StreamHelpers.checkParameterNotNull(obj, "$lock");
                app.shared.StreamHelpers.checkParameterNotNull(completionFlag, "$finished");
                app.shared.StreamHelpers.checkParameterNotNull(context, "$context");
                app.shared.StreamHelpers.checkParameterNotNull(str2, "$sourceName");
                app.shared.StreamHelpers.checkParameterNotNull(list2, "$variants");
                app.shared.StreamHelpers.checkParameterNotNull(onSourceDone, "$onSourceDone");
                app.shared.StreamHelpers.checkParameterNotNull(linkedHashMap, "$merged");
                // After 25 s, reports whatever was merged so far unless the source already finished
                try {
                    // Blocks whichever thread runs this for the full 25 s; on the main thread that
                    // would freeze the UI.
                    Thread.sleep(25000L);
                    // Test-and-set of completionFlag.element under the lock. Reporting happens at most
                    // once only if every other writer of the flag holds this same lock.
                    synchronized (obj) {
                        if (!completionFlag.element) {
                            completionFlag.element = true;
                            // Example: a source named S with 3 variants logs "S timeout après
                            // 25000ms (3 variante(s))".
                            SourceSearchKt.logInfo(context, "WARN", "SearchAll", str2 + " timeout après 25000ms (" + list2.size() + " variante(s))");
                            // Because the map is a LinkedHashMap, its values come out in insertion
                            // order before being passed with the source name to onSourceDone.
                            Collection values = linkedHashMap.values();
                            app.shared.StreamHelpers.checkNotNullExpression(values, "<get-values>(...)");
                            onSourceDone.invoke(str2, app.collections.CollectionUtils.toList(values));
                        }
                    }
                    return;
                } catch (InterruptedException unused2) {
                    return;
                }
        }
    }

    /**
     * The SourceDoneCallback is stored in extra and cast to Function2 in run(). The map goes in
     * payload, which is why a LinkedHashMap (Serializable) is required.
     */
    public BackgroundTaskRunnable(Object obj, kotlin.jvm.internal.Ref.BooleanRef completionFlag, Context context, String str, ArrayList arrayList, SourceDoneCallback sourceDoneCallback, LinkedHashMap linkedHashMap) {
        // name and items are read in mode 1 only to build the timeout log line.
        this.mode = 1;
        this.owner = obj;
        this.state = completionFlag;
        this.env = context;
        this.name = str;
        this.items = arrayList;
        this.extra = sourceDoneCallback;
        this.payload = linkedHashMap;
    }
}
