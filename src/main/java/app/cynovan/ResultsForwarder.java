/*
 * Kotlin one-argument function that takes a raw result list, can run it through
 * CynoVanSource.searchOrKeep, and passes the outcome to the stored callback.
 */
package app.cynovan;

import app.ui.FilmListCallback;
import app.ui.CynoVanLogger;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Filtre éventuellement une liste de résultats puis la transmet au callback.
 */
public final class ResultsForwarder extends Lambda implements Function1 {

    public final int mode; // 0 = ne transmet que les listes non vides, autre = transmet toujours
    public final boolean applyFilter;
    public final Function1 callback;
    public final CynoVanSource site;
    public final Function2 logger;

    public ResultsForwarder(boolean applyFilter, CynoVanSource site, CynoVanLogger logger,
                            FilmListCallback callback, int mode){
        super(1); this.mode=mode;
        this.applyFilter=applyFilter; this.site=site; this.logger=logger; this.callback=callback;
    }

    public final void onResults(List raw) {
        // Example: in mode 0 an empty list after filtering is dropped, so the callback is not
        // called at all; in any other mode even an empty list is delivered.
        if (mode != 0) {
            // Filtering uses the stored source and logger; with applyFilter false the raw list
            // goes through unchanged.
            if (applyFilter) { raw = CynoVanSource.searchOrKeep(site, raw, logger); }
            callback.invoke(raw);
        } else {
            List filtered = applyFilter
                    ? CynoVanSource.searchOrKeep(site, raw, logger) : raw;
            if (!filtered.isEmpty() && callback != null) callback.invoke(filtered);
        }
    }

    @Override
    public final Object invoke(Object p1) { onResults((List) p1); return Unit.INSTANCE; }
}
