/*
 * Runs the share screens: an inbox badge on each activity, the inbox dialog listing received
 * shares, and the dialog for sending a film or actor to another device. attachShareBadge registers
 * per-activity listeners on that activity's ShareInboxManager, and detachShareBadge finds and
 * removes them through the four static maps keyed by activity. showInbox fills its list through
 * populateInbox. showShareDialog fetches peer devices on ShareApi.executor, and selectShareTarget
 * marks the chosen device.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.functions.Function1;
import androidx.core.content.ContextCompat;
import app.device.DeviceInfo;
import app.dialog.AlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;
import app.cynovan.ActorResult;
import app.runtime.ResultHolder;
import kotlin.collections.CollectionsKt;
import app.shared.StreamHelpers;
import app.text.StringUtils;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.HistorySourceEntry;
import com.ixvevel.cerystreamv2.MainActivity;
import com.ixvevel.cerystreamv2.PlayerActivity;
import com.ixvevel.cerystreamv2.R;
import com.ixvevel.cerystreamv2.SearchResultsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class ShareUi {
    /**
     * Per-activity state written by attach and read back by detach; weak keys let entries for
     * discarded activities be collected. badgeViews holds either the real badge or, when the
     * activity has none, its content view as a marker that attach already ran.
     */
    public static final WeakHashMap<AppCompatActivity, View> badgeViews = new WeakHashMap<AppCompatActivity, View>();
    public static final WeakHashMap<AppCompatActivity, Object> countListeners = new WeakHashMap<AppCompatActivity, Object>();
    public static final WeakHashMap<AppCompatActivity, Object> refreshListeners = new WeakHashMap<AppCompatActivity, Object>();
    /**
     * Pending runnables that hide the arrival flash; detachShareBadge and removeFlashView remove
     * and cancel them so they cannot fire on a view already taken away.
     */
    public static final WeakHashMap<AppCompatActivity, Runnable> hideRunnables = new WeakHashMap<AppCompatActivity, Runnable>();

    /** Marks the button whose tag matches the chosen pseudo as selected. */
    public static final void selectShareTarget(ResultHolder resultHolder, AppCompatActivity appCompatActivity, List buttons, String pseudo) {
        // Stores the trimmed pseudo as the current choice and restyles every button: the one whose
        // tag equals it gets the menu-item background and gold text, and the rest get the key
        // background and white text. Choosing a second device therefore moves the gold highlight
        // from the first button to the new one.
        resultHolder.value = StringUtils.trim(pseudo).toString();
        int gold = ContextCompat.getColor(appCompatActivity, R.color.gold);
        for (Button button : (List<Button>) buttons) {
            boolean selected = StreamHelpers.equalsNullSafe(button.getTag(), resultHolder.value);
            button.setBackgroundResource(selected ? R.drawable.bg_settings_menu_item : R.drawable.bg_keyboard_key);
            button.setTextColor(selected ? gold : ContextCompat.getColor(appCompatActivity, R.color.white));
        }
    }

    /** Same as selectShareTarget, under the name the device buttons' listener uses. */
    public static void highlightButtons(ResultHolder selectedPseudo, AppCompatActivity appCompatActivity, List buttons, String pseudo) {
        selectShareTarget(selectedPseudo, appCompatActivity, buttons, pseudo);
    }

    /**
     * A repeat call for an activity already in badgeViews only refreshes the inbox, so the
     * listeners are registered once per attach and detach cycle.
     */
    public static void attachShareBadge(AppCompatActivity appCompatActivity) {
        StreamHelpers.checkParameterNotNull(appCompatActivity, "activity");
        if (badgeViews.containsKey(appCompatActivity)) {
            // Already attached: only refresh
            ShareInboxManager.get(appCompatActivity).refreshInbox();
            return;
        }
        ViewGroup viewGroup = (ViewGroup) appCompatActivity.findViewById(android.R.id.content);
        if (viewGroup == null) {
            return;
        }
        boolean isPlayerActivity = appCompatActivity instanceof PlayerActivity;
        View badgeView = appCompatActivity.findViewById(R.id.shareInboxBadgeRoot);
        // A real badge is used only on a MainActivity whose layout contains the badge root;
        // PlayerActivity and every other activity fall back to the content view, which is stored
        // only as a marker and gets no click handler or count styling.
        if (isPlayerActivity || badgeView == null || !(appCompatActivity instanceof MainActivity)) {
            badgeView = null;
        }
        if (badgeView == null) {
            badgeViews.put(appCompatActivity, viewGroup);
        } else {
            badgeView.setElevation(0.0f);
            badgeViews.put(appCompatActivity, badgeView);
            badgeView.setOnClickListener(new ActionClickListener(6, appCompatActivity));
            // Grow on focus
            AppUtils.applyFocusZoom(badgeView, 1.08f, false, null, 20);
            updateBadgeCount(badgeView, 0);
        }
        ShareInboxManager instance2 = ShareInboxManager.get(appCompatActivity);
        ResultHandler2 countListener = new ResultHandler2(badgeView, 9, appCompatActivity);
        countListeners.put(appCompatActivity, countListener);
        instance2.listeners.add(countListener);
        // Sync the badge with the current inbox size
        countListener.invoke(instance2.items.size());
        CallbackDispatcher refreshListener = new CallbackDispatcher(4, appCompatActivity);
        refreshListeners.put(appCompatActivity, refreshListener);
        instance2.pendingCallbacks.add(refreshListener);
        // isRefreshing on the shared manager tells whether the periodic refresh is already
        // scheduled; only the first attach posts refreshTask 15000 ms later, while later attaches
        // just ask for an immediate refresh.
        if (instance2.isRefreshing) {
            instance2.refreshInbox();
        } else {
            // First attach: start the delayed refresh
            instance2.isRefreshing = true;
            instance2.refreshInbox();
            instance2.mainHandler.postDelayed(instance2.refreshTask, 15000L);
        }
        instance2.refreshInbox();
    }

    /**
     * Undoes attachShareBadge: cancels a pending flash hide, removes the arrival flash view,
     * unregisters both listeners from the manager and forgets the badge. An activity that was
     * never attached passes through harmlessly, since every map lookup may return null.
     */
    public static void detachShareBadge(AppCompatActivity appCompatActivity) {
        StreamHelpers.checkParameterNotNull(appCompatActivity, "activity");
        View contentView = (ViewGroup) appCompatActivity.findViewById(android.R.id.content);
        Runnable runnablePopFirst = hideRunnables.remove(appCompatActivity);
        if (runnablePopFirst != null && contentView != null) {
            contentView.removeCallbacks(runnablePopFirst);
        }
        // Remove the arrival flash if shown
        View flashRoot = contentView != null ? contentView.findViewById(R.id.shareArrivalFlashRoot) : null;
        if (flashRoot != null) {
            ViewParent parent = flashRoot.getParent();
            ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (viewGroup != null) {
                viewGroup.removeView(flashRoot);
            }
        }
        Function1 listenerPopFirst = (Function1) countListeners.remove(appCompatActivity);
        if (listenerPopFirst != null) {
            ShareInboxManager.get(appCompatActivity).listeners.remove(listenerPopFirst);
        }
        Function1 listenerPopFirst2 = (Function1) refreshListeners.remove(appCompatActivity);
        if (listenerPopFirst2 != null) {
            ShareInboxManager.get(appCompatActivity).pendingCallbacks.remove(listenerPopFirst2);
        }
        View badge = badgeViews.remove(appCompatActivity);
        if (badge == null) {
            return;
        }
        // The content view was only a marker stored by attach and must stay in the activity.
        if (badge == contentView) {
            return;
        }
        // When the layout has btnOff and the badge sits in a container other than the content
        // view, the badge belongs to the layout and is only reset to its empty look; otherwise it
        // is taken off its parent.
        if (appCompatActivity.findViewById(R.id.btnOff) != null && badge.getParent() != null && badge.getParent() != contentView) {
            updateBadgeCount(badge, 0);
        } else {
            ViewParent parent2 = badge.getParent();
            ViewGroup parent3 = parent2 instanceof ViewGroup ? (ViewGroup) parent2 : null;
            if (parent3 != null) {
                parent3.removeView(badge);
            }
        }
    }

    /**
     * The film list is copied into an ArrayList, which is Serializable and so can go into the
     * intent; mediaType is set to "series" only for series, otherwise that extra is absent.
     */
    public static void openSearchResults(AppCompatActivity appCompatActivity, String query, List films, boolean isSeries) {
        Intent intent = new Intent(appCompatActivity, SearchResultsActivity.class);
        intent.putExtra("query", query);
        intent.putExtra("films", new ArrayList(films));
        if (isSeries) {
            intent.putExtra("mediaType", "series");
        }
        appCompatActivity.startActivity(intent);
    }

    /**
     * Playback on PlayerActivity is paused before the dialog opens, and the dismiss listener
     * receives the PlayerActivity flag; with an empty inbox a toast is shown, a refresh is
     * requested and the player is resumed right away.
     */
    public static void showInbox(AppCompatActivity appCompatActivity) {
        ShareInboxManager instance = ShareInboxManager.get(appCompatActivity);
        List<SharedPoster> listSnapshot = instance.items;
        boolean isPlayerActivity = appCompatActivity instanceof PlayerActivity;
        if (!listSnapshot.isEmpty()) {
            PlayerActivity playerActivity = isPlayerActivity ? (PlayerActivity) appCompatActivity : null;
            if (playerActivity != null) {
                playerActivity.pausePlayback();
            }
            View inflate = appCompatActivity.getLayoutInflater().inflate(R.layout.dialog_share_inbox, (ViewGroup) null);
            LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.shareInboxList);
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(appCompatActivity);
            AlertDialog dialog2 = alertDialogBuilder.setView(inflate).create();
            StreamHelpers.checkNotNullExpression(dialog2, "create(...)");
            populateInbox(linearLayout, instance, dialog2, appCompatActivity);
            ((Button) inflate.findViewById(R.id.btnShareInboxClose)).setOnClickListener(new DismissClickListener(dialog2, 1));
            dialog2.setOnDismissListener(new ActivityDismissListener(isPlayerActivity, appCompatActivity));
            Window window = dialog2.getWindow();
            if (window != null) {
                // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own
                // background shows.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            dialog2.setOnShowListener(new ShowFocusListener(linearLayout, 1));
            dialog2.show();
            return;
        }
        Toast.makeText(appCompatActivity, "Aucun partage en attente", Toast.LENGTH_SHORT).show();
        instance.refreshInbox();
        if (isPlayerActivity) {
            PlayerActivity playerActivity2 = appCompatActivity instanceof PlayerActivity ? (PlayerActivity) appCompatActivity : null;
            if (playerActivity2 != null) {
                playerActivity2.resumeAfterShare();
            }
        }
    }

    /**
     * A pending hide runnable is cancelled first so it cannot run after the view is gone, and
     * errors while removing the view are ignored. openInbox wins over resumePlayback, and
     * resumePlayback casts the activity to PlayerActivity, so it may only be true for that
     * activity.
     */
    public static final void removeFlashView(AppCompatActivity appCompatActivity, View view, boolean resumePlayback, ViewGroup viewGroup, boolean openInbox) {
        Runnable runnablePopFirst = hideRunnables.remove(appCompatActivity);
        if (runnablePopFirst != null) {
            viewGroup.removeCallbacks(runnablePopFirst);
        }
        try {
            ViewParent parent = view.getParent();
            ViewGroup parent2 = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (parent2 != null) {
                parent2.removeView(view);
            }
        } catch (Exception unused) {
        }
        if (openInbox) {
            showInbox(appCompatActivity);
        } else if (resumePlayback) {
            ((PlayerActivity) appCompatActivity).resumeAfterShare();
        }
    }

    /**
     * Rebuilds the rows from the manager's current items; an empty list dismisses the dialog
     * instead of leaving it blank. Each row gets its own InboxRebuildAction for the add and delete
     * buttons, and one ShareActionTask shared by the thumbnail and the watch button.
     */
    public static final void populateInbox(LinearLayout linearLayout, final ShareInboxManager shareManager, final AlertDialog dialog, final AppCompatActivity appCompatActivity) {
        // Clearing first keeps rows from being duplicated when the list is rebuilt.
        linearLayout.removeAllViews();
        List<SharedPoster> listSnapshot = shareManager.items;
        if (listSnapshot.isEmpty()) {
            dialog.dismiss();
            return;
        }
        for (final SharedPoster shareItem : listSnapshot) {
            InboxRebuildAction inboxRebuildAction = new InboxRebuildAction(linearLayout, shareManager, dialog, appCompatActivity);
            ShareActionTask shareActionTask = new ShareActionTask(dialog, appCompatActivity, shareItem, 3);
            View inflate = appCompatActivity.getLayoutInflater().inflate(R.layout.item_share_inbox, (ViewGroup) linearLayout, false);
            // Actor shares get an "Acteur · " title prefix and a "Films" button; film shares show
            // the bare title and "Visionner".
            boolean zIsActorShare = shareItem.film.isActorShare();
            ((TextView) inflate.findViewById(R.id.tvShareFilmTitle)).setText(zIsActorShare ? "Acteur · " + shareItem.film.getTitle() : shareItem.film.getTitle());
            ((TextView) inflate.findViewById(R.id.tvShareFromPseudo)).setText("De : " + shareItem.fromPseudo);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.ivShareThumb);
            String thumb = shareItem.film.getThumb();
            StreamHelpers.checkNotNull(imageView);
            if (StringUtils.isBlank(thumb)) {
                // No poster: show the placeholder
                imageView.setImageDrawable(ContextCompat.getDrawable(appCompatActivity, R.drawable.poster_placeholder));
            } else {
                // Each non-blank thumbnail is loaded on a new thread of its own, one per row,
                // rather than on the UI thread.
                new Thread(new ActionRunnable(thumb, appCompatActivity, imageView, 1)).start();
            }
            imageView.setOnClickListener(new CallbackClickListener(shareActionTask, 2));
            Button button = (Button) inflate.findViewById(R.id.btnShareWatch);
            button.setText(zIsActorShare ? "Films" : "Visionner");
            button.setOnClickListener(new CallbackClickListener(shareActionTask, 3));
            ((Button) inflate.findViewById(R.id.btnShareAdd)).setOnClickListener(new ShareClickListener(shareManager, shareItem, appCompatActivity, zIsActorShare, inboxRebuildAction));
            ((Button) inflate.findViewById(R.id.btnShareDelete)).setOnClickListener(new ClickActionListener(shareManager, shareItem, appCompatActivity, inboxRebuildAction, 2));
            linearLayout.addView(inflate);
        }
    }

    public static void shareActor(AppCompatActivity appCompatActivity, ActorResult actorResult) {
        StreamHelpers.checkParameterNotNull(appCompatActivity, "activity");
        showShareDialog(appCompatActivity, new HistoryFilm(StringUtils.trim(actorResult.name).toString(), StringUtils.trim(actorResult.photo).toString(), StreamHelpers.singletonListOf(new HistorySourceEntry("cerystream://actor", "acteur")), 0));
    }

    /**
     * Stops with a toast when this device has no pseudo; otherwise it preselects the last target
     * pseudo saved in preferences and starts loading peer devices before the dialog shows. Any
     * exception, including the checked JSONException that building the request can throw, is
     * rethrown unchecked.
     */
    public static void showShareDialog(final AppCompatActivity appCompatActivity, final HistoryFilm historyFilm) {
        try {
            StreamHelpers.checkParameterNotNull(appCompatActivity, "activity");
            StreamHelpers.checkParameterNotNull(historyFilm, "film");
            if (DeviceInfo.getPseudo(appCompatActivity).length() == 0) {
                // Sharing needs a signed-in pseudo
                Toast.makeText(appCompatActivity, "Connectez-vous dans Paramètres → Identification", Toast.LENGTH_LONG).show();
                return;
            }
            final String strConcatTwo = historyFilm.isActorShare() ? TextHelpers.concatTwo("Acteur : ", historyFilm.getTitle()) : historyFilm.getTitle();
            final View dialogView = appCompatActivity.getLayoutInflater().inflate(R.layout.dialog_share_target, null);
            final TextView textView = (TextView) dialogView.findViewById(R.id.tvShareTargetTitle);
            textView.setText("Partager : " + strConcatTwo);
            final TextView textView2 = (TextView) dialogView.findViewById(R.id.tvShareDevicesLoading);
            final TextView textView3 = (TextView) dialogView.findViewById(R.id.tvShareDevicesEmpty);
            final View scrollRoot = dialogView.findViewById(R.id.shareDevicesScroll);
            final LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.shareDeviceList);
            SharedPreferences sharedPrefs = appCompatActivity.getApplicationContext().getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE);
            String string = sharedPrefs.getString("last_share_target_pseudo", "");
            // A missing or null saved value becomes an empty string before trimming.
            String strK2 = StringUtils.trim(string != null ? string : "").toString();
            AlertDialog dialog2 = new AlertDialogBuilder(appCompatActivity).setView(dialogView).create();
            StreamHelpers.checkNotNullExpression(dialog2, "create(...)");
            // One holder shared by the send listener and ListCallback, so both work with the same
            // selected pseudo; selectShareTarget writes into it.
            final ResultHolder resultHolder = new ResultHolder();
            resultHolder.value = StringUtils.trim(strK2).toString();
            final ArrayList devices = new ArrayList();
            // Send to the selected peer
            ClickActionListener clickActionListener = new ClickActionListener(resultHolder, appCompatActivity, dialog2, historyFilm, 1);
            ((Button) dialogView.findViewById(R.id.btnShareSend)).setOnClickListener(clickActionListener);
            ((Button) dialogView.findViewById(R.id.btnShareTargetCancel)).setOnClickListener(new DismissClickListener(dialog2, 2));
            // Load the list of devices
            ShareInboxManager instanceForActivity = ShareInboxManager.get(appCompatActivity);
            ListCallback listCallback = new ListCallback(textView2, textView3, scrollRoot, appCompatActivity, resultHolder, linearLayout, devices);
            List shareUrls = ShareApi.shareUrls;
            Context context = instanceForActivity.appContext;
            StreamHelpers.checkNotNullExpression(context, "appContext");
            ShareApi.registerDevice(context);
            String strPseudo = DeviceInfo.getPseudo(context);
            String strDeviceId = DeviceInfo.getDeviceId(context);
            // With neither a pseudo nor a device id there is nothing to identify this device, so
            // the callback gets an empty list at once and no request is sent.
            if (strPseudo.length() == 0 && strDeviceId.length() == 0) {
                listCallback.invoke(CollectionsKt.emptyList());
            } else {
                // The request asks for the device list while leaving out this device's own pseudo;
                // it runs on ShareApi.executor, off the calling thread.
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("action", "devices");
                jSONObject.put("excludePseudo", strPseudo);
                jSONObject.put("deviceId", strDeviceId);
                ShareFetchRunnable fetchRunnable = new ShareFetchRunnable(jSONObject, context, listCallback, 1);
                ShareApi.executor.execute(fetchRunnable);
            }
            Window window = dialog2.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            dialog2.setOnShowListener(new DialogShowListener(textView2, 1));
            dialog2.show();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * The view is always made visible. Zero or a negative count shows the open envelope and hides
     * the number; a positive count shows the closed envelope and the number, with text capped at
     * "99+". For example 1 shows "1" and is described as "1 partage reçu", while 150 shows "99+"
     * but is described as "150 partages reçus". A missing icon or text view is skipped.
     */
    public static void updateBadgeCount(View view, int i) {
        TextView textView = (TextView) view.findViewById(R.id.tvShareBadgeCount);
        ImageView imageView = (ImageView) view.findViewById(R.id.ivShareEnvelope);
        view.setVisibility(View.VISIBLE);
        if (i <= 0) {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.ic_share_envelope_open);
            }
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            view.setContentDescription("Aucun partage — ouvrir la boîte");
        } else {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.ic_share_envelope);
            }
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
                textView.setText(i > 99 ? "99+" : String.valueOf(i));
            }
            view.setContentDescription(i == 1 ? "1 partage reçu" : i + " partages reçus");
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is erased at runtime, so the cast never fails and the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
