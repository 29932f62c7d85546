/*
 * Function1 callback for the box-office screen, whose branch is fixed by kind at construction. For
 * a picked search result it logs the choice, cleans the title into a query, shows a blocking
 * progress dialog and hands the query and dialog to SourceSearchKt.searchQuery. For a list it
 * replaces the items of the activity's results adapter. Each branch needs the activity's logger or
 * adapter to be set; otherwise throwUninitialized throws before any work is done.
 */
package app.ui;

import android.app.Dialog;

import com.ixvevel.cerystreamv2.BoxOfficeActivity;
import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.util.List;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;

// kind 0 starts a multi-source search for a picked result, any other kind pushes a page into the adapter.
public final class BoxOfficeSearchHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final BoxOfficeActivity activity;

    public BoxOfficeSearchHandler(BoxOfficeActivity boxOfficeActivity, int i) {
        super(1);
        this.kind = i;
        this.activity = boxOfficeActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                SearchResult searchResult = (SearchResult) obj;
                app.shared.StreamHelpers.checkParameterNotNull(searchResult, "result");
                BoxOfficeActivity boxOfficeActivity = this.activity;
                RemoteLogger remoteLogger = boxOfficeActivity.logger;
                if (remoteLogger != null) {
                    String message = TextHelpers.buildFour("Selected result: ", searchResult.getTitle(), " | ", searchResult.getUrl());
                    remoteLogger.log("INFO", "BoxOffice", message, null);
                    String title = searchResult.getTitle();
                    // Drop a "(yyyy)" year and collapse whitespace.
                    String withoutYear = new app.text.Regex("\\s*\\(\\d{4}\\)\\s*").replace(title, " ");
                    // Example: "Alien (1979)" becomes "Alien " after the year regex, then "Alien"
                    // after collapsing and trimming. A title without a year only has its
                    // whitespace runs collapsed and its ends trimmed.
                    String trim = app.text.StringUtils.trim(new app.text.Regex("\\s+").replace(withoutYear, " ")).toString();
                    RemoteLogger remoteLogger2 = boxOfficeActivity.logger;
                    if (remoteLogger2 != null) {
                        remoteLogger2.log("INFO", "BoxOffice",
                                TextHelpers.concatFive("Recherche multi-sources: '", trim, "' (depuis ", searchResult.getTitle(), ")"), null);
                        AlertDialogBuilder builder = new AlertDialogBuilder(boxOfficeActivity).setTitle("Recherche en cours");
                        String dialogMessage = TextHelpers.concatThree("Recherche de « ", trim, " » dans toutes les sources…");
                        AlertParams params = builder.params;
                        params.message = dialogMessage;
                        // The user cannot cancel the dialog, so it stays up until code dismisses
                        // it; the search callback is handed this dialog.
                        params.cancelable = false;
                        Dialog create = builder.create();
                        app.shared.StreamHelpers.checkNotNullExpression(create, "create(...)");
                        // Keep-awake is acquired before the dialog appears. The dismiss listener
                        // is attached before show(), so it is already in place for any later
                        // dismissal.
                        AppUtils.quaternaryInstance.acquireKeepAwake();
                        create.setOnDismissListener(new DialogDismissListener());
                        create.show();
                        // The callback is built with the activity, the shown dialog, the same
                        // cleaned query that is searched, and mode 1.
                        SourceSearchKt.searchQuery(boxOfficeActivity, trim, new SearchResultCallback(boxOfficeActivity, create, trim, 1));
                        return unit;
                    }
                    app.shared.StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                app.shared.StreamHelpers.throwUninitialized("logger");
                throw null;
            default:
                List list = (List) obj;
                app.shared.StreamHelpers.checkParameterNotNull(list, "page");
                MultiTypeAdapter multiTypeAdapter = this.activity.resultsAdapter;
                if (multiTypeAdapter != null) {
                    multiTypeAdapter.setItems(list);
                    return unit;
                }
                app.shared.StreamHelpers.throwUninitialized("resultsAdapter");
                throw null;
        }
    }
}
