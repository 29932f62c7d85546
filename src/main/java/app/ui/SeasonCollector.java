/*
 * Receives one season list per lookup, adds it to a list shared with the other collectors, and
 * decrements a shared counter. The call that takes the counter to zero or below schedules the
 * finishing step. Mode 0 always posts a TaskRunnable to the UI thread. Mode 1 posts a UiRunnable
 * with a loading releaser and a results action while the activity is alive, and otherwise invokes
 * the releaser directly on the calling thread.
 */
package app.ui;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.runtime.Counter;
import app.shared.StreamHelpers;
import kotlin.Unit;

import com.ixvevel.cerystreamv2.HistoryFilm;

import java.util.List;

public final class SeasonCollector extends Lambda implements Function1 {
    public final int mode;
    public final Object lock;
    public final List results;
    /**
     * Pending lookup count shared with the other collectors; within this class it is changed only
     * while holding lock.
     */
    public final Counter counter;
    public final AppCompatActivity activity;
    public final AlertDialog dialog;
    public final RemoteLogger logger;
    public final HistoryFilm film;

    public SeasonCollector(Object lock, List results, Counter counter, AppCompatActivity activity, AlertDialog dialog, RemoteLogger logger, HistoryFilm film, int mode) {
        super(1);
        this.mode = mode;
        this.lock = lock;
        this.results = results;
        this.counter = counter;
        this.activity = activity;
        this.dialog = dialog;
        this.logger = logger;
        this.film = film;
    }

    public final void collectSeasons(List seasons) {
        switch (mode) {
            case 0: {
                StreamHelpers.checkParameterNotNull(seasons, "seasons");
                Object obj = this.lock;
                List list = this.results;
                // Seasons are added before this call decrements the counter. So when the counter
                // reaches zero, every earlier call's seasons are already in the list.
                synchronized (obj) {
                    list.addAll(seasons);
                }
                obj = this.lock;
                Counter counter = this.counter;
                Activity activity = this.activity;
                AlertDialog loadingDialog = this.dialog;
                List list2 = this.results;
                RemoteLogger appLogger = this.logger;
                HistoryFilm historyFilm = this.film;
                // The decrement and the test happen under one lock, so two calls can never see the
                // same count. A counter starting at 2 reaches 0 on the second call only.
                synchronized (obj) {
                    counter.value--;
                    if (counter.value <= 0) {
                        activity.runOnUiThread(new androidx.media3.exoplayer.audio.TaskRunnable(loadingDialog, list2, appLogger, historyFilm, activity, 6));
                    }
                    return;
                }
            }
            default: {
                StreamHelpers.checkParameterNotNull(seasons, "seasons");
                Object obj2 = this.lock;
                List list3 = this.results;
                synchronized (obj2) {
                    list3.addAll(seasons);
                }
                obj2 = this.lock;
                Counter counter2 = this.counter;
                Activity activity2 = this.activity;
                AlertDialog loadingDialog2 = this.dialog;
                RemoteLogger appLogger2 = this.logger;
                List list4 = this.results;
                HistoryFilm historyFilm2 = this.film;
                synchronized (obj2) {
                    counter2.value--;
                    if (counter2.value <= 0) {
                        SeriesLoadingReleaser loadingReleaser = new SeriesLoadingReleaser(loadingDialog2, appLogger2, 0);
                        ResultsAction resultsAction = new ResultsAction(loadingDialog2, activity2, appLogger2, list4, historyFilm2, 3);
                        StreamHelpers.checkParameterNotNull(activity2, "activity");
                        // A finishing or destroyed activity gets no UI post. Instead the releaser
                        // runs on the current thread, and the results action is not run.
                        if (!activity2.isFinishing() && !activity2.isDestroyed()) {
                            activity2.runOnUiThread(new androidx.emoji2.text.UiRunnable(activity2, loadingReleaser, resultsAction, 12));
                        } else {
                            loadingReleaser.invoke();
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Casts the argument to List. Both modes delegate to collectSeasons, which branches on mode
     * itself.
     */
    @Override
    public final Object invoke(Object seasons) {
        List list;
        switch (mode) {
            case 0:
                list = (List) seasons;
                collectSeasons(list);
                return Unit.INSTANCE;
            default:
                list = (List) seasons;
                collectSeasons(list);
                return Unit.INSTANCE;
        }
    }
}
