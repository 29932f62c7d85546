/*
 * Acts as a one-argument Kotlin callback that shows a status message in the account status text
 * view of a DeviceIdFragment. invoke casts its argument to String, hands it to updateStatus and
 * returns Unit, and updateStatus writes the text only while the fragment is added.
 */
package app.ui;

import android.widget.TextView;

import kotlin.Unit;
import app.shared.StreamHelpers;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class AccountStatusUpdater
extends Lambda
implements Function1 {
    /**
     * Selects a branch in invoke and updateStatus; every value, 0 or any other, runs the same
     * steps.
     */
    public final int caseId;
    public final DeviceIdFragment fragment;

    public AccountStatusUpdater(DeviceIdFragment fragment, int caseId) {
        super(1);
        this.caseId = caseId;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        Unit result = Unit.INSTANCE;
        switch (this.caseId) {
            case 0:
                this.updateStatus((String) value);
                return result;
            default:
                this.updateStatus((String) value);
                return result;
        }
    }

    /**
     * A null message fails the parameter check. While the fragment is not added the message is
     * dropped, and an unset tvAccountStatus throws instead of being skipped.
     */
    public final void updateStatus(String message) {
        int caseId = this.caseId;
        DeviceIdFragment fragment = this.fragment;
        switch (caseId) {
            case 0:
                StreamHelpers.checkParameterNotNull(message, "msg");
                if (fragment.isAdded()) {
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
                if (fragment.isAdded()) {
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
