/*
 * Function object that takes a URL, a logger and success and error callbacks, and passes them to
 * loadGenre on the shared CynoVan source with a boolean chosen by kind.
 */
package app.ui;

import app.cynovan.CynoVanSource;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class ContentRequestLambda extends Lambda implements Function4 {
    public static final ContentRequestLambda falseInstance = new ContentRequestLambda(1);
    public static final ContentRequestLambda trueInstance = new ContentRequestLambda(0);
    public final int kind;

    public ContentRequestLambda(int i) {
        super(4);
        this.kind = i;
    }

    public final void request(String url, CynoVanLogger logger, FilmListCallback onSuccess, FilmListCallback onError) {
        // Kind 0 (trueInstance) passes true to loadGenre; kind 1 (falseInstance) and any other
        // kind pass false.
        switch (this.kind) {
            case 0:
                CynoVanSource source = SourceSearchKt.cynoVan;
                // getClass here only forces a NullPointerException if the shared source is null,
                // before loadGenre is reached.
                source.getClass();
                source.loadGenre(url, true, logger, onSuccess, onError);
                return;
            default:
                CynoVanSource source2 = SourceSearchKt.cynoVan;
                source2.getClass();
                source2.loadGenre(url, false, logger, onSuccess, onError);
                return;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        // An argument of the wrong type fails with ClassCastException; a completed call returns
        // Unit.
        request((String) obj, (CynoVanLogger) obj2, (FilmListCallback) obj3, (FilmListCallback) obj4);
        return Unit.INSTANCE;
    }
}
