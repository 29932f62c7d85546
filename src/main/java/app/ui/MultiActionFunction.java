/*
 * Implements a two-argument Kotlin function whose mode decides what its two stored objects are and
 * what a call does with its arguments. Mode 0 receives a saga and its film list and hands them,
 * with the stored activity and dialog, to a DispatchTask run on the activity's UI thread. Modes 1
 * to 3 treat the arguments as a level and a message and forward them through logForSource to
 * SourceSearchKt.logInfo. Any other mode writes each coroutine context element it receives into a
 * shared array at a running index.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import app.cynovan.CynoVanSource;
import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.HistorySourceEntry;
import com.ixvevel.cerystreamv2.SagaFilmsActivity;
import com.ixvevel.cerystreamv2.sources.EpisodeResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class MultiActionFunction extends Lambda implements Function2 {
    /**
     * Chooses both the branch in invoke and logForSource and the cast types of first and second,
     * so every constructor call must pair a mode with matching objects.
     */
    public final int mode;
    public final Object first;
    public final Object second;

    public MultiActionFunction(Object first, int mode, Object second) {
        super(2);
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Unit unit = Unit.INSTANCE;
        int mode = this.mode;
        Object second = this.second;
        Object first = this.first;
        switch (mode) {
            case 0:
                SagaResult saga = (SagaResult) p1;
                List list = (List) p2;
                StreamHelpers.checkParameterNotNull(list, "films");
                final SagaFilmsActivity activity = (SagaFilmsActivity) first;
                final AlertDialog dialog = (AlertDialog) second;
                // invoke returns at once; runOnUiThread runs the task immediately when already on
                // the UI thread and otherwise queues it there.
                activity.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(dialog, saga, list, activity, 9));
                return unit;
            case 1:
                String logLevelValue = (String) p1;
                String logMessage = (String) p2;
                logForSource(logLevelValue, logMessage);
                return unit;
            case 2:
                String logLevelValue2 = (String) p1;
                String logMessage2 = (String) p2;
                logForSource(logLevelValue2, logMessage2);
                return unit;
            case 3:
                String logLevel = (String) p1;
                String logMessage3 = (String) p2;
                this.logForSource(logLevel, logMessage3);
                return unit;
            default:
                // Acts as a fold step: the Unit argument is ignored, first is the destination
                // array and second the IntRef index. The index is post-incremented, so an index of
                // 0 fills slot 0 and leaves 1 for the next element. The array must have room for
                // every element, or the write throws ArrayIndexOutOfBoundsException.
                Unit ignored = (Unit) p1;
                CoroutineContext.Element element = (CoroutineContext.Element) p2;
                StreamHelpers.checkParameterNotNull(ignored, "<anonymous parameter 0>");
                StreamHelpers.checkParameterNotNull(element, "element");
                ((CoroutineContext[]) first)[((Ref.IntRef) second).element++] = element;
                return unit;
        }
    }

    /**
     * Serves modes 1 to 3 of invoke. first is always the Context, and second is the item whose
     * source names the log line: EpisodeResult for mode 1, SeasonResult for mode 2 and
     * HistorySourceEntry otherwise.
     */
    public final void logForSource(String logLevel, String message) {
        Object first = this.first;
        Object second = this.second;
        switch (this.mode) {
            case 1:
                StreamHelpers.checkParameterNotNull(logLevel, "level");
                StreamHelpers.checkParameterNotNull(message, "msg");
                CynoVanSource cynoVan = SourceSearchKt.cynoVan;
                SourceSearchKt.logInfo((Context) first, logLevel, ((EpisodeResult) second).getSource(), message);
                return;
            case 2:
                StreamHelpers.checkParameterNotNull(logLevel, "level");
                StreamHelpers.checkParameterNotNull(message, "msg");
                CynoVanSource cynoVan2 = SourceSearchKt.cynoVan;
                SourceSearchKt.logInfo((Context) first, logLevel, ((SeasonResult) second).getSource(), message);
                return;
            default:
                StreamHelpers.checkParameterNotNull(logLevel, "level");
                StreamHelpers.checkParameterNotNull(message, "msg");
                CynoVanSource cynoVan3 = SourceSearchKt.cynoVan;
                SourceSearchKt.logInfo((Context) first, logLevel, ((HistorySourceEntry) second).getSource(), message);
                return;
        }
    }
}
