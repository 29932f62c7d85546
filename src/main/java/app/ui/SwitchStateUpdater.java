/*
 * Refreshes the location controls as a no-argument Kotlin callback. It sets the switch from the
 * current setting, then lets LocationFragment.refreshLocationUi update the status text and button.
 */
package app.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import app.device.DeviceInfo;

import kotlin.jvm.internal.Lambda;

public final class SwitchStateUpdater
extends Lambda
implements Function0 {
    /**
     * Every value, 0, 1 or any other, runs the same refresh steps.
     */
    public final int caseId;
    public final Button button;
    public final Context context;
    public final TextView statusView;
    /**
     * Switch whose checked state mirrors the setting; it is passed on together with the context,
     * status view and button.
     */
    public final SwitchCompat toggle;

    public SwitchStateUpdater(SwitchCompat switchCompat, Context context, TextView textView, Button button, int caseId) {
        super(0);
        this.caseId = caseId;
        this.toggle = switchCompat;
        this.context = context;
        this.statusView = textView;
        this.button = button;
    }

    @Override
    public final Object invoke() {
        Unit result = Unit.INSTANCE;
        switch (this.caseId) {
            default: {
                this.refresh();
                return result;
            }
        }
    }

    /**
     * The toggle is set before refreshLocationUi runs, so that call receives a switch already
     * matching DeviceInfo.isSettingEnabled for the stored context.
     */
    public final void refresh() {
        switch (this.caseId) {
            default: {
                this.toggle.setChecked(DeviceInfo.isSettingEnabled(this.context));
                LocationFragment.refreshLocationUi(this.toggle, this.context, this.statusView, this.button);
                return;
            }
            case 1: {
                this.toggle.setChecked(DeviceInfo.isSettingEnabled(this.context));
                LocationFragment.refreshLocationUi(this.toggle, this.context, this.statusView, this.button);
                return;
            }
            case 0:
        }
        this.toggle.setChecked(DeviceInfo.isSettingEnabled(this.context));
        LocationFragment.refreshLocationUi(this.toggle, this.context, this.statusView, this.button);
    }
}
