package app.cynovan;

import app.ui.SearchResultCallback;

public interface Resolver {
    String getName();
    void deliver(String hosterUrl, SearchResultCallback callback);
}
