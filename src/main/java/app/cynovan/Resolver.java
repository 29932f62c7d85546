/*
 * Contract for a named source that reports the hosters found for a URL through a
 * SearchResultCallback.
 */
package app.cynovan;

import app.ui.SearchResultCallback;

public interface Resolver {
    String getName();
    void getHosters(String hosterUrl, SearchResultCallback callback);
}
