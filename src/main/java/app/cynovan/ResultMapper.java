/*
 * Single Function1 implementation whose kind field picks the mapping, with shared instances for
 * use in map, filter and sort calls. Kinds 0, 1, 9 and 13, and any other number, return capture
 * group 1 of a regex match; SECOND_CAPTURE and LAST_CAPTURE included. Kind 2 joins a map entry as
 * raw key=value and kind 12 URL-encodes it. Kind 3 builds a trimmed key/value Pair. Kind 4 formats
 * a byte as hex and kind 5 parses an int. Kinds 6 to 8 give sort keys for HosterResult, and kinds
 * 10 and 11 keep the text before the first semicolon.
 */
package app.cynovan;

import com.ixvevel.cerystreamv2.sources.HosterResult;

import app.ui.TextHelpers;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ResultMapper extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    /**
     * Fixed at construction. Every method switches on it, so one instance always performs the same
     * mapping.
     */
    public final int kind;

    public static final ResultMapper FIRST_CAPTURE = new ResultMapper(0);
    public static final ResultMapper SECOND_CAPTURE = new ResultMapper(1);
    public static final ResultMapper ENTRY_KEY_VALUE = new ResultMapper(2);
    public static final ResultMapper CAPTURE_PAIR = new ResultMapper(3);
    public static final ResultMapper BYTE_TO_HEX = new ResultMapper(4);
    public static final ResultMapper PARSE_INT = new ResultMapper(5);
    public static final ResultMapper HOSTER_NAME_RANK = new ResultMapper(6);
    public static final ResultMapper LANGUAGE_RANK = new ResultMapper(7);
    public static final ResultMapper HOSTER_ORDER = new ResultMapper(8);
    public static final ResultMapper LAST_CAPTURE = new ResultMapper(9);
    public static final ResultMapper SPLIT_SEMICOLON = new ResultMapper(10);
    public static final ResultMapper SPLIT_SEMICOLON_ALT = new ResultMapper(11);
    public static final ResultMapper FORM_ENCODE_ENTRY = new ResultMapper(12);
    public static final ResultMapper LOWER_NAME = new ResultMapper(13);

    public ResultMapper(int kind) { super(1); this.kind = kind; }

    /* Joins an entry as key=value; every kind but 2 URL-encodes both sides */
    public final CharSequence encodeEntry(Map.Entry<?, ?> entry) {
        // The encoding form uses UTF-8 and turns spaces into '+': an entry q to "a b" gives q=a+b.
        // Keys and values are cast to String, so entries of other types fail with
        // ClassCastException.
        try {
            switch (kind) {
                case 2:
                    app.shared.StreamHelpers.checkParameterNotNull(entry, "it");
                    return entry.getKey() + "=" + entry.getValue();
                default:
                    app.shared.StreamHelpers.checkParameterNotNull(entry, "it");
                    return TextHelpers.concatThree(
                            URLEncoder.encode((String) entry.getKey(), "UTF-8"), "=",
                            URLEncoder.encode((String) entry.getValue(), "UTF-8"));
            }
        } catch (Throwable thrown) {
            // Checked exceptions from URLEncoder leave through rethrow unwrapped, without a
            // declared throws clause.
            throw rethrow(thrown);
        }
    }

    /* Returns the first capture group of a match */
    public final String firstGroup(app.text.RegexMatch it) {
        // Group index 0 is the whole match, so get(1) is the first parenthesised capture.
        switch (kind) {
            case 0:
                app.shared.StreamHelpers.checkParameterNotNull(it, "it");
                return (String) ((app.text.MatchGroups) it.getGroupValues()).get(1);
            case 1:
                app.shared.StreamHelpers.checkParameterNotNull(it, "it");
                return (String) ((app.text.MatchGroups) it.getGroupValues()).get(1);
            default:
                app.shared.StreamHelpers.checkParameterNotNull(it, "it");
                return (String) ((app.text.MatchGroups) it.getGroupValues()).get(1);
        }
    }

    /* Sort key for a hoster result: alias group rank, language rank or lowercase name */
    public final Comparable rankResult(HosterResult it) {
        int kind = this.kind;
        switch (kind) {
            case 6: {
                app.shared.StreamHelpers.checkParameterNotNull(it, "it");
                List<List<String>> aliases = HosterRegistry.hosterAliases;
                // Name, hostname and URL are joined and lowercased once, so an alias hit in any of
                // the three counts.
                String haystack = (it.getName() + " " + it.getHostname() + " " + it.getUrl()).toLowerCase(Locale.ROOT);
                app.shared.StreamHelpers.checkNotNullExpression(haystack, "toLowerCase(...)");
                int index = 0;
                // Returns the position of the first alias group with any alias contained in the
                // text. A hit only in the third group gives 2. No hit gives
                // HosterRegistry.hosterCount.
                for (List<String> group : aliases) {
                    for (String alias : group) {
                        if (app.text.StringUtils.contains(haystack, alias, false)) {
                            return Integer.valueOf(index);
                        }
                    }
                    index++;
                }
                return Integer.valueOf(HosterRegistry.hosterCount);
            }
            case 7: {
                app.shared.StreamHelpers.checkParameterNotNull(it, "it");
                // Uppercasing makes the tags case-insensitive: "vf" and "TrueFrench" both rank 0,
                // "vostfr" ranks 1, and any other language, such as "EN", ranks 2.
                String key = it.getLang().toUpperCase(Locale.ROOT);
                app.shared.StreamHelpers.checkNotNullExpression(key, "toUpperCase(...)");
                int i = 0;
                switch (key) {
                    case "TRUEFRENCH":
                    case "FRENCH":
                    case "VF":
                    case "VFF":
                    case "FR":
                    case "VFQ":
                        i = 0;
                        break;
                    case "VOSTFR":
                    case "VOST":
                        i = 1;
                        break;
                    default:
                        i = 2;
                        break;
                }
                return Integer.valueOf(i);
            }
            default: {
                app.shared.StreamHelpers.checkParameterNotNull(it, "it");
                // Kind 8 and any unlisted kind sort by the lowercased name.
                Comparable key2 = it.getName().toLowerCase(Locale.ROOT);
                app.shared.StreamHelpers.checkNotNullExpression(key2, "toLowerCase(...)");
                return key2;
            }
        }
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return firstGroup((app.text.RegexMatch) obj);
            case 1:
                return firstGroup((app.text.RegexMatch) obj);
            case 2:
                return encodeEntry((Map.Entry<?, ?>) obj);
            case 3:
                app.text.RegexMatch it = (app.text.RegexMatch) obj;
                app.shared.StreamHelpers.checkParameterNotNull(it, "m");
                String key = app.text.StringUtils.trim((String) ((app.text.MatchGroups) it.getGroupValues()).get(1)).toString();
                String trim_value = app.text.StringUtils.trim((String) ((app.text.MatchGroups) it.getGroupValues()).get(2)).toString();
                // Yields null when either trimmed side is blank, so a match like " = x" produces
                // no pair.
                return (app.text.StringUtils.isNullOrBlank(key) || app.text.StringUtils.isNullOrBlank(trim_value)) ? null : new kotlin.Pair(key, trim_value);
            case 4:
                // The value is narrowed to a byte, and %02x prints that byte unsigned, so 255
                // gives "ff" and 300 keeps its low byte, 44, giving "2c".
                String format = String.format("%02x", Arrays.copyOf(new Object[]{(byte) ((Number) obj).intValue()}, 1));
                app.shared.StreamHelpers.checkNotNullExpression(format, "format(...)");
                return format;
            case 5:
                String it2 = (String) obj;
                app.shared.StreamHelpers.checkNotNull(it2);
                // Returns null instead of throwing for text that is not an integer.
                return app.text.NumberParser.toIntOrNull(it2);
            case 6:
                return rankResult((HosterResult) obj);
            case 7:
                return rankResult((HosterResult) obj);
            case 8:
                return rankResult((HosterResult) obj);
            case 9:
                return firstGroup((app.text.RegexMatch) obj);
            case 10:
                String it3 = (String) obj;
                switch (this.kind) {
                    case 10:
                        app.shared.StreamHelpers.checkNotNull(it3);
                        // Keeps only the part before the first ';', for example "text/html;
                        // charset=UTF-8" gives "text/html".
                        return app.text.StringUtils.substringBefore(it3, ";");
                    default:
                        app.shared.StreamHelpers.checkNotNull(it3);
                        return app.text.StringUtils.substringBefore(it3, ";");
                }
            case 11:
                String it4 = (String) obj;
                switch (this.kind) {
                    case 10:
                        app.shared.StreamHelpers.checkNotNull(it4);
                        return app.text.StringUtils.substringBefore(it4, ";");
                    default:
                        app.shared.StreamHelpers.checkNotNull(it4);
                        return app.text.StringUtils.substringBefore(it4, ";");
                }
            case 12:
                return encodeEntry((Map.Entry<?, ?>) obj);
            default:
                return firstGroup((app.text.RegexMatch) obj);
        }
    }

    // Rethrows any throwable unchanged, checked ones included
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
