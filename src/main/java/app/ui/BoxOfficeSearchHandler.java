package app.ui;

import android.app.Dialog;

import com.ixvevel.cerystreamv2.BoxOfficeActivity;
import com.ixvevel.cerystreamv2.sources.SearchResult;

import java.util.List;

// kind 0 starts a multi-source search for a picked result, any other kind pushes a page into the adapter.
public final class BoxOfficeSearchHandler extends g2.i_2 implements f2.l_2 {
    /**
     * kind 0 expects a SearchResult and any other kind expects a List page.
     */
    public final int kind;
    public final BoxOfficeActivity activity;

    public BoxOfficeSearchHandler(BoxOfficeActivity boxOfficeActivity, int i) {
        super(1);
        this.kind = i;
        this.activity = boxOfficeActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        t1.h_2 unit = t1.h_2.a;
        switch (this.kind) {
            case 0:
                SearchResult searchResult = (SearchResult) obj;
                t1.f_2.F(searchResult, "result");
                BoxOfficeActivity boxOfficeActivity = this.activity;
                RemoteLogger remoteLogger = boxOfficeActivity.logger;
                // Logging needs the logger; if it is unset, T1 gets "logger" and nothing is
                // searched.
                if (remoteLogger != null) {
                    String message = StreamHelpers.concatFour("Selected result: ", searchResult.getTitle(), " | ", searchResult.getUrl());
                    MediaNavigator navigator = RemoteLogger.navigator;
                    remoteLogger.log("INFO", "BoxOffice", message, null);
                    String title = searchResult.getTitle();
                    // Drop a "(yyyy)" year and collapse whitespace.
                    String withoutYear = new n2.j_2("\\s*\\(\\d{4}\\)\\s*").d(title, " ");
                    // Runs of whitespace become one space before K2; for example "Dune (2021) "
                    // leaves "Dune " after the year step.
                    String trim = n2.r_2.K2(new n2.j_2("\\s+").d(withoutYear, " ")).toString();
                    // The logger field is read and checked a second time before this second log.
                    RemoteLogger remoteLogger2 = boxOfficeActivity.logger;
                    if (remoteLogger2 != null) {
                        remoteLogger2.log("INFO", "BoxOffice",
                                i.a_2.a("Recherche multi-sources: '", trim, "' (depuis ", searchResult.getTitle(), ")"), null);
                        // The dialog text uses the cleaned query, not the original title.
                        f.g_2 builder = new f.g_2(boxOfficeActivity).setTitle("Recherche en cours");
                        String dialogMessage = StreamHelpers.concatThree("Recherche de « ", trim, " » dans toutes les sources…");
                        f.d_2 params = builder.a;
                        params.f = dialogMessage;
                        params.k = false;
                        Dialog create = builder.create();
                        t1.f_2.E(create, "create(...)");
                        MediaNavigator.blurPalette.initAmbient();
                        create.setOnDismissListener(new DialogDismissListener());
                        // The dialog is shown before the search starts. It is then handed to
                        // SearchResultCallback together with the same cleaned query.
                        create.show();
                        SourceSearchKt.searchQuery(boxOfficeActivity, trim, new SearchResultCallback(boxOfficeActivity, create, trim, 1));
                        return unit;
                    }
                    t1.f_2.T1("logger");
                    throw null;
                }
                t1.f_2.T1("logger");
                throw null;
            default:
                List list = (List) obj;
                t1.f_2.F(list, "page");
                // A null resultsAdapter ends in an exception after T1 gets the field name.
                MultiTypeAdapter multiTypeAdapter = this.activity.resultsAdapter;
                if (multiTypeAdapter != null) {
                    multiTypeAdapter.setItems(list);
                    return unit;
                }
                t1.f_2.T1("resultsAdapter");
                throw null;
        }
    }
}
