package app.cynovan;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the words of a p.a.c.k.e.r payload as numbers in the packer's radix: Integer.parseInt up
 * to 36, the 62-symbol alphabet (digits, lower, upper case) up to 62, and the 95 printable ASCII
 * characters above that.
 */
public final class RadixDecoder {

    private static final String ALPHABET_62 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String ALPHABET_95 =
            " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";

    public final int radix;
    private final Map<Character, Integer> digits = new HashMap<>();

    public RadixDecoder(Integer radix) {
        this.radix = radix;
        if (radix > 36) {
            if (radix > 95) {
                throw new IllegalArgumentException("Unsupported base encoding: " + radix);
            }
            String alphabet = radix <= 62 ? ALPHABET_62 : ALPHABET_95;
            for (int i = 0; i < radix; i++) {
                digits.put(alphabet.charAt(i), i);
            }
        }
    }

    /** Throws NumberFormatException for a character outside the radix. */
    public final int decode(String word) {
        if (radix <= 36) {
            return Integer.parseInt(word, radix);
        }
        int value = 0;
        for (int i = 0; i < word.length(); i++) {
            Integer digit = digits.get(word.charAt(i));
            if (digit == null) {
                throw new NumberFormatException("Not a base-" + radix + " word: " + word);
            }
            value = value * radix + digit;
        }
        return value;
    }
}
