/*
 * Holds one-argument transforms picked by an integer mode and used as Kotlin Function1 values.
 * They cover hex formatting of a byte, adding fixed extras to an Intent, file sort keys, source
 * names of history entries and hoster names, a suffix test on words, formatting of header and
 * redacted log lines, and pass-throughs. invoke() casts its argument to the type its mode expects
 * and either computes the result itself or calls toHex, sourceOf or sortKey, which branch on the
 * same mode. Callers choose a transform by choosing one of the static constants.
 */
package app.ui;

import android.content.Intent;

import com.ixvevel.cerystreamv2.HistorySourceEntry;
import com.ixvevel.cerystreamv2.sources.HosterResult;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public final class TextTransformFunctions extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    /**
     * Each constant fixes one mode from 0 to 29, and only the mode decides behaviour. Most
     * SOURCE_NAME_ constants return an entry's source, but SOURCE_NAME_27 returns its String
     * argument unchanged.
     */
    public static final TextTransformFunctions HEX_FORMAT = new TextTransformFunctions(0);
    public static final TextTransformFunctions INTENT_EXTRAS = new TextTransformFunctions(1);
    public static final TextTransformFunctions FILE_FILTER = new TextTransformFunctions(2);
    public static final TextTransformFunctions FILE_NAME_SORT = new TextTransformFunctions(3);
    public static final TextTransformFunctions SOURCE_NAME_4 = new TextTransformFunctions(4);
    public static final TextTransformFunctions SOURCE_NAME_5 = new TextTransformFunctions(5);
    public static final TextTransformFunctions SOURCE_NAME_6 = new TextTransformFunctions(6);
    public static final TextTransformFunctions SOURCE_NAME_7 = new TextTransformFunctions(7);
    public static final TextTransformFunctions SOURCE_NAME_8 = new TextTransformFunctions(8);
    public static final TextTransformFunctions SOURCE_NAME_9 = new TextTransformFunctions(9);
    public static final TextTransformFunctions SOURCE_NAME_10 = new TextTransformFunctions(10);
    public static final TextTransformFunctions SOURCE_NAME_11 = new TextTransformFunctions(11);
    public static final TextTransformFunctions SOURCE_NAME_12 = new TextTransformFunctions(12);
    public static final TextTransformFunctions SEASON_TITLE = new TextTransformFunctions(13);
    public static final TextTransformFunctions UNIT_CHECK = new TextTransformFunctions(14);
    /**
     * IDENTITY (15) and SOURCE_NAME_27 (27) both return the given String after a null check.
     */
    public static final TextTransformFunctions IDENTITY = new TextTransformFunctions(15);
    public static final TextTransformFunctions HOSTER_NAME = new TextTransformFunctions(16);
    public static final TextTransformFunctions SOURCE_NAME_17 = new TextTransformFunctions(17);
    public static final TextTransformFunctions HEADER_LINE = new TextTransformFunctions(18);
    public static final TextTransformFunctions REDACT_LINE = new TextTransformFunctions(19);
    public static final TextTransformFunctions SOURCE_NAME_20 = new TextTransformFunctions(20);
    /**
     * HEX_FORMAT_LOWER runs the same code as HEX_FORMAT.
     */
    public static final TextTransformFunctions HEX_FORMAT_LOWER = new TextTransformFunctions(21);
    public static final TextTransformFunctions SOURCE_NAME_22 = new TextTransformFunctions(22);
    public static final TextTransformFunctions SOURCE_NAME_23 = new TextTransformFunctions(23);
    public static final TextTransformFunctions SOURCE_NAME_24 = new TextTransformFunctions(24);
    public static final TextTransformFunctions SOURCE_NAME_25 = new TextTransformFunctions(25);
    public static final TextTransformFunctions SOURCE_NAME_26 = new TextTransformFunctions(26);
    public static final TextTransformFunctions SOURCE_NAME_27 = new TextTransformFunctions(27);
    public static final TextTransformFunctions SOURCE_NAME_28 = new TextTransformFunctions(28);
    /**
     * Mode 29 has no case of its own in invoke or sourceOf, so their default branches handle it.
     */
    public static final TextTransformFunctions SOURCE_NAME_DEFAULT = new TextTransformFunctions(29);

    // The entry → source-name transform under the names the history and search logs use.
    public static final TextTransformFunctions FILM_ENTRY_LABEL = SOURCE_NAME_4;
    public static final TextTransformFunctions SERIES_ENTRY_LABEL = SOURCE_NAME_5;
    public static final TextTransformFunctions SOURCE_FIELDS = SOURCE_NAME_6;
    public static final TextTransformFunctions MANGA_FIELDS = SOURCE_NAME_7;
    /**
     * Exposed with a typed Function1 signature for callers. The instance is SOURCE_NAME_8, which
     * returns the entry's source.
     */
    public static final kotlin.jvm.functions.Function1<HistorySourceEntry, CharSequence> entryLabel = SOURCE_NAME_8;

    /**
     * The helper methods below branch on this too, so calling one of them on an instance with an
     * unrelated mode takes its default branch.
     */
    public final int mode;

    public TextTransformFunctions(int i) {
        super(1);
        this.mode = i;
    }

    /**
     * Formats the byte as two lowercase hex digits. %x on a Byte treats a negative value as
     * unsigned, so -1 gives "ff" and 10 gives "0a". Both branches are identical.
     */
    public final CharSequence toHex(byte b) {
        switch (this.mode) {
            case 0:
                String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
                app.shared.StreamHelpers.checkNotNullExpression(format, "format(...)");
                return format;
            default:
                String format2 = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
                app.shared.StreamHelpers.checkNotNullExpression(format2, "format(...)");
                return format2;
        }
    }

    /**
     * Every branch null-checks the entry and returns getSource(), so the result does not depend on
     * mode.
     */
    public final CharSequence sourceOf(HistorySourceEntry historySourceEntry) {
        switch (this.mode) {
            case 4:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 5:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 6:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 7:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 8:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 9:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 10:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 11:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 12:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 17:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 20:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 22:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 23:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 24:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 25:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 26:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            case 28:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
            default:
                app.shared.StreamHelpers.checkParameterNotNull(historySourceEntry, "it");
                return historySourceEntry.getSource();
        }
    }

    /**
     * Mode 2 returns a Boolean that is false for directories. Since false orders before true, an
     * ascending sort on this key puts directories first.
     */
    public final Comparable sortKey(File file) {
        switch (this.mode) {
            case 2:
                app.shared.StreamHelpers.checkParameterNotNull(file, "it");
                return !file.isDirectory();
            // Any other mode, including 3, lowercases the name with Locale.ROOT so the order does
            // not depend on the device language; "Zeta.MKV" gives "zeta.mkv".
            default:
                app.shared.StreamHelpers.checkParameterNotNull(file, "it");
                String name = file.getName();
                app.shared.StreamHelpers.checkNotNullExpression(name, "getName(...)");
                String lowerCase = name.toLowerCase(Locale.ROOT);
                app.shared.StreamHelpers.checkNotNullExpression(lowerCase, "toLowerCase(...)");
                return lowerCase;
        }
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                // byteValue keeps only the low 8 bits of the Number, so 300 becomes 44 and formats
                // as "2c".
                return toHex(((Number) obj).byteValue());
            case 1:
                Intent intent = (Intent) obj;
                app.shared.StreamHelpers.checkParameterNotNull(intent, "$this$null");
                // Changes the given intent in place by adding three fixed extras, and returns
                // Unit.INSTANCE rather than the intent.
                intent.putExtra("silent", true);
                intent.putExtra("region", "ES");
                intent.putExtra("started_by_cerystream", true);
                return unit;
            case 2:
                // Modes 2 and 3 both go through sortKey, which tells them apart.
                return sortKey((File) obj);
            case 3:
                return sortKey((File) obj);
            case 4:
                // Each HistorySourceEntry mode goes through sourceOf; an argument of any other
                // type fails the cast.
                return sourceOf((HistorySourceEntry) obj);
            case 5:
                return sourceOf((HistorySourceEntry) obj);
            case 6:
                return sourceOf((HistorySourceEntry) obj);
            case 7:
                return sourceOf((HistorySourceEntry) obj);
            case 8:
                return sourceOf((HistorySourceEntry) obj);
            case 9:
                return sourceOf((HistorySourceEntry) obj);
            case 10:
                return sourceOf((HistorySourceEntry) obj);
            case 11:
                return sourceOf((HistorySourceEntry) obj);
            case 12:
                return sourceOf((HistorySourceEntry) obj);
            case 13:
                // Examples: "Act" has 3 characters and is returned as is. "Class" ends in "ss" and
                // "Virus" ends in "us", so both come back unchanged. "Movies" passes every test
                // and goes to StringTruncator.P2 with 1.
                String str = (String) obj;
                app.shared.StreamHelpers.checkParameterNotNull(str, "w");
                // Strings of 3 characters or fewer always come back unchanged. Longer ones go
                // through StringTruncator.P2 only when the g2 check matches "s" and none of "ss", "us" or
                // "is" match.
                return str.length() > 3 && app.text.StringUtils.endsWith(str, "s", false) && !app.text.StringUtils.endsWith(str, "ss", false) && !app.text.StringUtils.endsWith(str, "us", false) && !app.text.StringUtils.endsWith(str, "is", false) ? app.text.StringTruncator.P2(1, str) : str;
            case 14:
                // Returns Unit.INSTANCE whatever the string contains.
                app.shared.StreamHelpers.checkParameterNotNull((String) obj, "it");
                return unit;
            case 15: {
                String text = (String) obj;
                // The inner switch tests the mode again, but both of its branches run the same
                // null check, and the string itself is returned.
                switch (this.mode) {
                    case 15:
                        app.shared.StreamHelpers.checkParameterNotNull(text, "it");
                        break;
                    default:
                        app.shared.StreamHelpers.checkParameterNotNull(text, "it");
                        break;
                }
                return text;
            }
            case 16:
                // The result is the hoster's own name.
                HosterResult hosterResult = (HosterResult) obj;
                app.shared.StreamHelpers.checkParameterNotNull(hosterResult, "it");
                return hosterResult.getName();
            case 17:
                return sourceOf((HistorySourceEntry) obj);
            case 18:
                Map.Entry entry = (Map.Entry) obj;
                app.shared.StreamHelpers.checkParameterNotNull(entry, "<name for destructuring parameter 0>");
                // Key and value are cast to String, so the map's entries must hold strings.
                String str2 = (String) entry.getKey();
                String str3 = (String) entry.getValue();
                Locale locale = Locale.getDefault();
                app.shared.StreamHelpers.checkNotNullExpression(locale, "getDefault(...)");
                // The key is lowercased before the comparison, so User-Agent and USER-AGENT both
                // take the short form.
                String lowerCase = str2.toLowerCase(locale);
                app.shared.StreamHelpers.checkNotNullExpression(lowerCase, "toLowerCase(...)");
                // A user-agent value goes through StringTruncator.Q2 with 40 and gets a trailing
                // ellipsis character. Every other header uses Q2 with 80 and no ellipsis. Both
                // results have the form key=value.
                return app.shared.StreamHelpers.areEqual(lowerCase, "user-agent") ? str2 + "=" + app.text.StringTruncator.Q2(40, str3) + "\u2026" : TextHelpers.concatThree(str2, "=", app.text.StringTruncator.Q2(80, str3));
            case 19:
                app.text.RegexMatch regexMatch = (app.text.RegexMatch) obj;
                app.shared.StreamHelpers.checkParameterNotNull(regexMatch, "match");
                // Groups 1 and 2 of the match are kept and joined, then the marker [REDACTED] is
                // appended; the rest of the matched text does not appear in the result.
                Object obj2 = ((app.text.MatchGroups) regexMatch.getGroupValues()).get(1);
                Object obj3 = ((app.text.MatchGroups) regexMatch.getGroupValues()).get(2);
                return "" + obj2 + obj3 + "[REDACTED]";
            case 20:
                return sourceOf((HistorySourceEntry) obj);
            case 21:
                return toHex(((Number) obj).byteValue());
            case 22:
                return sourceOf((HistorySourceEntry) obj);
            case 23:
                return sourceOf((HistorySourceEntry) obj);
            case 24:
                return sourceOf((HistorySourceEntry) obj);
            case 25:
                return sourceOf((HistorySourceEntry) obj);
            case 26:
                return sourceOf((HistorySourceEntry) obj);
            case 27: {
                // Mode 27 reaches the inner default branch and, like mode 15, returns the string
                // unchanged after a null check.
                String text = (String) obj;
                switch (this.mode) {
                    case 15:
                        app.shared.StreamHelpers.checkParameterNotNull(text, "it");
                        break;
                    default:
                        app.shared.StreamHelpers.checkParameterNotNull(text, "it");
                        break;
                }
                return text;
            }
            case 28:
                return sourceOf((HistorySourceEntry) obj);
            // Mode 29 and any higher mode land here and are treated as history entries.
            default:
                return sourceOf((HistorySourceEntry) obj);
        }
    }
}
