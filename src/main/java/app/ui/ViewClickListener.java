/*
 * Click handler whose three untyped slots, first, second and third, hold different objects per
 * kind, each cast back in onClick. Kind 0 asks to confirm clearing the cache, 1 opens a card
 * through a debounced callback, 2 passes an actor to the adapter's listener, 3 starts an update
 * check and any other value starts downloading the latest version, both writing progress to a
 * status view. The two typed constructors fill kinds 3 and 4 with the slot layout their branches
 * read.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.cynovan.ActorResult;

import com.ixvevel.cerystreamv2.FilmInfoActivity;
import app.dialog.AlertDialogBuilder;

public final class ViewClickListener implements View.OnClickListener {
    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    /**
     * Callers must put the objects in the slots the kind casts, or the click throws
     * ClassCastException.
     */
    public ViewClickListener(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public ViewClickListener(TextView statusView, UpdateSettingsFragment fragment, UpdateStatusListener listener) {
        this.kind = 3;
        this.third = statusView;
        this.first = fragment;
        this.second = listener;
    }

    /**
     * Unlike kind 3, the fragment goes in second and the context in first, matching the default
     * branch's casts.
     */
    public ViewClickListener(TextView statusView, UpdateSettingsFragment fragment, Context context) {
        this.kind = 4;
        this.third = statusView;
        this.second = fragment;
        this.first = context;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                Context context = (Context) this.first;
                CacheClearFragment fragment = (CacheClearFragment) this.second;
                TextView statusView = (TextView) this.third;
                AlertDialogBuilder builder = new AlertDialogBuilder(context).setTitle("Vider le cache");
                builder.params.message = "Supprime les fichiers temporaires (images, HLS\u2026). L'historique, les favoris et les r\u00e9glages sont conserv\u00e9s.";
                // Nothing is cleared until Vider is pressed; its handler receives the fragment,
                // context and status view.
                builder.setPositiveButton("Vider", new ActionDialogClickListener(fragment, context, statusView, 0));
                builder.setNegativeButton("Annuler", null);
                builder.show();
                return;
            }
            case 1: {
                app.runtime.ResultHolder holderRef = (app.runtime.ResultHolder) this.first;
                View itemView = (View) this.second;
                kotlin.jvm.functions.Function0 debouncedOpen = (kotlin.jvm.functions.Function0) this.third;
                // Open only when the click belongs to the bound card and it is not busy
                if (((HolderAction) holderRef.value).matchesTag(itemView)) {
                    if (!((HolderAction) holderRef.value).armed) {
                        debouncedOpen.invoke();
                    }
                }
                return;
            }
            case 2: {
                FilmInfoActivity activity = (FilmInfoActivity) this.first;
                MultiTypeAdapter adapter = (MultiTypeAdapter) this.second;
                ActorResult actor = (ActorResult) this.third;
                // Clicks while actorMenuShown is true are dropped instead of reaching the
                // listener.
                if (!activity.actorMenuShown) {
                    adapter.listener.invoke(actor);
                }
                return;
            }
            case 3: {
                TextView statusView = (TextView) this.third;
                UpdateSettingsFragment fragment = (UpdateSettingsFragment) this.first;
                UpdateStatusListener listener = (UpdateStatusListener) this.second;
                // The status text changes even when updateChecker is null, in which case no check
                // starts.
                statusView.setText("V\u00e9rification en cours\u2026");
                UpdateChecker checker = fragment.updateChecker;
                if (checker != null) {
                    checker.checkForUpdate(true, listener);
                }
                return;
            }
            default: {
                TextView statusView = (TextView) this.third;
                UpdateSettingsFragment fragment = (UpdateSettingsFragment) this.second;
                Context context = (Context) this.first;
                statusView.setText("T\u00e9l\u00e9chargement de la derni\u00e8re version\u2026");
                UpdateChecker checker = fragment.updateChecker;
                if (checker != null) {
                    // Unlike kind 3, this passes false and a fresh UpdateProgressCallback that
                    // gets the status view, fragment and context.
                    checker.checkForUpdate(false, new UpdateProgressCallback(statusView, fragment, context));
                }
                return;
            }
        }
    }
}
