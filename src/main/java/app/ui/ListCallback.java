/*
 * Handles a list delivered to a one-argument callback in one of three ways, chosen by the
 * constructor used. Mode 0 passes a hoster list to a launcher on the UI thread, or releases the
 * loading state if the activity is already closing. Mode 1 builds one focusable button per share
 * device and restores focus to a remembered device when it is still listed. Any other mode merges
 * one source's search results into a map shared by every callback of the same search. The source
 * that brings the pending count to zero flags completion, interrupts the waiting thread and hands
 * the merged list to the done callback.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;

import com.ixvevel.cerystreamv2.R;
import com.ixvevel.cerystreamv2.sources.EpisodeResult;
import com.ixvevel.cerystreamv2.sources.SearchResult;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import androidx.core.content.ContextCompat;

/**
 * The seven Object slots have no fixed meaning. Each constructor fills them differently, so every
 * cast in handleResults must match the slot layout of the mode being handled.
 */
public final class ListCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    // 0: hoster list, 1: device list, otherwise partial search results to merge
    public final int mode;
    public final Object firstTarget;
    public final Object secondTarget;
    public final Object thirdTarget;
    public final Object activity;
    public final Object holder;
    public final Object label;
    public final Object collector;

    /**
     * Mode 0 layout: the dialog and logger go in the first two target slots, the episode in the
     * third, and the season, label and extra list in holder, label and collector.
     */
    public ListCallback(AlertDialog loadingDialog, AppCompatActivity appCompatActivity, RemoteLogger remoteLogger, EpisodeResult episodeResult, SeasonResult seasonResult, String str, List list) {
        super(1);
        this.mode = 0;
        this.activity = appCompatActivity;
        this.firstTarget = loadingDialog;
        this.secondTarget = remoteLogger;
        this.thirdTarget = episodeResult;
        this.holder = seasonResult;
        this.label = str;
        this.collector = list;
    }

    /**
     * Mode 1 layout: the three targets are the loading text, the empty text and the list view. The
     * holder keeps the remembered username. The label slot holds the button container and the
     * collector holds the list that receives each created button.
     */
    public ListCallback(TextView loadingView, TextView emptyView, View listView, AppCompatActivity appCompatActivity, app.runtime.ResultHolder selectedRef, LinearLayout buttonContainer, ArrayList buttons) {
        super(1);
        this.mode = 1;
        this.firstTarget = loadingView;
        this.secondTarget = emptyView;
        this.thirdTarget = listView;
        this.activity = appCompatActivity;
        this.holder = selectedRef;
        this.label = buttonContainer;
        this.collector = buttons;
    }

    /**
     * Mode 2 layout: obj is the lock shared by all callbacks of one search. The flag, map, counter
     * and thread are shared too, and the counter should start at the number of sources that will
     * report.
     */
    public ListCallback(Object obj, kotlin.jvm.internal.Ref.BooleanRef completionFlag, LinkedHashMap linkedHashMap, app.runtime.Counter counter, Thread thread, SourceDoneCallback sourceDoneCallback, String str) {
        super(1);
        this.mode = 2;
        this.activity = obj;
        this.firstTarget = completionFlag;
        this.secondTarget = linkedHashMap;
        this.thirdTarget = counter;
        this.holder = thread;
        this.collector = sourceDoneCallback;
        this.label = str;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast to List without a check, so any other type throws
        // ClassCastException before any mode runs.
        handleResults((List) obj);
        return kotlin.Unit.INSTANCE;
    }

    public final void handleResults(List list) {
        String concatPair;
        switch (this.mode) {
            case 0:
                AppCompatActivity activity = (AppCompatActivity) this.activity;
                // The releaser is created before the lifecycle check so the dialog and logger can
                // still be released on the path where nothing is launched.
                SeriesLoadingReleaser releaser = new SeriesLoadingReleaser((AlertDialog) this.firstTarget, (RemoteLogger) this.secondTarget, 1);
                HosterLauncher hosterLauncher = new HosterLauncher((AlertDialog) this.firstTarget, (RemoteLogger) this.secondTarget, list, (EpisodeResult) this.thirdTarget, activity, (SeasonResult) this.holder, (String) this.label, (List) this.collector);
                // A finishing or destroyed activity cannot show the hoster screen, so only the
                // release step runs.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    releaser.release();
                    break;
                } else {
                    // The launcher and the releaser are both handed to a runnable that executes on
                    // the UI thread, because this callback may be called from a worker thread.
                    activity.runOnUiThread(new androidx.emoji2.text.UiRunnable(activity, releaser, hosterLauncher, 12));
                    break;
                }
            case 1:
                ((TextView) this.firstTarget).setVisibility(View.GONE);
                // With an empty device list the empty text is shown and the list view hidden, and
                // no buttons are built.
                if (!list.isEmpty()) {
                    ((TextView) this.secondTarget).setVisibility(View.GONE);
                    ((View) this.thirdTarget).setVisibility(View.VISIBLE);
                    AppCompatActivity deviceMargin = (AppCompatActivity) this.activity;
                    // 6 dp is converted to pixels for each button's top margin. At density 2.0
                    // this gives (int) 12.0 = 12 px, and at density 1.5 it gives 9 px.
                    int devMargin = (int) (6 * deviceMargin.getResources().getDisplayMetrics().density);
                    List activity2 = (List) this.collector;
                    LinearLayout devButtonHolder = (LinearLayout) this.label;
                    app.runtime.ResultHolder activity3 = (app.runtime.ResultHolder) this.holder;
                    Iterator deviceItem = list.iterator();
                    while (deviceItem.hasNext()) {
                        ShareDevice holder = (ShareDevice) deviceItem.next();
                        // The main label is the pseudo, or the username when the pseudo is null or
                        // blank.
                        String devPseudo = holder.pseudo;

                        boolean pseudoBlank = app.text.StringUtils.isNullOrBlank(holder.pseudo);
                        if (pseudoBlank) {
                            devPseudo = holder.username;
                        }

                        // The suffix shows the username only when both pseudo and username are
                        // filled in. Otherwise it shows the model, or nothing. For example, pseudo
                        // "Salon" with username "tv1" gives the suffix "  ·  tv1".
                        if (
                                (!app.text.StringUtils.isNullOrBlank(holder.pseudo)) && (!app.text.StringUtils.isNullOrBlank(holder.username))) {
                            concatPair = "  ·  ".concat(holder.username);
                        } else {
                            if (!app.text.StringUtils.isNullOrBlank(holder.model)) {
                                concatPair = "  ·  ".concat(holder.model);
                            } else {
                                concatPair = "";
                            }
                        }
                        String filterKey = TextHelpers.concatPair(devPseudo, concatPair);
                        Button devDup = new Button(deviceMargin);
                        devDup.setText(filterKey);
                        devDup.setTag(holder.username);
                        devDup.setAllCaps(false);
                        devDup.setTextColor(ContextCompat.getColor(deviceMargin, R.color.white));
                        devDup.setTextSize(15.0F);
                        devDup.setBackgroundResource(R.drawable.bg_keyboard_key);
                        devDup.setFocusable(true);
                        devDup.setFocusableInTouchMode(true);
                        devDup.setStateListAnimator(null);
                        devDup.setMinHeight(0);
                        devDup.setMinimumHeight(0);
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each button spans the
                        // container's width.
                        LinearLayout.LayoutParams measuredParams = new LinearLayout.LayoutParams(-1, -2);
                        measuredParams.topMargin = devMargin;
                        devDup.setLayoutParams(measuredParams);
                        Button btn = devDup;
                        btn.setOnClickListener(new ClickActionListener(holder, activity3, deviceMargin, activity2, 3));
                        // The button goes into the shared list and the container in the same order
                        // as the devices. Later code depends on this when it picks a container
                        // child by device index.
                        activity2.add(btn);
                        devButtonHolder.addView(btn);
                        AppUtils.applyFocusZoom(btn, 1.06F, true, null, 20);
                    }
                    // Restore the previously selected device if it is still listed
                    if (((CharSequence) activity3.value).length() > 0 && !list.isEmpty()) {
                        // The scan compares the remembered username with each device's username
                        // using StringUtils.sameText. Focus is restored only if a match exists.
                        Iterator ver = list.iterator();
                        boolean found = false;
                        while (ver.hasNext()) {
                            if (app.text.StringUtils.sameText(((ShareDevice) ver.next()).username, (String) activity3.value)) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            ShareUi.selectShareTarget(activity3, deviceMargin, activity2, (String) activity3.value);
                            // This finds the matching position. Because found is already true, the
                            // -1 result should not occur, but the next line clamps it to 0 anyway.
                            Iterator positions = list.iterator();
                            int index = 0;
                            while (true) {
                                if (!positions.hasNext()) {
                                    index = -1;
                                    break;
                                }
                                if (app.text.StringUtils.sameText(((ShareDevice) positions.next()).username, (String) activity3.value)) {
                                    break;
                                }
                                index++;
                            }
                            // Picking the child by device index assumes the container holds only
                            // the buttons added above, in list order.
                            View selectedChild = devButtonHolder.getChildAt(index < 0 ? 0 : index);
                            if (selectedChild != null) {
                                selectedChild.requestFocus();
                            }
                            // Leaving the switch here keeps the remembered value and skips the
                            // default focus on the first button.
                            break;
                        }
                    }
                    // When nothing is remembered or the remembered device is gone, the value is
                    // cleared and focus falls back to the first button.
                    activity3.value = "";
                    View newcount = devButtonHolder.getChildAt(0);
                    if (newcount != null) {
                        newcount.requestFocus();
                        break;
                    }
                } else {
                    ((TextView) this.secondTarget).setVisibility(View.VISIBLE);
                    ((View) this.thirdTarget).setVisibility(View.GONE);
                }
                break;


            default:
                // All callbacks of one search lock the same object, so updates to the map, the
                // counter and the flag never interleave.
                synchronized (this.activity) {
                    boolean allDone;
                    // Once the flag is set, late results are dropped and the counter is not
                    // decremented again.
                    if (!((kotlin.jvm.internal.Ref.BooleanRef) this.firstTarget).element) {
                        Iterator results = list.iterator();

                        while (true) {
                            if (!results.hasNext()) {
                                app.runtime.Counter counter = (app.runtime.Counter) this.thirdTarget;
                                // Each source decrements the counter once, after its results are
                                // stored. With 3 sources the count goes 3, 2, 1, 0, and the third
                                // source to report triggers completion.
                                --counter.value;
                                allDone = ((app.runtime.Counter) this.thirdTarget).value == 0;
                                if (allDone) {
                                    ((kotlin.jvm.internal.Ref.BooleanRef) this.firstTarget).element = true;
                                    ((Thread) this.holder).interrupt();
                                    // The map keeps the order in which URLs were first seen. The
                                    // values are turned into a list before being passed with the
                                    // label to the done callback.
                                    Collection values = ((LinkedHashMap) this.secondTarget).values();
                                    ((kotlin.jvm.functions.Function2) this.collector).invoke((String) this.label, app.collections.CollectionUtils.toList(values));
                                }
                                break;
                            }

                            // Results are keyed by URL, so a URL reported by several sources keeps
                            // its first position but holds the last result stored.
                            SearchResult result = (SearchResult) results.next();
                            ((LinkedHashMap) this.secondTarget).put(result.getUrl(), result);
                        }
                    }

                }

        }
    }
}
