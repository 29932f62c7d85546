/*
 * Reports each activity lifecycle transition that the platform delivers to these callbacks. Every
 * callback except saving instance state updates DebugLog's current-screen record with the
 * activity's simple class name and a state word. Create, resume, stop and destroy also send an
 * INFO line tagged "Lifecycle" through the RemoteLogger instance for the held application, while
 * start and pause only touch DebugLog. On resume of an AppCompatActivity it also schedules a
 * delayed FocusRestoreTask on the window's decor view, handing it the same logger.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.CeryStreamApplication;

import java.text.SimpleDateFormat;

public final class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {

    /**
     * Passed to RemoteLogger.companion.getInstance on each remote log call; the logger itself is
     * fetched per callback rather than kept in a field.
     */
    public final CeryStreamApplication application;

    public ActivityLifecycleLogger(CeryStreamApplication application) {
        this.application = application;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        StreamHelpers.checkParameterNotNull(activity, "activity");
        String screenName = activity.getClass().getSimpleName();
        // A non-null bundle means the activity is being recreated from saved state, so a recreated
        // activity named SettingsActivity logs "SettingsActivity.onCreate saved=true" and a fresh
        // one logs saved=false.
        boolean restored = savedInstanceState != null;
        DebugLog.setScreen(screenName, "CREATED");
        String message = screenName + ".onCreate saved=" + restored;
        RemoteLogger.companion.getInstance(application).log("INFO", "Lifecycle", message, null);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        StreamHelpers.checkParameterNotNull(activity, "activity");
        SimpleDateFormat format = DebugLog.dateFormat;
        DebugLog.setScreen(activity.getClass().getSimpleName(), "STARTED");
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        StreamHelpers.checkParameterNotNull(activity, "activity");
        String screenName = activity.getClass().getSimpleName();
        DebugLog.setScreen(screenName, "RESUMED");
        RemoteLogger logger = RemoteLogger.companion.getInstance(application);
        // describeFocus supplies the text after the separator, so the line reads "<Name>.onResume
        // | <focus description>".
        String focus = StreamHelpers.describeFocus(activity);
        String message = TextHelpers.concatThree(screenName, ".onResume | ", focus);
        logger.log("INFO", "Lifecycle", message, null);

        // Only AppCompatActivity instances that have both a window and a decor view get the task,
        // and it runs 450 ms later on the decor view's handler, after this callback has returned;
        // other activities are only logged.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appActivity = (AppCompatActivity) activity;
            Window window = appActivity.getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                if (decor != null) {
                    decor.postDelayed(new FocusRestoreTask(appActivity, logger, 0), 450L);
                }
            }
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        StreamHelpers.checkParameterNotNull(activity, "activity");
        SimpleDateFormat format = DebugLog.dateFormat;
        DebugLog.setScreen(activity.getClass().getSimpleName(), "PAUSED");
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        StreamHelpers.checkParameterNotNull(activity, "activity");
        String screenName = activity.getClass().getSimpleName();
        DebugLog.setScreen(screenName, "STOPPED");
        RemoteLogger logger = RemoteLogger.companion.getInstance(application);
        String message = screenName.concat(".onStop");
        logger.log("INFO", "Lifecycle", message, null);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only the arguments are checked; saving state is neither logged nor recorded in DebugLog.
        StreamHelpers.checkParameterNotNull(activity, "activity");
        StreamHelpers.checkParameterNotNull(outState, "outState");
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        StreamHelpers.checkParameterNotNull(activity, "activity");

        String screenName = activity.getClass().getSimpleName();
        // isFinishing is true when the activity is really closing and false when it is destroyed
        // to be recreated, for example on a configuration change, so the log tells the two apart.
        boolean finishing = activity.isFinishing();

        DebugLog.setScreen(screenName, "DESTROYED");

        String message = screenName + ".onDestroy finishing=" + finishing;

        RemoteLogger.companion.getInstance(application)
                .log("INFO", "Lifecycle", message, null);
    }
}
