/*
 * One callback class serving two roles chosen by kind: kind 0 forwards a level and message pair to
 * the genres screen's logger under a fixed tag, and any other kind handles a list item being
 * activated. For an activation it logs the item and position, searches the activity's genre list
 * for the first entry whose name equals the item text, and if one is found opens the genre films
 * screen with that genre's name, URL and the activity's series flag. Both branches need the
 * activity's logger to be set first.
 */
package app.ui;

import android.content.Intent;

import app.cynovan.GenreResult;

import com.ixvevel.cerystreamv2.GenreFilmsActivity;
import com.ixvevel.cerystreamv2.GenresActivity;

import java.util.Iterator;

public final class GenreSelectionHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final GenresActivity activity;

    public GenreSelectionHandler(GenresActivity genresActivity, int i) {
        // Arity 2 because both roles take exactly two arguments.
        super(2);
        this.kind = i;
        this.activity = genresActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        int kind = this.kind;
        GenresActivity genresActivity = this.activity;
        switch (kind) {
            case 0:
                String level = (String) obj;
                String message = (String) obj2;
                app.shared.StreamHelpers.checkParameterNotNull(level, "level");
                app.shared.StreamHelpers.checkParameterNotNull(message, "msg");
                RemoteLogger appLogger = genresActivity.logger;
                // An unset logger is reported as an uninitialized property and ends the callback;
                // the throw null only marks the branch as finished for the compiler.
                if (appLogger == null) {
                    app.shared.StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                AppUtils companion = RemoteLogger.companion;
                appLogger.log(level, "French-Stream", message, null);
                return unit;
            default:
                String item = (String) obj;
                // The position arrives boxed, so it is read through Number rather than used
                // directly as an int.
                int position = ((Number) obj2).intValue();
                app.shared.StreamHelpers.checkParameterNotNull(item, "item");
                RemoteLogger appLogger2 = genresActivity.logger;
                if (appLogger2 == null) {
                    app.shared.StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
                String message2 = "Item ACTIVATED: item=" + item + ", position=" + position;
                appLogger2.log("INFO", "Genres", message2, null);
                // Linear search that stops at the first genre whose name equals the item text, so
                // if two genres share a name the earlier one is opened.
                Iterator it = genresActivity.genres.iterator();
                while (true) {
                    if (it.hasNext()) {
                        obj = it.next();
                        if (app.shared.StreamHelpers.areEqual(((GenreResult) obj).name, item)) {
                            break;
                        }
                    } else {
                        // Running off the end without a match leaves obj null, which the check
                        // below turns into no navigation.
                        obj = null;
                        break;
                    }
                }
                GenreResult selected = (GenreResult) obj;
                // An item text that matches no genre name is only logged, and nothing is opened.
                if (selected != null) {
                    RemoteLogger appLogger3 = genresActivity.logger;
                    if (appLogger3 == null) {
                        app.shared.StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                    boolean z = genresActivity.forSeries;
                    String name = selected.name;
                    String str = selected.url;
                    appLogger3.log("INFO", "Genres", "Selected genre: " + name + " | " + str + " forSeries=" + z, null);
                    Intent intent = new Intent(genresActivity, (Class<?>) GenreFilmsActivity.class);
                    intent.putExtra("genreName", name);
                    intent.putExtra("genreUrl", str);
                    // The flag comes from the activity at launch time, not from the genre entry.
                    intent.putExtra("forSeries", genresActivity.forSeries);
                    genresActivity.startActivity(intent);
                }
                return unit;
        }
    }
}
