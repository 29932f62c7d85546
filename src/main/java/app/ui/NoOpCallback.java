package app.ui;

public final class NoOpCallback extends g2.i_2 implements f2.a_2 {

    /**
     * Shared zero-arity instance. Its d() has no side effect and always returns t1.h_2.a.
     */
    public static final NoOpCallback INSTANCE = new NoOpCallback(0);

    public NoOpCallback(int arity) {
        super(arity);
    }

    @Override
    public final Object d() {
        return t1.h_2.a;
    }
}
