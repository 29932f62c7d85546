/*
 * Routes a single-argument Kotlin callback to one of many unrelated handlers, chosen by an integer
 * kind fixed at construction. The target object's type also depends on that kind. invoke switches
 * on kind and casts its argument and the target to match. It either does the work inline or hands
 * String arguments to handleMessage and List arguments to handleShares, which switch on the same
 * kind again. Handlers update screens, activities, static monitor state, preference-backed share
 * bookkeeping and simple holders. A kind paired with the wrong target or argument type fails with
 * ClassCastException.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.functions.Function1;

import kotlin.collections.AbstractCollection;
import app.collections.CollectionUtils;
import kotlin.collections.SetsKt;

import com.ixvevel.cerystreamv2.DownloadsBrowserActivity;
import com.ixvevel.cerystreamv2.PlayerActivity;
import com.ixvevel.cerystreamv2.R;
import com.ixvevel.cerystreamv2.SagasActivity;
import com.ixvevel.cerystreamv2.SplashActivity;
import com.ixvevel.cerystreamv2.TvOkActivity;

import app.device.DeviceInfo;
import app.dialog.ActionRunnable;
import kotlin.jvm.internal.Lambda;
import app.runtime.Counter;
import app.runtime.ResultHolder;
import app.iterables.CollectionSizes;
import kotlin.jvm.functions.Function1;
import app.shared.StreamHelpers;
import kotlin.Unit;
import app.cynovan.VideoProvider;
import app.cynovan.LiveTvChannel;
import app.cynovan.PlayerEntry;
import app.text.MatchGroups;
import app.text.RegexMatch;
import app.text.StringTruncator;
import app.text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.RandomAccess;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extends Kotlin's Lambda so one class can serve as many distinct Function1 instances; each
 * instance carries nothing beyond its two final fields.
 */
public final class CallbackDispatcher extends Lambda implements Function1 {
    /**
     * Selects the branch in invoke, handleMessage and handleShares; any value not listed in
     * invoke's switch falls to its default, the character-predicate check.
     */
    public final int kind;
    /**
     * Object the branch acts on: a ScreensaverOverlay for kind 0, an activity for 4, 5 and 6, a
     * ShareInboxManager for 2, a Counter for 10 and a CharSequence for the default; kind 9 ignores
     * it.
     */
    public final Object target;

