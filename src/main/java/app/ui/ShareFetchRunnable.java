/*
 * Background job that posts a JSON payload through ShareApi.postJson and turns the reply into a
 * list for a callback. Both modes follow the same path: serialize the payload, post it, parse the
 * reply, store account data from it with ShareApi.saveAccount, then read an array of entries only
 * if the reply's ok is true. Mode 0 reads "shares" into SharedPoster objects, and the other mode
 * reads "devices" into ShareDevice objects. Once the argument checks pass, the collected list is
 * wrapped in a DispatchTask (0 for shares, 1 for devices) and posted to the main looper, so the
 * callback fires once per run.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Mode 0 fetches shares, any other mode fetches devices; results go back on the main thread.
public final class ShareFetchRunnable implements Runnable {
    public final int mode;
    public final JSONObject payload;
    public final Context context;
    public final kotlin.jvm.functions.Function1 onResult;

    public ShareFetchRunnable(JSONObject jSONObject, Context context, kotlin.jvm.functions.Function1 resultCallback, int i) {
        this.mode = i;
        this.payload = jSONObject;
        this.context = context;
        this.onResult = resultCallback;
    }

    @Override
    public final void run() {
        int i = this.mode;
        // A single counter serves as the loop index for whichever branch runs.
        int i2 = 0;
        kotlin.jvm.functions.Function1 resultCallback = this.onResult;
        Context context = this.context;
        JSONObject jSONObject = this.payload;
        switch (i) {
            case 0:
                app.shared.StreamHelpers.checkParameterNotNull(jSONObject, "$payload");
                app.shared.StreamHelpers.checkParameterNotNull(context, "$context");
                app.shared.StreamHelpers.checkParameterNotNull(resultCallback, "$onResult");
                ArrayList arrayList = new ArrayList();
                try {
                    List list = ShareApi.shareUrls;
                    String jSONObject2 = jSONObject.toString();
                    app.shared.StreamHelpers.checkNotNullExpression(jSONObject2, "toString(...)");
                    String postJson = ShareApi.postJson(jSONObject2);
                    if (postJson != null) {
                        JSONObject jSONObject3 = new JSONObject(postJson);
                        // Account data is saved from every reply that parses, before the ok flag
                        // is checked and regardless of its value.
                        ShareApi.saveAccount(context, jSONObject3);
                        if (jSONObject3.optBoolean("ok", false)) {
                            JSONArray optJSONArray = jSONObject3.optJSONArray("shares");
                            // A reply with ok but no shares array counts as zero shares rather
                            // than as an error.
                            if (optJSONArray == null) {
                                optJSONArray = new JSONArray();
                            }
                            int length = optJSONArray.length();
                            while (i2 < length) {
                                JSONObject jSONObject4 = optJSONArray.getJSONObject(i2);
                                app.shared.StreamHelpers.checkNotNullExpression(jSONObject4, "getJSONObject(...)");
                                SharedPoster poster = app.device.DeviceInfo.parseSharedPoster(jSONObject4);
                                // Entries for which parseSharedPoster returns null are skipped, so
                                // the list can be shorter than the array.
                                if (poster != null) {
                                    arrayList.add(poster);
                                }
                                i2++;
                            }
                        }
                    }
                } catch (Exception unused) {
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new DispatchTask(0, arrayList, resultCallback));
                return;
            default:
                app.shared.StreamHelpers.checkParameterNotNull(jSONObject, "$payload");
                app.shared.StreamHelpers.checkParameterNotNull(context, "$context");
                app.shared.StreamHelpers.checkParameterNotNull(resultCallback, "$onResult");
                ArrayList arrayList2 = new ArrayList();
                try {
                    List list2 = ShareApi.shareUrls;
                    String jSONObject5 = jSONObject.toString();
                    app.shared.StreamHelpers.checkNotNullExpression(jSONObject5, "toString(...)");
                    String postJson2 = ShareApi.postJson(jSONObject5);
                    if (postJson2 != null) {
                        JSONObject jSONObject6 = new JSONObject(postJson2);
                        ShareApi.saveAccount(context, jSONObject6);
                        if (jSONObject6.optBoolean("ok", false)) {
                            JSONArray optJSONArray2 = jSONObject6.optJSONArray("devices");
                            if (optJSONArray2 == null) {
                                optJSONArray2 = new JSONArray();
                            }
                            int length2 = optJSONArray2.length();
                            while (i2 < length2) {
                                JSONObject jSONObject7 = optJSONArray2.getJSONObject(i2);
                                String optString = jSONObject7.optString("pseudo", "");
                                app.shared.StreamHelpers.checkNotNullExpression(optString, "optString(...)");
                                String obj = app.text.StringUtils.trim(optString).toString();
                                // Entries whose pseudo is empty after trimming are dropped.
                                // Example: {"pseudo":" tv "} with no other keys gives
                                // ShareDevice("tv", "", "", "", 0), while {"pseudo":"   "} is
                                // skipped.
                                if (obj.length() > 0) {
                                    String optString2 = jSONObject7.optString("deviceId", "");
                                    app.shared.StreamHelpers.checkNotNullExpression(optString2, "optString(...)");
                                    String optString3 = jSONObject7.optString("model", "");
                                    app.shared.StreamHelpers.checkNotNullExpression(optString3, "optString(...)");
                                    long optLong = jSONObject7.optLong("lastSeen", 0L);
                                    String optString4 = jSONObject7.optString("username", "");
                                    app.shared.StreamHelpers.checkNotNullExpression(optString4, "optString(...)");
                                    // Only pseudo and username are trimmed; deviceId and model are
                                    // kept as received.
                                    String username = app.text.StringUtils.trim(optString4).toString();
                                    arrayList2.add(new ShareDevice(obj, optString2, optString3, username, optLong));
                                }
                                i2++;
                            }
                        }
                    }
                } catch (Exception unused2) {
                }
                // The callback receives the list even when the post or parsing failed; in that
                // case it holds only what was collected before the failure.
                new Handler(Looper.getMainLooper()).post(new DispatchTask(1, arrayList2, resultCallback));
                return;
        }
    }
}
