/*
 * Handles an actor item, with the constructor's kind choosing the behaviour. Kind 0 logs and
 * starts a film search and a series search for the actor's name behind a progress dialog. Any
 * other kind shows a three-item dialog for the actor, built on the panel's activity. Each search
 * reports through a ListResultCallback into its own ResultHolder, and each callback counts down
 * one shared latch of two. A new thread running AsyncActionTask is handed that latch, the panel,
 * the dialog, both holders and the name. invoke only casts its argument to ActorResult and
 * forwards it to handleActor.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;
import androidx.appcompat.app.AlertDialog;
import app.cynovan.ActorResult;
import app.shared.StreamHelpers;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Lambda;
import app.runtime.ResultHolder;

import java.util.concurrent.CountDownLatch;

/**
 * Single unified class for actor interaction.
 *
 * kind 0 — click: runs a film search and a series search for the actor in parallel.
 * kind 1 — long-click: shows a 3-option dialog (remove from favourites / share / cancel).
 *   Only shown while initialLoadDone is false; the flag is then set.
 */
public final class ActorClickHandler extends Lambda implements Function1 {
    /**
     * 0 selects the search branch; every other value selects the long-click dialog branch in
     * handleActor.
     */
    public final int kind;

    public final ActorPanel panel;

    public ActorClickHandler(ActorPanel actorPanel, int i2) {
        super(1);
        this.kind = i2;
        this.panel = actorPanel;
    }

    @Override
    public final Object invoke(Object a) {
        Unit unit = Unit.INSTANCE;
        // Both arms do the same thing, because the real choice by kind is made inside handleActor.
        switch (this.kind) {
            case 0:
                handleActor((ActorResult) a);
                return unit;
            default:
                handleActor((ActorResult) a);
                return unit;
        }
    }

    public final void handleActor(ActorResult s) {
        switch (this.kind) {
            case 0: {
                StreamHelpers.checkParameterNotNull(s, "actor");
                ActorPanel actorPanel = this.panel;
                RemoteLogger remoteLogger = actorPanel.logger;
                String m = s.name;
                String message = "Recherche films+s\u00e9ries pour: " + m;
                remoteLogger.log("INFO", "HomeActorPanel", message, null);
                AppCompatActivity appCompatActivity = actorPanel.activity;
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(appCompatActivity).setTitle("Recherche en cours");
                // The message is the actor's name wrapped in French guillemets, for example « Name
                // » dans toutes les sources….
                String m2 = TextHelpers.buildThree("Recherche de \u00ab ", m, " \u00bb dans toutes les sources\u2026");
                AlertParams params = alertDialogBuilder.params;
                params.message = m2;
                // The progress dialog is marked non-cancelable so it stays up until code dismisses
                // it.
                params.cancelable = false;
                final AlertDialog actor1 = alertDialogBuilder.create();
                StreamHelpers.checkNotNullExpression(actor1, "create(...)");
                AppUtils.quaternaryInstance.acquireKeepAwake();
                actor1.setOnDismissListener(new DialogDismissListener());
                actor1.show();
                // The count of 2 matches the two searches started below, and each of their
                // callbacks counts down once; adding or removing a search means changing this
                // count.
                final CountDownLatch cinemaResult = new CountDownLatch(2);
                final ResultHolder m3 = new ResultHolder();
                // Both holders start with the same empty list, so their value is not null before a
                // callback stores a result.
                java.util.List emptyResult = CollectionsKt.emptyList();
                m3.value = emptyResult;
                final ResultHolder m4 = new ResultHolder();
                m4.value = emptyResult;
                // Kinds 4 and 5 run the same store-and-count-down steps in ListResultCallback, so
                // the number only tags the instance.
                SourceSearchKt.searchByActor(appCompatActivity, m, new ListResultCallback(m3, cinemaResult, 4));
                SourceSearchKt.searchByActorSeries(appCompatActivity, m, new ListResultCallback(m4, cinemaResult, 5));
                // The thread starts only after both searches are launched, and it receives every
                // piece of shared state from this branch.
                new Thread(new AsyncActionTask(cinemaResult, actorPanel, actor1, m3, m4, m, 2)).start();
                return;
            }
            default:
                StreamHelpers.checkParameterNotNull(s, "actor");
                ActorPanel actorPanel2 = this.panel;
                if (!actorPanel2.initialLoadDone) {
                    actorPanel2.initialLoadDone = true;
                    String[] stringArray = {"Retirer des favoris", "Partager", "Annuler"};
                    AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(actorPanel2.activity).setTitle(s.name);
                    // The item listener gets the panel, the code 3 and the actor, so handling of
                    // the chosen option lives there and not here.
                    alertDialogBuilder2.setItems(stringArray, new androidx.media3.ui.ButtonClickListener(actorPanel2, 3, s));
                    DialogDismissListener2 dismissListener = new DialogDismissListener2(3, actorPanel2);
                    // The dismiss listener is set on the builder's params directly before show, so
                    // it is attached to the dialog that show creates.
                    alertDialogBuilder2.params.onDismissListener = dismissListener;
                    alertDialogBuilder2.show();
                }
                return;
        }
    }
}
