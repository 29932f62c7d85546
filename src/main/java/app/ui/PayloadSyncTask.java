/*
 * Sends a JSON payload through ShareApi.postJson, stores any response body with
 * ShareApi.saveAccount, and then posts the callback to the main thread's looper. Both modes make
 * the same request and differ only in how the callback is posted.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.shared.StreamHelpers;

import java.util.List;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class PayloadSyncTask implements Runnable {
    public final int mode;
    public final JSONObject payload;
    public final Context context;
    public final Function0 callback;

    public PayloadSyncTask(JSONObject payload, Context context, Function0 callback, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Function0 callback = this.callback;
        Context context = this.context;
        JSONObject payload = this.payload;
        switch (mode) {
            case 0:
                StreamHelpers.checkParameterNotNull(payload, "$payload");
                StreamHelpers.checkParameterNotNull(context, "$context");
                // Any failure, whether the request throws or the response is not valid JSON, is
                // swallowed; a response that fails to parse is not saved, and the callback below
                // still runs.
                try {
                    List list = ShareApi.shareUrls;
                    String string = payload.toString();
                    StreamHelpers.checkNotNullExpression(string, "toString(...)");
                    String strPostJson = ShareApi.postJson(string);
                    if (strPostJson != null) {
                        ShareApi.saveAccount(context, new JSONObject(strPostJson));
                    }
                } catch (Exception e) {
                    // ignored
                }
                // Mode 0 always posts, wrapping the callback in CallbackInvoker mode 5; the
                // callback runs on the main thread whichever thread executed run().
                new Handler(Looper.getMainLooper()).post(new CallbackInvoker(callback, 5));
                return;
            default:
                StreamHelpers.checkParameterNotNull(payload, "$payload");
                StreamHelpers.checkParameterNotNull(context, "$context");
                try {
                    List list2 = ShareApi.shareUrls;
                    String string2 = payload.toString();
                    StreamHelpers.checkNotNullExpression(string2, "toString(...)");
                    String strPostJson2 = ShareApi.postJson(string2);
                    if (strPostJson2 != null) {
                        ShareApi.saveAccount(context, new JSONObject(strPostJson2));
                    }
                } catch (Exception e) {
                    // ignored
                }
                // In this mode a null callback is allowed and simply skipped; otherwise
                // CallbackInvoker mode 6 runs it on the main thread.
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new CallbackInvoker(callback, 6));
                }
                return;
        }
    }
}