    public CallbackDispatcher(int kind, Object target) {
        // Arity 1 matches the single parameter of invoke.
        super(1);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Returns Unit for the side-effect kinds; kinds 9, 10, 11 and the default return a computed
     * value, and kind 9 can return null.
     */
    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        Object target = this.target;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                final AmbientWeatherInfo ambientWeatherInfo = (AmbientWeatherInfo) obj;
                final ScreensaverOverlay ambientScreensaver2 = (ScreensaverOverlay) target;
                // Nothing is drawn when the screensaver dialog is not showing or no weather
                // arrived.
                if (ambientScreensaver2.isDialogShowing() && ambientWeatherInfo != null) {
                    int i2 = ambientWeatherInfo.weatherCode;
                    boolean z = ambientWeatherInfo.isDay;
                    // Code 0 picks sunny by day and night otherwise; 1 or 2 partly cloudy, 3
                    // cloudy, 45 or 48 fog, 51 to 57 drizzle, 61 to 67 and 80 to 82 rain, 71 to 77
                    // and 85 to 86 snow, 95, 96 or 99 thunder; any other code gives partly cloudy
                    // by day and night after dark. For example 63 gives rain, and 10 at night
                    // gives the night icon.
                    int i3 = i2 == 0 ? (z ? R.drawable.ambient_weather_sunny : R.drawable.ambient_weather_night) : (i2 == 1 || i2 == 2) ? R.drawable.ambient_weather_partly_cloudy : i2 == 3 ? R.drawable.ambient_weather_cloudy : (i2 == 45 || i2 == 48) ? R.drawable.ambient_weather_fog : (51 <= i2 && i2 < 58) ? R.drawable.ambient_weather_drizzle : ((61 <= i2 && i2 < 68) || (80 <= i2 && i2 < 83)) ? R.drawable.ambient_weather_rain : ((71 <= i2 && i2 < 78) || (85 <= i2 && i2 < 87)) ? R.drawable.ambient_weather_snow : (i2 == 95 || i2 == 96 || i2 == 99) ? R.drawable.ambient_weather_thunder : z ? R.drawable.ambient_weather_partly_cloudy : R.drawable.ambient_weather_night;
                    ambientScreensaver2.weatherIcon.setImageResource(i3);
                    // The temperature value is shown followed by the degree-Celsius suffix.
                    ambientScreensaver2.temperatureText.setText(ambientWeatherInfo.temperatureC + "°C");
                    ambientScreensaver2.placeText.setText(ambientWeatherInfo.placeLabel);
                }
                return unit;
            case 1:
                // Kinds 1, 7 and 12 all go through handleMessage, which switches on kind again.
                handleMessage((String) obj);
                return unit;
            case 2:
                // Kinds 2 and 3 both enter handleShares, where 2 runs the share-inbox update and 3
                // reaches the SagasActivity default.
                handleShares((List) obj);
                return unit;
            case 3:
                handleShares((List) obj);
                return unit;
            case 4:
                // The argument is the count of newly arrived shared favorites; above 1 the plural
                // message includes the count, and any smaller value uses the singular text.
                final int intValue = ((Number) obj).intValue();
                final AppCompatActivity appCompatActivity = (AppCompatActivity) target;
                // Skips when the activity is closing or the share popup is turned off in
                // AlertPrefs.
                if (appCompatActivity.isFinishing() || !AlertPrefs.isSharePopupEnabled(appCompatActivity)) {
                    return unit;
                }
                // The popup is attached to the activity's root content frame; without that frame
                // there is nowhere to add it.
                final ViewGroup viewGroup = (ViewGroup) appCompatActivity.findViewById(android.R.id.content);
                if (viewGroup == null) {
                    return unit;
                }
                // Cancels the timer left by an earlier popup on this activity and removes an
                // overlay still on screen, so repeated arrivals show a single popup and an old
                // timer cannot act on the new one.
                Runnable runnable = (Runnable) ShareUi.hideRunnables.remove(appCompatActivity);
                if (runnable != null) {
                    viewGroup.removeCallbacks(runnable);
                }
                View findViewById = viewGroup.findViewById(R.id.shareArrivalFlashRoot);
                if (findViewById != null) {
                    viewGroup.removeView(findViewById);
                }
                // Playback is paused only when the popup appears over PlayerActivity.
                final boolean z2 = appCompatActivity instanceof PlayerActivity;
                if (z2) {
                    ((PlayerActivity) appCompatActivity).pausePlayback();
                }
                View inflate = appCompatActivity.getLayoutInflater().inflate(R.layout.view_share_arrival_flash, viewGroup, false);
                // Player variant: transparent backdrop, a root that takes neither clicks nor
                // focus, the card at 92% opacity, and the envelope icon tinted with a fixed color
                // in SRC_IN mode.
                if (z2) {
                    inflate.setBackgroundColor(0);
                    inflate.setClickable(false);
                    inflate.setFocusable(false);
                    View findViewById2 = inflate.findViewById(R.id.shareArrivalCard);
                    if (findViewById2 != null) {
                        findViewById2.setAlpha(0.92f);
                    }
                    ImageView imageView = (ImageView) inflate.findViewById(R.id.ivShareArrivalEnvelope);
                    if (imageView != null) {
                        imageView.setColorFilter(Color.parseColor("#D4AF37"), PorterDuff.Mode.SRC_IN);
                    }
                }
                ((TextView) inflate.findViewById(R.id.tvShareArrivalMessage)).setText(intValue > 1 ? TextHelpers.concatIntString("Vous avez reçu ", intValue, " nouveaux favoris") : "Vous avez reçu un nouveau favoris");
                final Button button = (Button) inflate.findViewById(R.id.btnShareArrivalOk);
                // -1 is MATCH_PARENT on both axes, so the overlay covers the content frame;
                // bringToFront and elevation 48 keep it above the activity's other views.
                viewGroup.addView(inflate, new FrameLayout.LayoutParams(-1, -1));
                inflate.bringToFront();
                inflate.setElevation(48.0f);
                // The click and key listeners get the same four values as the timed action:
                // activity, overlay, player flag and root.
                button.setOnClickListener(new SharedLayoutClickListener(appCompatActivity, inflate, z2, viewGroup));
                button.setOnKeyListener(new SelectKeyListener(appCompatActivity, inflate, z2, viewGroup));
                // Posted to the button's queue, so it runs after this method returns and the
                // overlay is attached.
                button.post(new FocusRunnable2(button, 2));
                DelayedUiAction delayedUiAction = new DelayedUiAction(appCompatActivity, inflate, z2, viewGroup);
                // Stored under this activity so the next arrival can cancel it, then posted to run
                // after 5000 ms.
                ShareUi.hideRunnables.put(appCompatActivity, delayedUiAction);
                viewGroup.postDelayed(delayedUiAction, 5000L);
                return unit;
            case 5:
                CheckResult checkResult = (CheckResult) obj;
                // The check result is set on the splash activity before proceedToMain runs, so
                // accountStatus is already filled when it is called.
                StreamHelpers.checkParameterNotNull(checkResult, "result");
                SplashActivity splashActivity = (SplashActivity) target;
                splashActivity.accountStatus = checkResult;
                splashActivity.proceedToMain();
                return unit;
            case 6:
                LiveTvChannel liveTvChannel = (LiveTvChannel) obj;
                StreamHelpers.checkParameterNotNull(liveTvChannel, "channel");
                TvOkActivity tvOkActivity = (TvOkActivity) target;
                // A logger that was never assigned ends the call with an exception before any
                // navigation happens.
                RemoteLogger appLogger = tvOkActivity.logger;
                if (appLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                // Only the log line uses the URL cut to 80 characters; the intent carries the full
                // stream URL.
                String truncate = StringTruncator.truncate(80, liveTvChannel.streamUrl);
                String str = liveTvChannel.name;
                String str2 = "Lecture: " + str + " | " + truncate;
                appLogger.log("INFO", "TV", str2, null);
                // Advances the shared ImageDownloader request counter before leaving this screen.
                ImageDownloader.requestSequence.incrementAndGet();
                Intent intent = new Intent(tvOkActivity, PlayerActivity.class);
                // A live channel passes its stream URL as both the play URL and the page URL, with
                // fixed hoster, language and quality labels and extra_is_live set to true.
                intent.putExtra("extra_url", liveTvChannel.streamUrl);
                intent.putExtra("extra_title", str);
                intent.putExtra("extra_page_url", liveTvChannel.streamUrl);
                intent.putExtra("extra_hoster_name", "TV Live");
                intent.putExtra("extra_lang", "Direct");
                intent.putExtra("extra_quality", "Live");
                intent.putExtra("extra_is_live", true);
                tvOkActivity.startActivity(intent);
                // Finishing after startActivity takes the TV list off the back stack.
                tvOkActivity.finish();
                return unit;
            case 7:
                handleMessage((String) obj);
                return unit;
            case 8:
                GeoSnapshot geoSnapshot = (GeoSnapshot) obj;
                // Marks the poll as finished and stamps the check time before any other step.
                VpnStatusMonitor.pollRunning = false;
                VpnStatusMonitor.lastCheckMillis = System.currentTimeMillis();
                // Prefers the monitor's stored context; otherwise the target must be a Context,
                // and its application context is used.
                Context context = VpnStatusMonitor.appContext;
                if (context == null) {
                    context = ((Context) target).getApplicationContext();
                }
                boolean isVpnActive = VpnDetector.isVpnActive(context);
                String describeVpn = VpnDetector.describeVpn(context, geoSnapshot);
                // Place and IP start from the last published status, so a null snapshot
                // republishes the previous values.
                ResultHolder resultHolder = new ResultHolder();
                resultHolder.value = VpnStatusMonitor.status.lieu;
                ResultHolder resultHolder2 = new ResultHolder();
                resultHolder2.value = VpnStatusMonitor.status.ip;
                // With a snapshot, the IP always comes from it. The place becomes "city, country"
                // when a VPN is active or no device id exists, and the device id otherwise; a null
                // id keeps the old place. For example, VPN on with city Lyon and country France
                // gives "Lyon, France".
                if (geoSnapshot != null) {
                    resultHolder2.value = geoSnapshot.ip;
                    if (isVpnActive) {
                        resultHolder.value = TextHelpers.concatThree(geoSnapshot.city, ", ", geoSnapshot.country);
                    } else {
                        StreamHelpers.checkNotNull(context);
                        if (DeviceInfo.hasDeviceId(context)) {
                            String deviceId = DeviceInfo.deviceId(context);
                            if (deviceId != null) {
                                resultHolder.value = deviceId;
                            }
                        } else {
                            resultHolder.value = TextHelpers.concatThree(geoSnapshot.city, ", ", geoSnapshot.country);
                        }
                    }
                }
                // Results go to the main-thread handler, which runs DelayedUiAction there rather
                // than on this callback's thread.
                VpnStatusMonitor.mainHandler.post(new DelayedUiAction(isVpnActive, describeVpn, resultHolder, resultHolder2));
                return unit;
            case 9:
                RegexMatch regexMatch = (RegexMatch) obj;
                StreamHelpers.checkParameterNotNull(regexMatch, "m");
                // Group 2, trimmed, is the language text; when it is blank the branch returns null
                // instead of an entry.
                String obj2 = StringUtils.trim((String) ((MatchGroups) regexMatch.getGroupValues()).get(2)).toString();
                if (StringUtils.isBlank(obj2)) {
                    return null;
                }
                // The second part of the parsed tag is the short language label; a blank label
                // falls back to "VF".
                String str3 = (String) VideoProvider.parseLanguageTag(obj2).getSecond();
                String str4 = (String) ((MatchGroups) regexMatch.getGroupValues()).get(1);
                String obj3 = StringUtils.trim((String) ((MatchGroups) regexMatch.getGroupValues()).get(4)).toString();
                if (StringUtils.isBlank(str3)) {
                    str3 = "VF";
                }
                // The entry takes group 1, trimmed group 2, trimmed group 4 and the resolved
                // language, in that order.
                return new PlayerEntry(str4, obj2, obj3, str3);
            case 10:
                String str5 = (String) obj;
                StreamHelpers.checkParameterNotNull(str5, "s");
                Counter counter = (Counter) target;
                int i4 = counter.value;
                // The radix comes from counter.value and is checked before parsing; for example,
                // "ff" with radix 16 gives 255. Text that is invalid in that radix throws
                // NumberFormatException.
                StreamHelpers.checkRadix(i4);
                return Integer.valueOf(Integer.parseInt(str5, i4));
            case 11:
                AbstractCollection collection = (AbstractCollection) target;
                Object obj4 = obj;
                // A collection that contains itself prints "(this Collection)" instead of
                // recursing into its own rendering.
                return obj4 == collection ? "(this Collection)" : String.valueOf(obj4);
            case 12:
                handleMessage((String) obj);
                return unit;
            default:
                // Every unlisted kind lands here: the target is the text and the argument a
                // character predicate, and the result tells whether any character satisfies it.
                Function1 charPredicate = (Function1) obj;
                StreamHelpers.checkParameterNotNull(charPredicate, "it");
                return StringUtils.anyMatch((CharSequence) target, charPredicate);
        }
    }

