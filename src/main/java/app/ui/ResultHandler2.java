/*
 * A single-argument Kotlin function whose behavior, and the types of owner and extra, depend on
 * kind. The code that constructs it must pass objects matching those casts, or a
 * ClassCastException follows. Kinds 0 and 1 log a failed actor photo load. Kinds 2, 4, 6 and 8
 * receive a result list and hand it, with a loading dialog, to the owning activity's UI thread.
 * Kind 3 handles the start of account linking, kind 5 tests a film against a history key, kind 7
 * formats a quoted log string, and any other kind updates a badge count on a view.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevel.cerystreamv2.ActorFavoritesActivity;
import com.ixvevel.cerystreamv2.ActorResultsActivity;
import com.ixvevel.cerystreamv2.BoxOfficeActivity;
import com.ixvevel.cerystreamv2.GenresActivity;
import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.LastAddedActivity;
import com.ixvevel.cerystreamv2.SeriesLastAddedActivity;

import androidx.appcompat.app.AlertDialog;
import app.cynovan.ActorResult;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;
import app.text.StringUtils;

import java.util.List;

public final class ResultHandler2 extends Lambda implements Function1 {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public ResultHandler2(Object owner, int kind, Object extra) {
        // An arity of 1 tells the Kotlin Lambda base class that invoke takes one argument.
        super(1);
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    public final void logFailure(String msg) {
        int i = this.kind;
        Object extra = this.extra;
        Object owner = this.owner;
        // Kind 0 logs through ActorFavoritesActivity, and every other kind, including 1, logs
        // through ActorResultsActivity. In both cases extra must be the ActorResult whose photo
        // failed to load.
        switch (i) {
            case 0: {
                StreamHelpers.checkParameterNotNull(msg, "msg");
                RemoteLogger appLogger = ((ActorFavoritesActivity) owner).logger;
                if (appLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                // The four parts joined here are a fixed prefix, the photo reference, a separator
                // and the failure message.
                appLogger.log("WARN", "ActorFavorites", TextHelpers.buildFour("Failed to load photo: ", ((ActorResult) extra).photo, " - ", msg), null);
                return;
            }
            default: {
                StreamHelpers.checkParameterNotNull(msg, "msg");
                RemoteLogger appLogger = ((ActorResultsActivity) owner).logger;
                if (appLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                appLogger.log("WARN", "ActorResults", TextHelpers.buildFour("Failed to load photo: ", ((ActorResult) extra).photo, " - ", msg), null);
                return;
            }
        }
    }

    public final void deliverResults(List list) {
        int i = this.kind;
        Object extra = this.extra;
        Object owner = this.owner;
        // Kinds 2, 4 and 6 each have their own branch, and every other kind falls to the default,
        // which expects a SeriesLastAddedActivity. Each branch takes the loading dialog from
        // extra.
        switch (i) {
            case 2: {
                StreamHelpers.checkParameterNotNull(list, "results");
                BoxOfficeActivity activity = (BoxOfficeActivity) owner;
                RemoteLogger appLogger = activity.logger;
                if (appLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                // The result count is logged before the list goes to the UI thread, so the log
                // shows the count even if the UI work fails.
                appLogger.log("INFO", "BoxOffice", TextHelpers.concatIntString("getBoxOffice returned ", list.size(), " results"), null);
                AlertDialog loadingDialog = (AlertDialog) extra;
                // runOnUiThread runs the runnable at once when already on the main thread and
                // posts it there otherwise, so the dialog and views are only touched on the main
                // thread.
                activity.runOnUiThread(new androidx.emoji2.text.UiRunnable(loadingDialog, list, activity, 11));
                return;
            }
            case 4: {
                StreamHelpers.checkParameterNotNull(list, "loaded");
                Activity activity = (GenresActivity) owner;
                AlertDialog loadingDialog = (AlertDialog) extra;
                // The genres branch hands over the loaded list without logging its size.
                activity.runOnUiThread(new androidx.emoji2.text.UiRunnable(loadingDialog, list, activity, 16));
                return;
            }
            case 6: {
                StreamHelpers.checkParameterNotNull(list, "results");
                LastAddedActivity activity = (LastAddedActivity) owner;
                RemoteLogger appLogger = activity.logger;
                if (appLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                appLogger.log("INFO", "LastAdded", TextHelpers.concatIntString("getLatest returned ", list.size(), " results"), null);
                AlertDialog loadingDialog = (AlertDialog) extra;
                activity.runOnUiThread(new androidx.emoji2.text.UiRunnable(loadingDialog, list, activity, 19));
                return;
            }
            default: {
                StreamHelpers.checkParameterNotNull(list, "results");
                SeriesLastAddedActivity activity = (SeriesLastAddedActivity) owner;
                RemoteLogger appLogger = activity.logger;
                if (appLogger == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                appLogger.log("INFO", "SeriesLastAdded", TextHelpers.concatIntString("getLatestSeries returned ", list.size(), " results"), null);
                AlertDialog loadingDialog = (AlertDialog) extra;
                // This branch uses ActionRunnable, where the other branches use UiRunnable.
                activity.runOnUiThread(new ActionRunnable(loadingDialog, list, activity, 0));
                return;
            }
        }
    }

    @Override
    public final Object invoke(Object arg) {
        Unit unit = Unit.INSTANCE;
        int i = this.kind;
        Object extra = this.extra;
        Object owner = this.owner;
        // Most kinds return Unit. Kind 5 returns a Boolean and kind 7 returns a String, so a
        // caller must treat the result according to the kind it built.
        switch (i) {
            case 0:
                logFailure((String) arg);
                return unit;
            case 1:
                logFailure((String) arg);
                return unit;
            case 2:
                deliverResults((List) arg);
                return unit;
            case 3:
                // For kind 3, owner is a DeviceIdFragment and extra is a Context. The whole result
                // is ignored once the fragment is no longer added.
                StartResult startResult = (StartResult) arg;
                StreamHelpers.checkParameterNotNull(startResult, "result");
                DeviceIdFragment deviceIdFragment = (DeviceIdFragment) owner;
                if (deviceIdFragment.isAdded()) {
                    // Linking goes ahead only when the start succeeded and both the token and the
                    // browser URL are non-empty. Any other case falls to the error branch below.
                    if (startResult.ok && startResult.token.length() != 0 && startResult.browserUrl.length() != 0) {
                        Context context = (Context) extra;
                        StreamHelpers.checkParameterNotNull(context, "context");
                        // The trimmed token is saved before the browser opens, so it stays stored
                        // even if the launch fails. apply writes it asynchronously.
                        context.getApplicationContext().getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit().putString("app_link_token", StringUtils.trim(startResult.token).toString()).apply();
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(startResult.browserUrl));
                            // FLAG_ACTIVITY_NEW_TASK lets the browser start in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ((DeviceIdFragment) owner).startActivity(intent);
                        } catch (Exception e) {
                            // When no browser can be launched, the busy state is cleared and the
                            // error is shown and logged. The method returns before polling starts.
                            deviceIdFragment.setConnectBusy(false);
                            Toast.makeText(context, "Navigateur introuvable", Toast.LENGTH_LONG).show();
                            RemoteLogger.companion.getLogger(context).log("ERROR", "DeviceId", TextHelpers.concatTwo("Browser: ", e.getMessage()), null);
                            View btnConnect = deviceIdFragment.btnConnect;
                            if (btnConnect == null) {
                                StreamHelpers.throwUninitialized("btnConnect");
                                throw null;
                            }
                            btnConnect.post(new FocusConnectButtonTask(deviceIdFragment, 3));
                            return unit;
                        }
                        TextView tvAccountStatus = deviceIdFragment.tvAccountStatus;
                        if (tvAccountStatus == null) {
                            StreamHelpers.throwUninitialized("tvAccountStatus");
                            throw null;
                        }
                        tvAccountStatus.setText("En attente de création du compte sur le site…");
                        // Polling starts only after the browser launch succeeds. It uses the same
                        // token that was just saved.
                        LinkApi.startLinkPolling(context, startResult.token, new AccountStatusUpdater(deviceIdFragment, 1), new AccountLinkHandler(deviceIdFragment, context, 1));
                    } else {
                        deviceIdFragment.setConnectBusy(false);
                        String error = startResult.error;
                        if (error == null) {
                            // This fallback message is used when the start result carries no error
                            // text.
                            error = "Impossible de démarrer la liaison";
                        }
                        TextView tvAccountStatus = deviceIdFragment.tvAccountStatus;
                        if (tvAccountStatus == null) {
                            StreamHelpers.throwUninitialized("tvAccountStatus");
                            throw null;
                        }
                        tvAccountStatus.setText(error);
                        Toast.makeText((Context) extra, error, Toast.LENGTH_LONG).show();
                        View btnConnect = deviceIdFragment.btnConnect;
                        if (btnConnect == null) {
                            StreamHelpers.throwUninitialized("btnConnect");
                            throw null;
                        }
                        // Focus is returned to the connect button through post, so it runs after
                        // the current UI work finishes.
                        btnConnect.post(new FocusConnectButtonTask(deviceIdFragment, 2));
                    }
                }
                return unit;
            case 4:
                deliverResults((List) arg);
                return unit;
            case 5:
                HistoryFilm historyFilm = (HistoryFilm) arg;
                StreamHelpers.checkParameterNotNull(historyFilm, "it");
                ((HistoryStore) owner).getClass();
                // The result is true when the film's keyOf value equals the key held in extra.
                // Example: extra holds the cleaned title of a film whose first entry has no valid
                // URL, so a film with the same title matches.
                return Boolean.valueOf(StreamHelpers.equalsNullSafe(HistoryStore.keyOf(historyFilm), (String) extra));
            case 6:
                deliverResults((List) arg);
                return unit;
            case 7:
                String value = (String) arg;
                StreamHelpers.checkParameterNotNull(value, "it");
                String prefix = (String) owner;
                // Calling getClass on the logger throws NullPointerException if extra is null,
                // before any string is built.
                RemoteLogger appLogger = (RemoteLogger) extra;
                appLogger.getClass();
                // The value has secrets redacted first and is then JSON-escaped. The four parts
                // joined are a quote, the prefix, the escaped value and a closing quote.
                return TextHelpers.buildFour("\"", prefix, RemoteLogger.escapeJson(RemoteLogger.redactSecrets(value)), "\"");
            case 8:
                deliverResults((List) arg);
                return unit;
            default:
                // For the remaining kinds, the argument is a number and owner is a View that may
                // be null. A null view means the count is dropped.
                int intValue = ((Number) arg).intValue();
                View view = (View) owner;
                if (view != null) {
                    ShareUi.updateBadgeCount(view, intValue);
                }
                return unit;
        }
    }
}
