/*
 * A Runnable that hands a list to a one-argument callback, with the behavior chosen by kind. Kinds
 * 0 and 1 pass the list through unchanged. Any other kind walks each SagaResult in order. For
 * entries with a blank poster URL it fetches collection details over the network and swaps in an
 * enriched copy. It then invokes the callback with a new list of the same length and order.
 */
package app.ui;

import app.shared.StreamHelpers;
import kotlin.jvm.functions.Function1;
import app.iterables.CollectionSizes;
import app.device.DeviceInfo;
import app.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class DispatchTask implements Runnable {
    // 0 forwards shares, 1 forwards devices, anything else enriches sagas before forwarding them
    public final int kind;
    public final Function1 callback;
    public final List items;

    public DispatchTask(int kind, ArrayList items, Function1 callback) {
        this.kind = kind;
        this.callback = callback;
        this.items = items;
    }

    /**
     * Always selects the saga branch, since 2 is neither 0 nor 1.
     */
    public DispatchTask(List list, Function1 resultCallback) {
        this.kind = 2;
        this.items = list;
        this.callback = resultCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                Function1 onResult = this.callback;
                List shares = this.items;
                StreamHelpers.checkParameterNotNull(onResult, "$onResult");
                StreamHelpers.checkParameterNotNull(shares, "$shares");
                onResult.invoke(shares);
                return;
            }
            case 1: {
                Function1 onResult = this.callback;
                List devices = this.items;
                StreamHelpers.checkParameterNotNull(onResult, "$onResult");
                StreamHelpers.checkParameterNotNull(devices, "$devices");
                onResult.invoke(devices);
                return;
            }
            default: {
                List sagas = this.items;
                Function1 onResult = this.callback;
                StreamHelpers.checkParameterNotNull(sagas, "$sagas");
                StreamHelpers.checkParameterNotNull(onResult, "$onResult");
                // The output is pre-sized from the input size, and every item, enriched or not, is
                // added exactly once, so positions match the input one-to-one.
                List results = new ArrayList(CollectionSizes.sizeOrDefault(sagas));
                for (Object item : sagas) {
                    SagaResult sagaResult = (SagaResult) item;
                    String posterUrl = sagaResult.posterUrl;
                    String name = sagaResult.name;
                    // Only sagas without a poster are looked up on TMDB
                    if (!(!StringUtils.isBlank(posterUrl))) {
                        // Any failure inside this block is swallowed and the original item is
                        // kept, so one bad lookup never drops an entry or aborts the rest of the
                        // list. Failures include the fetch, malformed JSON or a failed null check.
                        try {
                            String url = "https://api.themoviedb.org/3/collection/" + sagaResult.sagaId + "?api_key=YOUR_TMDB_API_KEY&language=fr-FR";
                            JSONObject json = new JSONObject(DeviceInfo.fetchText(url));
                            // A missing poster_path becomes an empty string, and that is what
                            // buildPosterUrl receives. A missing overview or name falls back to
                            // the current value.
                            String posterPath = json.optString("poster_path", "");
                            StreamHelpers.checkNotNullExpression(posterPath, "optString(...)");
                            String newPosterUrl = DeviceInfo.buildPosterUrl(posterPath);
                            String overview = json.optString("overview", sagaResult.overview);
                            String newName = json.optString("name", name);
                            // A name key that is present but blank is replaced by the old name;
                            // e.g. a response name of "" keeps the existing title.
                            if (StringUtils.isBlank(newName)) {
                                newName = name;
                            }
                            StreamHelpers.checkNotNull(newName);
                            StreamHelpers.checkNotNull(overview);
                            item = SagaResult.copyWith(sagaResult, newName, newPosterUrl, overview);
                        } catch (Exception ignored) {
                        }
                    }
                    results.add(item);
                }
                // Runs only after every lookup has finished, since the lookups happen one after
                // another on the thread running this task.
                onResult.invoke(results);
                return;
            }
        }
    }
}
