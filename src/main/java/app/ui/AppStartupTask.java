/*
 * Refreshes the VPN status for the given application when run. Kinds 0 and 1 pass true to
 * VpnStatusMonitor.refreshStatus, and any other kind passes false, so the kind only selects that
 * flag and both first kinds behave the same.
 */
package app.ui;

import android.app.Application;

public final class AppStartupTask implements Runnable {

    public final int kind;
    public final Application app;

    public AppStartupTask(Application app, int kind) {
        this.kind = kind;
        this.app = app;
    }

    @Override
    public void run() {

        switch (kind) {

            case 0: {
                final Application app = this.app;
                VpnStatusMonitor.refreshStatus(app, true);
                return;
            }
            case 1: {
                final Application app = this.app;
                VpnStatusMonitor.refreshStatus(app, true);
                return;
            }
            default: {
                final Application app = this.app;
                VpnStatusMonitor.refreshStatus(app, false);
                return;
            }

        }

    }
}
