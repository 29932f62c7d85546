package app.runtime;

import java.io.Serializable;

/**
 * A mutable int that a lambda shares with the code that created it, as Kotlin's Ref.IntRef.
 * Callers read and write it through value.
 */
public final class Counter implements Serializable {
    public int value;
}
