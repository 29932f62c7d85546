/*
 * Updates the device-ID screen after an account-link attempt: it receives a success flag and an
 * optional message, and does nothing once the DeviceIdFragment is no longer added. On success it
 * refreshes the fragment's views, shows a short toast and logs the trimmed stored username through
 * RemoteLogger. On failure with a message it shows that text in the account status view and as a
 * long toast. In every case it clears the busy state and then posts a FocusConnectButtonTask on
 * the connect button. The mode chosen at construction picks between two variants that differ only
 * in toast wording and the task code.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.shared.StreamHelpers;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import app.text.StringUtils;

/**
 * Kotlin-style two-argument callback; the first argument is the Boolean link flag and the second
 * the message, the reverse of handleResult's parameter order.
 */
public final class AccountLinkHandler extends Lambda implements Function2 {
    /**
     * 0 selects the first variant; every other value falls to the default branch.
     */
    public final int mode;
    public final Context context;
    public final DeviceIdFragment host;

    public AccountLinkHandler(DeviceIdFragment fragment, Context context, int mode) {
        // Arity 2 matches Function2.
        super(2);
        this.mode = mode;
        this.host = fragment;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both switch arms are identical; obj must be a Boolean, so a null or non-Boolean value
        // fails on the cast or the unboxing.
        boolean zBooleanValue;
        switch (mode) {
            case 0:
                zBooleanValue = (Boolean) obj;
                handleResult((String) obj2, zBooleanValue);
                return Unit.INSTANCE;
            default:
                zBooleanValue = (Boolean) obj;
                handleResult((String) obj2, zBooleanValue);
                return Unit.INSTANCE;
        }
    }

    public final void handleResult(String message, boolean linked) {
        Context context = this.context;
        String str = null;
        DeviceIdFragment fragment = this.host;
        switch (mode) {
            case 0:
                // The result can arrive after the fragment has been detached, and touching its
                // views or context then would fail.
                if (fragment.isAdded()) {
                    // The busy state is cleared before branching, so both success and failure
                    // leave the connect control usable again.
                    fragment.setConnectBusy(false);
                    if (linked) {
                        fragment.refreshViews(context);
                        Toast.makeText(context, "Compte lié", Toast.LENGTH_SHORT).show();
                        RemoteLogger session = RemoteLogger.companion.getInstance(context);
                        // The username comes from the private "CeryStreamV2Prefs" file with "" as
                        // the default; if getString yields null, str stays null and the log line
                        // ends with an empty name.
                        String string = context.getApplicationContext().getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).getString("site_username", "");
                        if (string != null) {
                            str = StringUtils.trim(string).toString();
                        }
                        session.log("INFO", "DeviceId", "Compte lié: ".concat(str != null ? str : ""), null);
                    } else if (message != null) {
                        TextView textView = fragment.tvAccountStatus;
                        if (textView == null) {
                            // A null field means the fragment's view was never bound; the helper
                            // is given the field name, and the throw keeps the code from
                            // continuing.
                            StreamHelpers.throwUninitialized("tvAccountStatus");
                            throw null;
                        }
                        textView.setText(message);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                    View view = fragment.btnConnect;
                    if (view == null) {
                        StreamHelpers.throwUninitialized("btnConnect");
                        throw null;
                    }
                    // Posting waits until the current UI pass finishes, so focus moves only after
                    // the status text and the views have been updated.
                    view.post(new FocusConnectButtonTask(fragment, 1));
                }
                return;
            default:
                if (fragment.isAdded()) {
                    fragment.setConnectBusy(false);
                    if (linked) {
                        fragment.refreshViews(context);
                        // Same flow as mode 0, but with different toast wording and code 4 for the
                        // focus task instead of 1.
                        Toast.makeText(context, "Compte lié — OK", Toast.LENGTH_SHORT).show();
                        RemoteLogger session2 = RemoteLogger.companion.getInstance(context);
                        String string2 = context.getApplicationContext().getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).getString("site_username", "");
                        if (string2 != null) {
                            str = StringUtils.trim(string2).toString();
                        }
                        session2.log("INFO", "DeviceId", "Compte lié: ".concat(str != null ? str : ""), null);
                    } else if (message != null) {
                        TextView textView2 = fragment.tvAccountStatus;
                        if (textView2 == null) {
                            StreamHelpers.throwUninitialized("tvAccountStatus");
                            throw null;
                        }
                        textView2.setText(message);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                    View view2 = fragment.btnConnect;
                    if (view2 == null) {
                        StreamHelpers.throwUninitialized("btnConnect");
                        throw null;
                    }
                    view2.post(new FocusConnectButtonTask(fragment, 4));
                }
                return;
        }
    }
}
