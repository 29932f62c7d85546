package app.ui;

import android.widget.TextView;

import app.shared.NoValue;
import app.shared.StreamHelpers;

import callbacks.ResultCallback;

import functions.ArityFunction;

/**
 * A single-argument callback that shows a status message in the fragment's account status view.
 * Both caseIds behave the same.
 */
public final class AccountStatusUpdater
extends ArityFunction
implements ResultCallback {
    public final int caseId;
    public final DeviceIdFragment fragment;

    public AccountStatusUpdater(DeviceIdFragment fragment, int caseId) {
        super(1);
        this.caseId = caseId;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        NoValue result = NoValue.INSTANCE;
        switch (this.caseId) {
            case 0:
                this.updateStatus((String) value);
                return result;
            default:
                this.updateStatus((String) value);
                return result;
        }
    }

    public final void updateStatus(String message) {
        int caseId = this.caseId;
        DeviceIdFragment fragment = this.fragment;
        switch (caseId) {
            case 0:
                // msg must not be null, or this throws.
                StreamHelpers.checkParameterNotNull(message, "msg");
                // The view is written only while the fragment is attached; messages arriving
                // otherwise are dropped. A null tvAccountStatus while attached throws.
                if (fragment.isAttached()) {
                    TextView statusView = fragment.tvAccountStatus;
                    if (statusView == null) {
                        StreamHelpers.throwUninitialized("tvAccountStatus");
                        throw null;
                    }
                    statusView.setText(message);
                }
                return;
            default:
                StreamHelpers.checkParameterNotNull(message, "msg");
                if (fragment.isAttached()) {
                    TextView statusView = fragment.tvAccountStatus;
                    if (statusView == null) {
                        StreamHelpers.throwUninitialized("tvAccountStatus");
                        throw null;
                    }
                    statusView.setText(message);
                }
                return;
        }
    }
}
