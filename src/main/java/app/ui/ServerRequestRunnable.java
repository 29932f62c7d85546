/*
 * Performs one blocking POST of the payload's JSON text and turns the reply into a result object.
 * It then posts the callback on the API's main handler instead of calling it directly. Mode 0
 * builds a link status result, mode 1 a link start result and any other mode a device check
 * result. A null reply or any exception becomes a result object, so run() does not throw on these
 * failures and the callback always receives a value.
 */
package app.ui;

import app.dialog.ActionRunnable;
import app.shared.StreamHelpers;
import kotlin.jvm.functions.Function1;

import java.util.List;

import org.json.JSONObject;

public final class ServerRequestRunnable implements Runnable {
    public final int mode;
    public final JSONObject payload;
    public final Function1 onResult;

    public ServerRequestRunnable(JSONObject jSONObject, Function1 resultCallback, int i3) {
        this.mode = i3;
        this.payload = jSONObject;
        this.onResult = resultCallback;
    }

    @Override
    public final void run() {
        StatusResult status;
        String str;
        StartResult start;
        CheckResult check;
        switch (mode) {
            case 0:
                JSONObject payload = this.payload;
                StreamHelpers.checkParameterNotNull(payload, "$payload");
                Function1 onResult = this.onResult;
                StreamHelpers.checkParameterNotNull(onResult, "$onResult");
                try {
                    List linkUrls = LinkApi.linkUrls;
                    String string = payload.toString();
                    StreamHelpers.checkNotNullExpression(string, "toString(...)");
                    String strPostLinkRequest = LinkApi.postLinkRequest(string);
                    // A null reply means no server answered, and the status carries only that
                    // message.
                    if (strPostLinkRequest == null) {
                        status = new StatusResult("Serveur injoignable");
                    } else {
                        JSONObject jSONObject = new JSONObject(strPostLinkRequest);
                        // Missing fields fall back to defaults: ok false, status "missing" and
                        // empty strings for the credentials and the pseudo.
                        boolean zOptBoolean = jSONObject.optBoolean("ok", false);
                        String strOptString = jSONObject.optString("status", "missing");
                        StreamHelpers.checkNotNullExpression(strOptString, "optString(...)");
                        String strOptString2 = jSONObject.optString("username", "");
                        StreamHelpers.checkNotNullExpression(strOptString2, "optString(...)");
                        String strOptString3 = jSONObject.optString("password", "");
                        StreamHelpers.checkNotNullExpression(strOptString3, "optString(...)");
                        String strOptString4 = jSONObject.optString("compositePseudo", "");
                        StreamHelpers.checkNotNullExpression(strOptString4, "optString(...)");
                        // The error stays null when the key is absent, so an empty error string
                        // can still be told apart from no error.
                        String strOptString5 = jSONObject.has("error") ? jSONObject.optString("error") : null;
                        status = new StatusResult(strOptString, strOptString2, strOptString3, strOptString4, strOptString5, zOptBoolean);
                    }
                } catch (Exception e) {
                    // Parse and network errors end up here; the message passed on may be null.
                    status = new StatusResult(e.getMessage());
                }
                // Delivery goes through the handler, so onResult runs on that handler's thread
                // rather than on the thread running this runnable.
                LinkApi.mainHandler.post(new ActionRunnable(onResult, 7, status));
                return;
            case 1:
                JSONObject payload2 = this.payload;
                StreamHelpers.checkParameterNotNull(payload2, "$payload");
                Function1 onResult2 = this.onResult;
                StreamHelpers.checkParameterNotNull(onResult2, "$onResult");
                try {
                    List linkUrls2 = LinkApi.linkUrls;
                    String string2 = payload2.toString();
                    StreamHelpers.checkNotNullExpression(string2, "toString(...)");
                    String strPostLinkRequest2 = LinkApi.postLinkRequest(string2);
                    if (strPostLinkRequest2 == null) {
                        start = new StartResult(false, null, null, "Serveur injoignable", 6);
                    } else {
                        JSONObject jSONObject2 = new JSONObject(strPostLinkRequest2);
                        // On success the token and browser URL are read, and each is "" when
                        // missing.
                        if (jSONObject2.optBoolean("ok", false)) {
                            String strOptString6 = jSONObject2.optString("token", "");
                            StreamHelpers.checkNotNullExpression(strOptString6, "optString(...)");
                            String strOptString7 = jSONObject2.optString("browserUrl", "");
                            StreamHelpers.checkNotNullExpression(strOptString7, "optString(...)");
                            start = new StartResult(true, strOptString6, strOptString7, null, 8);
                        } else {
                            // The server's error text is used when present, and "Erreur start"
                            // otherwise.
                            String strOptString8 = jSONObject2.optString("error", "Erreur start");
                            start = new StartResult(false, null, null, strOptString8, 6);
                        }
                    }
                } catch (Exception c) {
                    String message = c.getMessage();
                    // Exceptions without a message still yield readable text.
                    if (message == null) {
                        message = "Erreur start";
                    }
                    start = new StartResult(false, null, null, message, 6);
                }
                LinkApi.mainHandler.post(new ActionRunnable(onResult2, 8, start));
                return;
            default:
                JSONObject payload3 = this.payload;
                List deviceCheckUrls = DeviceCheckClient.deviceCheckUrls;
                Function1 onResult3 = this.onResult;
                StreamHelpers.checkParameterNotNull(onResult3, "$onResult");
                try {
                    String string3 = payload3.toString();
                    StreamHelpers.checkNotNullExpression(string3, "toString(...)");
                    String strPostDeviceCheck = DeviceCheckClient.postDeviceCheck(string3);
                    // The ok, blocked and accountRequired flags each default to false when the
                    // reply lacks them.
                    if (strPostDeviceCheck != null) {
                        JSONObject jSONObject3 = new JSONObject(strPostDeviceCheck);
                        boolean zOptBoolean2 = jSONObject3.optBoolean("ok", false);
                        boolean zOptBoolean3 = jSONObject3.optBoolean("blocked", false);
                        boolean zOptBoolean4 = jSONObject3.optBoolean("accountRequired", false);
                        String strOptString9 = jSONObject3.optString("message", "");
                        StreamHelpers.checkNotNullExpression(strOptString9, "optString(...)");
                        check = new CheckResult(zOptBoolean2, zOptBoolean3, zOptBoolean4, strOptString9);
                    } else {
                        // With no reply, the check reports ok true and not blocked, so the device
                        // is let through and the message explains why.
                        check = new CheckResult(true, false, false, "Serveur injoignable");
                    }
                } catch (Exception c2) {
                    String message2 = c2.getMessage();
                    if (message2 != null) {
                        str = message2;
                    } else {
                        str = "";
                    }
                    // Any exception gives the same permissive result, carrying the exception
                    // message or "".
                    check = new CheckResult(true, false, false, str);
                }
                // Posted on the device-check client's own handler, not on the link API's.
                DeviceCheckClient.mainHandler.post(new ActionRunnable(onResult3, 15, check));
                return;
        }
    }
}
