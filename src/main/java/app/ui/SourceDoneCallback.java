/*
 * Bound function reference to onSourceDone, called with a String and a List. It carries captured
 * search state (result object, context, message lines, counter, label and final callback) and
 * forwards that state unchanged, together with the two call arguments, to SourceSearchKt. Variants
 * 0 to 3 go to searchAll and all other variants go to searchAllSeries. The same variant split
 * decides which JVM signature is recorded in the reference metadata.
 */
package app.ui;

import android.content.Context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import app.runtime.Counter;
import app.ui.SourceSearchKt;
import kotlin.jvm.internal.FunctionReferenceImpl;
import app.shared.StreamHelpers;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public final class SourceDoneCallback extends FunctionReferenceImpl implements Function2 {

    /**
     * Only whether this lies in 0 to 3 matters: it picks the film or the series target, both in
     * the constructor and in dispatchSourceDone.
     */
    public final int variant;
    public final Object result;
    public final Context context;
    public final List msgLines;
    /**
     * Passed on as is; this class never reads or changes the count itself.
     */
    public final Counter sourcesCompleted;
    public final String filmLabel;
    public final Function1 onDone;

    /**
     * Arity 2 with SourceSearchKt as owner; the descriptor lists eight parameters, the first six
     * being the values bound here and the last two the String and List supplied at each call.
     */
    public SourceDoneCallback(Object obj, Context context, List list, Counter counter, String str, Function1 onDone, int variant) {
        // Variants 0..3 refer to the film search, all others to the series search
        super(2, SourceSearchKt.class, "onSourceDone",
        		(variant < 0 || variant > 3) ? "runSeriesSearch$onSourceDone$11(Ljava/lang/Object;Landroid/content/Context;Ljava/util/List;Lkotlin/jvm/internal/Ref$IntRef;Ljava/lang/String;Lkotlin/jvm/functions/Function1;Ljava/lang/String;Ljava/util/List;)V" : "runFilmSearch$onSourceDone(Ljava/lang/Object;Landroid/content/Context;Ljava/util/List;Lkotlin/jvm/internal/Ref$IntRef;Ljava/lang/String;Lkotlin/jvm/functions/Function1;Ljava/lang/String;Ljava/util/List;)V", 1);
        this.variant = variant;
        this.result = obj;
        this.context = context;
        this.msgLines = list;
        this.sourcesCompleted = counter;
        this.filmLabel = str;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Every case falls through to the default, so invoke always casts obj to String and obj2
        // to List; a value of another type throws ClassCastException before any dispatch.
        switch (variant) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            default:
                dispatchSourceDone((String) obj, (List) obj2);
                return Unit.INSTANCE;
        }
    }

    public final void dispatchSourceDone(String p0, List p1) {
        // Cases 0 to 3 are identical calls to searchAll, and cases 4 to 6 match the default call
        // to searchAllSeries; for example, variant 2 runs the film search step and variant 9 the
        // series one.
        switch (variant) {
            case 0:
                // Null arguments are rejected here, before the search step sees them.
                StreamHelpers.checkParameterNotNull(p0, "p0");
                StreamHelpers.checkParameterNotNull(p1, "p1");
                SourceSearchKt.searchAll(this.result, this.context, this.msgLines, this.sourcesCompleted, this.filmLabel, this.onDone, p0, p1);
                break;
            case 1:
                StreamHelpers.checkParameterNotNull(p0, "p0");
                StreamHelpers.checkParameterNotNull(p1, "p1");
                SourceSearchKt.searchAll(this.result, this.context, this.msgLines, this.sourcesCompleted, this.filmLabel, this.onDone, p0, p1);
                break;
            case 2:
                StreamHelpers.checkParameterNotNull(p0, "p0");
                StreamHelpers.checkParameterNotNull(p1, "p1");
                SourceSearchKt.searchAll(this.result, this.context, this.msgLines, this.sourcesCompleted, this.filmLabel, this.onDone, p0, p1);
                break;
            case 3:
                StreamHelpers.checkParameterNotNull(p0, "p0");
                StreamHelpers.checkParameterNotNull(p1, "p1");
                SourceSearchKt.searchAll(this.result, this.context, this.msgLines, this.sourcesCompleted, this.filmLabel, this.onDone, p0, p1);
                break;
            case 4:
                StreamHelpers.checkParameterNotNull(p0, "p0");
                StreamHelpers.checkParameterNotNull(p1, "p1");
                SourceSearchKt.searchAllSeries(this.result, this.context, this.msgLines, this.sourcesCompleted, this.filmLabel, this.onDone, p0, p1);
                break;
            case 5:
                StreamHelpers.checkParameterNotNull(p0, "p0");
                StreamHelpers.checkParameterNotNull(p1, "p1");
                SourceSearchKt.searchAllSeries(this.result, this.context, this.msgLines, this.sourcesCompleted, this.filmLabel, this.onDone, p0, p1);
                break;
            case 6:
                StreamHelpers.checkParameterNotNull(p0, "p0");
                StreamHelpers.checkParameterNotNull(p1, "p1");
                SourceSearchKt.searchAllSeries(this.result, this.context, this.msgLines, this.sourcesCompleted, this.filmLabel, this.onDone, p0, p1);
                break;
            default:
                StreamHelpers.checkParameterNotNull(p0, "p0");
                StreamHelpers.checkParameterNotNull(p1, "p1");
                SourceSearchKt.searchAllSeries(this.result, this.context, this.msgLines, this.sourcesCompleted, this.filmLabel, this.onDone, p0, p1);
                break;
        }
    }
}
