/*
 * Runs once the activity has a context: it installs the view factory on the activity's delegate,
 * takes its restored appcompat state and then calls the delegate's onCreate. The factory is
 * installed first so that it is in place before onCreate runs.
 */
package app.dialog;

import androidx.appcompat.app.AppCompatActivity;

import app.activity.ContextAvailableListener;

public final class AppCompatDelegateInitializer implements ContextAvailableListener {
    public final AppCompatActivity activity;

    public AppCompatDelegateInitializer(AppCompatActivity appCompatActivity) {
        this.activity = appCompatActivity;
    }

    @Override
    public final void restoreState() {
        AppCompatActivity appCompatActivity = this.activity;
        ActivityDelegate delegate = appCompatActivity.n();
        delegate.installViewFactory();
        // Taking the saved state under the "androidx:appcompat" key removes it from the registry,
        // so it is handed back only once.
        appCompatActivity.e.registry.consumeRestoredState("androidx:appcompat");
        delegate.onCreate();
    }
}
