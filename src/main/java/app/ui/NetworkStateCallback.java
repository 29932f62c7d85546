/*
 * Turns ConnectivityManager network events into AppStartupTask runnables for the application,
 * posted to VpnStatusMonitor.mainHandler. Availability posts code 0, loss posts code 1 and
 * capability changes post code 2.
 */
package app.ui;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.shared.StreamHelpers;

/* Relaie les changements d'état du réseau sur le thread principal. */

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
	public final Application application;
	public NetworkStateCallback(Application application) {
		super();
		this.application= application;
	}

	@Override
	public void onAvailable(Network n) {
		StreamHelpers.checkParameterNotNull(n, "network");
		// Posting instead of running inline moves the work onto the thread behind mainHandler. The
		// integer tells AppStartupTask which event fired.
		VpnStatusMonitor.mainHandler.post(new AppStartupTask(application, 0));
	}


	@Override
	public void onLost(Network n) {
		StreamHelpers.checkParameterNotNull(n, "network");
		VpnStatusMonitor.mainHandler.post(new AppStartupTask(application, 1));
	}

	@Override
	public void onCapabilitiesChanged(Network n, NetworkCapabilities c) {
		StreamHelpers.checkParameterNotNull(n, "network");
		StreamHelpers.checkParameterNotNull(c, "caps");
		VpnStatusMonitor.mainHandler.post(new AppStartupTask(application, 2));
	}
}
