/*
 * A no-argument callback that reloads the senior favorites screen by calling loadFavorites on the
 * SeniorFavoritesActivity it was built with. For every mode value, both the outer switch and the
 * nested switches lead to that same single call. invoke always returns Unit.
 */
package app.ui;

import com.ixvevel.cerystreamv2.SeniorFavoritesActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SeniorFavoritesAction extends Lambda implements Function0 {
    public final int mode;

    public final SeniorFavoritesActivity activity;

    /**
     * The arity of zero passed to the superclass matches the Function0 contract. mode is stored,
     * but no value changes the result.
     */
    public SeniorFavoritesAction(SeniorFavoritesActivity seniorFavoritesActivity, int i) {
        super(0);
        this.mode = i;
        this.activity = seniorFavoritesActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        SeniorFavoritesActivity seniorFavoritesActivity = this.activity;
        switch (this.mode) {
            case 0:
                switch (this.mode) {
                    case 0:
                        // The activity is captured at construction, so each invoke calls into that
                        // same instance, whatever state it is in.
                        seniorFavoritesActivity.loadFavorites();
                        break;
                    default:
                        seniorFavoritesActivity.loadFavorites();
                        break;
                }
                return unit;
            default:
                switch (this.mode) {
                    case 0:
                        seniorFavoritesActivity.loadFavorites();
                        break;
                    default:
                        seniorFavoritesActivity.loadFavorites();
                        break;
                }
                return unit;
        }
    }
}