    /**
     * Kind 1 logs the message to the downloads browser logger under the "Browser" tag; kind 7 and
     * every other kind store it into the target instead.
     */
    public final void handleMessage(String str) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 1: {
                StreamHelpers.checkParameterNotNull(str, "msg");
                RemoteLogger appLogger = ((DownloadsBrowserActivity) target).logger;
                if (appLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                appLogger.log("INFO", "Browser", str, null);
                return;
            }
            case 7:
                StreamHelpers.checkParameterNotNull(str, "it");
                ((kotlin.jvm.internal.Ref.ObjectRef) target).element = str;
                return;
            default:
                StreamHelpers.checkParameterNotNull(str, "it");
                ((ArrayList) target).add(str);
                return;
        }
    }

    /**
     * Kind 2 reconciles a freshly loaded share list with the inbox; any other kind, here 3, hands
     * the loaded list to SagasActivity.
     */
    public final void handleShares(List list) {
        switch (this.kind) {
            case 2: {
                StreamHelpers.checkParameterNotNull(list, "shares");
                // Splits the shares by autoFavorite: flagged shares are imported at once, and the
                // rest become the inbox's pending list.
                ArrayList autoImported = new ArrayList<>();
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    if (((SharedPoster) item).autoFavorite) {
                        autoImported.add(item);
                    }
                }
                ArrayList pending = new ArrayList<>();
                Iterator iterator1 = list.iterator();
                while (iterator1.hasNext()) {
                    Object item = iterator1.next();
                    if (!((SharedPoster) item).autoFavorite) {
                        pending.add(item);
                    }
                }
                ShareInboxManager inbox = (ShareInboxManager) this.target;
                if (!autoImported.isEmpty()) {
                    // Each auto-favorite share is dispatched, passed to clearNotified and reported
                    // to ShareApi as RECEIVED.
                    for (SharedPoster share : (ArrayList<SharedPoster>) autoImported) {
                        inbox.dispatchShare(share);
                        String id = share.id;
                        inbox.clearNotified(id);
                        Context appContext = inbox.appContext;
                        StreamHelpers.checkNotNullExpression(appContext, "appContext");
                        ShareApi.reportStatus(appContext, id, ShareStatus.RECEIVED);
                    }
                }
                // Ids of the inbox before this load; they must be read before items is replaced
                // below.
                Iterable previous = inbox.items;
                ArrayList previousIds = new ArrayList<>(CollectionSizes.sizeOrDefault(previous));
                for (SharedPoster share : (Iterable<SharedPoster>) previous) {
                    previousIds.add(share.id);
                }
                Set knownIds = CollectionUtils.toSet(previousIds);
                // Only shares that are new since the last poll and not yet notified count as arrivals
                ArrayList fresh = new ArrayList<>();
                Iterator iterator2 = pending.iterator();
                while (iterator2.hasNext()) {
                    Object item = iterator2.next();
                    SharedPoster share = (SharedPoster) item;
                    // A pending share counts as fresh when its id was not in the previous inbox
                    // and, for a non-blank id, is not already in the stored notified set; a blank
                    // id skips the stored check.
                    if (!knownIds.contains(share.id)) {
                        String id = share.id;
                        if (!StringUtils.isBlank(id)) {
                            Set<String> notified = inbox.appContext.getSharedPreferences("cery_share_inbox_notified", Context.MODE_PRIVATE)
                                    .getStringSet("notified_ids", SetsKt.emptySet());
                            if (notified != null && notified.contains(id)) {
                                continue;
                            }
                        }
                        fresh.add(item);
                    }
                }
                // Replaced only after the comparison, since knownIds came from the old list.
                inbox.items = pending;
                if (!fresh.isEmpty()) {
                    ArrayList freshIds = new ArrayList<>(CollectionSizes.sizeOrDefault(fresh));
                    for (SharedPoster share : (ArrayList<SharedPoster>) fresh) {
                        freshIds.add(share.id);
                    }
                    // Only trimmed, non-empty ids are recorded, so a blank-id share can count as
                    // fresh but is never stored.
                    ArrayList trimmedIds = new ArrayList<>(CollectionSizes.sizeOrDefault(freshIds));
                    for (String id : (ArrayList<String>) freshIds) {
                        trimmedIds.add(StringUtils.trim(id).toString());
                    }
                    ArrayList nonEmptyIds = new ArrayList<>();
                    for (Object id : trimmedIds) {
                        if (((String) id).length() > 0) {
                            nonEmptyIds.add(id);
                        }
                    }
                    if (!nonEmptyIds.isEmpty()) {
                        SharedPreferences sharedPreferences = inbox.appContext.getSharedPreferences("cery_share_inbox_notified", Context.MODE_PRIVATE);
                        Set<String> stored = sharedPreferences.getStringSet("notified_ids", SetsKt.emptySet());
                        Set notifiedIds;
                        if (stored != null) {
                            notifiedIds = CollectionUtils.toMutableSet(stored);
                        } else {
                            notifiedIds = new LinkedHashSet<>();
                        }
                        // The stored set is copied into a mutable set before adding, because the
                        // set returned by SharedPreferences must not be modified.
                        notifiedIds.addAll(nonEmptyIds);
                        // Above 80 stored ids, keep only the 60 most recent
                        if (notifiedIds.size() > 80) {
                            // With 85 ids, positions 25 through 84 form the kept 60; RandomAccess
                            // lists are read by index and other lists through a list iterator
                            // starting at size - 60, with the same result.
                            List allIds = CollectionUtils.toList(notifiedIds);
                            int size = allIds.size();
                            List keptIds;
                            if (60 >= size) {
                                keptIds = CollectionUtils.toList(allIds);
                            } else {
                                ArrayList lastIds = new ArrayList<>(60);
                                if (allIds instanceof RandomAccess) {
                                    for (int i = size - 60; i < size; i++) {
                                        lastIds.add(allIds.get(i));
                                    }
                                } else {
                                    Iterator iterator3 = allIds.listIterator(size - 60);
                                    while (iterator3.hasNext()) {
                                        lastIds.add(iterator3.next());
                                    }
                                }
                                keptIds = lastIds;
                            }
                            Set keptSet = CollectionUtils.toSet(keptIds);
                            // apply writes the preferences asynchronously.
                            sharedPreferences.edit().putStringSet("notified_ids", keptSet).apply();
                        } else {
                            sharedPreferences.edit().putStringSet("notified_ids", notifiedIds).apply();
                        }
                    }
                    // Posts a job for the inbox to the main handler, then gives each
                    // pendingCallbacks listener the number of fresh shares.
                    inbox.mainHandler.post(new androidx.activity.PostedJob(20, inbox));
                    int freshCount = fresh.size();
                    for (Function1 listener : (CopyOnWriteArrayList<Function1>) inbox.pendingCallbacks) {
                        listener.invoke(freshCount);
                    }
                }
                int pendingCount = pending.size();
                // Every listener receives the full pending count on each load, even when nothing
                // is fresh. CopyOnWriteArrayList iterates over a snapshot, so listeners added or
                // removed during the loop do not affect this pass.
                for (Function1 listener : (CopyOnWriteArrayList<Function1>) inbox.listeners) {
                    listener.invoke(pendingCount);
                }
                return;
            }
            default: {
                StreamHelpers.checkParameterNotNull(list, "loaded");
                Activity activity = (SagasActivity) this.target;
                // The loaded list is handed to the activity's UI thread instead of being handled
                // on the calling thread.
                activity.runOnUiThread(new ActionRunnable(activity, 27, list));
                return;
            }
        }
    }
}
