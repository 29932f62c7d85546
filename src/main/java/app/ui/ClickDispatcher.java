/*
 * Routes clicks from many list rows and buttons through one View.OnClickListener, with the integer
 * kind choosing the action. The constructor stores the owner as target, which may be an adapter,
 * activity, context or sort controller, and stores the clicked item or callback as payload.
 * onClick casts both to the types its kind expects and forwards the item, usually to a callback
 * field on the owner. Kinds 0 to 11 each have a case, and every other value falls to the keyboard
 * case. A caller must therefore pair kind, target and payload consistently, or the casts fail with
 * ClassCastException.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.cynovan.ActorResult;
import app.cynovan.LiveTvChannel;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.DownloadsBrowserActivity;
import com.ixvevel.cerystreamv2.PlayerActivity;
import com.ixvevel.cerystreamv2.VirtualKeyboardView;

import java.io.File;
import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * All three fields are final, so a listener always reports the item it was built with; a row that
 * shows a different item needs a new instance.
 */
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Chooses the case in onClick; any value outside 0 to 11, such as 12 or -1, reaches the
     * default keyboard case.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public ClickDispatcher(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    ActorsAdapter adapter = (ActorsAdapter) target;
                    ActorResult item = (ActorResult) payload;
                    // Kinds 0 and 1 forward the clicked actor unchanged to the owning adapter's
                    // onActorClick callback.
                    adapter.onActorClick.invoke(item);
                    return;
                }
            case 1:
                {
                    ActorResultsAdapter adapter = (ActorResultsAdapter) target;
                    ActorResult item = (ActorResult) payload;
                    adapter.onActorClick.invoke(item);
                    return;
                }
            case 2:
                {
                    EpisodeListAdapter adapter = (EpisodeListAdapter) target;
                    WatchStatusRow item = (WatchStatusRow) payload;
                    // The callback gets the row's inner payload, not the WatchStatusRow wrapper.
                    adapter.onSelect.invoke(item.payload);
                    return;
                }
            case 3:
                {
                    Context context = (Context) target;
                    DeviceIdFragment fragment = (DeviceIdFragment) payload;
                    // Polling stops before the stored site credentials, custom device id and link
                    // token are removed from the private preferences.
                    LinkApi.polling.set(false);
                    // apply changes the in-memory preferences at once and writes to disk in the
                    // background, so refreshViews on the next line already sees the removed keys.
                    context.getApplicationContext().getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit()
                            .remove("site_username").remove("site_password").remove("custom_device_id")
                            .remove("app_link_token").apply();
                    fragment.refreshViews(context);
                    Toast.makeText(context, "Compte d\u00e9connect\u00e9", Toast.LENGTH_SHORT).show();
                    View btnConnect = fragment.btnConnect;
                    // btnConnect is assigned outside this method; a click while it is still null
                    // goes to throwUninitialized, and the throw null after it ends the branch.
                    if (btnConnect == null) {
                        StreamHelpers.throwUninitialized("btnConnect");
                        throw null;
                    }
                    // Posting runs the focus change after the current click handling and view
                    // refresh have finished.
                    btnConnect.post(new FocusConnectButtonTask(fragment, 0));
                    return;
                }
            case 4:
                {
                    DownloadsBrowserActivity activity = (DownloadsBrowserActivity) target;
                    BrowserEntry item = (BrowserEntry) payload;
                    boolean isParent = item.isParent;
                    File file = item.file;
                    // A parent entry whose file has no parent directory, as at the file-system
                    // root, makes the click do nothing.
                    if (isParent) {
                        File parentFile = file.getParentFile();
                        if (parentFile != null) {
                            activity.openDirectory(parentFile);
                        }
                    } else if (item.isDirectory) {
                        activity.openDirectory(file);
                    } else {
                        // A file that is neither a directory nor an APK only gets the toast below
                        // and never enters the selection.
                        if (item.isApk) {
                            // Finds the clicked entry's position by comparing absolute paths and
                            // ends at -1 when nothing matches; for example, with entries a, b, c
                            // and b clicked, index becomes 1.
                            Iterator iterator = activity.entries.iterator();
                            int index = 0;
                            while (true) {
                                if (!iterator.hasNext()) {
                                    index = -1;
                                    break;
                                }
                                if (StreamHelpers.equalsNullSafe(((BrowserEntry) iterator.next()).file.getAbsolutePath(), file.getAbsolutePath())) {
                                    break;
                                }
                                index++;
                            }
                            String absolutePath = file.getAbsolutePath();
                            // Toggle the APK in the selection
                            AbstractCollection selected = activity.selectedFiles;
                            if (selected.contains(absolutePath)) {
                                selected.remove(absolutePath);
                            } else {
                                selected.add(absolutePath);
                            }
                            // A found row is refreshed alone; without a position the whole list is
                            // rebound so the selection mark still updates.
                            if (index >= 0) {
                                RecyclerView.Adapter adapter = activity.adapter;
                                if (adapter != null) {
                                    adapter.notifyItemChanged(index);
                                }
                            } else {
                                RecyclerView.Adapter adapter = activity.adapter;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // The selection UI is refreshed after every toggle, and the path label
                            // only when a current directory is set.
                            activity.updateSelectionUi();
                            File currentDir = activity.currentDir;
                            if (currentDir != null) {
                                activity.updatePathLabel(currentDir);
                            }
                            // Focus goes back to the toggled row only when its position is known,
                            // and it is posted so it runs after the adapter update.
                            if (index >= 0) {
                                View browserRecycler = activity.recyclerView;
                                if (browserRecycler == null) {
                                    StreamHelpers.throwUninitialized("browserRecycler");
                                    throw null;
                                }
                                browserRecycler.post(new FocusRunnable(activity, index, 0));
                            }
                            RemoteLogger logger = activity.logger;
                            if (logger == null) {
                                StreamHelpers.throwUninitialized("logger");
                                throw null;
                            }
                            // For example, after two APKs are selected the log line reads
                            // "Sélection APK: 2 fichier(s)".
                            String message = "S\u00e9lection APK: " + selected.size() + " fichier(s)";
                            logger.log("INFO", "Browser", message, null);
                            return;
                        }
                        AppUtils.showToast(activity, "Seuls les fichiers APK peuvent \u00eatre s\u00e9lectionn\u00e9s");
                    }
                    return;
                }
            case 5:
                {
                    // Kinds 5, 6, 10 and 11 share MultiTypeAdapter.listener and differ only in the
                    // type the payload is cast to before it is passed on.
                    MultiTypeAdapter adapter = (MultiTypeAdapter) target;
                    ActorResult item = (ActorResult) payload;
                    adapter.listener.invoke(item);
                    return;
                }
            case 6:
                {
                    MultiTypeAdapter adapter = (MultiTypeAdapter) target;
                    PlaceSuggestion item = (PlaceSuggestion) payload;
                    adapter.listener.invoke(item);
                    return;
                }
            case 7:
                {
                    PlayerActivity activity = (PlayerActivity) target;
                    Function1 startPlayback = (Function1) payload;
                    RemoteLogger logger = activity.logger;
                    if (logger == null) {
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                    logger.log("INFO", "Player", "User chose restart", null);
                    ResumeStore resumeManager = activity.resumeManager;
                    if (resumeManager == null) {
                        StreamHelpers.throwUninitialized("resumeManager");
                        throw null;
                    }
                    // The saved position for this resume key and stream URL is deleted first, then
                    // startPlayback gets 0L, so playback starts from the beginning and the old
                    // position is no longer stored.
                    resumeManager.removeResumePosition(activity.resumeKey, activity.streamUrl);
                    startPlayback.invoke(0L);
                    return;
                }
            case 8:
                {
                    SortController selector = (SortController) target;
                    SortMode mode = (SortMode) payload;
                    // The sort mode captured when the listener was built is applied as is, so
                    // choosing an option again sets the same mode again.
                    selector.setSortMode(mode);
                    return;
                }
            case 9:
                {
                    MixedResultsAdapter adapter = (MixedResultsAdapter) target;
                    SagaResult item = (SagaResult) payload;
                    // Kinds 9 and 10 both deliver a SagaResult, but to different adapters and
                    // through different callback fields.
                    adapter.onItemClick.invoke(item);
                    return;
                }
            case 10:
                {
                    MultiTypeAdapter adapter = (MultiTypeAdapter) target;
                    SagaResult item = (SagaResult) payload;
                    adapter.listener.invoke(item);
                    return;
                }
            case 11:
                {
                    MultiTypeAdapter adapter = (MultiTypeAdapter) target;
                    LiveTvChannel channel = (LiveTvChannel) payload;
                    adapter.listener.invoke(channel);
                    return;
                }
            default:
                {
                    // The payload here is a no-argument action, unlike the item payloads of the
                    // cases above.
                    VirtualKeyboardView keyboardView = (VirtualKeyboardView) target;
                    Function0 onClick = (Function0) payload;
                    // While the custom handler is active, the payload action never runs. If no key
                    // handler is set, the click is dropped.
                    if (keyboardView.getListening()) {
                        VirtualKeyboardView.Listener keyHandler = keyboardView.listener;
                        if (keyHandler != null) {
                            keyHandler.onVoiceStopRequested();
                        }
                    } else {
                        onClick.invoke();
                    }
                    return;
                }
        }
    }
}
