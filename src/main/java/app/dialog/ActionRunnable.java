/*
 * Runs one of many small deferred actions, chosen by the integer kind, on a target object and an
 * argument that each branch casts to the types it expects. A caller builds an instance with the
 * kind and the pair of objects, then hands it on as a plain Runnable, and run interprets that pair
 * again on every call. Most kinds pass a result to a callback, or change a view on an activity,
 * fragment or adapter only when that host is still usable. Others send log, alert or share
 * payloads over the network and log or swallow their failures. If the object types do not match
 * the kind, the cast fails with a ClassCastException when run is called, and any kind not listed,
 * including negative values, runs the default branch.
 */
package app.dialog;

import app.ui.WeatherLocator;
import app.ui.StatusResult;
import app.ui.StartResult;
import app.ui.LinkApi;
import app.ui.ScreensaverOverlay;
import app.ui.SlideshowTicker;
import app.ui.AmbientWeatherInfo;
import app.ui.ShareUi;
import app.ui.ShareApi;
import app.ui.TextHelpers;
import app.ui.ApkInstallHelper;
import app.ui.EpisodeListAdapter;
import app.ui.WatchStatusRow;
import app.ui.DebridersFragment;
import app.ui.CheckResult;
import app.ui.DeviceCheckClient;
import app.ui.RemoteLogger;
import app.ui.AppUtils;
import app.ui.LocationFragment;
import app.ui.SettingsEntry;
import app.ui.MixedResultsAdapter;
import app.ui.MultiTypeAdapter;
import app.ui.SagaFilmsHandler;
import app.cynovan.ActorResult;
import app.shared.StreamHelpers;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.device.DeviceInfo;
import app.collections.CollectionUtils;
import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.cerystreamv2.FilmInfoActivity;
import com.ixvevel.cerystreamv2.MainActivity;
import com.ixvevel.cerystreamv2.R;
import com.ixvevel.cerystreamv2.SagaFilmsActivity;
import com.ixvevel.cerystreamv2.SagasActivity;
import com.ixvevel.cerystreamv2.SettingsActivity;

