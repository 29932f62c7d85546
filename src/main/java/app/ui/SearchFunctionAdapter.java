/*
 * Kotlin function reference of arity 3 that binds a source object and routes a query, a result
 * callback and a completion callback to one of eight search entry points chosen by kind. Kinds 0
 * to 3 name the film search and kinds 4 to 7 the series search, for CynoVanSource,
 * CineStreamSource, MovixSource and VideoProvider in that order. The owner, name and JVM signature
 * passed to the superclass describe that target. invoke casts its three arguments and calls
 * dispatch, which either calls the source directly or starts a new thread running a search task.
 */
package app.ui;

import android.util.Log;

import app.cynovan.CineStreamSource;
import app.cynovan.VideoProvider;
import app.cynovan.CynoVanSource;
import app.cynovan.MovixSource;
import app.cynovan.Resolver;
import app.cynovan.SearchRunnable;
import app.cynovan.SearchTask;
import app.cynovan.MovixSearchTask;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import app.shared.StreamHelpers;
import kotlin.Unit;

import java.io.Serializable;

public final class SearchFunctionAdapter
        extends FunctionReferenceImpl
        implements Function3 {
    public SearchFunctionAdapter(int kind, Resolver resolver) {
        // The resolver becomes the bound receiver, which dispatch casts to the class that ownerOf
        // picks for the kind; a receiver of another class throws ClassCastException there.
        super(3, resolver, ownerOf(kind), nameOf(kind), signatureOf(kind), 0);
        this.kind = kind;
    }

    public final int kind;

    // Class declaring the referenced search method for each kind.
    private static Class ownerOf(int kind) {
        switch (kind) {
            case 1:
            case 5:
                return CineStreamSource.class;
            case 2:
            case 6:
                return MovixSource.class;
            case 3:
            case 7:
                return VideoProvider.class;
            default:
                return CynoVanSource.class;
        }
    }

    /**
     * Example: kind 6 gives searchSeries and kind 2 gives search, both owned by MovixSource.
     */
    private static String nameOf(int kind) {
        switch (kind) {
            case 4:
            case 5:
            case 6:
            case 7:
                return "searchSeries";
            default:
                return "search";
        }
    }

    /**
     * The descriptor takes a String query, a Function2 result callback and a Function1 completion
     * callback, and returns void.
     */
    private static String signatureOf(int kind) {
        switch (kind) {
            case 4:
            case 5:
            case 6:
            case 7:
                return "searchSeries(Ljava/lang/String;Lkotlin/jvm/functions/Function2;Lkotlin/jvm/functions/Function1;)V";
            default:
                return "search(Ljava/lang/String;Lkotlin/jvm/functions/Function2;Lkotlin/jvm/functions/Function1;)V";
        }
    }

    /**
     * Only query and onComplete are null-checked; onResult is passed on unchecked.
     */
    public final void dispatch(String query, Function2 onResult, Function1 onComplete) {
        switch (kind) {
            case 0: {
                StreamHelpers.checkParameterNotNull(query, "p0");
                StreamHelpers.checkParameterNotNull(onComplete, "p2");
                ((CynoVanSource) receiver).search(query, onResult, onComplete);
                return;
            }
            case 1: {
                StreamHelpers.checkParameterNotNull(query, "p0");
                StreamHelpers.checkParameterNotNull(onComplete, "p2");
                CineStreamSource cineStreamSource = (CineStreamSource) receiver;
                // getClass() on the cast receiver raises NullPointerException at once when the
                // receiver is null, before any thread is started.
                cineStreamSource.getClass();
                Log.d("CineStream", "search() called for: ".concat(query));
                // Runs on a fresh thread, so dispatch returns before any result arrives; the final
                // 0 here and the 1 in the series branch select SearchTask's film or series mode.
                new Thread(new SearchTask(onResult, query, cineStreamSource, onComplete, 0)).start();
                return;
            }
            case 2: {
                StreamHelpers.checkParameterNotNull(query, "p0");
                StreamHelpers.checkParameterNotNull(onComplete, "p2");
                MovixSource movixSource = (MovixSource) receiver;
                movixSource.getClass();
                // MovixSearchTask receives 1 for search and 0 for searchSeries. This is the reverse of
                // SearchTask and SearchRunnable.
                new Thread(new MovixSearchTask(query, movixSource, onResult, onComplete, 1)).start();
                return;
            }
            case 3: {
                StreamHelpers.checkParameterNotNull(query, "p0");
                StreamHelpers.checkParameterNotNull(onComplete, "p2");
                VideoProvider duLourdSource = (VideoProvider) receiver;
                duLourdSource.getClass();
                new Thread(new SearchRunnable(query, onResult, duLourdSource, onComplete, 0)).start();
                return;
            }
            case 4: {
                StreamHelpers.checkParameterNotNull(query, "p0");
                StreamHelpers.checkParameterNotNull(onComplete, "p2");
                CynoVanSource cynoVanSource = (CynoVanSource) receiver;
                cynoVanSource.getClass();
                // Series search for this source goes through its film search, with the completion
                // callback wrapped in a SearchResultCallback built from tag 21, onComplete,
                // onResult and the query.
                cynoVanSource.search(query, onResult, new SearchResultCallback(21, onComplete, (Serializable) onResult, query));
                return;
            }
            case 5: {
                StreamHelpers.checkParameterNotNull(query, "p0");
                StreamHelpers.checkParameterNotNull(onComplete, "p2");
                CineStreamSource cineStreamSource = (CineStreamSource) receiver;
                cineStreamSource.getClass();
                Log.d("CineStream", "searchSeries() called for: ".concat(query));
                new Thread(new SearchTask(onResult, query, cineStreamSource, onComplete, 1)).start();
                return;
            }
            case 6: {
                StreamHelpers.checkParameterNotNull(query, "p0");
                StreamHelpers.checkParameterNotNull(onComplete, "p2");
                MovixSource movixSource = (MovixSource) receiver;
                movixSource.getClass();
                new Thread(new MovixSearchTask(query, movixSource, onResult, onComplete, 0)).start();
                return;
            }
            // Covers kind 7 and any other value, treating the receiver as a VideoProvider in
            // series mode.
            default: {
                StreamHelpers.checkParameterNotNull(query, "p0");
                StreamHelpers.checkParameterNotNull(onComplete, "p2");
                VideoProvider duLourdSource = (VideoProvider) receiver;
                duLourdSource.getClass();
                new Thread(new SearchRunnable(query, onResult, duLourdSource, onComplete, 1)).start();
                return;
            }
        }
    }

    @Override
    public final Unit invoke(Object queryArg, Object resultArg, Object completionArg) {
        Unit unit = Unit.INSTANCE;
        // All branches call dispatch the same way; the casts throw ClassCastException if the
        // arguments have other types.
        switch (kind) {
            case 0:
                dispatch((String) queryArg, (Function2) resultArg, (Function1) completionArg);
                return unit;
            case 1:
                dispatch((String) queryArg, (Function2) resultArg, (Function1) completionArg);
                return unit;
            case 2:
                dispatch((String) queryArg, (Function2) resultArg, (Function1) completionArg);
                return unit;
            case 3:
                dispatch((String) queryArg, (Function2) resultArg, (Function1) completionArg);
                return unit;
            case 4:
                dispatch((String) queryArg, (Function2) resultArg, (Function1) completionArg);
                return unit;
            case 5:
                dispatch((String) queryArg, (Function2) resultArg, (Function1) completionArg);
                return unit;
            case 6:
                dispatch((String) queryArg, (Function2) resultArg, (Function1) completionArg);
                return unit;
            default:
                dispatch((String) queryArg, (Function2) resultArg, (Function1) completionArg);
                return unit;
        }
    }
}
