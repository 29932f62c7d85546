/*
 * Recovers the readable source of JavaScript packed in the eval(function(p,a,c,k,e,...)) style.
 * unpack is the entry point. Text carrying the "while(c--)if(k[c])" marker first goes through
 * unpackUqload, which feeds the whole text or each script cut out by extractScripts to
 * replaceWords and parsePackedArgs. Any other text matching evalPattern, or marker text that came
 * back blank, goes to unpackPacked. unpackPacked parses the packed arguments, fixes the symbol
 * table to the declared count, then substitutes either char-offset symbols or base-radix words,
 * and finishes with resolveStringArray. No mutable state is shared; every failure ends as an empty
 * string from unpack.
 */
package app.cynovan;

import android.util.Log;

import app.ui.TextHelpers;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PackerDecoder {

    /**
     * Spaces are allowed around the parentheses and commas, so "eval ( function( p, a, c, k, e,"
     * also counts as packed code.
     */
    public static final Pattern evalPattern = Pattern.compile("eval[ ]*\\([ ]*function[ ]*\\([ ]*p[ ]*,[ ]*a[ ]*,[ ]*c[ ]*,[ ]*k[ ]*,[ ]*e[ ]*,");

    /**
     * Trims whitespace first and strips quotes only when both ends carry one: "'abc'" gives abc,
     * while "'abc" is returned trimmed but otherwise unchanged.
     */
    public static String trimQuotes(String value) {
        String result = app.text.StringUtils.trim(value).toString();
        if (app.text.StringUtils.startsWith(result, "'", false) && app.text.StringUtils.endsWith(result, "'", false)) {
            return result.substring(1, result.length() - 1);
        }
        return result;
    }

    /**
     * The LinkedHashSet drops repeated identical snippets but keeps the order in which they were
     * first found.
     */
    public static List<String> extractScripts(String html) {
        Set<String> scripts = new LinkedHashSet<>();
        List<String> tokens = app.shared.StreamHelpers.listOfVarargs(new String[]{
            // 1. La plus spécifique (standard)
            "eval(function(p,a,c,k,e,d){while(c--)",
            // 2. Légèrement différente (sans le 'd')
            "eval(function(p,a,c,k,e",
            // 3. Cas avec espace après parenthèse
            "eval( function(p,a,c,k,e"
        });

        int from = 0;
        while (from < html.length()) {
            int tokenIndex = -1;
            int tokenLength = 0;
            // Takes the earliest hit among the tokens. On a tie the strict < keeps the earlier
            // token in the list, so the longest, most specific form sets tokenLength.
            for (String token : tokens) {
                int idx = app.text.StringUtils.indexOf(html, token, from, false, 4);
                if (idx >= 0 && (tokenIndex < 0 || idx < tokenIndex)) {
                    tokenIndex = idx;
                    tokenLength = token.length();
                }
            }
            if (tokenIndex < 0) break;

            // A snippet runs to the next closing script tag. Without one it runs at most 12000
            // characters, or to the end of the text.
            int endTag = app.text.StringUtils.indexOf(html, "</script>", tokenIndex, false, 4);
            int end;
            if (endTag > tokenIndex) {
                end = endTag;
            } else {
                int fallbackEnd = Math.min(tokenIndex + 12000, html.length());
                end = fallbackEnd;
            }

            String script = html.substring(tokenIndex, end);
            scripts.add(script);
            // The next search resumes just past the matched token, so a later packed block is
            // still found even when it lies inside this snippet.
            from = tokenIndex + tokenLength;
        }
        return app.collections.CollectionUtils.toList(scripts);
    }

    /**
     * Trace for "}('a b',62,3,'x|y|z'.split('|')": the delimiter is |, the last ",62,3,'" gives
     * radix 62 and count 3, the symbol block between its quote and the split marker is x|y|z, and
     * the payload between "}('" and the quote before the match is "a b".
     */
    public static PackerArgs parsePackedArgs(String value) {
        int splitMarker = app.text.StringUtils.lastIndexOf(value, "'.split('", 0, 6);
        if (splitMarker < 0) return null;

        // 9 is the length of the "'.split('" marker, so afterSplit starts at the delimiter text.
        String afterSplit = value.substring(splitMarker + 9);
        int splitEnd = app.text.StringUtils.indexOf(afterSplit, "')", 0, false, 6);
        if (splitEnd < 0) return null;

        String delimiter = afterSplit.substring(0, splitEnd);
        // An empty split argument, as in .split(''), is treated as the usual | separator.
        if (delimiter.length() == 0) delimiter = "|";

        String beforeSplit = value.substring(0, splitMarker);
        // Keep the last ",radix,count,'" match before the split call
        Iterator metaMatches = app.text.Regex.findAll(new app.text.Regex(",(\\d+),(\\d+),'"), beforeSplit).iterator();
        app.text.RegexMatch metaMatch = null;
        while (metaMatches.hasNext()) {
            metaMatch = (app.text.RegexMatch) metaMatches.next();
        }
        if (metaMatch == null) return null;

        Integer radix = app.text.NumberParser.toIntOrNull((String) ((app.text.MatchGroups) metaMatch.getGroupValues()).get(1));
        Integer count = app.text.NumberParser.toIntOrNull((String) ((app.text.MatchGroups) metaMatch.getGroupValues()).get(2));
        if (radix == null || count == null) return null;

        String optionsBlock = value.substring(metaMatch.getRange().last + 1, splitMarker);
        int payloadStart = app.text.StringUtils.lastIndexOf(value, "}('", metaMatch.getRange().first, 4);
        if (payloadStart < 0) return null;
        payloadStart += 3;
        // Ends one character before the metadata match so the payload's closing quote is left out.
        String payload = value.substring(payloadStart, metaMatch.getRange().first - 1);
        Log.d("PackerDecoder", "extractJuicer2: payloadLen=" + payload.length() + " radix=" + radix + " count=" + count + " symtabLen=" + optionsBlock.length());
        return new PackerArgs(payload, app.text.StringUtils.split(optionsBlock, new String[]{delimiter}), radix, count);
    }

    /**
     * Builds the digits most significant first by recursion, each digit being its value plus 161.
     * With radix 62, index 5 gives the single char 166, and index 70 gives char 162 followed by
     * char 169.
     */
    public static String toSymbol(int index, int radix) {
        String c = String.valueOf((char) (index % radix + 161));
        if (index < radix) return c;
        return toSymbol(index / radix, radix) + c;
    }

    /**
     * Returns an empty string when the arguments cannot be parsed. Entries that are missing or
     * empty leave their token in place.
     */
    public static String replaceWords(String source) {
        PackerArgs args = parsePackedArgs(source);
        if (args == null) return "";
        String unpacked = args.payload;
        int counter = args.count;
        while (counter > 0) {
            counter--;
            String replacement = (String) app.collections.CollectionUtils.getOrNull(counter, args.symtab);
            if (replacement == null) replacement = "";
            if (replacement.length() == 0) continue;
            // radixToString returns an empty string for 0, so index 0 is spelled "0" explicitly.
            String target = counter == 0 ? "0" : radixToString(counter, args.radix);
            // Word boundaries keep a token such as "1" from matching inside "1d" or "a1".
            String regex = "\\b" + Pattern.quote(target) + "\\b";
            unpacked = new app.text.Regex(regex).replace(unpacked, replacement);
        }
        return unpacked;
    }

    /**
     * Uses digits 0-9, then a-z, then A-Z, collected least significant first and reversed. 75 in
     * radix 62 gives 13 ('d') then 1, so the result is "1d".
     */
    private static String radixToString(int value, int radix) {
        String base = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder out = new StringBuilder();
        while (value > 0) {
            out.append(base.charAt(value % radix));
            value /= radix;
        }
        return out.reverse().toString();
    }

    /**
     * Turns code such as var _a=["x","y"];f(_a[1]) into f("y"). DOT_MATCHES_ALL lets the lazily
     * matched array body span line breaks; only the first such declaration is handled.
     */
    public static String resolveStringArray(String source) {
        app.text.RegexMatch match = new app.text.Regex("var *(_\\w+)=\\[\"(.*?)\"];", kotlin.text.RegexOption.DOT_MATCHES_ALL).find(0, source);
        if (match == null) return source;
        String myArray = (String) ((app.text.MatchGroups) match.getGroupValues()).get(1);
        List<String> values = app.text.StringUtils.split((CharSequence) ((app.text.MatchGroups) match.getGroupValues()).get(2), new String[]{"\",\""});
        // startFrom is measured on the unmodified text, so the later cut ends exactly at the
        // declaration only while no name[i] use comes before it.
        int startFrom = match.getRange().last + 1;
        for (int i = 0; i < values.size(); i++) {
            String tempString = values.get(i);
            // Entries written as \xNN sequences are rebuilt by removing every \x and reading the
            // rest two hex digits at a time. An odd trailing digit is dropped.
            if (app.text.StringUtils.contains(tempString, "\\x", false)) {
                String hex = app.text.StringUtils.replace(tempString, "\\x", "", false);
                StringBuilder builder = new StringBuilder();
                for (int h = 0; h + 1 < hex.length(); h += 2) {
                    builder.append((char) Integer.parseInt(hex.substring(h, h + 2), 16));
                }
                tempString = builder.toString();
            }
            source = app.text.StringUtils.replace(source, myArray + "[" + i + "]", TextHelpers.buildThree("\"", tempString, "\""), false);
        }
        // Removes the array declaration and everything before it once its values have been
        // inlined.
        if (startFrom < source.length()) source = source.substring(startFrom);
        return source;
    }

    public static String unpack(String source) {
        String result = "";
        try {
            // The marker route is tried first. A blank result there falls back to the generic
            // unpacker on the same source.
            if (app.text.StringUtils.contains(source, "while(c--)if(k[c])", false)) {
                String unpacked = unpackUqload(source);
                Log.d("PackerDecoder", "unpack uqloadVariant result len=" + unpacked.length());
                if (app.text.StringUtils.isNullOrBlank(unpacked)) {
                    result = unpackPacked(source);
                } else {
                    result = unpacked;
                }
            } else if (evalPattern.matcher(source).find()) {
                result = unpackPacked(source);
            }
        } catch (Exception e) {
            String msg = "unpack failed: " + e.getMessage();
            Log.e("PackerDecoder", msg);
        }
        return result;
    }

    public static String unpackUqload(String source) {
        if (!app.text.StringUtils.contains(source, "while(c--)if(k[c])", false)) return "";
        try {
            // Source that itself starts with eval( is decoded whole. Otherwise, or if that yields
            // nothing, each extracted script that has the marker is tried in order, and the first
            // non-empty result wins.
            if (app.text.StringUtils.startsWith(app.text.StringUtils.trimStart(source).toString(), "eval(", false)) {
                String result = replaceWords(source);
                if (result.length() > 0) return result;
            }
            List<String> scripts = extractScripts(source);
            for (String script : scripts) {
                if (!app.text.StringUtils.contains(script, "while(c--)if(k[c])", false)) continue;
                String result = replaceWords(script);
                if (result.length() > 0) return result;
            }
        } catch (Exception e) {
            String msg = "unpackUqloadVariant failed: " + e.getMessage();
            Log.e("PackerDecoder", msg);
        }
        return "";
    }

    public static String unpackPacked(String source) {
        Log.d("PackerDecoder", "unpackInternal: sourceLen=" + source.length());
        // An empty-array argument becomes the number 0, so the numeric argument patterns still
        // line up. Escaped single quotes are unescaped so the quote-based patterns can match.
        String presource = app.text.StringUtils.replace(source, ",[],", ",0,", false);
        presource = app.text.StringUtils.replace(presource, "\\'", "'", false);
        Log.d("PackerDecoder", "filterArgs: srcLen=" + presource.length());

        String payload;
        int radix;
        int count;
        List<String> symtab;

        // Variant 1
        app.text.RegexMatch juicer1 = new app.text.Regex(
            "}\\s*\\(\\s*(.*?)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*\\((.*?)\\)\\.split\\((.*?)\\)",
            kotlin.text.RegexOption.DOT_MATCHES_ALL).find(0, presource);
        if (juicer1 != null) {
            Log.d("PackerDecoder", "filterArgs: juicer1 matched");
            // The capture groups are payload, radix, count, symbol-table expression and split
            // argument. Quoted ones are stripped by trimQuotes before use.
            payload = trimQuotes((String) ((app.text.MatchGroups) juicer1.getGroupValues()).get(1));
            radix = Integer.parseInt((String) ((app.text.MatchGroups) juicer1.getGroupValues()).get(2));
            count = Integer.parseInt((String) ((app.text.MatchGroups) juicer1.getGroupValues()).get(3));
            String symtabStr = trimQuotes((String) ((app.text.MatchGroups) juicer1.getGroupValues()).get(4));
            String symtabSep = trimQuotes((String) ((app.text.MatchGroups) juicer1.getGroupValues()).get(5));
            symtab = app.text.StringUtils.split(symtabStr, new String[]{symtabSep});
        } else {
            Log.d("PackerDecoder", "filterArgs: juicer1 failed");
            // Variant 2
            PackerArgs pa = parsePackedArgs(presource);
            if (pa == null) {
                Log.d("PackerDecoder", "filterArgs: juicer2 failed");
                throw new IllegalArgumentException("Could not make sense of p.a.c.k.e.r data");
            }
            Log.d("PackerDecoder", "filterArgs: juicer2 matched");
            payload = pa.payload;
            radix = pa.radix;
            count = pa.count;
            symtab = pa.symtab;
        }

        Log.d("PackerDecoder", "unpackInternal: payloadLen=" + payload.length() + " radix=" + radix + " count=" + count + " symtabSize=" + symtab.size());

        List<String> symtabMut = app.collections.CollectionUtils.toMutableList(symtab);
        // Extra symbol-table entries beyond the declared count are discarded from the end.
        if (count > 0 && symtabMut.size() > count) {
            while (symtabMut.size() > count) {
                symtabMut.remove(symtabMut.size() - 1);
            }
        }

        // Only one padding entry is added, so a table short by one passes the check below: count 5
        // with 4 entries becomes 5. A table short by two, with 3 entries, becomes 4 and is
        // rejected.
        if (count > 0 && symtabMut.size() < count) {
            symtabMut.add("BUGGED");
        }

        if (count != symtabMut.size()) {
            throw new IllegalArgumentException("Malformed p.a.c.k.e.r. symtab.");
        }

        RadixDecoder decoder = new RadixDecoder(radix);
        String replacement = payload;
        // Unescapes doubled backslashes and escaped quotes left in the payload literal before any
        // substitution.
        replacement = app.text.StringUtils.replace(replacement, "\\\\", "\\", false);
        replacement = app.text.StringUtils.replace(replacement, "\\'", "'", false);

        // String.fromCharCode(... + 161) variant
        app.text.RegexMatch charMatch = TextHelpers.newQuery("eval\\(function\\(p,a,c,k,e.+?String\\.fromCharCode\\(([^)]+)", 0, source);
        if (charMatch != null) {
            List<String> charItem = app.text.StringUtils.split((CharSequence) ((app.text.MatchGroups) charMatch.getGroupValues()).get(1), new char[]{'+'});
            if (charItem.size() > 1 && app.shared.StreamHelpers.areEqual(app.text.StringUtils.trim(charItem.get(1)).toString(), "161")) {
                // Symbols are replaced as plain substrings, so the order runs from the highest
                // index down. With radix 62, index 70's two chars end with index 8's char, so
                // replacing 70 first keeps index 8's pass from splitting it.
                for (int i = count - 1; i > -1; i--) {
                    replacement = app.text.StringUtils.replace(replacement, toSymbol(i, radix), symtabMut.get(i), false);
                }
                replacement = resolveStringArray(replacement);

                // Distinct \xNN codes, in order of appearance
                Iterator hexMatches = kotlin.sequences.SequencesKt.map(app.text.Regex.findAll(new app.text.Regex("\\\\x([0-7][0-9A-Fa-f])"), replacement), ResultMapper.LOWER_NAME).iterator();
                Set<String> hexCodes = new LinkedHashSet<>();
                while (hexMatches.hasNext()) {
                    hexCodes.add((String) hexMatches.next());
                }
                for (String b16 : hexCodes) {
                    app.shared.StreamHelpers.checkRadix(16);
                    Integer code = Integer.parseInt(b16, 16);
                    String letter = String.valueOf((char) code.intValue());
                    replacement = app.text.StringUtils.replace(replacement, "\\x" + b16, letter, false);
                }
                return replacement;
            }
        }

        // Generic variant
        if (replacement.length() > 50000) {
            throw new IllegalArgumentException("Packer payload too large for lookup path");
        }
        Matcher mat = Pattern.compile("\\b\\w+\\b").matcher(replacement);
        StringBuffer sb = new StringBuffer();
        int iterations = 0;
        while (mat.find()) {
            iterations++;
            if (iterations > 200000) throw new IllegalArgumentException("Packer lookup iteration limit");
            String found = mat.group();
            try {
                int idx;
                // Radix 1 words are read as decimal. Other radixes go to RadixDecoder.
                if (radix == 1) {
                    idx = Integer.parseInt(found);
                } else {
                    idx = decoder.decode(found);
                }
                // A word that fails to decode, falls outside the table or maps to an empty entry
                // stays as it was, because the exception is swallowed and found is left unchanged.
                String term = (String) app.collections.CollectionUtils.getOrNull(idx, symtabMut);
                if (term != null && term.length() > 0) {
                    found = term;
                }
            } catch (Exception ignored) {
            }
            // quoteReplacement keeps any $ or backslash in a substituted term literal instead of
            // being read as group references.
            mat.appendReplacement(sb, Matcher.quoteReplacement(found));
        }
        mat.appendTail(sb);
        replacement = sb.toString();
        replacement = resolveStringArray(replacement);
        return replacement;
    }
}
