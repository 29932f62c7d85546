package app.ui;

import app.cynovan.CynoVanSource;
import f2.r_2;
import g2.i_2;
import app.shared.h_2;

/**
 * Four-argument genre loader bound to one flag value. trueInstance (kind 0) passes true and
 * falseInstance passes false.
 */
public final class ContentRequestLambda extends i_2 implements r_2 {
    public static final ContentRequestLambda falseInstance = new ContentRequestLambda(1);
    public static final ContentRequestLambda trueInstance = new ContentRequestLambda(0);
    public final int kind;

    public ContentRequestLambda(int i) {
        super(4);
        this.kind = i;
    }

    public final void request(String url, CynoVanLogger logger, FilmListCallback onSuccess, FilmListCallback onError) {
        switch (this.kind) {
            case 0:
                CynoVanSource source = SourceSearchKt.cynoVan;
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
        // Arguments of the wrong type fail with ClassCastException before any request is made.
        request((String) obj, (CynoVanLogger) obj2, (FilmListCallback) obj3, (FilmListCallback) obj4);
        return h_2.a;
    }
}
