package app.text;

import kotlin.text.StringsKt;

/**
 * String.toIntOrNull() from kotlin.text: null when the text is not a decimal integer.
 */
public final class NumberParser {
    private NumberParser() {
    }

    public static Integer toIntOrNull(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
