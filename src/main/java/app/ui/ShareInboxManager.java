/*
 * Process-wide holder for the share inbox: it keeps the current list of shared posters in a
 * volatile field, files an incoming share into the favourites store that matches its content type,
 * and asks the share server for the inbox list on a background executor. The other fields hold the
 * application context, a main-looper handler, two listener lists, a refresh flag and a refresh
 * task. refreshInbox hands its result to a CallbackDispatcher built on this manager, and onChanged
 * swaps in a filtered copy, so readers see either the old list or the new one. Notified ids live
 * in a separate private preferences file.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ixvevel.cerystreamv2.HistoryFilm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class ShareInboxManager {
    public static final AppUtils defaultUtils;
    /**
     * volatile so that the double-checked locking in get publishes a fully built manager to other
     * threads.
     */
    public static volatile ShareInboxManager instance;
    public final Context appContext;
    public final Handler mainHandler;
    public final CopyOnWriteArrayList listeners;
    public final CopyOnWriteArrayList pendingCallbacks;
    public volatile boolean isRefreshing;
    public volatile List items;
    public final androidx.activity.DelayedJob refreshTask;

    static {
        defaultUtils = new AppUtils(5, 0);
    }

    public ShareInboxManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to whichever
        // activity called get first.
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.listeners = new CopyOnWriteArrayList();
        this.pendingCallbacks = new CopyOnWriteArrayList();
        // Starts as an empty list rather than null, so code that iterates items works before the
        // first refresh.
        this.items = kotlin.collections.CollectionsKt.emptyList();
        this.refreshTask = new androidx.activity.DelayedJob(7, this);
    }

    /** The shared instance, made on first use from the application context. */
    public static ShareInboxManager get(Context context) {
        ShareInboxManager manager = instance;
        if (manager == null) {
            synchronized (ShareInboxManager.class) {
                // Re-read inside the lock, because two threads that both saw null would otherwise
                // each build a manager.
                manager = instance;
                if (manager == null) {
                    manager = new ShareInboxManager(context);
                    instance = manager;
                }
            }
        }
        return manager;
    }

    public final void dispatchShare(SharedPoster itemType) {
        HistoryFilm film = itemType.film;
        boolean isActorShare = film.isActorShare();
        Context context = this.appContext;
        // Actor shares are tested first and return early, then manga, then series, then plain
        // films, so each share goes into exactly one store.
        if (isActorShare) {
            android.support.v4.media.session.FilmMatcher cacheManager = ActorFavoritesManager.lock;
            app.shared.StreamHelpers.checkNotNullExpression(context, "appContext");
            cacheManager.getCacheManager(context).addFavorite(film.getTitle(), film.getThumb());
            return;
        }
        if (film.isMangaContent()) {
            AppUtils watchStore = MangaFavoritesStore.Companion;
            app.shared.StreamHelpers.checkNotNullExpression(context, "appContext");
            watchStore.getWatchStore(context).add(film);
        } else {
            if (film.isSeriesContent()) {
                AppUtils settings = SeriesFavorites.version;
                app.shared.StreamHelpers.checkNotNullExpression(context, "appContext");
                settings.getSettings(context).add(film, false);
                return;
            }
            android.support.v4.media.session.FilmMatcher categoryUrlIdParser = FavoritesStore.titleNormalizer;
            app.shared.StreamHelpers.checkNotNullExpression(context, "appContext");
            categoryUrlIdParser.getHistoryStore(context).addFilm(film, false);
        }
    }

    public final void clearNotified(String recipientLabel) {
        SharedPreferences sharedPreferences = this.appContext.getSharedPreferences("cery_share_inbox_notified", Context.MODE_PRIVATE);
        Set<String> mutable = sharedPreferences.getStringSet("notified_ids", kotlin.collections.SetsKt.emptySet());
        Set<String> notifiedIds;
        // The set from getStringSet is copied before removal, since Android forbids changing that
        // instance. The label is trimmed first, so " abc " clears a stored "abc", and the file is
        // only rewritten when something was actually removed.
        if (mutable != null && (notifiedIds = app.collections.CollectionUtils.toMutableSet(mutable)).remove(app.text.StringUtils.trim(recipientLabel).toString())) {
            sharedPreferences.edit().putStringSet("notified_ids", notifiedIds).apply();
        }
    }

    /** Drops a share from the local pending list, before the server is told. */
    public final void onChanged(SharedPoster share) {
        ArrayList remaining = new ArrayList();
        // Every item whose id differs is kept, so all entries sharing the share's id are dropped;
        // Objects.equals also treats two null ids as equal.
        for (SharedPoster item : (List<SharedPoster>) this.items) {
            if (!Objects.equals(item.id, share.id)) {
                remaining.add(item);
            }
        }
        // A single reference assignment replaces the whole list.
        this.items = remaining;
    }

    /** Same as clearNotified, under the name the share click handler uses. */
    public final void removeInfo(String id) {
        clearNotified(id);
    }

    /** Reloads the inbox once the server has answered a delete. */
    public final void transformOverlay() {
        refreshInbox();
    }

    public final void refreshInbox() {
        try {
            List entries = ShareApi.shareUrls;
            Context context = this.appContext;
            app.shared.StreamHelpers.checkNotNullExpression(context, "appContext");
            // The context must be non-null before any request is built with it.
            app.shared.StreamHelpers.checkParameterNotNull(context, "context");
            CallbackDispatcher callback = new CallbackDispatcher(2, this);
            String pseudo = app.device.DeviceInfo.getPseudo(context);
            String deviceId = app.device.DeviceInfo.getDeviceId(context);
            // without any identity there is nothing to ask for
            if (pseudo.length() == 0 && deviceId.length() == 0) {
                callback.invoke(kotlin.collections.CollectionsKt.emptyList());
            } else {
                JSONObject request = new JSONObject();
                request.put("action", "list");
                request.put("toPseudo", pseudo);
                request.put("deviceId", deviceId);
                // The fetch runs on ShareApi's executor, not on the calling thread.
                ShareFetchRunnable task = new ShareFetchRunnable(request, context, callback, 0);
                ShareApi.executor.execute(task);
            }
        } catch (Throwable thrown) {
            // Any exception, including a JSONException from put, propagates unchanged through
            // sneakyThrow, which throws itself, so the throw written here is never reached.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