import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class ActionRunnable implements Runnable {
    /**
     * First object of the pair. Depending on the kind it is a callback, a view, an activity or a
     * logger.
     */
    public final Object target;
    /**
     * Selects the branch in run. The values used run from 0 to 28, and everything else goes to the
     * default branch.
     */
    public final int kind;
    /**
     * Second object of the pair, cast by each branch to whatever that kind needs, for example a
     * result, a list, a view or a latch.
     */
    public final Object argument;

    public ActionRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each case reads target and argument under its own local names, so adding a kind means
        // adding one case that casts both fields to the same types its creator passed in.
        switch (this.kind) {
            case 0:
                Runnable runnable = (Runnable) this.argument;
                // Kind 0 only delays an existing Runnable: it runs the argument on whatever thread
                // is running this object.
                runnable.run();
                return;
            case 1:
                ((androidx.core.content.res.ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
                return;
            case 2:
                return;
            case 3:
                ((NetworkTypeObserver.Listener) this.argument).onNetworkTypeChanged(((NetworkTypeObserver) this.target).getNetworkType());
                return;
            case 4:
                return;
            case 5:
                ((AudioRendererEventListener.EventDispatcher) this.target).decoderReleased((String) this.argument);
                return;
            case 6:
                return;
            case 7:
                Function1 onResult = (Function1) this.target;
                StatusResult statusResult = (StatusResult) this.argument;
                List linkUrls = LinkApi.linkUrls;
                StreamHelpers.checkParameterNotNull(onResult, "$onResult");
                StreamHelpers.checkParameterNotNull(statusResult, "$result");
                // Hands the status result to the waiting callback, unchanged, on the thread that
                // runs this task.
                onResult.invoke(statusResult);
                return;
            case 8:
                Function1 onStartResult = (Function1) this.target;
                StartResult startResult = (StartResult) this.argument;
                List sameLinkUrls = LinkApi.linkUrls;
                StreamHelpers.checkParameterNotNull(onStartResult, "$onResult");
                StreamHelpers.checkParameterNotNull(startResult, "$result");
                // Same hand-off as kind 7, but for a start result.
                onStartResult.invoke(startResult);
                return;
            case 9:
                ScreensaverOverlay screensaver = (ScreensaverOverlay) this.target;
                SlideshowTicker slideshowTicker = (SlideshowTicker) this.argument;
                StreamHelpers.checkParameterNotNull(screensaver, "this$0");
                StreamHelpers.checkParameterNotNull(slideshowTicker, "this$1");
                // Reposts the ticker 5000 ms later only while the screensaver dialog is showing,
                // so the slideshow loop stops on its own once the dialog is gone.
                if (screensaver.isDialogShowing()) {
                    screensaver.handler.postDelayed(slideshowTicker, 5000L);
                    return;
                }
                return;
            case 10:
                Function1 onWeather = (Function1) this.target;
                AmbientWeatherInfo weather = (AmbientWeatherInfo) this.argument;
                ExecutorService weatherExecutor = WeatherLocator.executor;
                StreamHelpers.checkParameterNotNull(onWeather, "$onResult");
                // Unlike the other result kinds, weather is not checked for null before the call,
                // so the callback can receive null.
                onWeather.invoke(weather);
                return;
            case 11:
                Context context = (Context) this.target;
                List issues = (List) this.argument;
                StreamHelpers.checkParameterNotNull(context, "$context");
                StreamHelpers.checkParameterNotNull(issues, "$issues");
                try {
                    RemoteLogger logger = RemoteLogger.companion.getLogger(context);
                    // Build.ID is sent under the deviceId label, so the reported device id is the
                    // build identifier and not a per-device value.
                    String buildId = Build.ID;
                    String model = Build.MODEL;
                    String manufacturer = Build.MANUFACTURER;
                    StringBuilder sb = new StringBuilder();
                    sb.append("SECURITY_ALERT");
                    sb.append(" package=").append(context.getPackageName());
                    sb.append(" model=").append(model);
                    sb.append(" manufacturer=").append(manufacturer);
                    sb.append(" deviceId=").append(buildId);
                    // Joins the issues with " | ", so a list of two issues, a and b, ends the
                    // message as "issues=a | b".
                    sb.append(" issues=").append(CollectionUtils.joinToString(issues, " | ", null, null, null, 62));
                    String message = sb.toString();
                    // The same message goes both to the remote logger, at WARN level under the
                    // AntiPiracy tag, and to DeviceInfo.sendAlert. Any exception, from either
                    // path, ends the task without retrying.
                    logger.log("WARN", "AntiPiracy", message, null);
                    DeviceInfo.sendAlert(message);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 12:
                Activity activity = (Activity) this.target;
                String logModule = (String) this.argument;
                StreamHelpers.checkParameterNotNull(activity, "$activity");
                StreamHelpers.checkParameterNotNull(logModule, "$logModule");
                try {
                    // Skips the move when the activity is already finishing, so nothing is logged
                    // in that case.
                    if (!activity.isFinishing()) {
                        // moveTaskToBack(true) moves the whole task to the back even if this
                        // activity is not its root. The boolean it returns is logged so you can
                        // see whether the move really happened.
                        boolean movedToBack = activity.moveTaskToBack(true);
                        RemoteLogger infoLogger = RemoteLogger.companion.getLogger(activity);
                        infoLogger.log("INFO", logModule, "yieldForegroundToInstaller moveTaskToBack=" + movedToBack, null);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    RemoteLogger warnLogger = RemoteLogger.companion.getLogger(activity);
                    // concatTwo joins the prefix with e.getMessage(), which can be null for
                    // exceptions that have no message.
                    String errorMessage = TextHelpers.concatTwo("yieldForegroundToInstaller: ", e.getMessage());
                    warnLogger.log("WARN", logModule, errorMessage, null);
                    return;
                }
            case 13:
                EpisodeListAdapter episodeAdapter = (EpisodeListAdapter) this.target;
                WatchStatusRow item = (WatchStatusRow) this.argument;
                StreamHelpers.checkParameterNotNull(episodeAdapter, "this$0");
                StreamHelpers.checkParameterNotNull(item, "$item");
                // Passes the row's payload, not the row itself, to the adapter's long-press
                // callback.
                episodeAdapter.onLongSelect.invoke(item.payload);
                return;
            case 14:
                ScrollView scrollView = (ScrollView) this.target;
                final View target = (View) this.argument;
                StreamHelpers.checkParameterNotNull(target, "$target");
                // Scrolls vertically so the target's top edge meets the top of the scroll view.
                // getTop is measured from the target's direct parent, so this lines up only when
                // that parent is the scroll view's content.
                scrollView.smoothScrollTo(0, target.getTop());
                return;
            case 15:
                Function1 onCheckResult = (Function1) this.target;
                CheckResult checkResult = (CheckResult) this.argument;
                List deviceCheckUrls = DeviceCheckClient.deviceCheckUrls;
                StreamHelpers.checkParameterNotNull(onCheckResult, "$onResult");
                StreamHelpers.checkParameterNotNull(checkResult, "$result");
                onCheckResult.invoke(checkResult);
                return;
            case 16:
                Function1 onError = (Function1) this.target;
                Exception error = (Exception) this.argument;
                StreamHelpers.checkParameterNotNull(onError, "$onError");
                StreamHelpers.checkParameterNotNull(error, "$e");
                // The caller receives a readable French error string instead of the exception,
                // with the exception message after the prefix.
                onError.invoke("Erreur géocodage : " + error.getMessage());
                return;
            case 17:
                Activity hostActivity = (AppCompatActivity) this.target;
                Function0 block = (Function0) this.argument;
                StreamHelpers.checkParameterNotNull(hostActivity, "$activity");
                StreamHelpers.checkParameterNotNull(block, "$block");
                // Runs the block only while the activity is neither finishing nor destroyed, so
                // work that arrives late never touches a dead activity.
                if (!hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
                    block.invoke();
                    return;
                }
                return;
            case 18:
                FrameLayout container = (FrameLayout) this.target;
                ViewGroup splashRoot = (ViewGroup) this.argument;
                StreamHelpers.checkParameterNotNull(container, "$container");
                // The parent check makes a second run harmless once the container has already been
                // removed.
                if (container.getParent() != null) {
                    splashRoot.removeView(container);
                    return;
                }
                return;
            case 19:
                FilmInfoActivity filmInfo = (FilmInfoActivity) this.target;
                List cast = (List) this.argument;
                StreamHelpers.checkParameterNotNull(filmInfo, "this$0");
                StreamHelpers.checkParameterNotNull(cast, "$cast");
                int size = cast.size();
                // An empty cast list leaves the grid height unchanged.
                if (size > 0) {
                    RecyclerView recyclerView = filmInfo.castGrid;
                    // Default of 5 columns, used when the layout manager is not a
                    // GridLayoutManager.
                    int spanCount = 5;
                    if (recyclerView == null) {
                        StreamHelpers.throwUninitialized("castGrid");
                        throw null;
                    }
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    GridLayoutManager gridLayoutManager = layoutManager instanceof GridLayoutManager ? (GridLayoutManager) layoutManager : null;
                    if (gridLayoutManager != null) {
                        spanCount = gridLayoutManager.getSpanCount();
                    }
                    // (span + size - 1) / span is ceiling division: 7 cast members with 5 columns
                    // give 11 / 5 = 2 rows.
                    int rows = (spanCount + size) - 1;
                    int rowCount = rows / spanCount;
                    int dimensionPixelSize = filmInfo.getResources().getDimensionPixelSize(R.dimen.result_item_height);
                    // Margin is counted on both sides of each item, hence the doubling.
                    int margins = filmInfo.getResources().getDimensionPixelSize(R.dimen.result_item_margin) * 2;
                    View castGridView = filmInfo.castGrid;
                    if (castGridView == null) {
                        StreamHelpers.throwUninitialized("castGrid");
                        throw null;
                    }
                    ViewGroup.LayoutParams layoutParams = castGridView.getLayoutParams();
                    // Sets the grid height to hold every row, each row being the item height plus
                    // both margins. With 2 rows, a 100 px item and a 4 px margin this gives (100 +
                    // 8) * 2 = 216 px.
                    layoutParams.height = (dimensionPixelSize + margins) * rowCount;
                    View resizedGridView = filmInfo.castGrid;
                    if (resizedGridView != null) {
                        // setLayoutParams must be called again, or the changed height is not
                        // applied to the layout.
                        resizedGridView.setLayoutParams(layoutParams);
                        return;
                    } else {
                        StreamHelpers.throwUninitialized("castGrid");
                        throw null;
                    }
                }
                return;
            case 20:
                MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) this.target;
                ActorResult actor = (ActorResult) this.argument;
                StreamHelpers.checkParameterNotNull(multiTypeAdapter, "this$0");
                StreamHelpers.checkParameterNotNull(actor, "$item");
                ((Function1) multiTypeAdapter.host).invoke(actor);
                return;
            case 21:
                LocationFragment locationFragment = (LocationFragment) this.target;
                final View scrollTarget = (View) this.argument;
                StreamHelpers.checkParameterNotNull(locationFragment, "this$0");
                StreamHelpers.checkParameterNotNull(scrollTarget, "$target");
                ScrollView locationScroll = locationFragment.locationScroll;
                // Does nothing if the fragment's scroll view is null.
                if (locationScroll != null) {
                    locationScroll.smoothScrollTo(0, scrollTarget.getTop());
                    return;
                }
                return;
            case 22:
                MainActivity mainActivity = (MainActivity) this.target;
                String version = (String) this.argument;
                StreamHelpers.checkParameterNotNull(mainActivity, "this$0");
                StreamHelpers.checkParameterNotNull(version, "$version");
                View updateButton = mainActivity.findViewById(R.id.btnSeniorUpdate);
                View favoritesButton = mainActivity.findViewById(R.id.btnSeniorFavorites);
                View settingsButton = mainActivity.findViewById(R.id.btnSeniorSettings);
                // Shows the update button, then points focus from the favorites button (moving
                // right) and the settings button (moving left) at it, so D-pad navigation passes
                // through the newly shown button.
                updateButton.setVisibility(View.VISIBLE);
                favoritesButton.setNextFocusRightId(R.id.btnSeniorUpdate);
                settingsButton.setNextFocusLeftId(R.id.btnSeniorUpdate);
                return;
            case 23:
                JSONObject payload = (JSONObject) this.target;
                Context appCtx = (Context) this.argument;
                List shareUrls = ShareApi.shareUrls;
                StreamHelpers.checkParameterNotNull(payload, "$payload");
                StreamHelpers.checkParameterNotNull(appCtx, "$context");
                try {
                    String payloadText = payload.toString();
                    StreamHelpers.checkNotNullExpression(payloadText, "toString(...)");
                    // Sends the payload as JSON text and stores the account only when a response
                    // arrives. A null response, a response that is not valid JSON or any other
                    // exception leaves the stored account as it was.
                    String response = ShareApi.postJson(payloadText);
                    if (response != null) {
                        ShareApi.saveAccount(appCtx, new JSONObject(response));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case 24:
                RemoteLogger remoteLogger = (RemoteLogger) this.target;
                String line = (String) this.argument;
                AppUtils companion = RemoteLogger.companion;
                StreamHelpers.checkParameterNotNull(remoteLogger, "this$0");
                StreamHelpers.checkParameterNotNull(line, "$line");
                try {
                    Context appContext = remoteLogger.appContext;
                    StreamHelpers.checkNotNullExpression(appContext, "appContext");
                    String storedFolder = DeviceInfo.folderName(appContext);
                    // An empty stored folder name falls back to the machine name, so the folder
                    // field is never sent empty just because no folder was set.
                    String folder = storedFolder.length() <= 0 ? DeviceInfo.machineName(appContext) : storedFolder;
                    String deviceId = remoteLogger.deviceId();
                    Context loggerContext = remoteLogger.appContext;
                    StreamHelpers.checkNotNullExpression(loggerContext, "appContext");
                    String machine = DeviceInfo.machineName(loggerContext);
                    String pseudo = remoteLogger.customDeviceId();
                    // Builds the JSON by hand: every string value goes through escapeJson, except
                    // the level, which comes from levelOf. sdk is written as a bare number and the
                    // app name is fixed.
                    String body = "{\"app\":\"CeryStreamV2\",\"level\":\"" + RemoteLogger.levelOf(line) + "\",\"message\":\"" + remoteLogger.deviceTagPrefix() + RemoteLogger.escapeJson(line) + "\",\"machine\":\"" + RemoteLogger.escapeJson(machine) + "\",\"pseudo\":\"" + RemoteLogger.escapeJson(pseudo) + "\",\"deviceId\":\"" + RemoteLogger.escapeJson(deviceId) + "\",\"folder\":\"" + RemoteLogger.escapeJson(folder) + "\",\"device\":\"" + RemoteLogger.escapeJson(Build.MODEL) + "\",\"sdk\":" + Build.VERSION.SDK_INT + "}";
                    // Fall back to the secondary endpoint when the primary one fails
                    if (!remoteLogger.postJson(remoteLogger.primaryUrl, body)) {
                        // The fallback's result is ignored, so when both endpoints fail the line
                        // is simply lost and no warning is written.
                        remoteLogger.postJson(remoteLogger.fallbackUrl, body);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // Only exceptions reach this warning. A post that returns false is not logged.
                    Log.w("RemoteLogger", "Failed to send log to server", e);
                    return;
                }
            case 25:
                RemoteLogger flushingLogger = (RemoteLogger) this.target;
                CountDownLatch latch = (CountDownLatch) this.argument;
                StreamHelpers.checkParameterNotNull(flushingLogger, "this$0");
                StreamHelpers.checkParameterNotNull(latch, "$latch");
                try {
                    // Flushing runs on whatever thread runs this task. Whoever waits on the latch
                    // is blocked until it finishes.
                    flushingLogger.flushLogs();
                    return;
                } finally {
                    // Counting down in finally releases the waiting thread even if flushLogs
                    // throws, so the waiter cannot hang on a failed flush.
                    latch.countDown();
                }
            case 26:
                SagaFilmsActivity sagaFilms = (SagaFilmsActivity) this.target;
                List enriched = (List) this.argument;
                StreamHelpers.checkParameterNotNull(sagaFilms, "this$0");
                StreamHelpers.checkParameterNotNull(enriched, "$enriched");
                RecyclerView similarRecycler = sagaFilms.sagaSimilarRecycler;
                if (similarRecycler != null) {
                    // A new adapter replaces any earlier one each time this runs. If the recycler
                    // field was never set, an error is thrown instead.
                    similarRecycler.setAdapter(new MixedResultsAdapter(sagaFilms, enriched, new SagaFilmsHandler(sagaFilms, 0), 1));
                    return;
                } else {
                    StreamHelpers.throwUninitialized("sagaSimilarRecycler");
                    throw null;
                }
            case 27:
                SagasActivity sagas = (SagasActivity) this.target;
                List loaded = (List) this.argument;
                StreamHelpers.checkParameterNotNull(sagas, "this$0");
                StreamHelpers.checkParameterNotNull(loaded, "$loaded");
                // An empty result keeps the wheel as it is, and a closing or destroyed activity is
                // left untouched.
                if (!sagas.isFinishing() && !sagas.isDestroyed() && !loaded.isEmpty()) {
                    sagas.populateWheel(loaded);
                    return;
                }
                return;
            case 28:
                SettingsActivity settings = (SettingsActivity) this.target;
                Integer focusId = (Integer) this.argument;
                StreamHelpers.checkParameterNotNull(settings, "this$0");
                View placeholder = settings.contentPlaceholder;
                if (placeholder == null) {
                    StreamHelpers.throwUninitialized("contentPlaceholder");
                    throw null;
                } else if (placeholder.getVisibility() == 0) {
                    View visiblePlaceholder = settings.contentPlaceholder;
                    if (visiblePlaceholder == null) {
                        StreamHelpers.throwUninitialized("contentPlaceholder");
                        throw null;
                    } else if (visiblePlaceholder.requestFocus()) {
                        settings.logFocusEvent("gained", "content", "placeholder", settings.selectedIndex);
                        return;
                    } else {
                        settings.menuFocusPending = true;
                        settings.selectMenuItem(settings.selectedIndex);
                        return;
                    }
                } else {
                    List list = settings.menuItems;
                    // Tries the requested view first. A null focusId skips straight to checking
                    // whether content already holds focus.
                    if (focusId != null && settings.focusContentById(focusId)) {
                        // The log names the selected menu entry's title, so selectedIndex must be
                        // a valid index into menuItems here.
                        settings.logFocusEvent("gained", "content", ((SettingsEntry) list.get(settings.selectedIndex)).title, settings.selectedIndex);
                    } else if (settings.hasFocusInContent()) {
                        settings.logFocusEvent("gained", "content", ((SettingsEntry) list.get(settings.selectedIndex)).title, settings.selectedIndex);
                    } else {
                        View anchor = settings.contentAnchor;
                        if (anchor == null) {
                            StreamHelpers.throwUninitialized("contentAnchor");
                            throw null;
                        } else if (anchor.requestFocus()) {
                            settings.logFocusEvent("gained", "content", "anchor", settings.selectedIndex);
                            return;
                        } else {
                            settings.menuFocusPending = true;
                            settings.selectMenuItem(settings.selectedIndex);
                            return;
                        }
                    }
                    return;
                }
            // Any unlisted kind is treated as a poster fallback: it shows the placeholder drawable
            // in the image view, using the activity to resolve it.
            default:
                ImageView imageView = (ImageView) this.target;
                Activity posterActivity = (Activity) this.argument;
                WeakHashMap badgeViews = ShareUi.badgeViews;
                StreamHelpers.checkParameterNotNull(imageView, "$imageView");
                StreamHelpers.checkParameterNotNull(posterActivity, "$activity");
                imageView.setImageDrawable(ContextCompat.getDrawable(posterActivity, R.drawable.poster_placeholder));
                return;
        }
    }
}
