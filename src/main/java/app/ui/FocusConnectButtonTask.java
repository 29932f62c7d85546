/*
 * Gives focus to the owning DeviceIdFragment's btnConnect view when run. Every mode value, 0
 * through 3 and any other, runs the same steps, so mode does not change the behaviour. run must
 * execute on the UI thread because requestFocus touches the view hierarchy. It fails through
 * throwUninitialized if btnConnect has not been assigned.
 */
package app.ui;

import android.view.View;

import app.shared.StreamHelpers;

public final class FocusConnectButtonTask implements Runnable {
    public final int mode;
    public final DeviceIdFragment owner;

    public FocusConnectButtonTask(DeviceIdFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode){
            case 0:{
                DeviceIdFragment deviceIdFragment = owner;
                StreamHelpers.checkParameterNotNull(deviceIdFragment, "this$0");
                // btnConnect is read at run time rather than at construction, so the task can be
                // created before the fragment's views exist.
                View view = deviceIdFragment.btnConnect;
                // An unassigned button makes run fail instead of quietly skipping the focus
                // request.
                if (view == null) {
                    StreamHelpers.throwUninitialized("btnConnect");
                    throw null;
                }
                // The boolean result of requestFocus is ignored, so if the button cannot take
                // focus, focus stays where it was.
                view.requestFocus();
                break;
            }

            // Same steps as mode 0.
            case 1: {
                DeviceIdFragment deviceIdFragment2 = owner;
                StreamHelpers.checkParameterNotNull(deviceIdFragment2, "this$0");
                View view2 = deviceIdFragment2.btnConnect;
                if (view2 == null) {
                    StreamHelpers.throwUninitialized("btnConnect");
                    throw null;
                }
                view2.requestFocus();
                break;
            }

            // Same steps as mode 0.
            case 2: {
                DeviceIdFragment deviceIdFragment3 = owner;
                StreamHelpers.checkParameterNotNull(deviceIdFragment3, "this$0");
                View view3 = deviceIdFragment3.btnConnect;
                if (view3 == null) {
                    StreamHelpers.throwUninitialized("btnConnect");
                    throw null;
                }
                view3.requestFocus();
                break;
            }

            // Same steps as mode 0.
            case 3: {
                DeviceIdFragment deviceIdFragment4 = owner;
                StreamHelpers.checkParameterNotNull(deviceIdFragment4, "this$0");
                View view4 = deviceIdFragment4.btnConnect;
                if (view4 == null) {
                    StreamHelpers.throwUninitialized("btnConnect");
                    throw null;
                }
                view4.requestFocus();
                break;
            }

            // Same steps as mode 0; this also covers any mode above 3.
            default: {
                DeviceIdFragment deviceIdFragment5 = owner;
                StreamHelpers.checkParameterNotNull(deviceIdFragment5, "this$0");
                View view5 = deviceIdFragment5.btnConnect;
                if (view5 == null) {
                    StreamHelpers.throwUninitialized("btnConnect");
                    throw null;
                }
                view5.requestFocus();

                break;
            }
        }
    }
}
