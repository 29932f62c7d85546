/*
 * Handles taps for several screens through one OnClickListener whose kind field chooses the
 * handler and whose four untyped slots are cast to that handler's objects. Kind 0 records the
 * tapped hoster row position and forwards the item to the adapter's callback. Kind 1 validates the
 * chosen recipient and sends a film share as a JSON "push" request on ShareApi's executor. Kind 2
 * removes a received share locally and then asks the server to delete it, and any other kind marks
 * the tapped user button as selected.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.device.DeviceInfo;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import app.shared.StreamHelpers;
import app.text.StringUtils;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;
import com.ixvevel.cerystreamv2.HostersActivity;
import com.ixvevel.cerystreamv2.sources.HosterResult;

import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ClickActionListener implements View.OnClickListener {
    /**
     * Selects the branch of onClick: 0 hoster row, 1 share confirm, 2 share delete, anything else
     * user-button selection. The cast types of the four slots follow from it, so a kind paired
     * with the wrong slot order fails with ClassCastException on the first tap.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ClickActionListener(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void onClick(View v) {
        try {
            switch (kind) {
                case 0: {
                    HostersActivity activity = (HostersActivity) first;
                    HosterRowHolder holder = (HosterRowHolder) second;
                    HosterAdapter adapter = (HosterAdapter) third;
                    HosterResult item = (HosterResult) fourth;
                    StreamHelpers.checkParameterNotNull(activity, "this$0");
                    StreamHelpers.checkParameterNotNull(holder, "$holder");
                    StreamHelpers.checkParameterNotNull(adapter, "this$1");
                    StreamHelpers.checkParameterNotNull(item, "$item");
                    // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) while the
                    // holder is unbound or an adapter update is pending; the saved scroll index is
                    // then left unchanged, but the callback below still fires.
                    int bindingAdapterPosition = holder.getBindingAdapterPosition();
                    if (bindingAdapterPosition >= 0) {
                        activity.lastScrollIndex = bindingAdapterPosition;
                    } else {
                    }
                    adapter.callback.invoke(item, "click");
                    return;
                }
                case 1: {
                    app.runtime.ResultHolder selectedPseudo = (app.runtime.ResultHolder) first;
                    AppCompatActivity activity = (AppCompatActivity) second;
                    AppCompatDialog dialog = (AlertDialog) third;
                    HistoryFilm film = (HistoryFilm) fourth;
                    WeakHashMap map = ShareUi.badgeViews;
                    StreamHelpers.checkParameterNotNull(selectedPseudo, "$selectedPseudo");
                    StreamHelpers.checkParameterNotNull(activity, "$activity");
                    StreamHelpers.checkParameterNotNull(dialog, "$dialog");
                    StreamHelpers.checkParameterNotNull(film, "$film");
                    // A value that is empty after trimming, such as "  ", counts as no selection:
                    // a toast appears and the dialog stays open, because dismiss is only reached
                    // after this check.
                    String string = StringUtils.trim((String) selectedPseudo.value).toString();
                    if (string.length() == 0) {
                        Toast.makeText(activity, "Sélectionnez un utilisateur autorisé", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // From here on the dialog is closed, so each later failure is reported through
                    // onResult instead of keeping the dialog open.
                    dialog.dismiss();
                    ShareInboxManager shareInboxManager = ShareInboxManager.get(activity);
                    ShareCallback onShared = new ShareCallback(1, film, activity, string);
                    List list = ShareApi.shareUrls;
                    Context appContext = shareInboxManager.appContext;
                    StreamHelpers.checkNotNullExpression(appContext, "appContext");
                    // onResult wraps onShared, the mode-1 callback that holds the film, activity
                    // and recipient, together with the manager and recipient. Each early return
                    // below calls it with FALSE and a user-facing message instead of throwing.
                    ShareCallback onResult = new ShareCallback(0, onShared, shareInboxManager, string);
                    // An empty sender pseudo means this device has no signed-in identity, so the
                    // share is refused before any network work starts.
                    String fromPseudo = DeviceInfo.getPseudo(appContext);
                    if (fromPseudo.length() == 0) {
                        onResult.invoke(Boolean.FALSE, "Connectez-vous dans Paramètres → Identification");
                        return;
                    }
                    // The recipient is normalized before both the emptiness check and the sameText
                    // comparison, so a name that normalizes to the sender's own pseudo is refused.
                    String toPseudo = DeviceInfo.normalizePseudo(string);
                    if (toPseudo.length() == 0) {
                        onResult.invoke(Boolean.FALSE, "Pseudo destinataire invalide");
                        return;
                    }
                    if (StringUtils.sameText(toPseudo, fromPseudo)) {
                        onResult.invoke(Boolean.FALSE, "Impossible de partager vers votre propre pseudo");
                        return;
                    }
                    // Actor shares may go out without source entries; every other share is refused
                    // when its entry list is empty.
                    if (!film.isActorShare() && film.getEntries().isEmpty()) {
                        onResult.invoke(Boolean.FALSE, "Jaquette sans lien source");
                        return;
                    }
                    JSONObject payload = new JSONObject();
                    payload.put("action", "push");
                    // The request id is "sh_" followed by the UUID with its dashes removed, so
                    // "123e4567-e89b-12d3-a456-426614174000" becomes
                    // "sh_123e4567e89b12d3a456426614174000".
                    String uuid = UUID.randomUUID().toString();
                    StreamHelpers.checkNotNullExpression(uuid, "toString(...)");
                    payload.put("id", "sh_".concat(StringUtils.replace(uuid, "-", "", false)));
                    payload.put("fromPseudo", fromPseudo);
                    // The same device id is written under three keys: fromHardwareId, fromDeviceId
                    // and deviceId.
                    payload.put("fromHardwareId", DeviceInfo.getDeviceId(appContext));
                    payload.put("fromDeviceId", DeviceInfo.getDeviceId(appContext));
                    payload.put("deviceId", DeviceInfo.getDeviceId(appContext));
                    payload.put("toPseudo", toPseudo);
                    JSONObject filmJson = new JSONObject();
                    // The first matching check sets "kind", tested in the order actor, manga,
                    // series, film; if none matches, the film object is sent without a kind key.
                    if (film.isActorShare()) {
                        filmJson.put("kind", "actor");
                    } else if (film.isMangaContent()) {
                        filmJson.put("kind", "manga");
                    } else if (film.isSeriesContent()) {
                        filmJson.put("kind", "series");
                    } else if (film.isFilmShare()) {
                        filmJson.put("kind", "film");
                    }
                    filmJson.put("title", film.getTitle());
                    filmJson.put("thumb", film.getThumb());
                    filmJson.put("year", film.getYear());
                    JSONArray entries = new JSONArray();
                    // Each source entry becomes an object with "url" and "source"; an actor share
                    // with no entries sends an empty array.
                    for (HistorySourceEntry entry : film.getEntries()) {
                        JSONObject entryJson = new JSONObject();
                        entryJson.put("url", entry.getUrl());
                        entryJson.put("source", entry.getSource());
                        entries.put(entryJson);
                    }
                    filmJson.put("entries", entries);
                    payload.put("film", filmJson);
                    // The payload, context and onResult go into UiRunnable mode 25, which runs on
                    // ShareApi.executor, so onClick returns before the request is made.
                    androidx.emoji2.text.UiRunnable pushTask = new androidx.emoji2.text.UiRunnable(payload, appContext, onResult, 25);
                    ShareApi.executor.execute(pushTask);
                    return;
                }
                case 2: {
                    ShareInboxManager manager = (ShareInboxManager) first;
                    SharedPoster share = (SharedPoster) second;
                    AppCompatActivity activity = (AppCompatActivity) third;
                    Function0 function0 = (Function0) fourth;
                    WeakHashMap map3 = ShareUi.badgeViews;
                    StreamHelpers.checkParameterNotNull(manager, "$manager");
                    StreamHelpers.checkParameterNotNull(share, "$share");
                    StreamHelpers.checkParameterNotNull(activity, "$activity");
                    StreamHelpers.checkParameterNotNull(function0, "$onChanged");
                    // The ShareActionTask is not run here; it is wrapped in ReleaseAction mode 1,
                    // which deleteShare receives as its completion action.
                    ShareActionTask task = new ShareActionTask(activity, share, function0, 2);
                    String id = share.id;
                    manager.clearNotified(id);
                    // Dropped locally first, as the add button does, so the rebuilt list no longer shows it.
                    manager.onChanged(share);
                    List list = ShareApi.shareUrls;
                    Context appContext = manager.appContext;
                    StreamHelpers.checkNotNullExpression(appContext, "appContext");
                    // The local removal above does not wait for this request; the share is already
                    // gone from the manager before the server replies.
                    ShareApi.deleteShare(appContext, id, new ReleaseAction(manager, task, 1));
                    return;
                }
                default: {
                    ShareDevice device = (ShareDevice) first;
                    app.runtime.ResultHolder selectedPseudo = (app.runtime.ResultHolder) second;
                    AppCompatActivity activity = (AppCompatActivity) third;
                    List userButtons = (List) fourth;
                    StreamHelpers.checkParameterNotNull(device, "$device");
                    StreamHelpers.checkParameterNotNull(selectedPseudo, "$selectedPseudo");
                    StreamHelpers.checkParameterNotNull(activity, "$activity");
                    StreamHelpers.checkParameterNotNull(userButtons, "$userButtons");
                    // Passes the tapped device's username (the buttons' tag) to highlightButtons,
                    // together with the selectedPseudo holder that kind 1 reads.
                    ShareUi.highlightButtons(selectedPseudo, activity, userButtons, device.username);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // rethrowUnchecked always throws, so this throw is never reached at run time; it only
            // lets the compiler see that the catch block ends here.
            throw rethrowUnchecked(thrown);
        }
    }

    // Lets checked exceptions such as JSONException pass through onClick undeclared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable, checked or not,
        // propagates unchanged with its own stack trace.
        throw (T) thrown;
    }
}
