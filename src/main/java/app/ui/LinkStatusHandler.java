/*
 * Callback for one poll of an account-link status: while the shared LinkApi.polling flag stays
 * set, it acts on the returned status and either ends the link flow or schedules the next poll.
 * Terminal outcomes clear polling before calling onResult, so a poll result arriving later is
 * ignored. Any other status reports progress and posts a new LinkTask carrying the same context,
 * token and callbacks. onResult receives a success flag and an error message, which is null on
 * success.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

import app.device.DeviceInfo;
import app.shared.StreamHelpers;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import org.json.JSONObject;

public final class LinkStatusHandler extends Lambda implements Function1 {
    public final Context context;
    public final String token;
    public final Function1 onProgress;
    public final Function2 onResult;
    public final long retryDelay;

    public LinkStatusHandler(long retryDelay, Context context, String token, Function1 onProgress, Function2 onResult) {
        super(1);
        this.context = context;
        this.token = token;
        this.onProgress = onProgress;
        this.onResult = onResult;
        this.retryDelay = retryDelay;
    }

    @Override
    public final Object invoke(Object input) {
        try {
            Unit keep = Unit.INSTANCE;
            StatusResult result = (StatusResult) input;
            StreamHelpers.checkParameterNotNull(result, "result");
            AtomicBoolean polling = LinkApi.polling;
            // Once polling is false, for example after a terminal status, the result is ignored
            // and no further poll is queued.
            if (polling.get()) {
                String status = result.status;
                int hashCode = status.hashCode();
                Function1 onProgress = this.onProgress;
                Function2 logger2 = this.onResult;
                Context context = this.context;
                String compositePseudo = result.compositePseudo;
                String username = result.username;
                // Unknown statuses leave this block and keep polling
                pending: {
                    // The status is matched by hash first and then confirmed with equals. A hash
                    // match with a different string falls out as pending.
                    switch (hashCode) {
                        case -1402931637:
                            if (status.equals("completed")) {
                                // The account is stored from the result's username, password and
                                // compositePseudo. Only if that storage succeeds is the token
                                // claimed on the executor and success reported; otherwise polling
                                // stops with an incomplete-response error.
                                if (DeviceInfo.storeAccount(context, username, result.password, compositePseudo)) {
                                    String token = this.token;
                                    StreamHelpers.checkParameterNotNull(token, "token");
                                    JSONObject json = new JSONObject();
                                    json.put("action", "claim");
                                    json.put("token", token);
                                    androidx.activity.PostedJob task = new androidx.activity.PostedJob(5, json);
                                    LinkApi.executor.execute(task);
                                    polling.set(false);
                                    onProgress.invoke("Compte lié");
                                    logger2.invoke(true, null);
                                } else {
                                    polling.set(false);
                                    logger2.invoke(false, "Réponse serveur incomplete");
                                }
                                return keep;
                            }
                            break pending;
                        case -1309235419:
                            if (!status.equals("expired")) {
                                break pending;
                            }
                            break;
                        case 853317083:
                            if (!status.equals("claimed")) {
                                break pending;
                            }
                            // For an already claimed link, a local account is written only when
                            // username and compositePseudo are both non-empty and none is stored
                            // yet. The stored name, or "—" when it is empty, goes in as the third
                            // argument, and success is reported either way.
                            if (username.length() > 0 && compositePseudo.length() > 0 && !DeviceInfo.hasStoredAccount(context)) {
                                String storedName = DeviceInfo.getStoredName(context);
                                DeviceInfo.storeAccount(context, username, storedName.length() == 0 ? "—" : storedName, compositePseudo);
                            }
                            polling.set(false);
                            onProgress.invoke("Compte lié");
                            logger2.invoke(true, null);
                            return keep;
                        case 1069449574:
                            if (!status.equals("missing")) {
                                break pending;
                            }
                            break;
                        default:
                            break pending;
                    }
                    // Reached only for "expired" or "missing": polling stops and the saved
                    // app_link_token is removed from CeryStreamV2Prefs before the failure is
                    // reported.
                    polling.set(false);
                    StreamHelpers.checkParameterNotNull(context, "context");
                    context.getApplicationContext().getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit().remove("app_link_token").apply();
                    logger2.invoke(false, "Session expirée — relancez Se connecter");
                    return keep;
                }
                onProgress.invoke("En attente de création du compte sur le site…");
                Handler handler = LinkApi.handler;
                // The next poll runs after a fixed 2500 ms on LinkApi.handler. retryDelay is not
                // used as the delay here but is handed on unchanged to the new task.
                handler.postDelayed(new LinkTask(this.retryDelay, this.context, this.token, this.onProgress, this.onResult), 2500L);
            }
            return keep;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
