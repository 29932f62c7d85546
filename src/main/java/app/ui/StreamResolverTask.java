/*
 * Background job that turns a chosen source into a playable stream for the player screen. It
 * decides between a torrent circuit and a single native hoster, builds the list to try from the
 * intent's torrent queue or from the current URL, and calls the hoster resolver on each entry in
 * turn, posting progress to the UI thread. It stops at the first success, or at the first failure
 * unless the torrent circuit has a later entry and the error is retryable. When the loop ends it
 * logs timing and posts a PlaybackStarter; the premium early exit and any exception post a
 * PlayerDeferredTask instead.
 */
package app.ui;

import android.content.Context;
import androidx.media3.exoplayer.ExoPlayer;

import app.cynovan.HosterResolveResult;
import app.cynovan.HosterResolver;

import com.ixvevel.cerystreamv2.PlayerActivity;
import com.ixvevel.cerystreamv2.sources.HosterResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class StreamResolverTask implements Runnable {
    public final boolean isTorrent;
    public final boolean isMagnet;
    public final PlayerActivity activity;
    public final Map headers;
    public final String url;
    public final String hosterName;
    public final ExoPlayer exoPlayer;

    public StreamResolverTask(boolean isTorrent, boolean isMagnet, PlayerActivity playerActivity, Map map, String str, String str2, ExoPlayer exoPlayer) {
        this.isTorrent = isTorrent;
        this.isMagnet = isMagnet;
        this.activity = playerActivity;
        this.headers = map;
        this.url = str;
        this.hosterName = str2;
        this.exoPlayer = exoPlayer;
    }

    @Override
    public final void run() {
        Map headers = this.headers;
        PlayerActivity activity = this.activity;
        app.shared.StreamHelpers.checkParameterNotNull(activity, "this$0");
        String url = this.url;
        app.shared.StreamHelpers.checkParameterNotNull(url, "$url");
        String hosterName = this.hosterName;
        app.shared.StreamHelpers.checkParameterNotNull(hosterName, "$hosterName");
        ExoPlayer exoPlayer = this.exoPlayer;
        app.shared.StreamHelpers.checkParameterNotNull(exoPlayer, "$exoPlayer");
        // Taken before any work, so both the end log and the error log report total time.
        long startTime = System.currentTimeMillis();
        boolean isMagnet = this.isMagnet;
        // A magnet link counts as the torrent circuit even when isTorrent is false.
        boolean torrentCircuit = this.isTorrent || isMagnet;
        try {
            // Read from the private preferences file and false when unset.
            boolean premium = activity.getSharedPreferences("cerystreamv2", Context.MODE_PRIVATE)
                    .getBoolean("hoster_realdebrid_premium", false);
            // The token stays empty unless the torrent circuit and the premium flag are both on;
            // an empty token turns debrid off below.
            String token = "";
            if (torrentCircuit && premium && activity.getSharedPreferences("cerystreamv2", Context.MODE_PRIVATE)
                    .getBoolean("hoster_realdebrid_premium", false)) {
                token = "REALDEBRID_API_TOKEN";
            }
            Serializable serializableExtra = activity.getIntent().getSerializableExtra("extra_torrent_queue");
            // Anything under that extra other than an ArrayList, including nothing at all, gives
            // an empty queue.
            List torrentQueue = serializableExtra instanceof ArrayList ? (ArrayList) serializableExtra : null;
            if (torrentQueue == null) {
                torrentQueue = kotlin.collections.CollectionsKt.emptyList();
            }
            int startIndex = activity.getIntent().getIntExtra("extra_torrent_queue_index", 0);
            // A negative index is clamped to 0 here; an index past the end is clamped at subList
            // below.
            if (startIndex < 0) {
                startIndex = 0;
            }

            // referer: request header, else the page url extra, else the site root
            String referer = headers != null ? (String) headers.get("Referer") : null;
            // A blank header counts as absent, so the fallback chain goes on to the next source.
            if (referer != null && app.text.StringUtils.isNullOrBlank(referer)) {
                referer = null;
            }
            if (referer == null) {
                referer = activity.getIntent().getStringExtra("extra_page_url");
                if (referer != null && app.text.StringUtils.isNullOrBlank(referer)) {
                    referer = null;
                }
                if (referer == null) {
                    referer = "https://french-stream.one/";
                }
            }

            List queue;
            if (torrentCircuit && !torrentQueue.isEmpty()) {
                int size = torrentQueue.size();
                // Takes the tail from startIndex: with size 5 and index 2 it holds entries 2 to 4,
                // while index 7 gives min(7,5)=5, an empty list, so the loop never runs and
                // resolved stays null.
                queue = torrentQueue.subList(Math.min(startIndex, size), size);
            } else {
                // single hoster, built through the default-arguments constructor
                queue = app.shared.StreamHelpers.singletonListOf(new HosterResult(url, activity.currentHost, hosterName, activity.currentLang,
                        activity.currentQuality, referer, ""));
            }

            RemoteLogger logger = activity.logger;
            if (logger == null) {
                app.shared.StreamHelpers.throwUninitialized("logger");
                throw null;
            }
            String circuit = torrentCircuit ? "torrent" : "natif";
            // "on" under exactly the same condition as useDebrid in the loop.
            String debrid = torrentCircuit && !app.text.StringUtils.isNullOrBlank(token) ? "on" : "off";
            String startMessage = "Resolve START circuit=" + circuit + " magnet=" + isMagnet + " RD=" + debrid
                    + " tokenLen=" + token.length() + " queue=" + queue.size() + " startIdx=" + startIndex;
            AppUtils companion = RemoteLogger.companion;
            logger.log("INFO", "Player", startMessage, null);

            // premium Real-Debrid requested but no token available
            if (torrentCircuit && premium && app.text.StringUtils.isNullOrBlank(token)) {
                // Returns before any resolve attempt and hands the UI a PlayerDeferredTask of kind
                // 0 instead of a PlaybackStarter.
                activity.runOnUiThread(new PlayerDeferredTask(activity, exoPlayer, 0));
                return;
            }

            // These holders carry values into PlaybackStarter: the result of the last attempt even
            // when it failed, and the hoster that succeeded.
            app.runtime.ResultHolder lastResult = new app.runtime.ResultHolder();
            app.runtime.ResultHolder chosenHoster = new app.runtime.ResultHolder();
            Iterator iterator = queue.iterator();
            int index = 0;
            HosterResolveResult resolved = null;
            while (iterator.hasNext()) {
                int attempt = index + 1;
                HosterResult hoster = (HosterResult) iterator.next();
                int size = queue.size();
                // attempt is one-based while index is zero-based, so the second entry of three is
                // shown as 2/3.
                activity.runOnUiThread(new StreamStatusTask(activity, attempt, size, hoster));
                String tryMessage = "Resolve try " + attempt + "/" + size + " name="
                        + hoster.getName() + " url=" + app.text.StringTruncator.Q2(120, hoster.getUrl());
                DebugLog.log(tryMessage);
                RemoteLogger tryLogger = activity.logger;
                if (tryLogger == null) {
                    app.shared.StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                tryLogger.log("INFO", "Player", tryMessage, null);
                HosterResolver resolver = HosterResolver.INSTANCE;
                String hosterUrl = hoster.getUrl();
                String hostname = hoster.getHostname();
                if (app.text.StringUtils.isNullOrBlank(hostname)) {
                    // A blank hostname on the entry falls back to the activity's current host.
                    hostname = activity.currentHost;
                }
                String name = hoster.getName();
                String pageUrl = hoster.getPageUrl();
                // A blank page URL on the entry falls back to the referer chosen above.
                String page = app.text.StringUtils.isNullOrBlank(pageUrl) ? referer : pageUrl;
                boolean useDebrid = torrentCircuit && !app.text.StringUtils.isNullOrBlank(token);
                HosterResolveResult attemptResult = resolver.resolve(hosterUrl, hostname, name, token, page, useDebrid,
                        new LogForwarder(activity, 0));
                // Stored before the success check, so the error of the final attempt is still
                // available after the loop.
                lastResult.value = attemptResult;
                if (attemptResult.isSuccess()) {
                    chosenHoster.value = hoster;
                    resolved = attemptResult;
                    break;
                }
                String error = attemptResult.error;
                // only torrent queues move on to the next source, and only for retryable errors
                boolean retry = torrentCircuit && index < app.shared.StreamHelpers.lastIndex(queue) && HosterResolver.isRetryableError(error);
                RemoteLogger warnLogger = activity.logger;
                if (warnLogger == null) {
                    app.shared.StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                warnLogger.log("WARN", "Player",
                        "Resolve \u00e9chec flux " + attempt + "/" + size + ": "
                        + (error != null ? app.text.StringTruncator.Q2(200, error) : null) + " retry=" + retry,
                        null);
                if (!retry) {
                    break;
                }
                // Advancing index to attempt keeps both counters in step for the next pass.
                index = attempt;
            }

            long elapsed = System.currentTimeMillis() - startTime;
            RemoteLogger endLogger = activity.logger;
            if (endLogger == null) {
                app.shared.StreamHelpers.throwUninitialized("logger");
                throw null;
            }
            // resolved is only set on success, so ok is true exactly when some attempt succeeded.
            boolean ok = resolved != null && resolved.isSuccess();
            HosterResolveResult last = (HosterResolveResult) lastResult.value;
            String lastError = last != null ? last.error : null;
            String resolvedUrl = resolved != null ? resolved.url : null;
            String finalUrl = resolvedUrl != null ? app.text.StringTruncator.Q2(120, resolvedUrl) : null;
            endLogger.log("INFO", "Player",
                    "Resolve END " + elapsed + "ms ok=" + ok + " error=" + lastError + " finalUrl=" + finalUrl, null);
            // Success and failure are both handled by PlaybackStarter on the UI thread.
            activity.runOnUiThread(new PlaybackStarter(resolved, torrentCircuit, queue, lastResult, activity,
                    hosterName, elapsed, url, exoPlayer, chosenHoster, headers));
        } catch (Exception e) {
            // The catch covers everything from the preference reads to the final post, and elapsed
            // is measured from the same start time.
            long elapsed = System.currentTimeMillis() - startTime;
            RemoteLogger errorLogger = activity.logger;
            if (errorLogger == null) {
                app.shared.StreamHelpers.throwUninitialized("logger");
                throw null;
            }
            errorLogger.log("ERROR", "Player", "Resolver thread error apr\u00e8s " + elapsed + "ms: " + e.getMessage(), e);
            // The error path uses kind 1 of PlayerDeferredTask, while the premium early exit above
            // uses kind 0.
            activity.runOnUiThread(new PlayerDeferredTask(activity, exoPlayer, 1));
        }
    }
}
