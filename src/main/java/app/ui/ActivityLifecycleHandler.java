/*
 * Lets one lifecycle-callback class serve three roles, chosen by the immutable `kind` that every
 * callback switches on. Kind 0 drives the idle screensaver: on resume it records the activity in
 * weak references, wraps the window's callback once and either arms or cancels the idle runnable;
 * on pause it cancels, unwraps and clears those references again. Kind 1 counts started minus
 * stopped activities in VersionChecker.checkCount and keeps VersionChecker.lock queued on the main
 * handler only while that count is above zero. Any other kind attaches the VPN status overlay on
 * resume and detaches it on destroy. The remaining callbacks of each kind only check their
 * arguments for null.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;

import app.shared.StreamHelpers;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

	/* kind 0 : veille (AmbientScreensaver), 1 : suivi du premier plan (ForegroundTracker),
	   autre : vue de statut VPN. */

	public final int kind;

	/**
	 * The kind never changes after construction, so one instance always takes the same branch in
	 * every callback.
	 */
	public ActivityLifecycleHandler(int kind) {
		this.kind = kind;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		switch (kind) {
			case 0: {
				StreamHelpers.checkParameterNotNull(activity, "a");
				return;
			}

			case 1: {
				StreamHelpers.checkParameterNotNull(activity, "a");
				return;
			}

			default: {
				StreamHelpers.checkParameterNotNull(activity, "activity");
				return;
			}
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		switch (kind) {
			case 0: {
				StreamHelpers.checkParameterNotNull(activity, "a");
				return;
			}

			case 1: {
				StreamHelpers.checkParameterNotNull(activity, "a");
				// Pre-increment means only the transition from 0 to 1 posts, so opening a second
				// activity while one is visible posts nothing. Removing first keeps a single
				// queued copy of the runnable.
				if (++VersionChecker.checkCount == 1) {
					VersionChecker.mainHandler.removeCallbacks(VersionChecker.lock);
					VersionChecker.mainHandler.post(VersionChecker.lock);
				}
				return;
			}

			default: {
				StreamHelpers.checkParameterNotNull(activity, "activity");
			}
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		switch (kind) {
			case 0: {
				StreamHelpers.checkParameterNotNull(activity, "activity");

				// Weak references keep these static fields from holding a finished activity in
				// memory.
				AmbientScreensaver.foregroundActivity = new WeakReference<>(activity);
				AmbientScreensaver.resumedActivity = new WeakReference<>(activity);

				/* Enveloppe le Window.Callback d'origine une seule fois par activité. */

				WeakHashMap dimmedActivities = AmbientScreensaver.dimmedActivities;

				// The entry lives from resume until pause, so a repeated resume without a pause
				// does not wrap the wrapper. The WeakHashMap key also lets an entry vanish once
				// its activity is collected.
				if (!dimmedActivities.containsKey(activity)) {
					Window win = activity.getWindow();
					if (win != null) {
						Window.Callback original = win.getCallback();
						// A window without a callback gets no wrapper and no map entry, so the
						// later pause has nothing to restore.
						if (original != null) {
							dimmedActivities.put(activity, original);
							win.setCallback(new ActivityWindowCallback(original, activity));
						}
					}
				}

				// An exempt activity cancels any armed idle runnable and dismisses the pending
				// dialog, just as a pause does. Clearing pendingCallback afterwards stops a second
				// dismiss on the next pause.
				if (AmbientScreensaver.isExempt(activity)) {
					AmbientScreensaver.handler.removeCallbacks(AmbientScreensaver.idleRunnable);
					if (AmbientScreensaver.pendingCallback != null) {
						AmbientScreensaver.pendingCallback.dismissDialog();
					}
					AmbientScreensaver.pendingCallback = null;
				} else {
					AmbientScreensaver.track(activity);
					AmbientScreensaver.scheduleIdle(activity);
				}
				return;
			}

			case 1: {
				StreamHelpers.checkParameterNotNull(activity, "a");
				return;
			}

			default: {
				StreamHelpers.checkParameterNotNull(activity, "activity");
				/* Attache la vue de statut VPN à cette activité. */

				try {
					VpnOverlayManager.show(activity);
				} catch (Exception e2) {
					// Attach failures are logged with the activity's simple class name and
					// swallowed, so a broken overlay cannot abort the resume callback.
					RemoteLogger.Companion.getLogger(activity).log("WARN", "VPN", "VpnStatusOverlay attach KO " + activity.getClass().getSimpleName() + ": " + e2.getMessage(), null);
				}
				return;
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		switch (kind) {
			case 0: {
				StreamHelpers.checkParameterNotNull(activity, "activity");

				/* Annule la veille en attente et ferme la popup éventuelle. */

				AmbientScreensaver.handler.removeCallbacks(AmbientScreensaver.idleRunnable);
				if (AmbientScreensaver.pendingCallback != null) {
					AmbientScreensaver.pendingCallback.dismissDialog();
				}

				// Nulled after dismissing, so no later code acts on a dialog that is already
				// closed.
				AmbientScreensaver.pendingCallback = null;

				AmbientScreensaver.stoppedActivityPriorities.remove(activity);

				/* Restaure le Window.Callback d'origine. */

				Window.Callback original = (Window.Callback) AmbientScreensaver.dimmedActivities.remove(activity);

				// Null when resume never wrapped this activity, for example because its window had
				// no callback. The window is then left untouched.
				if (original != null) {
					Window win = activity.getWindow();
					if (win != null) {
						win.setCallback(original);
					}
				}

				// Cleared only if the reference still points at this activity. A reference that
				// already names another resumed activity is kept.
				if (AmbientScreensaver.foregroundActivity.get() == activity) {
					AmbientScreensaver.foregroundActivity = new WeakReference<>(null);
				}

				if (AmbientScreensaver.resumedActivity.get() == activity) {
					AmbientScreensaver.resumedActivity = new WeakReference<>(null);
				}
				return;
			}

			case 1: {
				StreamHelpers.checkParameterNotNull(activity, "a");
				return;
			}

			default: {
				StreamHelpers.checkParameterNotNull(activity, "activity");
				return;
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		switch (kind) {
			case 0: {
				StreamHelpers.checkParameterNotNull(activity, "a");
				return;
			}

			case 1: {
				StreamHelpers.checkParameterNotNull(activity, "a");
				// The decrement is clamped at zero. Example: a stop arriving with the count at 0
				// would give -1, which is reset to 0, so the next start still reaches 1 and posts
				// the runnable.
				VersionChecker.checkCount--;
				if (VersionChecker.checkCount < 0) {
					VersionChecker.checkCount = 0;
				}
				// When the last started activity stops, the queued runnable is withdrawn, so it
				// only runs while something is started.
				if (VersionChecker.checkCount == 0) {
					VersionChecker.mainHandler.removeCallbacks(VersionChecker.lock);
				}
				return;
			}

			default: {
				StreamHelpers.checkParameterNotNull(activity, "activity");
				return;
			}
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		switch (kind) {
			case 0: {
				StreamHelpers.checkParameterNotNull(activity, "a");
				return;
			}

			case 1: {
				StreamHelpers.checkParameterNotNull(activity, "a");
				return;
			}

			default: {
				StreamHelpers.checkParameterNotNull(activity, "activity");
				/* Détache la vue de statut VPN. */

				try {
					// Detach failures are ignored silently, unlike attach failures, which are
					// logged.
					VpnOverlayManager.hide(activity);
				} catch (Exception unused) {
				}
				return;
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		switch (kind) {
			case 0: {
				StreamHelpers.checkParameterNotNull(activity, "a");
				StreamHelpers.checkParameterNotNull(outState, "s");
				return;
			}

			case 1: {
				StreamHelpers.checkParameterNotNull(activity, "a");
				StreamHelpers.checkParameterNotNull(outState, "o");
				return;
			}

			default: {
				StreamHelpers.checkParameterNotNull(activity, "activity");
				StreamHelpers.checkParameterNotNull(outState, "outState");
				return;
			}
		}
	}
}
