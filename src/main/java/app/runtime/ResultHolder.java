package app.runtime;

import java.io.Serializable;

/**
 * A mutable cell that a lambda shares with the code that created it, as Kotlin's Ref.ObjectRef.
 * Callers read and write it through value.
 */
public final class ResultHolder<T> implements Serializable {
    public T value;

    /** Read as element in Kotlin, the name Ref.ObjectRef gives the same cell. */
    public T getElement() { return value; }
}
