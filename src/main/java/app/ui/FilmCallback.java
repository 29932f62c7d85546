/*
 * Wraps one film and its adapter as a no-argument Kotlin function, so a click can be handled later
 * with no parameters. Calling invoke passes the stored film to the adapter's onItemClick callback
 * and returns Unit. Every kind value leads to that same call, so kind does not change the outcome.
 */
package app.ui;

import com.ixvevel.cerystreamv2.HistoryFilm;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class FilmCallback extends Lambda implements Function0 {
    public final int kind;
    public final FilmAdapter holder;
    public final HistoryFilm film;

    public FilmCallback(FilmAdapter filmAdapter, HistoryFilm historyFilm, int i) {
        // An arity of 0 tells the Kotlin Lambda base class that this function takes no arguments,
        // which matches Function0.
        super(0);
        this.kind = i;
        this.holder = filmAdapter;
        this.film = historyFilm;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        HistoryFilm historyFilm = this.film;
        FilmAdapter filmAdapter = this.holder;
        // The outer and inner switches on kind all end in the same onItemClick call with the
        // stored film. Each path then returns Unit.INSTANCE, the value a Kotlin caller of
        // Function0 expects.
        switch (i) {
            case 0:
                switch (i) {
                    case 0:
                        filmAdapter.onItemClick.invoke(historyFilm);
                        break;
                    default:
                        filmAdapter.onItemClick.invoke(historyFilm);
                        break;
                }
                return unit;
            default:
                switch (i) {
                    case 0:
                        filmAdapter.onItemClick.invoke(historyFilm);
                        break;
                    default:
                        filmAdapter.onItemClick.invoke(historyFilm);
                        break;
                }
                return unit;
        }
    }
}
