/*
 * Completes one hoster resolution attempt on the player screen. On a successful result it builds
 * the request headers, picks a media source for the stream URL and starts ExoPlayer. Otherwise it
 * chooses an error message, logs it and shows the resolve error. The constructor only stores
 * values, and both ResultHolders are read when run executes. Each path hides the loading UI and
 * logs through the activity's logger, flushing it.
 */
package app.ui;

import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import app.cynovan.HosterResolveResult;
import app.runtime.ResultHolder;
import app.shared.StreamHelpers;
import app.text.StringTruncator;
import app.text.StringUtils;

import com.ixvevel.cerystreamv2.PlayerActivity;
import com.ixvevel.cerystreamv2.sources.HosterResult;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlaybackStarter implements Runnable {
    public final ExoPlayer exoPlayer;
    public final HosterResolveResult result;
    public final PlayerActivity activity;
    public final Map extraHeaders;
    public final String hosterName;
    public final ResultHolder lastOutcome;
    /**
     * Used only in the failure log line.
     */
    public final long elapsedMs;
    public final String url;
    public final ResultHolder successHoster;
    public final boolean torrentFallback;
    /**
     * Only its size is read, to word the message when torrentFallback is set and more than one
     * entry was tried.
     */
    public final List tryList;

    public PlaybackStarter(HosterResolveResult result, boolean torrentFallback, List tryList, ResultHolder lastOutcome, PlayerActivity activity, String hosterName, long elapsedMs, String url, ExoPlayer exoPlayer, ResultHolder successHoster, Map extraHeaders) {
        this.result = result;
        this.torrentFallback = torrentFallback;
        this.tryList = tryList;
        this.lastOutcome = lastOutcome;
        this.activity = activity;
        this.hosterName = hosterName;
        this.elapsedMs = elapsedMs;
        this.url = url;
        this.exoPlayer = exoPlayer;
        this.successHoster = successHoster;
        this.extraHeaders = extraHeaders;
    }

    @Override // java.lang.Runnable
    public final void run() {
        List tryList = this.tryList;
        StreamHelpers.checkParameterNotNull(tryList, "$tryList");
        ResultHolder lastOutcome = this.lastOutcome;
        StreamHelpers.checkParameterNotNull(lastOutcome, "$lastOutcome");
        PlayerActivity activity = this.activity;
        StreamHelpers.checkParameterNotNull(activity, "this$0");
        String hosterName = this.hosterName;
        StreamHelpers.checkParameterNotNull(hosterName, "$hosterName");
        String url = this.url;
        StreamHelpers.checkParameterNotNull(url, "$url");
        ExoPlayer exoPlayer = this.exoPlayer;
        StreamHelpers.checkParameterNotNull(exoPlayer, "$exoPlayer");
        ResultHolder successHoster = this.successHoster;
        StreamHelpers.checkParameterNotNull(successHoster, "$successHoster");
        HosterResolveResult result = this.result;
        // A null result is handled the same way as an unsuccessful one.
        if (result != null && result.isSuccess()) {
            HosterResult hoster = (HosterResult) successHoster.value;
            if (hoster != null) {
                // The activity's current hoster name, language and quality come from
                // successHoster, not from result. They stay unchanged when it holds null.
                activity.currentHosterName = hoster.getName();
                activity.currentLang = hoster.getLang();
                activity.currentQuality = hoster.getQuality();
            }
            String streamUrl = result.url;
            // A successful result must carry a URL. This check runs before any header work.
            StreamHelpers.checkNotNull(streamUrl);
            Map extraHeaders = this.extraHeaders;
            Map headers;
            // Headers merge in order: extraHeaders first, then result.headers, which overwrite
            // matching keys. LinkedHashMap keeps insertion order for the logged header list.
            if (extraHeaders != null) {
                headers = new LinkedHashMap<>(extraHeaders);
            } else {
                headers = new LinkedHashMap<>();
            }
            headers.putAll(result.headers);
            HosterResult resolvedHoster = (HosterResult) successHoster.value;
            if (resolvedHoster != null) {
                String hosterUrl = resolvedHoster.getUrl();
                if (hosterUrl != null) {
                    // When the successful hoster has its own URL, it replaces url locally, so a
                    // missing Referer defaults to the hoster's URL.
                    url = hosterUrl;
                }
            }
            if (!headers.containsKey("Referer")) {
                headers.put("Referer", url);
            }
            if (!headers.containsKey("Origin")) {
                try {
                    String referer = (String) headers.get("Referer");
                    URL parsed = new URL(referer != null ? referer : url);
                    headers.put("Origin", parsed.getProtocol() + "://" + parsed.getHost());
                } catch (Exception ignored) {
                }
            }
            if (!headers.containsKey("User-Agent")) {
                // A fixed desktop browser User-Agent is used only when no earlier header supplied
                // one.
                headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:120.0) Gecko/20100101 Firefox/120.0");
            }
            RemoteLogger appLogger = activity.logger;
            if (appLogger == null) {
                StreamHelpers.throwUninitialized("logger");
                throw null;
            }
            String headersMessage = TextHelpers.concatIntStrings("SESSION #", activity.sessionId, " Headers flux appliqu\u00e9s: ", PlayerActivity.formatHeaders(headers));
            appLogger.log("INFO", "Player", headersMessage, null);
            activity.hideLoading();
            String type;
            // type only labels the log lines. An ending of .m3u8 gives HLS, .mp4 or .mkv gives
            // PROGRESSIVE, and anything else gives AUTO, all case-insensitive. The media source
            // built below is chosen by separate tests.
            if (StringUtils.endsWith(streamUrl, ".m3u8", true)) {
                type = "HLS";
            } else if (!StringUtils.endsWith(streamUrl, ".mp4", true) && !StringUtils.endsWith(streamUrl, ".mkv", true)) {
                type = "AUTO";
            } else {
                type = "PROGRESSIVE";
            }
            int sessionId = activity.sessionId;
            // The stream is shortened to 120 characters for the log, and the whole line is cut to
            // 200 for DebugLog.
            String shortStream = StringTruncator.truncate(120, streamUrl);
            String prepareMessage = TextHelpers.buildMixed("SESSION #", sessionId, " ExoPlayer prepare reason=RESOLVED type=", type, " stream=").append(shortStream).toString();
            DebugLog.addLogEntry(StringTruncator.truncate(200, prepareMessage));
            RemoteLogger appLogger2 = activity.logger;
            if (appLogger2 == null) {
                StreamHelpers.throwUninitialized("logger");
                throw null;
            }
            appLogger2.log("INFO", "Player", prepareMessage, null);
            RemoteLogger appLogger3 = activity.logger;
            if (appLogger3 == null) {
                StreamHelpers.throwUninitialized("logger");
                throw null;
            }
            appLogger3.flush();
            // The stream URL and final headers are stored on the activity as its current and last
            // stream before the player is prepared.
            activity.currentStreamUrl = streamUrl;
            activity.lastStreamUrl = streamUrl;
            activity.lastStreamHeaders = headers;
            MediaItem item = MediaItem.fromUri(Uri.parse(streamUrl));
            StreamHelpers.checkNotNullExpression(item, "fromUri(...)");
            // The merged headers become default request properties for every HTTP request made
            // through dataSourceFactory.
            HashMap<String, String> requestHeaders = new HashMap<>();
            requestHeaders.putAll(headers);
            DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
            String userAgent = (String) headers.get("User-Agent");
            DefaultHttpDataSource.Factory configuredFactory = httpFactory.setUserAgent(userAgent == null
                    ? "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:120.0) Gecko/20100101 Firefox/120.0" : userAgent)
                    .setDefaultRequestProperties(requestHeaders);
            StreamHelpers.checkNotNullExpression(configuredFactory, "setDefaultRequestProperties(...)");
            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(activity, configuredFactory);
            // RTSP streams go over TCP; anything mentioning .m3u8 is treated as HLS, the rest as progressive.
            BaseMediaSource source;
            // The RTSP branch does not use dataSourceFactory, so the merged headers are not
            // applied to RTSP streams.
            if (StringUtils.startsWith(streamUrl, "rtsp://", true)) {
                source = new RtspMediaSource.Factory().setForceUseRtpTcp(true).createMediaSource(item);
                StreamHelpers.checkNotNull(source);
            } else if (!StringUtils.contains(streamUrl, ".m3u8", true) && !StringUtils.endsWith(streamUrl, ".m3u8", false)) {
                source = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item);
                StreamHelpers.checkNotNullExpression(source, "createMediaSource(...)");
            } else {
                source = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item);
                StreamHelpers.checkNotNull(source);
            }
            exoPlayer.setMediaSource(source);
            // prepareStarted is set before prepare() is called.
            activity.prepareStarted = true;
            DebugLog.addLogEntry("ExoPlayer.prepare() NOW type=" + type + " soft=" + activity.softwareDecoder);
            exoPlayer.prepare();
            // With playWhenReady true, playback starts as soon as the player is ready, without a
            // separate play call.
            exoPlayer.setPlayWhenReady(true);
            RemoteLogger appLogger4 = activity.logger;
            if (appLogger4 == null) {
                StreamHelpers.throwUninitialized("logger");
                throw null;
            }
            appLogger4.log("INFO", "Player", TextHelpers.concatIntString("SESSION #", activity.sessionId, " ExoPlayer prepare() playWhenReady=true"), null);
            activity.markStage("PREPARE");
            RemoteLogger appLogger5 = activity.logger;
            if (appLogger5 == null) {
                StreamHelpers.throwUninitialized("logger");
                throw null;
            }
            appLogger5.flush();
        } else {
            String message;
            // Message precedence: torrent fallback with more than one tried entry first, then a
            // live channel, then the last outcome's error cut to 400 characters, then a generic
            // text naming hosterName and currentSource. For example, 3 tried entries with a null
            // last error give a message with the count 3 and the fixed refusal text.
            if (this.torrentFallback && tryList.size() > 1) {
                int size = tryList.size();
                HosterResolveResult lastResult = (HosterResolveResult) lastOutcome.value;
                String error;
                String detail;
                if (lastResult != null && (error = lastResult.error) != null) {
                    detail = StringTruncator.truncate(300, error);
                } else {
                    detail = "Real-Debrid a refus\u00e9 tous les torrents.";
                }
                message = TextHelpers.concatIntStrings("Aucun des ", size, " flux FR n'a pu \u00eatre d\u00e9brid\u00e9.\n\n", detail);
            } else if (activity.isLiveChannel) {
                message = "Cha\u00eene indisponible \u2014 essayez une autre";
            } else {
                HosterResolveResult lastResult = (HosterResolveResult) lastOutcome.value;
                if (lastResult != null) {
                    String error = lastResult.error;
                    if (error != null) {
                        message = StringTruncator.truncate(400, error);
                    } else {
                        message = TextHelpers.concatFive("\u00c9chec r\u00e9solution ", hosterName, " (", activity.currentSource, ")");
                    }
                } else {
                    message = TextHelpers.concatFive("\u00c9chec r\u00e9solution ", hosterName, " (", activity.currentSource, ")");
                }
            }
            RemoteLogger appLogger = activity.logger;
            if (appLogger == null) {
                StreamHelpers.throwUninitialized("logger");
                throw null;
            }
            String shortUrl = StringTruncator.truncate(120, url);
            // The log line carries elapsedMs and the original url cut to 120 characters. message
            // is only logged; showResolveError receives just the player.
            String failMessage = TextHelpers.finish(new StringBuilder("Resolver echec apr\u00e8s ").append(this.elapsedMs).append("ms: ").append(message),
                    " url=", shortUrl);
            appLogger.log("ERROR", "Player", failMessage, null);
            RemoteLogger appLogger2 = activity.logger;
            if (appLogger2 == null) {
                StreamHelpers.throwUninitialized("logger");
                throw null;
            }
            appLogger2.flush();
            activity.hideLoading();
            activity.showResolveError(exoPlayer);
        }
    }
}
