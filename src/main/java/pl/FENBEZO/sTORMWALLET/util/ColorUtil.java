package pl.FENBEZO.sTORMWALLET.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the ampersand codes of configs and ChatStyle into the section-sign codes a Minecraft
 * client renders.
 */
public final class ColorUtil {
    /**
     * U+00A7, the section sign.
     */
    private static final char SECTION = '\u00A7';
    /**
     * Hex digits may be in either case, and they are copied as typed, not lower-cased.
     */
    private static final String HEX_DIGITS = "0123456789abcdefABCDEF";
    /**
     * Colours, the formats k-o and reset, in either case; x is left out because a bare {@code &x}
     * means nothing without the six digits that {@code &#RRGGBB} supplies.
     */
    private static final String CODES = "0123456789abcdefklmnorABCDEFKLMNOR";

    private ColorUtil() {
    }

    /**
     * {@code &a} becomes section sign + a, and {@code &#FF0000} becomes section sign + x followed
     * by each digit after its own section sign, the form Spigot reads as an RGB colour. An
     * {@code &} not followed by a valid code is kept as typed; null gives null.
     */
    public static String colorize(String text) {
        if (text == null) {
            return null;
        }
        // The 16 spare chars allow for growth: each "&#RRGGBB" (8 chars) becomes 14 chars.
        StringBuilder out = new StringBuilder(text.length() + 16);
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // isHex has already confirmed that seven chars follow the '&', so charAt(d) below
            // stays in range.
            if (c == '&' && isHex(text, i + 1)) {
                out.append(SECTION).append('x');
                for (int d = i + 2; d < i + 8; d++) {
                    out.append(SECTION).append(text.charAt(d));
                }
                // 8 = '&' + '#' + six digits.
                i += 8;
            } else if (c == '&' && i + 1 < text.length() && CODES.indexOf(text.charAt(i + 1)) >= 0) {
                // Lower case, as Bukkit's own translation does, since ChatColor.getByChar only
                // knows the lower-case codes.
                out.append(SECTION).append(Character.toLowerCase(text.charAt(i + 1)));
                i += 2;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    // true when text holds "#" and six hex digits starting at index
    private static boolean isHex(String text, int index) {
        // This also covers an '&' at the very end of the text, where index equals the length.
        if (index + 7 > text.length() || text.charAt(index) != '#') {
            return false;
        }
        for (int d = index + 1; d < index + 7; d++) {
            if (HEX_DIGITS.indexOf(text.charAt(d)) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new list, so the caller's list (often a config's) is left as it was.
     */
    public static List<String> colorList(List<String> lines) {
        // A null list gives null. A null line inside the list becomes a null entry.
        if (lines == null) {
            return null;
        }
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines) {
            out.add(colorize(line));
        }
        return out;
    }
}
