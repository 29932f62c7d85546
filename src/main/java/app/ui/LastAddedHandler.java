/*
 * Callback for the last-added screen whose behaviour is fixed at construction. Kind 0 takes the
 * chosen search result, strips a four-digit year in parentheses from its title and normalizes
 * whitespace. It then shows a non-cancelable progress dialog, takes the keep-awake hold and starts
 * a search over all sources for that query. Any other kind takes a page of results and puts it
 * into the activity's results adapter.
 */
package app.ui;

import android.app.Dialog;

import kotlin.jvm.functions.Function1;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;
import app.text.Regex;
import app.text.StringUtils;
import com.ixvevel.cerystreamv2.LastAddedActivity;
import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.util.List;

/**
 * Callbacks for the last-added screen: kind 0 searches all sources for the selected result's
 * title, other kinds hand a page of results to the adapter.
 */
public final class LastAddedHandler extends Lambda implements Function1 {
    public final LastAddedActivity activity;
    public final int kind;

    public LastAddedHandler(LastAddedActivity activity, int kind) {
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p0) {
        int i = this.kind;
        LastAddedActivity lastAddedActivity = this.activity;
        switch (i) {
            case 0:
                SearchResult searchResult = (SearchResult) p0;
                StreamHelpers.checkParameterNotNull(searchResult, "result");
                RemoteLogger remoteLogger = lastAddedActivity.logger;
                if (remoteLogger == null) {
                    // The activity's logger is assigned late; reading it before assignment throws
                    // here instead of failing with a null pointer later.
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                remoteLogger.log("INFO", "LastAdded", "Selected result: " + searchResult.getTitle() + " | " + searchResult.getUrl(), null);
                // Drop a "(yyyy)" year suffix and collapse whitespace
                String query = new Regex("\\s*\\(\\d{4}\\)\\s*").replace(searchResult.getTitle(), " ");
                // Trace: "Alien (1979) Director's Cut" becomes "Alien Director's Cut" after the
                // year regex, and this collapse turns leftover runs of spaces into one. The trim
                // below then removes the single trailing space left by "Dune (2021)".
                String query2 = new Regex("\\s+").replace(query, " ");
                String query3 = StringUtils.trim(query2).toString();
                RemoteLogger remoteLogger2 = lastAddedActivity.logger;
                if (remoteLogger2 == null) {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                remoteLogger2.log("INFO", "LastAdded", "Recherche multi-sources: '" + query3 + "' (depuis " + searchResult.getTitle() + ")", null);
                AlertDialogBuilder builder = new AlertDialogBuilder(lastAddedActivity).setTitle("Recherche en cours");
                AlertParams params = builder.params;
                params.message = "Recherche de « " + query3 + " » dans toutes les sources…";
                // Non-cancelable, so back or an outside tap cannot close the dialog while the
                // search is running.
                params.cancelable = false;
                Dialog create = builder.create();
                StreamHelpers.checkNotNullExpression(create, "create(...)");
                // The keep-awake hold is taken before the dialog is shown, and the dismiss
                // listener is attached before show(), so it is in place for any later dismiss.
                AppUtils.quaternaryInstance.acquireKeepAwake();
                create.setOnDismissListener(new DialogDismissListener());
                create.show();
                // The callback receives the dialog and the cleaned query, and is created with kind
                // 3.
                SourceSearchKt.searchQuery(lastAddedActivity, query3, new SearchResultCallback(lastAddedActivity, create, query3, 3));
                return Unit.INSTANCE;
            default:
                // Default branch: the value is a page of results, which replaces the adapter's
                // items; an unassigned adapter throws.
                List list = (List) p0;
                StreamHelpers.checkParameterNotNull(list, "page");
                MultiTypeAdapter multiTypeAdapter = lastAddedActivity.resultsAdapter;
                if (multiTypeAdapter != null) {
                    multiTypeAdapter.setItems(list);
                    return Unit.INSTANCE;
                }
                StreamHelpers.throwUninitialized("resultsAdapter");
                throw null;
        }
    }
}
