/*
 * A one-argument callback for SeriesLastAddedActivity whose argument depends on mode. In mode 0
 * the argument is a picked SearchResult. Its title is logged, stripped of a four-digit year in
 * parentheses and of extra whitespace, and then searched across sources through
 * SourceSearchKt.searchTitle, while a non-cancelable progress dialog is shown and keep-awake is
 * held. In other modes the argument is a List page that is passed to the activity's
 * resultsAdapter. Each path throws through throwUninitialized if the activity field it uses is not
 * yet set.
 */
package app.ui;

import android.app.Dialog;

import com.ixvevel.cerystreamv2.SeriesLastAddedActivity;
import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.util.List;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;

public final class SeriesSearchCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    // 0: a search result was picked, otherwise: a page of results arrived
    public final int mode;
    public final SeriesLastAddedActivity activity;

    public SeriesSearchCallback(SeriesLastAddedActivity seriesLastAddedActivity, int n) {
        super(1);
        this.mode = n;
        this.activity = seriesLastAddedActivity;
    }

    @Override
    public final Object invoke(final Object locationFinishedEvent) {
        final kotlin.Unit unit = kotlin.Unit.INSTANCE;
        final SeriesLastAddedActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                final SearchResult searchResult = (SearchResult) locationFinishedEvent;
                app.shared.StreamHelpers.checkParameterNotNull(searchResult, "result");
                final RemoteLogger logger2 = activity.logger;
                if (logger2 == null) {
                    app.shared.StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                // The raw title and URL are logged here; the cleaned query is logged separately
                // below.
                final String selected = "Selected result: " + searchResult.getTitle() + " | " + searchResult.getUrl();
                final AppUtils companion = RemoteLogger.companion;
                logger2.log("INFO", "SeriesLastAdded", selected, null);
                final String title = searchResult.getTitle();
                // Drop a "(yyyy)" year suffix and collapse whitespace before searching
                String replace = new app.text.Regex("\\s*\\(\\d{4}\\)\\s*").replace(title, " ");
                String string = app.text.StringUtils.trim(new app.text.Regex("\\s+").replace(replace, " ")).toString();
                final RemoteLogger logger3 = activity.logger;
                if (logger3 == null) {
                    app.shared.StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                logger3.log("INFO", "SeriesLastAdded", "Recherche multi-sources: '" + string + "' (depuis " + searchResult.getTitle() + ")", null);
                final AlertDialogBuilder builder = new AlertDialogBuilder(activity).setTitle("Recherche en cours");
                StringBuilder sb = new StringBuilder("Recherche de « ");
                sb.append(string);
                sb.append(" » dans toutes les sources…");
                final AlertParams params = builder.params;
                params.message = sb.toString();
                // With cancelable false, the dialog cannot be closed by the user directly. It is
                // passed to SearchResultCallback together with the query and 11.
                params.cancelable = false;
                final Dialog create = builder.create();
                app.shared.StreamHelpers.checkNotNullExpression(create, "create(...)");
                // Keep-awake is acquired before the dialog is shown and before the search starts.
                AppUtils.quaternaryInstance.acquireKeepAwake();
                // The listener is attached before show(), so every dismissal of this dialog
                // reaches it.
                create.setOnDismissListener(new DialogDismissListener());
                create.show();
                SourceSearchKt.searchTitle(activity, string, new SearchResultCallback(activity, create, string, 11));
                return unit;
            }
            default: {
                final List page = (List) locationFinishedEvent;
                app.shared.StreamHelpers.checkParameterNotNull(page, "page");
                final MultiTypeAdapter resultsAdapter = activity.resultsAdapter;
                if (resultsAdapter == null) {
                    app.shared.StreamHelpers.throwUninitialized("resultsAdapter");
                    throw null;
                }
                // The page goes to the adapter as received, including an empty list.
                resultsAdapter.setItems(page);
                return unit;
            }
        }
    }
}
