package app.text;

import kotlin.text.StringsKt;

/**
 * take / dropLast from kotlin.text, called with the count first and the string second.
 */
public final class StringTruncator {
    private StringTruncator() {
    }

    public static String truncate(int n, String text) {
        return StringsKt.take(text, n);
    }

    public static String take(int n, String text) {
        return StringsKt.take(text, n);
    }

    public static String Q2(int n, String text) {
        return StringsKt.take(text, n);
    }

    public static String P2(int n, String text) {
        return StringsKt.dropLast(text, n);
    }
}
