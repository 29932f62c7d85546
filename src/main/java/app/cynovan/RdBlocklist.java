package app.cynovan;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Torrents Real-Debrid refused during this run (keyed by HosterFilter.torrentKey), so the list
 * can tell which ones would fail again.
 */
public final class RdBlocklist {

    private final Set<String> keys = ConcurrentHashMap.newKeySet();

    public final boolean isBlocked(String key) {
        return key != null && keys.contains(key);
    }

    public final void add(String key) {
        if (key != null && !key.isEmpty()) keys.add(key);
    }
}
